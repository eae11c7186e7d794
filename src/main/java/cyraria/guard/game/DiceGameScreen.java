/*
 * Runs a three-dice betting game against a dealer: the player stakes chips in steps of 100, rolls
 * three dice, may reroll any of them once, and the higher hand score wins the stake or loses it.
 * Each paint call first acts on pendingAction for the current gameState, then advances the timed
 * states, then draws the table, the dice, the chips, the title menu or bet panel, and any dialog.
 * Most pointer handling only records a pendingAction or changes gameState, and the next paint does
 * the work. gameState moves 7 (title menu) → 1 → 2 (betting) → 3 (first roll) → 4 (choose rerolls)
 * → 5 (reveal) → 6 (payout). The popup's eventCode decides what start and stop do with its
 * answers.
 */
package cyraria.guard.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DiceGameScreen implements Screen,Lifecycle{
		/**
		 * Rules text loaded by menu option 1; drawResultPanel wraps it to 300 px and scrollResult
		 * measures it at the same width, so the two widths must stay equal.
		 */
		char[] gameText;
		private Image tableImage;
		private Image betPanel;
		private Image timerIcon;
		private Image playerAvatar;
		private Image dealerAvatar;
		private Image coinImage;
		private Image headerBar;
		private Image footerTile;
		private Image roundLabel;
		private Image scoreBar;
		private Image playerNameTag;
		private Image digitImage;//数字图片
		private Image chipIcon;
		private Image bottomLabel;
		private Image resultText;
		private Image buttonLabels;
		private Image logoImage;
		private Image menuButtons;
		private Image panelBackground; // 边框背景
		private Image confirmButton;
		/**
		 * Reroll flags for the player's three dice, toggled in state 4 by actions 52, 53 and 54.
		 * They decide which dice rollDice redraws and which dice blink in drawDiceRoll, and
		 * updateRoundTimer clears them.
		 */
		private boolean rerollDie2;
		private boolean rerollDie1;
		private boolean rerollDie3;
		/**
		 * Action code set by a tap: -7 forfeit, -6 back to betting, -5 roll, and 52 to 54 for the
		 * three panel or dice buttons; 0 means none.
		 */
		private int pendingAction;
		private int lastRoll; // 上次摇到的点数下标
		private boolean introShown;
		/**
		 * True while a plain notice is up. pointerPressed then skips the popup's own handler and
		 * lets taps reach the game buttons, which dismiss the notice by zeroing dialog.state.
		 */
		private boolean messageShown;
		/**
		 * Set after the first roll; updateGameState counts rerollTimer up to 15 paint calls before
		 * it opens the reroll choice.
		 */
		private boolean rerollPending;
		private int rerollTimer;
		/**
		 * Gates the middle bottom button in checkActionButtons; it is false during the wait after
		 * the first roll.
		 */
		private boolean canStartRoll;
		private int menuAction;
		private int selectedIndex;
		private boolean showOverlay;
		private int scrollOffset;
		/**
		 * 1 player wins, 2 dealer wins, 3 tie; setRoundResult sets it after every roll, and
		 * updateRoundTimer and endRound read it.
		 */
		private int roundResult;
		int stage;
		final int phaseNone = 0;
		final int phaseDraw = 1;
		int screenWidth = BaseCanvas.screenWidth;
		int screenHeight = BaseCanvas.screenHeight;
		AnimatedSprite selectSprite;
		AnimatedSprite addChipSprite;
		AnimatedSprite removeChipSprite;
		AnimatedSprite playerDie1;
		AnimatedSprite playerDie2;
		AnimatedSprite playerDie3;
		AnimatedSprite dealerDie1;
		AnimatedSprite dealerDie2;
		AnimatedSprite dealerDie3;
		/**
		 * Each face is a distinct bit, so OR-ing three dice gives the set of faces shown: faces 2,
		 * 4 and 8 OR to 14 (binary 1110). scoreHand counts the bits to find kinds, and
		 * applyStraightBonus looks for three adjacent bits.
		 */
		private byte[] faceValues = {
				1,2,4,8,16,32
		};
		/**
		 * Player's dice as bit values; playerFaceIndex_arr holds the matching 0-5 indices, which
		 * also serve as sprite sequence ids.
		 */
		private int[] playerFaces = new int[3];
		/**
		 * Dealer's raw roll of rollCount dice, before reduceToThreeDice keeps the best three.
		 */
		private int[] rollBuffer = new int[3];
		private int[] dealerFaces = new int[3];
		private int[] dealerFaceIndex_arr = new int[3];
		private int[] playerFaceIndex_arr = new int[3];
		/**
		 * With these constants hands rank triple (10001-10032) above straight (5007-5056) above
		 * pair (102-3216) above any other mix (11-52).
		 */
		private final int tripleBonus = 10000; // 独点
		private final int straightBonus = 5000; // 顺子奖励
		private final int pairMultiplier = 100; // 乘以对子
		private boolean introPending = true;
		int playerScore = 0;
		int dealerScore = 0;
		/**
		 * Number of dice the dealer rolls before the best three are kept; setMode 3 and 6 set 3,
		 * mode 4 sets 4 and mode 5 sets 5.
		 */
		private int rollCount = 4; // 庄家摇骰子的数目
		private final int threeDice = 3; // 三粒骰子
		private final int fourDice = 4;// 四粒骰子
		private final int fiveDice = 5;// 五粒骰子
		/**
		 * When true, endRound hands control to Game.scene.currentScript instead of offering
		 * another round, and setMode's default branch skips the title menu.
		 */
		private boolean canExit = false;
		final int stateReady = 1;
		final int stateBetting = 2;
		final int stateRolling = 3;
		/**
		 * frameTimer counts paint calls in state 5, idleTimer counts calls in state 6 once the
		 * timer icon has come back down, and fallSpeed is the icon's vertical step per call.
		 */
		private int frameTimer = 0;
		private int idleTimer = 0;
		private int fallSpeed = 10;
		/**
		 * Timer icon position, reset to (screenWidth/2-20, 8) by the constructor and resetRound.
		 */
		private int timerX;
		private int timerY;
		final int slotZero = 0;
		final int slotOne = 1;
		final int slotTwo = 2;
		final int pickOne = 1;
	    final int pickTwo = 2;
		final int slotThree_ = 3;
		final int slotFour_ = 4;
		final int slotFive_ = 5;
		final int slotSix_ = 6;
		final int slotSeven_ = 7;
		/**
		 * 7 is the title menu and -1 the rules page; 1 to 6 are the round stages, and only 1 to 3
		 * have named constants.
		 */
		private int gameState = 7;
		private int animFrame = 0;
		/**
		 * Six spots where drawChipStack repeats the stake cell. The last three are measured from
		 * the right edge, and each index pairs with the same index in chipYs.
		 */
		private final int[] chipXs = {
		        78, 62, 105, screenWidth - 99, screenWidth - 119, screenWidth - 75
		    };
		private final int[] chipYs = {
				167,197, 210, 66, 93, 106
			};
		/**
		 * chipCount stays in 0-10, and betAmount moves with it in steps of 100 up to 1000; lastBet
		 * records the stake when the first roll is made.
		 */
		private int chipCount = 0;
		private int betAmount = 0;
		private int lastBet = 0;
		KeyState keyState;
		public DiceGameScreen() {
			// The sprites must exist before setMode(0), because that call loads their animation
			// data and all images and resets the round.
			selectSprite = new AnimatedSprite();
			addChipSprite = new AnimatedSprite();
			removeChipSprite = new AnimatedSprite();
			playerDie1 = new AnimatedSprite();
			playerDie2 = new AnimatedSprite();
			playerDie3 = new AnimatedSprite();
			dealerDie1 = new AnimatedSprite();
			dealerDie2 = new AnimatedSprite();
			dealerDie3 = new AnimatedSprite();		
			screenWidth = BaseCanvas.screenWidth;
			screenHeight = BaseCanvas.screenHeight;
			timerX = screenWidth/2-20;
			timerY = 8;				
			keyState = new KeyState();
			dialog = new PopupMenu();
			dialog.host = this;
			setMode(0);
		}
		
		@Override
		public void paint(Graphics g){
				// Game logic runs inside paint, so pending actions and timers advance once per
				// repaint, and every count below (15, 30, 60) is in paint calls. The title menu,
				// bet panel, smsGuard layer and popup are drawn after the table, so they appear on
				// top of it.
				dispatchStateAction();
				updateGameState();
				drawBackground(g);
				drawDiceRoll(g);	
				drawChipStack(g);
				if(introPending){
					drawTitleMenu(g);					
				}
				if(gameState == stateBetting){
					drawBetPanel(g);
				}
				
				if(Game.smsGuard.isBusy()){
					Game.smsGuard.drawAll(g);
					Game.smsGuard.updateScroll();
				}
				
				//画对话框
				if(dialog.isActive()){	
					dialog.update();
					dialog.render(g);
				}
				if (Game.scene.dialogBox.isActive()) {
					Game.scene.dialogBox.update();
				}
		}
		
		/**
		 * Outlines a w×h box, then pins one corner image to each corner 2 px outside it. The
		 * anchors are TOP|RIGHT for the top right, 0 for the top left, 40 (BOTTOM|RIGHT) and 36
		 * (BOTTOM|LEFT), and a different transform argument is passed for each, so one image
		 * serves all four corners.
		 */
		private void drawPanelFrame(Graphics g, int x, int y, int w, int h) {
		    // 先画一个灰色边框线
		    g.setColor(0x414141);
		    g.drawRect(x, y, w - 1, h - 1);

		    int imgW = panelBackground.getWidth();
		    int imgH = panelBackground.getHeight();
		    
		    //右上角
		    g.drawImage(panelBackground, x + w + 2, y - 2, Graphics.TOP | Graphics.RIGHT);

		    //左上角（镜像）
		    ImageUtil.drawRegion(g, panelBackground, 0, 0, imgW, imgH, 2, x - 2, y - 2, 0);
			//右下角
		    ImageUtil.drawRegion(g, panelBackground, 0, 0, imgW, imgH, 5, x + w + 2, y + h + 2, 40);
			//左下角
		    ImageUtil.drawRegion(g, panelBackground, 0, 0, imgW, imgH, 3, x - 2, y + h + 2, 36);
		}
		/**
		 * Redraws only the dice whose flag argument is set, refreshes their frames and the player
		 * score, and on the first roll (gameState 3) also rolls the dealer. A reroll in state 4
		 * keeps the dealer's hand and dealerScore, so the new player score is compared against the
		 * old dealer score.
		 */
		private void rollDice(boolean spinFirst,boolean spinSecond, boolean spinThird) {
				
			if (spinFirst) {
				// The 0-5 index picks a face bit, and the index itself becomes the player's sprite
				// sequence id.
				playerFaceIndex_arr[0] = Game.randomInt(0, 5);
				playerFaces[0] = this.faceValues[this.playerFaceIndex_arr[0]];
			}
			if (spinSecond) {
				playerFaceIndex_arr[1] = Game.randomInt(0, 5);
				playerFaces[1] = this.faceValues[this.playerFaceIndex_arr[1]];
			}
			if (spinThird) {
				playerFaceIndex_arr[2] = Game.randomInt(0, 5);
				playerFaces[2] = this.faceValues[this.playerFaceIndex_arr[2]];
			}
			setDiceFrames(playerFaceIndex_arr[0], playerFaceIndex_arr[1], playerFaceIndex_arr[2],pickOne);
			playerScore = scoreHand(playerFaces); //获取得分
			
			if (gameState == stateRolling) {//是否到了该庄家摇骰子的时候？
				
			dealerFaces = rollDiceSet();
		int	i = 0;
			// Maps each dealer bit back to its index; the faces are distinct bits, so each die
			// matches exactly one i.
			for (int len = faceValues.length; i < len; i++) { 
				if (dealerFaces[0] == this.faceValues[i]) {
					dealerFaceIndex_arr[0] = i;
				}
				
				if (dealerFaces[1] == this.faceValues[i]) {
					dealerFaceIndex_arr[1] = i;
				}
				if (dealerFaces[2] == this.faceValues[i]) {
					dealerFaceIndex_arr[2] = i;
				}
				
			}
			
			// Dealer sequences start at 12, so a die showing index 3 uses sequence 15.
			setDiceFrames((12 + dealerFaceIndex_arr[0]),
					(12 + dealerFaceIndex_arr[1]),
					 (12 + dealerFaceIndex_arr[2]),slotTwo);
			
				dealerScore = scoreHand(dealerFaces);
				
			}
			// Runs after every roll, so a reroll can change the outcome.
			setRoundResult(playerScore, dealerScore);
			// Plays the roll sound only when at least one die was actually rolled.
			if(spinFirst || spinSecond || spinThird){
				SoundManager.getInstance().play(25);
			}
		}
		/**
		 * 在四粒或五粒骰子时，找出最好的三粒骰子
		 */
		private int[] reduceToThreeDice(int[] dice) {
			// A three-die array is returned as the same array, and any length other than 4 or 5 is
			// also returned unchanged.
			int[] bestThree = dice;
            if(dice.length != this.threeDice){
            	if(dice.length == this.fourDice){
            		bestThree = bestOfFourDice(dice);
            	} else if(dice.length == this.fiveDice){
            		bestThree = bestOfFiveDice(dice);
            	}
            }
            return bestThree;
		}
		
		/**
		 * 设置骰子动画帧，row 为 pickOne 时设置玩家的骰子，否则设置庄家的骰子
		 */
		private void setDiceFrames(int f0, int f1,int f2,int row) {
			// Outside stateRolling, only dice with their reroll flag set get a new frame, which
			// matches the dice that rollDice re-rolled.
			if (row == pickOne) {
				if (rerollDie1 || gameState == stateRolling) {
					playerDie1.seqId = (short) f0;
					playerDie1.rewind();
				}
				if (rerollDie2 || gameState == stateRolling) {
					playerDie2.seqId = (short) f1;	
					playerDie2.rewind();
				}
				if (rerollDie3 || gameState == stateRolling) {
					playerDie3.seqId = (short) f2;	
					playerDie3.rewind();
				}
			} else {
				// All three dealer dice are set together, since the dealer only rolls on the first
				// roll.
				dealerDie1.seqId = (short) f0;
				dealerDie1.rewind();
				dealerDie2.seqId = (short) f1;
				dealerDie2.rewind();
				dealerDie3.seqId = (short) f2;
				dealerDie3.rewind();
			}
		}

		
		private void drawTitleMenu(Graphics g) {
			// Centres the 172×166 panel; on a 240 px wide screen x = (240-172)>>1 = 34.
			int x = (screenWidth - 172) >> 1;
			int y = (screenHeight - 166) >> 1;
			g.setColor(0x000000);
			g.fillRect(x, y, 172, 166);
			g.setColor(0xF8BA68);
			
			g.drawRect(x, y, 172, 166);
			drawPanelFrame(g, x, y, 172, 166);
			g.drawImage(logoImage, x + 30, y + 10, 20);
			// 每个按钮图高约 1/3
			int btnX = x + (172 - menuButtons.getWidth()>>1);
			int btnY = y + (99-37);
			
			// Each of the three strips is cut from menuButtons 17 px apart in the source and drawn
			// 35 px apart from y+62; handleMenuTap tests the same spacing.
			for (int i = 0; i < 3; i++) {
				ImageUtil.drawPart(g, menuButtons,
				// 显示的坐标
						btnX, btnY + i * 35,
						//图片区域定位
						0, i * 17,
						// 图像区域尺寸
						menuButtons.getWidth(), menuButtons.getHeight() / 3

				);

			}
			
			// The highlight for selectedIndex is the generated 86×26 button, drawn 6 px above each
			// strip's top (y+56 against y+62) and then outlined.
			g.drawImage(
					confirmButton,
					x+44, y + 69 - 13+ selectedIndex * 35,
							20
					);
			g.setColor(0xD8D87A);
			
			g.drawRect(x+44, y + 69 - 13+ selectedIndex * 35, 86, 26);
			
			// The rules page is drawn over the menu, so it only shows while introPending keeps
			// this method running.
			if(showOverlay){
			drawResultPanel(g);
			}
		}
		
		/**
		 * Enumerates every 3-of-4 choice with i<j<k: (0,1,2), (0,1,3), (0,2,3) and (1,2,3). Only
		 * the first four of the ten slots are filled and the rest score 0. Every real hand scores
		 * above 0, so indexOfMax never picks an empty slot.
		 */
		private int[] bestOfFourDice(int[] dice) {
			int[][] results = new int[10][3];
			int[] scores = new int[10];
			int idx = 0;
			for (int i = 0; i <= 1; i++) {
				for (int j = i + 1; j <= 2; j++) {
					for (int k = j + 1; k <= 3; k++) {
						results[idx][0] = dice[i];
						results[idx][1] = dice[j];
						results[idx][2] = dice[k];
						scores[idx] = scoreHand(results[idx]);
						idx++;
					}
				}
			}
			int bestIdx = indexOfMax(scores);
			return results[bestIdx];
		}

		/**
         * 绘制背景资源
		 */
		private void drawBackground(Graphics g) {
			// Redraws the whole table on each paint: the header bar with a copy at each end and a
			// filled strip between them, the table image in two halves meeting at the screen
			// centre, avatars, coin counters, bottom labels and the hero's gold.
			g.setColor(0x514C60);
			g.fillRect(0, 0, screenWidth, screenHeight);

			g.drawImage(headerBar, 0,25, 20);
			ImageUtil.drawRegion(g, headerBar, 0, 0, headerBar.getWidth(),
					headerBar.getHeight(), 2,
					screenWidth - headerBar.getWidth(),25, 0);
			g.setColor(0x9D3112);
			g.fillRect(0 + headerBar.getWidth()+0, 25,
					(screenWidth - (headerBar.getWidth() << 1)),
					headerBar.getHeight());
			
			g.setColor(0x722702);
			g.fillRect(0, 25 + headerBar.getHeight(), screenWidth,
					(screenHeight - headerBar.getHeight()));
			// Eight footer tiles side by side at y 226.
			for (int i = 0; i < 8; i++) {
				g.drawImage(footerTile, 0+footerTile.getWidth()*i, 226, 20);
			}
			g.drawImage(tableImage, screenWidth>>1, 75, Graphics.TOP | Graphics.RIGHT);
			
			ImageUtil.drawRegion(
	                g,
	                tableImage,           // 源图像
	                0, 0, tableImage.getWidth(), tableImage.getHeight(), // 源图像区域
	                2,           // 镜像变换
	                screenWidth>>1, 75, 0  // 目标坐标
	            );
			
			g.drawImage(roundLabel, 98, 3, 17);

			int topRightX = (screenWidth-168);
			
			g.drawImage(playerAvatar, 7+0, 137, 20);
			g.drawImage(dealerAvatar, topRightX, 25, 20);
			g.drawImage(playerNameTag, 14, 5, 20);
			ImageUtil.drawPart(g, scoreBar, 16, 7+0, 70, 0, scoreBar.getWidth()/5, scoreBar.getHeight());
			int goldX = (screenWidth-70);
			
			g.drawImage(coinImage, 107, 126, 20);
			g.drawImage(coinImage, goldX, 15, 20);
			
			// Both coin counters show betAmount, the stake on the table, not the hero's gold.
			ImageUtil.drawNumber(g, betAmount, digitImage
					, digitImage.getWidth()/10
					, 1
					,coinImage.getWidth() + 107 - 10, 
					131);
					
			ImageUtil.drawNumber(g
					, betAmount
					, digitImage
					, digitImage.getWidth()/10
					, 1
					, coinImage.getWidth() + goldX - 10, 20);
			
			int chipsY = screenHeight - 20;
			// Four chip icons side by side, with a 5 px black band along their top.
			for (int i = 0; i < 4; i++) {
				g.drawImage(chipIcon, 73+chipIcon.getWidth()*i, chipsY, 20);
			}
			g.setColor(0x000000);
			g.fillRect(73, chipsY-5, chipIcon.getWidth()<<2, 5);
			int infoY = screenHeight - 35;
			g.drawImage(bottomLabel, screenWidth - 9, infoY, 24);
			g.drawImage(bottomLabel, (screenWidth>>1), infoY, 17);

			ImageUtil.drawRegion(g, bottomLabel, 0, 0, bottomLabel.getWidth(),
					bottomLabel.getHeight(), 2, 0+9, infoY, 20);

			// buttonLabels holds three stacked labels. Each call cuts one third (source y 0, h/3
			// and 2h/3) for the left, centre and right buttons that checkActionButtons hit-tests.
			ImageUtil.drawPart(g, buttonLabels, 0+24, infoY+5, 0, 0,
					buttonLabels.getWidth(), buttonLabels.getHeight()/3);
			
			ImageUtil.drawPart(g, buttonLabels, (screenWidth>>1)-29, infoY+5, 0
					,buttonLabels.getHeight()/3, 
					buttonLabels.getWidth(),
					buttonLabels.getHeight()/3);
			
			ImageUtil.drawPart(g, buttonLabels, (screenWidth-78), infoY+5, 0
					,(buttonLabels.getHeight()/3)<<1, 
					buttonLabels.getWidth(),
					buttonLabels.getHeight()/3);
			Game.scene.drawGold(g, Game.hero.getGold(), 30, 58);
		}
		

		/**
	     * 滚动规则文字
	     */
		private boolean scrollResult(int startX, int startY, int endX, int endY) {
			// Returns true only when the drag moved the text, so a caller can tell whether the
			// event was used.
			boolean consumed = false;
			int deltaY = (endY - startY);
			// Integer division drops drags under 10 px and turns the rest into 10 px steps. For
			// example, a 37 px drag down gives velocity 3 and lowers scrollOffset by 30.
			int velocity = deltaY / 10;
			
			if (velocity != 0) {
				int totalH = Game.scene.textRenderer.measureHeight(gameText, 300);
				int visibleH = 172;
				scrollOffset -= velocity*10;
				// Clamps to [0, totalH-172]. The lower clamp runs last, so text shorter than the
				// 172 px window stays at offset 0.
				scrollOffset = scrollOffset > (totalH - visibleH ) ? totalH - visibleH : scrollOffset;
				scrollOffset =  scrollOffset< 0 ? 0 : scrollOffset;
				consumed = true;
			}
			return consumed;
		}
		
		private int[] rollDiceSet() {
			// Only 3, 4 and 5 refill rollBuffer; any other rollCount reuses the previous buffer.
			switch (rollCount) {
			case 3://表示要摇的是三粒骰子
				rollBuffer = new int[3];
				for (int i = 0, len = rollBuffer.length; i < len; i++) {
					this.lastRoll = Game.randomInt(0, 5);
					rollBuffer[i] = this.faceValues[this.lastRoll];
				}
				break;
			case 4: // 四粒骰子，最后选择三粒最好的
				rollBuffer = new int[4];
				for (int i = 0, len = rollBuffer.length; i < len; i++) {
					this.lastRoll = Game.randomInt(0, 5);
					rollBuffer[i] = this.faceValues[this.lastRoll];
				}
				break;
			case 5: // 五粒骰子，最后选择三粒最好的
				rollBuffer = new int[5];
				for (int i = 0, len = rollBuffer.length; i < len; i++) {

					this.lastRoll = Game.randomInt(0, 5);
					rollBuffer[i] = this.faceValues[this.lastRoll];
				}
				break;
			}
			return reduceToThreeDice(rollBuffer);
		}

		/**
		 * Every 3-of-5 choice with i<j<k gives C(5,3) = 10 hands, which fills all ten slots
		 * exactly.
		 */
		private int[] bestOfFiveDice(int[] dice) {
			int[][] allCombinations = new int[10][3];
			int[] combinationScores = new int[10];

			int index = 0;

			for (int i = 0; i <= 2; i++) {
				for (int j = i + 1; j <= 3; j++) {
					for (int k = j + 1; k <= 4; k++) {
						allCombinations[index][0] = dice[i];
						allCombinations[index][1] = dice[j];
						allCombinations[index][2] = dice[k];
						
						combinationScores[index] = scoreHand(allCombinations[index]);
						
						index++;
					}
				}
			}

			int bestIndex = indexOfMax(combinationScores);
			return allCombinations[bestIndex];
		}		
		

		/**
		 * 三粒点数各不相同时，若三个点数相连（顺子）则加上奖励分
		 */
		private int applyStraightBonus(int val) {
			// Slides a 3-bit window over the six face bits (i = 0 to 3). For example, faces 4, 8
			// and 16 give 28 = 11100, and (28>>2)&7 = 7, so 28 becomes 5028.
			int score = val;
			// 检查是否有连续三位同时为1
			for (int i = 0, len = this.faceValues.length - 2; i < len; i++) {
				if (((val >> i) & 0x7) == 7) {
					score += straightBonus;
					break;
				}
			}
			return score;
		}

		private int indexOfMax(int[] arr) {
			// Returns the last index holding the largest value, so ties go to the later
			// combination. If no entry is above 0, it returns the last 0 entry, or index 0 when
			// there is none.
			int maxVal = 0;
			for (int i = 0, len = arr.length; i < len; i++) {
				if (maxVal < arr[i]) {
					maxVal = arr[i];
				}
			}
			int resultIdx = 0;
			for (int i = 0, len = arr.length; i < len; i++) {
				if (maxVal == arr[i]) {
					resultIdx = i;
				}
			}

			// 返回最大分数的下标。
			return resultIdx;
		}

		/**
		 * Runs once per paint in state 5 to pace the reveal: a notice at call 10, cleared at call
		 * 30, the timer icon moving from call 31, and the outcome notice at call 60.
		 */
		private void updateRoundTimer() {
			// 重置状态
			this.rerollDie1 = false; // 清除重掷状态
			this.rerollDie2 = false;
			this.rerollDie3 = false;
			
			++this.frameTimer;
			if(this.frameTimer==10){
				messageShown = true;
				dialog.showNotice("开始决定胜负吧。".toCharArray());
			}
			if(this.frameTimer ==30){
				dialog.state = 0;
				messageShown = false;
			}
			// timerY drops by fallSpeed while fallSpeed grows, so the icon rises faster each call.
			// For example, starting at 8 with speed 10 it goes to -2, then -13.
			if(this.frameTimer>30&&fallSpeed>-100){
				timerY -= fallSpeed;
				fallSpeed++;
			}
			if(this.frameTimer ==60){
				// 构建结果消息
		        StringBuffer sbBuffer = new StringBuffer();
		        // The messages use betAmount now, before endRound pays the stake and clears it.
		        sbBuffer.append("你赢了").append("，").append("获得").append(betAmount).append("金币");

		        StringBuffer sbBuffer2 = new StringBuffer();
		        sbBuffer2.append("你输了").append("，").append("失去").append(betAmount).append("金币");

		        String[] resultMessages = {
		        		sbBuffer.toString(), // 玩家赢
		        		sbBuffer2.toString(), // 玩家输
		            "平局" // 平局
		        };
		        // Resets the step to 5. It keeps growing each call while state 5 lasts, and
		        // endRound uses it for the icon's drop.
		        fallSpeed = 5;
		        if (roundResult == 1) {
		        	
		        	dialog.showNotice(resultMessages[0].toCharArray());
		        } else if (roundResult == 2) {
                  dialog.showNotice(resultMessages[1].toCharArray());
		        } else if (roundResult == 3) {
		      
		        	dialog.showNotice(resultMessages[2].toCharArray());
		        }
			}
			
		}

		private void setRoundResult(int playerScore, int dealerScore) {
			// Equal scores, including both 0 before the dealer has rolled, count as a tie (3).
			if (playerScore > dealerScore) {
				roundResult = 1;
			} else if (playerScore < dealerScore) {
				roundResult = 2;
			} else {
				roundResult = 3;
			}
		}

		private void drawDiceRoll(Graphics g) {
			// Every sprite paint call in this file passes negated positions; dealer dice sit right
			// of centre at fixed offsets.
			int dealerBaseX = screenWidth/2 + 8;
			int dealerBaseX2 = screenWidth/2 + 53;
			int dealerBaseX3 = screenWidth/2 +29;		
		    dealerDie1.paint(g, -dealerBaseX, -75);//x,y
		    dealerDie2.paint(g, -dealerBaseX2, -78);
		    dealerDie3.paint(g, -dealerBaseX3, -115);    
			dealerDie1.advanceTick();
	        dealerDie2.advanceTick();
	        dealerDie3.advanceTick();
				g.drawImage(timerIcon, timerX, timerY, 20);
			int baseX = screenWidth/2 - 40;

			// Flagged dice blink. animFrame takes the values 0, 1 … 5, 1 … 5, so a flagged die is
			// drawn at 1 and 2 and hidden at 3, 4 and 5, which is two calls in five.
			if ((this.rerollDie1 && this.animFrame < 3) || !this.rerollDie1) {
				this.playerDie1.paint(g, -baseX, -216);//第一粒玩家骰
			}
			if ((this.rerollDie2 && this.animFrame < 3) || !this.rerollDie2) {
				this.playerDie2.paint(g, -baseX-60, -216);//第二粒玩家骰
			}
			if ((this.rerollDie3 && this.animFrame < 3) || !this.rerollDie3) {
				this.playerDie3.paint(g, -baseX-120, -216);//第三粒玩家骰
			}
			
			// The wrap comes before the increment, so after 5 the next value is 1, not 0.
			if (this.animFrame > 4) {
				this.animFrame = 0;
			}

			this.animFrame++;
            this.playerDie1.advanceTick();//自动向前推进一帧
			this.playerDie2.advanceTick();

			this.playerDie3.advanceTick();
			
		}

		/**
		 * ORs the three bits and counts them to find how many kinds there are. One bit is a triple
		 * (face + 10000, so three 8s score 10008), three bits sum as a high-card hand with the
		 * straight check, and two bits are scored by scorePair.
		 */
		private int scoreHand(int[] dice) {
			int baseVal = dice[0] | dice[1] | dice[2];
			int distinct = 0;
			
			for (int i = 0, len = this.faceValues.length; i < len; i++) {
				if (((baseVal >> i) & 1) == 1) {
					distinct++;
				}
			}

			if (distinct == 1) {
				baseVal += this.tripleBonus;// 独点奖励 添加在基准分上
			} else if (distinct == 3) {// 三粒各不相同时检查是否为顺子
				baseVal = applyStraightBonus(baseVal);
			} else if (distinct == 2) {
				baseVal = scorePair(dice);
			} else {
				// Reached only when no bit is set, which a real roll cannot produce.
				baseVal = 0;
			}
			return baseVal;
		}

		/**
		 * Runs on each paint in state 6. The stake is paid on the first call; zeroing betAmount
		 * right after means later calls add or spend 0, so gold changes only once.
		 */
		private void endRound() {
			
			if (this.roundResult == 1) { 
				Game.hero.addGold(betAmount);
			    
			} else if (this.roundResult == 2) {
				Game.hero.spendGold(betAmount);
			}
			this.chipCount = 0;
			this.betAmount = 0;
			this.lastBet = 0;
			this.playerScore = 0;
			this.dealerScore = 0;
			this.introShown = false;
			if(timerY<10){//表中计时器下降到底有一个停顿的过程
			timerY+=fallSpeed;	
			fallSpeed++;
			}else{
			++idleTimer;
			}
			// idleTimer passes 5 only once, so the prompt or the script hand-off fires a single
			// time; the stat value is 2 after a win and 1 otherwise.
			if(idleTimer==5&&!canExit){
				fallSpeed = 10;
				dialog.eventCode = 11;
				dialog.showConfirm("再来一次？".toCharArray());
			}else if(idleTimer==5&&canExit&&Game.scene.currentScript != null){
				if (this.roundResult == 1) {
					Game.addStat("游戏结束",2);
				}else if (this.roundResult == 2) {
					Game.addStat("游戏结束",1);
				}else if(this.roundResult == 3){
					Game.addStat("游戏结束",1);
				}
				Game.scene.currentScript.run(300, 0, null);
				Game.scene.currentScript = null;
			}
		}

		/**
		 * Hit-tests the close button in the bottom-right of the 370×240 rules frame that
		 * drawResultPanel draws, then returns to the title menu.
		 */
		private void handleExitClick(int pX, int pY) {
			int baseX = (screenWidth - 370) >> 1;
			int baseY = (screenHeight - 240) >> 1;
			if (Game.hitTest(pX, pY, baseX + 313, baseY + 224, 60, 24)) {
				gameState = 7;
				showOverlay = false;
			}
		}

		private void drawChipStack(Graphics g) {
			// chipCount 1-10 picks cell 0-9 of selectSprite's animation set, which is drawn at all
			// six spots.
			if(chipCount == 0) return;
			 int baseFrame = chipCount - 1;
			    for(int i = 0, len = chipXs.length; i < len; i++){
			        selectSprite.animSet.drawCell(g, baseFrame, 0, chipXs[i], chipYs[i], selectSprite);
			    }
		}

		/**
		 * Scores the doubled face ×100 plus the odd die. For example, {4,16,16} matches the third
		 * test and scores 4 + 1600 = 1604.
		 */
		private int scorePair(int[] dice) {
			int baseScore = 0;
			if (dice[0] == dice[1]) {
				baseScore = dice[0]*pairMultiplier + dice[2];
			} else if (dice[0] == dice[2]) {
				baseScore = dice[0]*pairMultiplier + dice[1];
			} else if (dice[1] == dice[2]) {
				baseScore = dice[0] + dice[1]*pairMultiplier;
			}
			return baseScore;
		}

	
		private void updateGameState() {
			if(dialog.isActive()){
				dialog.update();
			}
            switch(gameState) {
                case stateReady:    
                    // introShown limits the betting hint to one showing until endRound clears the
                    // flag.
                    if(!introShown){
                        messageShown = true;
                        dialog.showNotice("请选择加码添加赌金".toCharArray());
                    }
                    introShown = true;
                    // Resets the reveal and payout counters so that states 5 and 6 start from zero
                    // on the next round.
                    frameTimer = 0;
                    idleTimer = 0;
                    break;
                case stateRolling: {
                    if(rerollPending) {
                        rerollTimer++;
                    }
                    // 15 paint calls after the first roll, this opens the reroll choice (state 4)
                    // and turns the roll button back on.
                    if(rerollTimer == 15) {
                        messageShown = true;
                        dialog.showNotice("请选择想替换的骰子。".toCharArray());
                        gameState = 4;
                        rerollPending = false;
                        rerollTimer = 0;
                        canStartRoll = true;
                    }
               } break;
               case 5:
            	   updateRoundTimer();
               break;
               case 6:
            	 endRound();  
              break;
            }
			
		}

		/**
		 * 画出下注面板
		 * 
		 * @param g
		 */
		private void drawBetPanel(Graphics g) {
			// Draws the panel in two halves meeting at the centre, the remove and add buttons, the
			// stake and the confirm label.
			if(gameState == stateBetting){
			int leftDotPos =(screenWidth >> 1) - betPanel.getWidth() + 38;
			int midDotPos =(screenWidth >> 1) + betPanel.getWidth() - 30;
 
			g.drawImage(betPanel, screenWidth >> 1, 65, 24);
			ImageUtil.drawRegion(g, betPanel, 0, 0,
					betPanel.getWidth(), betPanel.getHeight(),
					2, screenWidth >> 1, 65, 20);
			
			
			addChipSprite.paint(g, -midDotPos, -109);
			
			// After a press animation (sequence 2 or 3) ends, the button returns to its idle
			// sequence (0 or 1); an idle sequence simply loops.
			if (addChipSprite.isLastFrame()) {

				if (addChipSprite.seqId == 2) {
					addChipSprite.seqId = 0;
				}
				addChipSprite.rewind();
			}
			addChipSprite.advanceTick();


			removeChipSprite.paint(g, -leftDotPos+10, -99);
			
			if (removeChipSprite.isLastFrame()) {

				if (removeChipSprite.seqId == 3) {
					removeChipSprite.seqId = 1;
				}
				removeChipSprite.rewind();
			}
			removeChipSprite.advanceTick();

            // Left edge of the stake number drawn inside the panel.
            int xx = (screenWidth>>1)+20;//代表赌注的位图左边点的坐标
            
			//显示投注的赌注
			ImageUtil.drawNumber(g
					, betAmount
					,digitImage
					, digitImage.getWidth()/10
					, 1
					, xx
					, 84);
			
			g.drawImage(bottomLabel, screenWidth >> 1, 65 + betPanel.getHeight(),
					17);
			//绘制确定按钮
			ImageUtil.drawPart(g, this.resultText, (screenWidth >> 1)-(resultText.getWidth()>>1),
					65 + betPanel.getHeight() + 6, 0, 22,
					 resultText.getWidth(), resultText.getHeight() / 3);
			}

		}

		/**
		 * Returns to the title menu state with no stake and the timer icon back in place;
		 * introPending and the scores are left as they are.
		 */
		private void resetRound() {
			gameState = 7;
			this.chipCount = 0;
			this.betAmount = 0;
			this.lastBet = 0;
			frameTimer = 0;
			idleTimer = 0;
			timerX = screenWidth/2-20;
			timerY = 8;
		}

		private void drawResultPanel(Graphics g) {
            // Centres a 370×240 frame and clips the text to a 300×172 window, the same sizes
            // scrollResult uses for its clamp.
            int baseX = (screenWidth - 370) >> 1;
            int baseY = (screenHeight - 240) >> 1;
            Game.scene.drawFrame(g,baseX,
            		baseY,370, 240);

            int innerPad = 22;
            int innerX = baseX + innerPad;
            int innerY = baseY + 40;
            g.setClip(innerX, innerY, 300, 172);
            g.setColor(0xFFFFFF);

            // 滚动偏移
            int h = Game.scene.textRenderer.drawWrapped(g, gameText, innerX, innerY - scrollOffset, 300);
            g.setClip(0, 0, screenWidth, screenHeight);
            // The scroll bar's range is the wrapped height minus the 172 px window.
            BitmapFont.drawScrollBar(g, baseX + 361 - 27, baseY + 52, 162, scrollOffset, h - 172);
		}

		private void handleIntroAction() {
			// State 1 actions: -7 asks to forfeit (eventCode 12), -6 opens betting, and -5 only
			// reports that no bet is placed.
			switch (pendingAction) {
			
			case -7:
				StringBuffer abandon = new StringBuffer();
				abandon.append("将失去").append(this.betAmount).append("金钱，是否弃牌？");
				dialog.eventCode = 12;
				dialog.showConfirm(abandon.toString().toCharArray());
			break;
			case -6:
				this.gameState = stateBetting;
			break;

			case -5:
                SoundManager.getInstance().play(3);
            	dialog.showNotice("您还没有下注。".toCharArray());
				break;
			}
		}

		private void handleBetAction() {
			// State 2 actions: 52 removes a chip, 53 confirms, and 54 adds a chip.
			switch (pendingAction) {
			case 52://减码
				if(gameState == 4){//处于选择重掷骰子的状态
					if(betAmount>lastBet)
				removeChip();
					
				}else{
					removeChip();
				}
				break;
			case 53://确认
				// With no gold and no stake there is nothing to bet, so play falls back to state
				// 1.
				if(Game.hero.getGold()== 0&&betAmount==0){
					
					gameState = stateReady;
					break;
				}
				if(betAmount==0){
					SoundManager.getInstance().play(3);
					dialog.showNotice("您尚未选择赌注".toCharArray());	
				}else{
					gameState = stateRolling;	
					messageShown = true;
					canStartRoll = true;
					dialog.showNotice("那么，开始投掷吧。".toCharArray());
				}
				
				break;
			case 54://加码
                // A chip is added only while 100 more still fits in the gold. With 350 gold the
                // bet stops at 300, and the check below then offers to buy gold because 350-300 <
                // 100.
                if( betAmount <  Game.hero.getGold()-99 ){
                	
                	addChip();
                }
				if( ( Game.hero.getGold()-betAmount ) < 100 ){
					SoundManager.getInstance().play(3);
					dialog.eventCode = 13;
					dialog.showConfirm("金钱不足，是否购买金币？".toCharArray());
				}
				break;	
			}
		}

		private void handleRollAction() {
			// State 3 actions; -5 makes the first roll of all three dice and the dealer, which
			// needs a stake above 0.
			switch (pendingAction) {
			case -7:
				StringBuffer abandon = new StringBuffer();
				abandon.append("将失去").append(this.betAmount).append("，是否弃牌？");
				dialog.eventCode = 12;
				dialog.showConfirm(abandon.toString().toCharArray());
			break;
			case -6:
				this.gameState = stateBetting;
				break;

			case -5:
				
				
				if(Game.hero.getGold()== 0&&betAmount==0){
				gameState = stateReady;
					
					break;
				}
				if(betAmount==0){
					SoundManager.getInstance().play(3);
					dialog.showNotice("您还没有下注。".toCharArray());	
				}else{
					rollDice(true, true, true);					
					lastBet = betAmount;
					rerollPending = true;
					canStartRoll = false;
				}

				break;

			}
		}

		private void handleRerollAction() {
			// State 4 actions: 52 to 54 toggle the reroll flag of dice one to three, and -5
			// rerolls the flagged dice and moves to the reveal.
			switch (pendingAction) {
			case -7:
				StringBuffer abandon = new StringBuffer();
				abandon.append("将失去").append(this.betAmount).append("，是否弃牌？");
				dialog.eventCode = 12;
				dialog.showConfirm(abandon.toString().toCharArray());
			break;
			case -6:
				this.pendingAction = -6;

				break;

			case -5:
				// Only the flagged dice are redrawn; gameState is still 4, so the dealer keeps the
				// hand from the first roll.
				rollDice(rerollDie1, rerollDie2, rerollDie3);
				this.gameState = 5;
				break;
			case 52:
				
				rerollDie1 = !rerollDie1;
				SoundManager.getInstance().play(1);
				break;
			case 53:
				
				rerollDie2 = !rerollDie2;
				SoundManager.getInstance().play(1);
				break;
			case 54:
				
				rerollDie3 = !rerollDie3;
				SoundManager.getInstance().play(1);
				break;

			}
		}

		
		/**
		 * pendingAction is read here but not cleared. It is reset in keyReleased once no dialog is
		 * active, or by pointerReleased. Its meaning depends on gameState: while betting, 52,
		 * 53 and 54 are remove, confirm and add, but while choosing a reroll they pick die one,
		 * two or three.
		 */
		private void dispatchStateAction() {
			switch (gameState) {
			case stateReady://初始
				handleIntroAction();
				break;
			case stateBetting://押赌注的状态
				handleBetAction();
				break;
			case stateRolling://可以摇第一次骰子了
				handleRollAction();
			break;
			case 4:
				handleRerollAction();
				break;
			}
		}
		private void loadSprites() {

					tableImage = ImageCache.getInstance().getImage((short)293);
					betPanel = ImageCache.getInstance().getImage((short)295);
					timerIcon = ImageCache.getInstance().getImage((short)296);
					playerAvatar = ImageCache.getInstance().getImage((short)297);
					dealerAvatar = ImageCache.getInstance().getImage((short)298);
					coinImage = ImageCache.getInstance().getImage((short)299);
					headerBar = ImageCache.getInstance().getImage((short)300);
					footerTile = ImageCache.getInstance().getImage((short)301);
					roundLabel = ImageCache.getInstance().getImage((short)303);				
					scoreBar = ImageCache.getInstance().getImage((short)257);
					digitImage = ImageCache.getInstance().getImage((short)196);
					chipIcon = ImageCache.getInstance().getImage((short)121);				
					bottomLabel = ImageCache.getInstance().getImage((short)98);
					resultText = ImageCache.getInstance().getImage((short)200);				
					buttonLabels = ImageCache.getInstance().getImage((short)304);	
					playerNameTag = ImageCache.getInstance().getImage((short)107);				
					menuButtons  = ImageCache.getInstance().getImage((short)312);					
					logoImage  = ImageCache.getInstance().getImage((short)313);
					panelBackground = ImageCache.getInstance().getImage((short)128);
					// Generated by Game.createButton rather than taken from ImageCache, so destroy
					// does not release it.
					confirmButton = Game.createButton(86, 26, 0xD8D87A, 55);
			// 选择框
					SpriteRegistry.getInstance().load((short)138, this.selectSprite);
			        this.selectSprite.seqId = 0;
					this.selectSprite.rewind();
			        // 加减筹码绑定在同一个动画资源上
					SpriteRegistry.getInstance().load((short)139, this.addChipSprite);
					SpriteRegistry.getInstance().load((short)139, this.removeChipSprite);
					this.addChipSprite.seqId = 0;
					this.addChipSprite.rewind();
					// Sequences 0 and 1 are the idle add and remove buttons; addChip and
					// removeChip switch them to 2 and 3, and drawBetPanel switches them back.
					this.removeChipSprite.seqId = 1;
					this.removeChipSprite.rewind();
					// 用户的骰子
					SpriteRegistry.getInstance().load((short)140, this.playerDie1);
					// Player dice use sequences 0-5 for faces and start on 6; dealer dice use
					// sequences from 12, which matches the +12 in rollDice.
					this.playerDie1.seqId = 6;
					this.playerDie1.rewind();
					SpriteRegistry.getInstance().load((short)140, this.playerDie2);
					this.playerDie2.seqId = 6;
					this.playerDie2.rewind();
					SpriteRegistry.getInstance().load((short)140, this.playerDie3);
					this.playerDie3.seqId = 6;
					this.playerDie3.rewind();
					// 庄家的骰子
					SpriteRegistry.getInstance().load((short)140, this.dealerDie1);
					this.dealerDie1.seqId = 12;
					this.dealerDie1.rewind();
					SpriteRegistry.getInstance().load((short)140, this.dealerDie2);
					this.dealerDie2.seqId = 12;
					this.dealerDie2.rewind();
					SpriteRegistry.getInstance().load((short)140, this.dealerDie3);
					this.dealerDie3.seqId = 12;
					this.dealerDie3.rewind();
		}
		private void addChip() {
			// Allows at most 10 chips, since chipCount is 0-9 before the add, and a stake of at
			// most 1000.
			if(this.chipCount <=9){
				if(this.betAmount < 1000){
				this.betAmount+=100;
				}			
					SoundManager.getInstance().play(1);
				this.chipCount++;
				this.addChipSprite.seqId = 2;
				this.addChipSprite.rewind(); 
			}
		}
		private void removeChip() {
			// Does nothing with no chips on the table; otherwise it drops one chip and 100 from
			// the stake.
			if(this.chipCount >=1){
				this.chipCount--;
				if(this.betAmount >0){
				this.betAmount-=100;
				}
				SoundManager.getInstance().play(1);
				this.removeChipSprite.seqId = 3;
				this.removeChipSprite.rewind(); 
			}
		}
		/**
		 * 选择菜单项后
		 */
		public void onMenuSelect() {
	        // Runs the entry in menuAction: 0 starts play, 1 opens the rules page, 2 asks to exit
	        // through eventCode 12.
	        switch(this.menuAction) {
	            case 0:
	            	introPending = false;
		            gameState = stateReady;	            
	                break;
	            case 1:
	            	//装载资源
	            	gameText = TextTable.getInstance().getChars((short)237);

	            	// -1 matches no case in dispatchStateAction, updateGameState or
	            	// pointerPressed's state switch, so only the rules page's close button reacts.
	            	gameState = -1;
	            	showOverlay = true;
	                break;
	           case 2:
	        	   
	        	   StringBuffer sb = new StringBuffer();
	        	   sb.append("是否退出？");
	        	   dialog.eventCode = 12;
	        	   dialog.showConfirm(sb.toString().toCharArray());

	            break;

	        }
			
		}
		PopupMenu dialog;
		@Override
		public void keyReleased(int correctedDelta) {
			if(!dialog.isActive()){
				this.pendingAction = 0;
			}
		}
		public void handleMenuTap(int pX, int pY) {
	        // The first tap on a button selects it; a second tap on the already selected button
	        // activates it.
	        int baseX = (screenWidth - 172) >> 1;
	        int baseY = (screenHeight - 166) >> 1;
	        // 每个按钮图高约 1/3
	        int btnX = baseX + (172 - menuButtons.getWidth()>>1) ;
	        // Must match the geometry in drawTitleMenu: buttons start 62 px below the panel top and
	        // sit 35 px apart.
	        int btnY = baseY + 62;
	        int i = 0;
	        for (int len = 3; i < len; i++) {
	            if ( Game.hitTest(pX, pY, btnX, btnY + i * 35, 86, 26)  ) {
	                if (selectedIndex == i ) {
	                    this.menuAction = this.selectedIndex;
	                  this.onMenuSelect();
	                }
	                this.selectedIndex = i;
	            }
	       }
	    }
		
		public void checkActionButtons(int pX, int pY,boolean confirmEnabled,boolean settleEnabled,boolean rollEnabled) {
			
	        // Three 55×20 buttons sit 30 px above the bottom edge: left gives -6, middle gives -5
	        // and right gives -7, each only when its enable flag is set.
	        int entryConfirmX = 20;
	        int entryConfirmY = screenHeight - 30;
	        int continueX = (screenWidth >> 1) - 35;
	        int continueY = screenHeight - 30;
	        int surrenderX = screenWidth - 85;
	        int surrenderY = screenHeight - 30;
	        if (confirmEnabled && Game.hitTest(pX, pY, entryConfirmX, entryConfirmY, 55, 20)  ) {
	        	SoundManager.getInstance().play(1);
				dialog.state = 0;
	            this.pendingAction = -6;
	        }
	        // Rolling also needs canStartRoll, which handleBetAction sets on confirm and
	        // handleRollAction clears after the first roll.
	        if (settleEnabled && Game.hitTest(pX, pY, continueX, continueY, 55, 20) && ( this.canStartRoll ) ) {				
	        	SoundManager.getInstance().play(1);
				dialog.state = 0;
				this.messageShown = false;
	            this.pendingAction = -5;
	        }
	        if (rollEnabled && Game.hitTest(pX, pY, surrenderX, surrenderY, 55, 20)  ) {
	        	SoundManager.getInstance().play(1);
	        	// The stat is recorded on the tap, before the forfeit is confirmed.
	        	if(canExit){
	        		 Game.addStat("游戏结束",1);
	        	}
	        	this.messageShown = false;
	            this.pendingAction = -7;
	        }
	    }

		/**
		 * 拖动时滚动规则文字
		 */
		@Override
		public boolean pointerDragged(int startX, int startY, int endX, int endY) {
			// smsGuard takes drags first; otherwise drags scroll the rules text only after menu
			// entry 1 has been chosen.
			return Game.smsGuard.isBusy() ? Game.smsGuard.onPointerDragged(startX, startY, endX, endY)
					: menuAction == 1 ? scrollResult(startX, startY, endX, endY) : false;
		}

		/**
		 * 释放掉此事件中加载的所有资源
		 */
		@Override
		public void destroy() {
			// Releases each cached image and disposes each of the nine sprites; the generated
			// confirmButton is not released.
			ImageCache cache = ImageCache.getInstance();
			cache.release(tableImage);
			cache.release(betPanel);
			cache.release(timerIcon);
			cache.release(playerAvatar);
			cache.release(dealerAvatar);
			cache.release(coinImage);
			cache.release(headerBar);
			cache.release(footerTile);
			cache.release(roundLabel);
			cache.release(scoreBar);
			cache.release(digitImage);
			cache.release(chipIcon);
			cache.release(bottomLabel);
			cache.release(resultText);
			cache.release(buttonLabels);
			cache.release(playerNameTag);
			cache.release(menuButtons);
			cache.release(logoImage);
			cache.release(panelBackground);
			// 释放选择框和加码动画
			selectSprite.dispose();
			addChipSprite.dispose();
			removeChipSprite.dispose();
			// 释放骰子动画（playerDie1-3, dealerDie1-3 都要释放）
			playerDie1.dispose();
			playerDie2.dispose();
			playerDie3.dispose();
			dealerDie1.dispose();
			dealerDie2.dispose();
			dealerDie3.dispose();
			
		}
		
		/**
		 * 弹出式菜单传递关注的按键过来。
		 */
		@Override
		public void keyPressed(int keyCode) {
			// Keys are forwarded only to a busy smsGuard while no popup is showing; the game
			// itself does not react to keys.
			if (!this.dialog.isActive()) {
				if (Game.smsGuard != null && Game.smsGuard.isBusy()) {
					System.out.println("SMS按键");
					Game.smsGuard.onKey(keyCode);
				}
			}

		}

		@Override
		public void pointerPressed(int pX, int pY) {
			// In state 5 a tap on the outcome notice closes it and moves to payout (state 6).
			if(dialog.isActive()&&!messageShown){//弹出消息
				if(gameState == 5){
					dialog.state = 0;
					gameState = 6;
				}else{
					dialog.onPointer(pX, pY);
				}
			}else if(!Game.scene.dialogBox.isActive() || !Game.scene.dialogBox.onPointer(pX, pY)){
				if(Game.smsGuard != null && Game.smsGuard.isBusy()){
					Game.smsGuard.onPointer(pX, pY);
				}else{
					switch(menuAction){
			        case 1://查看游戏规则页面上的处理
			        	handleExitClick(pX, pY);
			        	break;
			         }
				      switch(gameState){
			            case stateReady:	
			            	this.checkActionButtons(pX, pY, true, false, true);	
			            break;
			            case stateBetting:
			        		// The remove and add buttons are 40×40 boxes at y 69 at the panel's
			        		// left and right, and the confirm box lies 6 px below the panel.
			        		int classicBtnX =  ((screenWidth>>1)-betPanel.getWidth())+15;
			        		int iChingBtnX = ((screenWidth>>1)+betPanel.getWidth())-55;
			        		int commitBtnX = ((screenWidth>>1))-(bottomLabel.getWidth()>>1);
			        		int commitBtnY = 65 + betPanel.getHeight()+6;
			        		if(  Game.hitTest(pX, pY, classicBtnX, 69, 40, 40)  ) {
			        			messageShown = false;
			        			dialog.state = 0;
			        			this.pendingAction = 52;// 减码
			        		}
			        		if(Game.hitTest(pX, pY, iChingBtnX, 69, 40, 40)){
			        			messageShown = false;
			        			dialog.state = 0;
			        			this.pendingAction = 54;// 加码
			        		}
			        		if( Game.hitTest(pX, pY, commitBtnX,commitBtnY, 80, 40)   ){
			        			messageShown = false;//为下一次弹出对话框做准备
			        			dialog.state = 0;
			        			this.pendingAction = 53;// 确认下注
			        			break;
			        		}
			        		break;
			            case stateRolling:
			            	this.checkActionButtons(pX, pY, true,true,true);
			            break;
			            case 4:
			            	// Three 51×60 boxes 60 px apart at y 156, the same spacing
			            	// drawDiceRoll uses for the player's dice.
			            	int midClassicBtnX = (screenWidth>>1)-60;
			    			if(  Game.hitTest(pX, pY, midClassicBtnX, 156, 51, 60)  ) {
			    				dialog.state = 0;
			    				messageShown = false;
			    				this.pendingAction = 52;// 选择第一粒骰子
			    			}
			    			if(Game.hitTest(pX, pY, midClassicBtnX+60, 156, 51, 60)){
			    				dialog.state = 0;
			    				
			    				messageShown = false;
			    				this.pendingAction = 53;// 选择第二粒骰子
			    			}
			    			if(Game.hitTest(pX, pY, midClassicBtnX+120, 156, 51, 60)	){ 				
			    				dialog.state = 0;
			    				messageShown = false;
			    				this.pendingAction = 54;// 选择第三粒骰子
			    			}
			            	this.checkActionButtons(pX, pY, true, true, true);			            	
			     		break;
			            case 7://菜单
			            	 this.handleMenuTap(pX, pY);
			        		break;
				       }	
				}
			}
		}
		@Override
		public void setMode(int num) {
	        // Mode 0 resets the round and loads resources. Modes 3, 4 and 5 set the dealer's dice
	        // count with canExit on, mode 6 uses three dice with canExit off, and any other value
	        // starts play when canExit is set.
	        this.stage = num;		        
	        if (num == 0) {
	        	SoundManager.getInstance().playMusic("qing.ogg", true);
                this.resetRound();
                this.loadSprites();
	        }else if (num == 3) {//小
	        	rollCount = threeDice;
				canExit = true;
	        }else if(num ==6){
	        	rollCount = threeDice;
				canExit = false;
	        }else if (num == 4) {//中等
	            this.rollCount = fourDice;
	            canExit = true;
	        }else if (num == 5) {//最大
	            this.rollCount = fiveDice;
	            canExit = true;
	        }else{//可以玩了
	        	if(canExit){
	        		this.gameState = stateReady;
					this.introPending = false;
	        	}
	        }
		}
		@Override
		public void pointerReleased(int pX, int pY) {
			// Any release clears the action, so a tap acts only while it is held.
			this.pendingAction = 0;			
		}


		@Override
		public Script getTarget() {
			return null;
		}

		@Override
		public void stop() {
			
			// Handles a negative answer: declining to play again (11) ends the game through the
			// current script if there is one; 12 and 13 only play a sound.
			switch(dialog.eventCode){
			case 11:
				SoundManager.getInstance().play(1);
				if(Game.scene.currentScript != null){
					Game.addStat("游戏结束",1);
					Game.scene.currentScript.run(300, 0, null);
					Game.scene.currentScript = null;
				}
				break;
			case 12:
				SoundManager.getInstance().play(1);
				break;
			case 13:
				SoundManager.getInstance().play(1);
				break;
			}
			
		}

		/**
		 * start and stop handle the two answers to the dialog selected by dialog.eventCode: 11 is
		 * play again, 12 is forfeit or exit, and 13 is buying gold.
		 */
		@Override
		public void start() {
			switch(dialog.eventCode){
			// Accepting a new round returns to state 1, where the betting hint shows again because
			// endRound cleared introShown.
			case 11://再来一次
				SoundManager.getInstance().play(1);
				this.gameState = stateReady;
			break;
			case 12:
				// With no script to hand back to, resetRound returns to the title menu state, and
				// introPending makes the title menu show again.
				SoundManager.getInstance().play(2);
				// Forfeiting charges the current bet before ending the game; with no script to end
				// it, the round ends here instead, back on the title menu with no bet.
				Game.hero.spendGold(betAmount);
				if(Game.scene.currentScript != null){
					Game.addStat("游戏结束",1);
					Game.scene.currentScript.run(300, 0, null);
					Game.scene.currentScript = null;
				}else{
					resetRound();
					introPending = true;
				}
			break;
			case 13:
				SoundManager.getInstance().play(2);
				// Buying gold hands control to smsGuard in mode 4.
				if(Game.smsGuard != null){
					Game.smsGuard.enterMode(4);
				}
			break;
			}
			
		}
				
	}

/*
 * Runs the game's main menu as a canvas: update first drives a staged load, then a frame counter
 * that sequences an intro sprite slide, a fade into the title scene, floating sprites and the menu
 * rows sliding in. Key and pointer input go, in order, to an active popup, the link pages, an open
 * dialog, and only then to menu navigation; key presses are also dropped while busy is set. The
 * shared field state holds the selected row, and once dialogOpen is set it also picks which paint,
 * key, touch and drag handlers the dialog uses. Confirmations go through popup with an eventCode,
 * and start and stop act on that code to begin a new game or run the exit flow. Leaving for a game
 * calls releaseResources first, which puts a fresh GameScene2 in Game.scene before it is pushed.
 */
package cyraria.guard.game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 主菜单画布。负责首次初始化、启动按钮、链接页面，以及标题场景的动画。
public class MainMenuScreen extends BaseCanvas implements Lifecycle {

	Image titleLogo;
	Image menuBack;

	// 左、右底部按钮素材及选中态素材。
	Image buttonA;
	Image buttonB;
	Image selectedButtonA;
	Image selectedButtonB;
	Image topStrip;
	Image frameTop;
	Image frameBottom;
	Image frameCorner;
	Image headerBar;
	Image headerTile;
	Image footerLeft;
	Image sideTile;
	Image headerEnd;
	Image bannerLeft;
	Image bannerRight;
	// 动画精灵。
	public AnimatedSprite spriteA;
	BitmapFont font;
	SoundManager soundManager;
	/**
	 * Pixel offset of the dialog text from its top. dragScroll and updateScrollText keep it within
	 * 0..textHeight - textPageHeight, and it is reset to 0 when a text page opens or closes.
	 */
	int textScroll;

	// 上下方向键状态。
	boolean upPressed;
	/**
	 * Only read, by updateMenu's rowX slide, which runs while it is below 50.
	 */
	int introDelay;

	/**
	 * Offscreen copy of scrollStrip that drawWaveStrip redraws row by row each frame; scrollHeight
	 * is two pixels taller than the strip.
	 */
	Image scrollImage;
	Graphics scrollGraphics;
	int scrollWidth;
	int scrollHeight;

	// 波浪条带参数。
	double waveAngle;
	int waveOffset;
	/**
	 * Height of one menu row in bottomBanner. It stays 0 until init step 3 sets it to 31.
	 */
	int rowHeight;

	// 链接页、标题场景及其排版。
	Image[] pageImages;

	Image cornerBg;
	Image backIcon;
	Image pageBar;
	Image pageDot;
	Image groundLeft;
	/**
	 * Wrapped height of the open help or about text, measured in handleMenuSelect; 0 when the text
	 * is null.
	 */
	int textHeight;
	int upTicks;
	int downTicks;
	public AnimatedSprite spriteB;
	boolean downPressed;
	/**
	 * scrollMarkerX is the fill width of the auto-advance bar on the link pages. leftNudge and
	 * rightNudge shift the arrows outward by 2 px for the frame after a page turn.
	 */
	private int scrollMarkerX;
	private int leftNudge;
	private int rightNudge;
	Image skyLayer;
	Image lanternIcon;
	Image scrollStrip;
	Image sideLeft;
	Image sideRight;
	Image sideEdge;
	Image bottomBanner;
	Image rightPillar;
	Image spareImage;
	private AnimatedSprite spriteC;
	/**
	 * When set, onKeyPressed ignores keys after playing the key sound, and drags are ignored.
	 */
	boolean busy;
	// 当前屏幕/子状态。
	int state;
	int pageIndex;
	/**
	 * pageOpen makes paint and input use the link pages instead of the menu. exitMode makes the
	 * right soft key there stop the lifecycle instead of closing the pages.
	 */
	boolean pageOpen;
	boolean exitMode;
	/**
	 * True only after loadPages has read at least one page and the interface images without an
	 * exception.
	 */
	boolean hasPages;
	String[] pageTitles;
	String[] pageUrls;
	char[] labelA;
	char[] labelB;
	char[] labelC;
	char[] labelD;
	/**
	 * While set, paintCurrentState draws the dialog for state over the menu, and keys, touches and
	 * drags go to the per-state handlers.
	 */
	boolean dialogOpen;

	/**
	 * Row indices double as values of state and as the cases of the state switches. Navigation
	 * reaches rowLogin only when logged in, but the exit flow in start can also set it.
	 */
	final int rowNewGame = 0;
	final int rowLoad = 1;
	final int rowSound = 2;
	final int rowHelp = 3;
	final int rowAbout = 4;
	final int rowExit = 5;
	final int rowLogin = 6;
	/**
	 * Number of touchable menu rows; buildLoginPrompt raises it to 7 when a session is logged in.
	 */
	int rowCount = 6;
	final int menuRows = 6;
	final int menuRowsAlt = 7;
	final int menuSize = 8;
	/**
	 * Copies of the gradient that drawTopStrip tiles across the screen. loadResources makes the
	 * gradient screenWidth / 15 + 3 wide so 15 copies span the width; for example, 640 px gives 45
	 * px tiles covering 675 px.
	 */
	final int stripCount = 15;
	final int textMarginX = 22;
	final int textMarginY = 34;
	final int textWidth = 300;
	final int textPageHeight = 180;
	/**
	 * While introPending is set, each update runs one handleInitStep step, chosen by initStep,
	 * instead of the menu.
	 */
	boolean introPending = true;
	int initStep = 0;
	/**
	 * The dialog panel is 360x240 and centred on screen. paintCurrentState recomputes panelX and
	 * panelY on each paint, and the touch handlers use the last values.
	 */
	final int panelW = 360;
	final int panelH = 240;
	int panelX = (BaseCanvas.screenWidth - panelW) >> 1;
	int panelY = (BaseCanvas.screenHeight - panelH) >> 1;
	private int groundX = 0;
	private int rightMargin = 0;
	private int levelIndex = 0;
	private int skyX = 0;
	private int skyY = 0;
	/**
	 * Left edge of the menu rows in bottomBanner. It starts off screen, and updateMenu slides it
	 * right by 50 px a tick once the counter passes 140.
	 */
	private int rowX = -180;
	private int rowY = 0;
	/**
	 * Frame counter that sequences the intro. Starting at -20 gives a fade-in before the sprite
	 * slide, and updateMenu stops it at 200.
	 */
	public int menuCounter = -20;
	int menuSlide = 0;
	final int slideDistance = 140;
	/**
	 * fadeArgb is the overlay colour with fadeAlpha in its top byte. fadeAlpha drops by 40 every
	 * fourth tick during the two fade windows.
	 */
	int fadeArgb = 0;
	int fadeAlpha = 255;
	final int maxBanners = 8;
	final int maxChoice = 5;
	final int modeNewGame = 0;
	final int modeLoadGame = 1;
	final int modeLeave = 2;
	final int modeInfo = 3;
	final int modeExit = 4;
	private int initialX = 13;
	private int initialY = 4;
	private int bannerCount = 0;
	/**
	 * Each banner row is {x, y, x velocity, sway centre x, active flag}. The first bannerCount
	 * rows are live, and removeBanner keeps them packed at the front.
	 */
	private int[][] banners = new int[8][5];
	private int[] bannerTemplate = { initialX, initialY, 2, 0, 0 };
	private int bannerTimer = 0;
	final int slotSizeA = 4;
	final int slotSizeB = 4;
	final int slotKindA = 0;
	final int slotKindB = 1;
	final int slotKindC = 2;
	final int slotKindD = 3;
	int slotInitA = 13;
	int slotInitB = 4;
	int slotInitC = 8;
	int slotInitD = 1;
	private int slotCount = 0;
	/**
	 * Slot rows are copied from slotTemplate by addSlot and changed by advanceSlot; at most four
	 * exist.
	 */
	private int[][] slotTable = new int[4][4];
	private int[] slotTemplate = { slotInitA, slotInitB, slotInitC, slotInitD };
	int slotFlag = 0;
	/**
	 * Set to 53 while the confirm key or a touched menu row is held, which makes drawBottomBanner
	 * highlight the selected row. Key release and pointer release set it back to 0.
	 */
	int activeAction = 0;
	int wavePhase = 0;
	/**
	 * Polled by updateScrollText for held scroll keys.
	 */
	KeyState keyState = new KeyState();
	/**
	 * Login data filled by buildLoginPrompt. accountImage stays null unless a usable name was
	 * rendered.
	 */
	private boolean loggedIn = false;
	private char[] loginPrompt = null;
	private String accountName = null;
	private Image accountImage = null;
	private final int accountRowHeight = 40;
	final int buttonW = 80;
	final int buttonH = 48;
	PopupMenu popup;

	public MainMenuScreen() {
		this.visible = true;
		popup = new PopupMenu();
		// The popup keeps this screen as its host.
		popup.host = this;
	}

	/**
	 * Swap-remove: the last live banner takes the place of index, and the freed tail slot gets a
	 * fresh zeroed array whose active flag 0 keeps it from drawing or updating. A caller iterating
	 * upward skips the moved banner until the next tick.
	 */
	private void removeBanner(int index) {
		banners[index] = banners[bannerCount - 1];
		banners[bannerCount - 1] = null;
		banners[bannerCount - 1] = new int[5];
		bannerCount--;
	}

	// 松开菜单行时触发确认键的释放事件。
	private void handleRowRelease(int x, int y) {
		int baseY = BaseCanvas.screenHeight - bottomBanner.getHeight();
		int halfW = bottomBanner.getWidth() >> 1;
		// Rows are stacked 31 px apart from the top of bottomBanner. Row 0 is 110 px wide, row 1
		// half the banner and later rows a quarter of it, and the first hit ends the scan.
		for (int row = 0; row < rowCount; row++) {
			int rowWidth = row == 0 ? 110
					: row == 1 ? bottomBanner.getWidth() >> 1 : bottomBanner.getWidth() >> 2;
			if (Game.hitTest(x, y, rowX, baseY + row * 31, rowWidth, 31)) {
				onKeyReleased(-5);
				break;
			}
		}
	}

	// 底部左右按钮映射到 -6/-7。
	private void handleBottomButtons(int x, int y, boolean left, boolean right) {
		int leftX = panelX - (buttonW >> 1);
		int rightX = panelX + panelW - (buttonW >> 1);
		int buttonY = panelY + panelH + 10 - (buttonH >> 1);
		if (left && Game.hitTest(x, y, leftX, buttonY, buttonW, buttonH)) {
			onKeyPressed(-6);
		} else if (right
				&& Game.hitTest(x, y, rightX, buttonY, buttonW, buttonH)) {
			onKeyPressed(-7);
		}
	}

	// 绘制对话框底部的左右按钮。
	private void drawButtonPair(Graphics graphics,
			boolean showLeft, boolean showRight, boolean selected) {
		// selected switches to the popup button images. The label sheet rightImage is split into
		// two halves side by side when selected and into three rows otherwise, and each button
		// draws a different part of it.
		Image leftImage = selected ? selectedButtonA
				: buttonA;
		Image rightImage = selected ? selectedButtonB
				: buttonB;
		int leftX = panelX - (leftImage.getWidth() >> 1);
		int rightX = panelX + panelW - (leftImage.getWidth() >> 1);
		int buttonY = panelY + panelH + 10;
		int rightW = selected ? rightImage.getWidth() >> 1 : rightImage.getWidth();
		int rightH = selected ? rightImage.getHeight() : rightImage.getHeight() / 3;
		int imageY = buttonY - (selected ? 11 : 7) - rightH;
		if (showLeft) {
			// The left button goes through ImageUtil with transform 2 and the right one through
			// Graphics.drawImage. Both use anchor 36 (BOTTOM|LEFT), so they stand on buttonY.
			ImageUtil.drawRegion(graphics, leftImage, 0, 0, leftImage.getWidth(),
					leftImage.getHeight(), 2, leftX, buttonY, 36);
			if (selected) {
				ImageUtil.drawPart(graphics, rightImage, leftX + 8, imageY, 0,
						0, rightW, rightH);
			} else {
				// The unselected left label uses the sheet's second row; the right label uses its
				// first row.
				ImageUtil.drawPart(graphics, rightImage, leftX + 16, imageY, 0,
						rightH, rightW, rightH);
			}
		}
		if (showRight) {
			graphics.drawImage(leftImage, rightX, buttonY, 36);
			if (selected) {
				ImageUtil.drawPart(graphics, rightImage, rightX + 8, imageY,
						rightW, 0, rightW, rightH);
			} else {
				ImageUtil.drawPart(graphics, rightImage, rightX + 12, imageY, 0,
						0, rightW, rightH);
			}
		}
	}

	// 先绘制背景框，再裁剪并绘制可滚动的文案。
	private final void drawDialogText(Graphics graphics,
			char[] text) {
		drawPanel(graphics);
		if (text == null || text.length == 0) {
			return;
		}
		// handleMenuSelect measures height at textWidth, so this wrap width must stay equal to it.
		int textX = panelX + textMarginX;
		int textY = panelY + textMarginY;
		graphics.setClip(textX, textY, textWidth, textPageHeight);
		graphics.setColor(16777215);
		font.drawWrapped(graphics, text, textX, textY - textScroll, textWidth);
		// The clip is restored to the full screen before the scroll bar, so the bar and later
		// drawing are not cut to the text area.
		graphics.setClip(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
		// The bar gets the scroll range textHeight - textPageHeight; for example, 300 px of text
		// gives a range of 120.
		if (textHeight > textPageHeight) {
			BitmapFont.drawScrollBar(graphics, panelX + panelW - 27, panelY + 52,
					160, textScroll, textHeight - textPageHeight);
		}
	}

	// 对话框打开时按当前状态分发按键。
	private final void handleDialogKey(int key) {
		// An active popup takes the key first, so the dialog underneath doesn't react.
		if (popup.isActive()) {
			popup.handleKey(key);
			return;
		}
		// States without a case ignore keys here.
		switch (state) {
		case rowSound:
			handleSoundKey(key);
			break;
		case rowHelp:
			closeStory(key);
			break;
		case rowAbout:
			closeStory(key);
			break;
		case rowLogin:
			handleLoginKey(key);
			break;
		default:
			break;
		}
	}

	// 点击菜单行时选中该行并触发确认键。
	private void handleRowTouch(int x, int y) {
		int baseY = BaseCanvas.screenHeight - bottomBanner.getHeight();
		int halfW = bottomBanner.getWidth() >> 1;
		for (int row = 0; row < rowCount; row++) {
			int rowWidth = row == 0 ? 110
					: row == 1 ? bottomBanner.getWidth() >> 1 : bottomBanner.getWidth() >> 2;
			if (Game.hitTest(x, y, rowX, baseY + row * 31, rowWidth, 31)) {
				state = row;
				onKeyPressed(-5);
				break;
			}
		}
	}

	// 按当前状态分发拖动：滑动选择或滚动文本。
	private final boolean dispatchDrag(int x0, int y0, int x1, int y1) {
		if (popup.isActive()) {
			return false;
		}
		// Only the sound page and the text pages react to drags. The return value reports whether
		// anything changed.
		switch (state) {
		case rowSound:
			return handleSwipeChoice(x0, y0, x1, y1);
		case rowHelp:
		case rowAbout:
			return dragScroll(x0, y0, x1, y1);
		}
		return false;
	}

	// 重新计算面板位置并绘制当前状态的对话框。
	private final void paintCurrentState(Graphics graphics) {
		// Recomputed on every paint so the panel stays centred on the current screen size.
		panelX = (BaseCanvas.screenWidth - panelW) >> 1;
		panelY = (BaseCanvas.screenHeight - panelH) >> 1;
		switch (state) {
		case rowSound:
			drawChoiceBars(graphics);
			break;
		case rowHelp:
			drawHelpPage(graphics);
			break;
		case rowAbout:
			drawAboutPage(graphics);
			break;
		case rowLogin:
			drawLoginPanel(graphics);
			break;
		}
	}

	// 横向滑动按 40 像素一档调整选择值（0 到 5）。
	private boolean handleSwipeChoice(int x0, int y0, int x1, int y1) {
		boolean changed = false;
		int current = SoundManager.getInstance().choice;
		// Integer division truncates toward zero: a 90 px swipe right gives +2, and a 30 px swipe
		// gives 0 and changes nothing. The result is clamped to 0..maxChoice before setChoice.
		int delta = (x1 - x0) / 40;
		if (delta != 0) {
			int next = current + delta;
			if (next < 0) {
				next = 0;
			}
			if (next > maxChoice) {
				next = maxChoice;
			}
			SoundManager.getInstance().setChoice(next);
			changed = true;
		}
		return changed;
	}

	// 方向键调整选择值，右软键关闭页面。
	private final void handleSoundKey(int key) {
		// Keys 52 and 54 are the Canvas KEY_NUM4 and KEY_NUM6 codes, grouped with -3 and -4. Other
		// keys are ignored.
		switch (key) {
		case -7:
			dialogOpen = false;
			return;
		case -3:
		case 52:
			soundManager.volumeDown();
			return;
		case -4:
		case 54:
			soundManager.volumeUp();
			return;
		}
	}

	// 链接页上的触摸：左右箭头和左右软键。
	private void handlePageTouch(int x, int y) {
		// The hit boxes match where drawPageList draws the arrows (y 214) and the two 40x20
		// soft-key labels in the bottom corners. Touches become the same key codes that
		// handlePageKey takes.
		if (Game.hitTest(x, y, 10, 214, backIcon.getWidth(), backIcon.getHeight())) {
			handlePageKey(-3);
		} else if (Game.hitTest(x, y,
				screenWidth - 10 - backIcon.getWidth(), 214, backIcon.getWidth(),
				backIcon.getHeight())) {
			handlePageKey(-4);
		} else if (Game.hitTest(x, y, 0, screenHeight - 20, 40, 20)) {
			handlePageKey(-6);
		} else if (Game.hitTest(x, y, screenWidth - 40, screenHeight - 20, 40,
				20)) {
			handlePageKey(-7);
		}
	}

	// 绘制对话框外框。
	private final void drawPanel(Graphics graphics) {
		System.out.println("MENU_FRAME_X=" + panelX);
		// Draws the screen-wide gradient first, then the filled panel, a mirrored header pair, a
		// row of header tiles, side borders and lines, mirrored frame edges, four corners and a
		// 176 px side column.
		drawTopStrip(graphics);
		graphics.setColor(0);
		graphics.fillRect(panelX, panelY, panelW, panelH);
		int headerY = panelY + 7;
		graphics.drawImage(headerBar, panelX, headerY, 0);
		ImageUtil.drawRegion(graphics, headerBar, 0, 0, headerBar.getWidth(),
				headerBar.getHeight(), 2, panelX + panelW, headerY, 24);
		int tileY = headerBar.getHeight() + headerY + 1;
		// Integer division leaves any remainder of panelW uncovered by tiles.
		int tiles = panelW / headerTile.getWidth();
		for (int i = 0; i < tiles; i++) {
			graphics.drawImage(headerTile, panelX + headerTile.getWidth() * i, tileY, 0);
		}
		int endX = panelX + panelW - 4;
		graphics.drawImage(headerEnd, endX, headerY + 1, 24);
		graphics.setColor(4867898);
		graphics.fillRect(panelX, panelY, 3, panelH);
		graphics.fillRect(panelX + panelW - 3, panelY, 3, panelH);
		graphics.setColor(7300438);
		int lineX = panelX + 3;
		graphics.drawLine(lineX, panelY, lineX, panelY + panelH - 1);
		int lineX2 = panelX + panelW - 3 - 1;
		graphics.drawLine(lineX2, panelY, lineX2, panelY + panelH - 1);
		int cornerW = frameBottom.getWidth();
		int cornerH = frameBottom.getHeight();
		graphics.drawImage(frameTop, panelX, panelY, 0);
		ImageUtil.drawRegion(graphics, frameTop, 0, 0, frameTop.getWidth(),
				frameTop.getHeight(), 2, panelX + panelW, panelY, 24);
		graphics.drawImage(frameBottom, panelX, panelY + panelH - cornerH, 0);
		ImageUtil.drawRegion(graphics, frameBottom, 0, 0, cornerW, cornerH, 2,
				panelX + panelW, panelY + panelH, 40);
		graphics.drawImage(frameCorner, panelX - 2, panelY - 2, 0);
		ImageUtil.drawRegion(graphics, frameCorner, 0, 0, frameCorner.getWidth(),
				frameCorner.getHeight(), 2, panelX + panelW + 2, panelY - 2, 24);
		ImageUtil.drawRegion(graphics, frameCorner, 0, 0, frameCorner.getWidth(),
				frameCorner.getHeight(), 3, panelX + panelW + 2, panelY + panelH + 2, 40);
		ImageUtil.drawRegion(graphics, frameCorner, 0, 0, frameCorner.getWidth(),
				frameCorner.getHeight(), 1, panelX - 2, panelY + panelH + 2, 36);
		int sideX = panelX + 6;
		int sideY = panelY + 30;
		// The side column is 176 px tall, filled with full tiles and then one partial slice. For
		// example, a 50 px tile gives three tiles (150 px) and a 26 px slice.
		int sideCount = 176 / sideTile.getHeight();
		for (int i = 0; i < sideCount; i++) {
			graphics.drawImage(sideTile, sideX, sideTile.getHeight() * i + sideY, 0);
		}
		if (sideTile.getHeight() * sideCount < 176) {
			ImageUtil.drawPart(graphics, sideTile, sideX,
					sideY + sideTile.getHeight() * sideCount, 0, 0, sideTile.getWidth(),
					176 - sideTile.getHeight() * sideCount);
		}
		graphics.drawImage(footerLeft, panelX + 4, panelY + panelH - frameBottom.getHeight(),
				36);
		ImageUtil.drawRegion(graphics, footerLeft, 0, 0, footerLeft.getWidth(),
				footerLeft.getHeight(), 2, panelX + panelW - 4, panelY + panelH
						- frameBottom.getHeight(), 40);
	}

	// 在面板内纵向拖动时按 10 像素一档滚动文本。
	private boolean dragScroll(int x0, int y0, int x1, int y1) {
		boolean changed = false;
		// textPageHeight is the visible text height, so shorter text never scrolls.
		if (textHeight <= textPageHeight) {
			return false;
		}
		// Both the start and the end of the drag must lie inside the panel.
		if (Game.hitTest(x0, y0, panelX, panelY, panelW, panelH)
				&& Game.hitTest(x1, y1, panelX, panelY, panelW, panelH)) {
			// Dragging down lowers textScroll and shows earlier text. For example, y0 = 120 and y1
			// = 85 give step -3, which scrolls 30 px further on. The result is clamped to
			// 0..textHeight - textPageHeight.
			int step = (y1 - y0) / 10;
			if (step != 0) {
				textScroll -= step * 10;
				textScroll = textScroll > textHeight - textPageHeight ? textHeight - textPageHeight
						: textScroll;
				textScroll = textScroll < 0 ? 0 : textScroll;
				changed = true;
			}
		}
		return changed;
	}

	// 对话框打开时按当前状态分发触摸。
	private final void handleDialogTouch(int x, int y) {
		if (popup.isActive()) {
			popup.onPointer(x, y);
			return;
		}
		switch (state) {
		case rowSound:
			// The sound page's close box is buttonW x buttonH in the bottom-right screen corner.
			// Help and about offer only the right button; login offers both.
			if (Game.hitTest(x, y, screenWidth - buttonW,
					screenHeight - buttonH, buttonW, buttonH)) {
				SoundManager.getInstance().play(1);
				dialogOpen = false;
			}
			break;
		case rowHelp:
		case rowAbout:
			handleBottomButtons(x, y, false, true);
			break;
		case rowLogin:
			handleBottomButtons(x, y, true, true);
			break;
		default:
			break;
		}
	}

	// 横向重复绘制顶部渐变条纹。
	private void drawTopStrip(Graphics graphics) {
		for (int i = 0; i < stripCount; i++) {
			graphics.drawImage(topStrip, topStrip.getWidth() * i, 0, 0);
		}
	}

	// 载入菜单所需的图片、精灵和文本。
	private void loadResources() {
		// Drops the current script, releases the map and creates a fresh GameScene2 as Game.scene
		// before loading the menu art.
		Game.currentScript = null;
		if (Game.map != null) {
			Game.map.release();
		}
		ImageCache cache = ImageCache.getInstance();
		Game.scene = new GameScene2();
		titleLogo = cache.getImage((short) 281);
		menuBack = cache.getImage((short) 282);
		buttonA = cache.getImage((short) 98);
		buttonB = cache.getImage((short) 200);
		// The selected buttons and the frame pieces reuse PopupMenu's static images.
		selectedButtonA = PopupMenu.buttonBaseImage;
		selectedButtonB = PopupMenu.buttonImage;
		topStrip = Game.createGradient(BaseCanvas.screenWidth / 15 + 3,
				BaseCanvas.screenHeight, 0, 65);
		frameTop = PopupMenu.topEdgeImage;
		frameBottom = PopupMenu.bottomEdgeImage;
		frameCorner = PopupMenu.cornerImage;
		headerTile = cache.getImage((short) 96);
		footerLeft = cache.getImage((short) 119);
		sideTile = cache.getImage((short) 101);
		headerBar = cache.getImage((short) 120);
		headerEnd = cache.getImage((short) 116);
		bannerLeft = cache.getImage((short) 178);
		bannerRight = cache.getImage((short) 179);
		groundLeft = cache.getImage((short) 314);
		skyLayer = cache.getImage((short) 315);
		scrollStrip = cache.getImage((short) 316);
		rightPillar = cache.getImage((short) 317);
		lanternIcon = cache.getImage((short) 323);
		sideLeft = cache.getImage((short) 319);
		sideRight = cache.getImage((short) 320);
		sideEdge = cache.getImage((short) 321);
		bottomBanner = cache.getImage((short) 324);
		// Each sprite is loaded by id into a new AnimatedSprite and set to sequence 0 from its
		// first frame.
		spriteA = new AnimatedSprite();
		SpriteRegistry.getInstance().load((short) 148, spriteA);
		spriteA.seqId = 0;
		spriteA.rewind();
		spriteB = new AnimatedSprite();
		SpriteRegistry.getInstance().load((short) 147, spriteB);
		spriteB.seqId = 0;
		spriteB.rewind();
		spriteC = new AnimatedSprite();
		SpriteRegistry.getInstance().load((short) 149, spriteC);
		spriteC.seqId = 0;
		spriteC.rewind();
		labelA = TextTable.getInstance().getChars((short) 110);
		labelB = TextTable.getInstance().getChars((short) 27);
		labelC = TextTable.getInstance().getChars((short) 28);
		labelD = TextTable.getInstance().getChars((short) 194);
		// createScrollImage needs scrollStrip, which is loaded above; layoutForWidth then sets
		// positions for the screen width.
		createScrollImage();
		layoutForWidth();
	}

	// 右软键关闭文本页并复位滚动位置。
	private final void closeStory(int key) {
		switch (key) {
		case -7:
			dialogOpen = false;
			textScroll = 0;
			break;
		}
	}

	// 片头阶段的精灵滑入动画与淡入。
	private void drawSpriteSlide(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		// spriteC plays only while the counter is 44..69 and is disposed once it reaches its last
		// frame.
		if (menuCounter > 43 && menuCounter < 70) {
			spriteC.paint(graphics, -((screenWidth >> 1) + 20),
					-(menuSlide + slideDistance));
			spriteC.advanceTick();
			if (spriteC.isLastFrame()) {
				spriteC.dispose();
			}
		}
		if (menuCounter < 43) {
			spriteB.paint(graphics, -((screenWidth >> 1) + 20),
					-(menuSlide + slideDistance));
			// While the counter is negative, the overlay fades out over the sprite: starting from
			// 255, fadeAlpha falls to 215, 175, 135 and 95 at counters -16, -12, -8 and -4. At 0
			// it is reset, and spriteB starts animating.
			if (menuCounter < 0) {
				fadeArgb = fadeAlpha << 24 | fadeArgb & 16777215;
				ImageUtil.fillScreen(graphics, fadeArgb);
			} else {
				fadeAlpha = 255;
				fadeArgb = 0;
				spriteB.advanceTick();
			}
			// Sequence 1 gets a second tick per frame, so it runs at double speed.
			if (spriteB.seqId == 1) {
				spriteB.advanceTick();
			}
		}
	}

	// 释放菜单资源并复位状态。
	private void releaseResources() {
		// Game.scene is replaced first, so callers that push Game.scene afterwards get the new
		// scene.
		Game.scene = new GameScene2();
		ImageCache cache = ImageCache.getInstance();
		cache.release(menuBack);
		cache.release(buttonA);
		cache.release(buttonB);
		menuBack = null;
		buttonA = null;
		buttonB = null;
		cache.release(selectedButtonA);
		cache.release(selectedButtonB);
		cache.release(frameTop);
		cache.release(frameBottom);
		cache.release(frameCorner);
		cache.release(headerTile);
		cache.release(footerLeft);
		cache.release(sideTile);
		cache.release(headerBar);
		cache.release(headerEnd);
		selectedButtonA = null;
		selectedButtonB = null;
		topStrip = null;
		frameTop = null;
		frameBottom = null;
		frameCorner = null;
		headerTile = null;
		footerLeft = null;
		sideTile = null;
		headerBar = null;
		headerEnd = null;
		cache.release(bannerLeft);
		cache.release(bannerRight);
		bannerLeft = null;
		bannerRight = null;
		pageImages = null;
		cornerBg = null;
		pageBar = null;
		pageDot = null;
		backIcon = null;
		accountImage = null;
		cache.release(bottomBanner);
		cache.release(buttonA);
		cache.release(buttonB);
		cache.release(groundLeft);
		cache.release(rightPillar);
		cache.release(skyLayer);
		cache.release(lanternIcon);
		cache.release(scrollStrip);
		cache.release(sideLeft);
		cache.release(sideRight);
		cache.release(sideEdge);
		cache.release(spareImage);
		groundLeft = null;
		rightPillar = null;
		skyLayer = null;
		lanternIcon = null;
		scrollStrip = null;
		sideLeft = null;
		sideRight = null;
		sideEdge = null;
		spareImage = null;
		bottomBanner = null;
		buttonA = null;
		buttonB = null;
		// spriteC is not disposed here; drawSpriteSlide disposes it when its sequence ends.
		spriteB.dispose();
		spriteA.dispose();
		// resetState sets menuCounter to 80, so a later paint starts in the black interval of
		// drawSpriteSlide before the title scene at 100.
		resetState();
	}

	// 登录页的左右软键。
	private void handleLoginKey(int key) {
		// When not logged in, this panel is reached only from the exit confirmation, so both
		// choices end the game: -7 stops the lifecycle, and openLink stops it before opening the
		// default link.
		switch (key) {
		case -6:
			openLink();
			break;
		case -7:
			if (loggedIn) {
				dialogOpen = false;
			} else {
				Game.lifecycle.running = false;
			}
			break;
		}
	}

	// 绘制底部菜单行或帐号标签。
	private void drawBottomBanner(Graphics graphics) {
		int baseY = screenHeight - 60;
		if (hasPages) {
			// Anchor 40 is BOTTOM|RIGHT, so cornerBg sits in the bottom-right corner.
			graphics.drawImage(cornerBg, screenWidth, screenHeight, 40);
		}
		// On the account row with a rendered name, the name image replaces the menu rows. It is
		// centred horizontally in a 24 px band that starts 60 px above the bottom.
		if (accountImage != null && state == rowLogin) {
			graphics.drawImage(accountImage,
					(screenWidth - accountImage.getWidth()) >> 1,
					baseY + (24 - accountImage.getHeight() >> 1), 0);
		} else {
			int bannerY = screenHeight - bottomBanner.getHeight();
			ImageUtil.drawPart(graphics, bottomBanner, rowX, bannerY, 0, 0,
					bottomBanner.getWidth() >> 1, bottomBanner.getHeight());
			// While confirm is held, row state is overlaid from the right half of bottomBanner,
			// one rowHeight (31 px) high.
			if (activeAction == 53) {
				// 高亮当前选中的菜单行。
				ImageUtil.drawPart(graphics, bottomBanner, rowX + 6, bannerY
						+ rowHeight * state, bottomBanner.getWidth() >> 1, state
						* rowHeight, bottomBanner.getWidth() >> 1, rowHeight);
			}
		}
	}

	// 复位标题场景的布局、计数器和飘动图案。
	private void resetState() {
		// Leaves initStep, introPending and state unchanged. bannerTemplate becomes zeros, but
		// spawnBanner overwrites all five fields of each new banner.
		groundX = 0;
		rightMargin = 0;
		levelIndex = 0;
		skyX = 0;
		skyY = 0;
		rowX = 0;
		menuCounter = 80;
		menuSlide = 0;
		fadeArgb = 0;
		fadeAlpha = 255;
		bannerCount = 0;
		banners = new int[8][5];
		bannerTemplate = new int[5];
		bannerTimer = 0;
	}

	// 链接页上的按键处理。
	private void handlePageKey(int key) {
		// Every key here plays sound 1 first, including keys with no case.
		SoundManager.getInstance().play(1);
		switch (key) {
		case -7:
			if (exitMode) {
				Game.lifecycle.running = false;
				break;
			}
			pageOpen = false;
			break;
		case -5:
		case 53:
		case -6:
			try {
				// Failures of platformRequest are swallowed and the page stays open.
				Game.midlet.platformRequest(pageUrls[pageIndex]);
			} catch (Exception error) {
			}
			break;
		case -3:
		case 52:
			// Left and right wrap around; with 3 pages, left from 0 goes to 2.
			if (pageIndex > 0) {
				pageIndex--;
			} else {
				pageIndex = pageImages.length - 1;
			}
			// Restarting the progress bar gives the new page a full auto-advance interval.
			scrollMarkerX = 0;
			leftNudge = 2;
			break;
		case -4:
		case 54:
			if (pageIndex < pageImages.length - 1) {
				pageIndex++;
			} else {
				pageIndex = 0;
			}
			scrollMarkerX = 0;
			rightNudge = 2;
			break;
		}
	}

	// 逐行偏移绘制波浪条带。
	private void drawWaveStrip(Graphics graphics) {
		graphics.drawImage(scrollStrip, groundX, screenHeight - scrollHeight, 0);
		// wavePhase 0..17 maps to angles 0..17π/9, one full turn over 18 frames.
		waveAngle = wavePhase * Math.PI / 9.0;
		// Each row i of the strip is copied into scrollImage shifted down by waveOffset. Its
		// amplitude is i / 12 + 1, so lower rows swing further, and because the sine's argument
		// also depends on i, the wave bends across rows.
		for (int i = 0; i < scrollHeight; i++) {
			waveOffset = (int) ((i / 12.0 + 1.0) * Math.sin(scrollHeight / 12.0
					* (scrollHeight - i) / (i + 1) + waveAngle));
			scrollGraphics.drawRegion(scrollStrip, 0, i, scrollWidth, 1, 0, 0, i + waveOffset, 0);
		}
		wavePhase = ++wavePhase % 18;
		graphics.drawImage(scrollImage, groundX, screenHeight - scrollHeight, 0);
	}

	private void bindServices() {
		font = BitmapFont.getInstance();
		soundManager = SoundManager.getInstance();
	}

	// 绘制标题场景及其淡入。
	private void drawTitleScene(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		drawWaveStrip(graphics);
		graphics.drawImage(groundLeft, groundX, screenHeight - groundLeft.getHeight()
				- scrollHeight, 0);
		graphics.drawImage(rightPillar, groundX + groundLeft.getWidth() - rightPillar.getWidth() - 65,
				screenHeight - scrollHeight - rightPillar.getHeight() + 15, 0);
		graphics.drawImage(lanternIcon,
				groundX + groundLeft.getWidth() - rightPillar.getWidth() - 58, screenHeight
						- scrollHeight + 5, 0);
		Game.panelA.paint(graphics);
		// Until the counter reaches 102, a black fill covers everything drawn so far.
		if (menuCounter < 102) {
			graphics.setColor(0);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
		}
		// fadeAlpha comes in at 255 from the slide phase, so the overlay drops to 215, 175, 135
		// and 95 at counters 104, 108, 112 and 116 and clears at 120.
		if (menuCounter > 100 && menuCounter < 120) {
			fadeArgb = fadeAlpha << 24 | fadeArgb & 16777215;
			ImageUtil.fillScreen(graphics, fadeArgb);
		} else if (menuCounter == 120) {
			fadeAlpha = 0;
			fadeArgb = 0;
		}
		// From 121 the sky layer appears, drawn with ImageUtil.setMirror turned on for counters
		// 121..139. The three side pieces appear one tick apart, after counters 141, 142 and 143.
		if (menuCounter >= 121) {
			if (menuCounter > 120 && menuCounter < 140) {
				ImageUtil.setMirror(graphics, true);
			}
			graphics.drawImage(skyLayer, skyX, skyY, 0);
			if (menuCounter > 120 && menuCounter < 140) {
				ImageUtil.setMirror(graphics, false);
			}
			if (menuCounter > 141) {
				graphics.drawImage(sideLeft,
						screenWidth - (rightPillar.getWidth() >> 1) - rightMargin, 0,
						0);
			}
			if (menuCounter > 142) {
				graphics.drawImage(sideRight, screenWidth - rightPillar.getWidth()
						- rightMargin, 0, 0);
			}
			if (menuCounter > 143) {
				graphics.drawImage(sideEdge, screenWidth - sideEdge.getWidth(), 0, 0);
			}
		}
	}

	private void flushGame() {
		// Called once, at init step 3.
		Game.saveGame();
	}

	// 绘制选择值的柱状指示和滑块。
	private final void drawChoiceBars(Graphics graphics) {
		int color = 8781793;
		drawTopStrip(graphics);
		int choice = SoundManager.getInstance().choice;
		int x = screenWidth >> 2;
		int y = (screenHeight >> 1) - bannerLeft.getHeight();
		int w = bannerLeft.getWidth();
		int h = bannerLeft.getHeight();
		graphics.drawImage(bannerLeft, x, y, 20);
		ImageUtil.drawRegion(graphics, bannerLeft, 0, 0, w, h, 1, x, y + h, 20);
		int bx = (screenWidth >> 2) + bannerLeft.getWidth() + 10;
		int by = (screenHeight >> 1) - 8;
		// Five bars of growing height; bar k (counting from 0) is lit when choice > k, so choice 3
		// lights the first three.
		graphics.setColor(choice > 0 ? color : 6711401);
		graphics.fillRect(bx, by, 11, 19);
		by++;
		graphics.fillRect(bx - 1, by, 13, 17);
		bx += 23 + 3;
		by = (screenHeight >> 1) - 16;
		graphics.setColor(choice > 1 ? color : 6711401);
		graphics.fillRect(bx, by, 13, 27);
		by++;
		graphics.fillRect(bx - 1, by, 15, 25);
		bx += 26 + 3;
		by = (screenHeight >> 1) - 25;
		graphics.setColor(choice > 2 ? color : 6711401);
		graphics.fillRect(bx, by, 16, 36);
		by++;
		graphics.fillRect(bx - 1, by, 18, 34);
		bx += 29 + 3;
		by = (screenHeight >> 1) - 35;
		graphics.setColor(choice > 3 ? color : 6711401);
		graphics.fillRect(bx, by, 20, 46);
		by++;
		graphics.fillRect(bx - 1, by, 22, 44);
		bx += 33 + 3;
		by = (screenHeight >> 1) - 44;
		graphics.setColor(choice <= 4 ? 6711401 : color);
		graphics.fillRect(bx, by, 25, 55);
		bx--;
		by++;
		graphics.fillRect(bx, by, 27, 53);
		int barX = (screenWidth >> 2) + bannerLeft.getWidth() + 15;
		int barY = (screenHeight >> 1) + 20;
		graphics.setColor(331306);
		graphics.fillRect(barX, barY, 135, 4);
		// The knob's x follows choice along a 135 px track: choice 3 puts it 81 px from barX.
		int knobX = 135 * choice / 5 + barX;
		int knobW = bannerRight.getWidth();
		int knobH = bannerRight.getHeight();
		int knobY = barY - knobW + 2;
		// The knob is bannerRight anchored TOP|RIGHT plus a copy drawn through ImageUtil with
		// transform 2 anchored TOP|LEFT at the same x, so the two meet at knobX.
		graphics.drawImage(bannerRight, knobX, knobY, 24);
		ImageUtil.drawRegion(graphics, bannerRight, 0, 0, knobW, knobH, 2, knobX,
				knobY, 20);
		int textX = screenWidth - buttonA.getWidth() + 10;
		int textY = screenHeight - buttonA.getHeight() - 3;
		// The bottom-right close button uses the first label row of buttonB, like the unselected
		// right button in drawButtonPair.
		graphics.drawImage(buttonA, textX, textY, 0);
		ImageUtil.drawPart(graphics, buttonB, textX + 12, textY + 7, 0, 0,
				buttonB.getWidth(), buttonB.getHeight() / 3);
	}

	// 按屏幕宽度设置标题场景的布局。
	private void layoutForWidth() {
		// Widths that are not listed keep the current layout values. In cases 427 and 480 the
		// later levelIndex = 0 overrides the first assignment. Cases 854 and 800 fall through into
		// 960, so all three end with levelIndex 7 and the 960 layout.
		switch (screenWidth) {
		case 427:
			levelIndex = 1;
			groundX = -165;
			rightMargin = 50;
			levelIndex = 0;
			skyX = 5;
			skyY = 5;
			rowX = -180;
			rowY = 0;
			break;
		case 480:
			levelIndex = 2;
			groundX = -105;
			rightMargin = 50;
			levelIndex = 0;
			skyX = 5;
			skyY = 5;
			rowX = -180;
			rowY = 0;
			break;
		case 569:
			levelIndex = 3;
			groundX = -30;
			rightMargin = 70;
			skyX = 5;
			skyY = 5;
			rowX = -180;
			rowY = 30;
			break;
		case 597:
			levelIndex = 3;
			groundX = 0;
			rightMargin = 70;
			skyX = 5;
			skyY = 5;
			rowX = -180;
			rowY = 30;
			break;
		case 640:
			levelIndex = 4;
			groundX = 0;
			rightMargin = 130;
			skyX = 50;
			skyY = 30;
			rowX = -180;
			rowY = 70;
			break;
		case 854:
			levelIndex = 5;
		case 800:
			levelIndex = 6;
		case 960:
			levelIndex = 7;
			groundX = 0;
			rightMargin = 130;
			skyX = 50;
			skyY = 90;
			rowX = -180;
			rowY = 70;
			break;
		default:
			break;
		}
	}

	private final void drawHelpPage(Graphics graphics) {
		drawDialogText(graphics, Game.helpText);
		drawButtonPair(graphics, false, true, false);
	}

	// 推进菜单计数器及各段动画。
	private void updateMenu() {
		// Past 200 the counter and the slots freeze. Banners keep updating, because the counter
		// stays above 23.
		if (menuCounter < 200) {
			menuCounter++;
			updateSlots();
			System.out.println("menuCounter=" + menuCounter);
		}
		if (menuCounter % 4 == 0 && menuCounter < 0 && fadeAlpha > 0) {
			fadeAlpha -= 40;
		}
		// menuSlide falls by 30 a tick over counters 27..30 to -120. At 31, after that tick's
		// decrement, it is reset to 30 as spriteB switches to sequence 1, and it then rises by 30
		// a tick over 40..43 to 150.
		if (menuCounter > 26 && menuCounter < 32) {
			menuSlide -= 30;
		}
		if (menuCounter == 31) {
			spriteB.seqId = 1;
			spriteB.rewind();
			menuSlide = 30;
		}
		if (menuCounter > 39 && menuCounter < 44) {
			menuSlide += 30;
		}
		if (menuCounter == 40) {
			spriteB.seqId = 2;
			spriteB.rewind();
		}
		if (menuCounter > 23) {
			spawnAndUpdateBanners();
		}
		if (menuCounter % 4 == 0 && menuCounter > 100 && menuCounter < 120 && fadeAlpha > 0) {
			fadeAlpha -= 40;
		}
		// fadeTable[18] rises by 0.1 at counters 124, 128, 132 and 136, unless it has already
		// reached 1.
		if (menuCounter % 4 == 0 && ImageUtil.fadeTable[18] < 1.0f && menuCounter < 140 && menuCounter > 120) {
			ImageUtil.fadeTable[18] += 0.1f;
		}
		// Starting from -180, rowX steps to -130, -80, -30 and 20 over counters 141..144 and then
		// stops, since it is no longer negative.
		if (menuCounter > 140 && rowX < 0 && introDelay < 50) {
			rowX += 50;
		}
	}

	private final void drawAboutPage(Graphics graphics) {
		drawDialogText(graphics, Game.aboutText);
		drawButtonPair(graphics, false, true, false);
	}

	// 创建波浪条带用的离屏图像。
	private void createScrollImage() {
		// The offscreen image is two rows taller than the strip and starts as a plain copy of it
		// at the top.
		scrollWidth = scrollStrip.getWidth();
		scrollHeight = scrollStrip.getHeight() + 2;
		scrollImage = Image.createImage(scrollWidth, scrollHeight);
		scrollGraphics = scrollImage.getGraphics();
		scrollGraphics.drawImage(scrollStrip, 0, 0, 0);
	}

	// 绘制登录提示面板。
	private final void drawLoginPanel(Graphics graphics) {
		drawPanel(graphics);
		// Same margins and wrap width as drawDialogText, but without clipping or scrolling.
		font.drawWrapped(graphics, loginPrompt, panelX + 22, panelY + 34, 300);
		// When not logged in, the selected popup-style buttons are shown.
		if (loggedIn) {
			drawButtonPair(graphics, true, true, false);
		} else {
			drawButtonPair(graphics, true, true, true);
		}
	}

	// 按住上下键时滚动文本。
	private void updateScrollText() {
		if (textHeight > textPageHeight) {
			// Key indices 11 or 2 scroll toward the top and 13 or 8 toward the end, by 10 px per
			// update, clamped to 0..textHeight - textPageHeight.
			if (keyState.isPressed(11) || keyState.isPressed(2)) {
				if (textScroll > 0) {
					textScroll -= 10;
					textScroll = textScroll < 0 ? 0 : textScroll;
				}
			} else if (keyState.isPressed(13) || keyState.isPressed(8)) {
				if (textScroll < textHeight - textPageHeight) {
					textScroll += 10;
					textScroll = textScroll > textHeight - textPageHeight ? textHeight - textPageHeight : textScroll;
				}
			}
		}
	}

	// 绘制链接页：图片、说明、翻页箭头、进度条和页码。
	private void drawPageList(Graphics graphics) {
		int selW = pageDot.getWidth();
		int selH = pageDot.getHeight() >> 1;
		// The markers span the page image. With a 200 px image, a 20 px dot and 5 pages, step is
		// 45 and the dots sit at 0, 45, ..., 180 from listX.
		int listX = (screenWidth >> 1) - (pageImages[pageIndex].getWidth() >> 1);
		// One page has one marker, at listX, so it needs no step.
		int step = pageImages.length > 1
				? (pageImages[pageIndex].getWidth() - selW) / (pageImages.length - 1) : 0;
		// pageBar holds one equal-width slice per page.
		int barW = pageBar.getWidth() / pageImages.length;
		int barH = pageBar.getHeight();
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		graphics.drawImage(pageImages[pageIndex],
				screenWidth >> 1, screenHeight >> 4, 17);
		graphics.setColor(16777215);
		font.drawWrapped(graphics, pageTitles[pageIndex].toCharArray(), listX,
				(screenHeight >> 4) + pageImages[pageIndex].getHeight() + 10,
				screenWidth - (listX << 1));
		graphics.drawImage(backIcon, 10 - leftNudge, 214, 0);
		ImageUtil.drawRegion(graphics, backIcon, 0, 0, backIcon.getWidth(),
				backIcon.getHeight(), 2, screenWidth - 10 + rightNudge, 214, 24);
		// The arrow nudges set by handlePageKey last for one frame.
		leftNudge = 0;
		rightNudge = 0;
		graphics.setColor(14423575);
		int trackW = screenWidth - 60;
		// About 40 frames per page: at width 640, trackW is 580, markerStep is 14 and the bar
		// fills after 42 frames. Below 102 px of width the step is 0 and pages never auto-advance.
		int markerStep = (trackW - 2) / 40;
		graphics.drawRect(29, 263, trackW + 2, 13);
		graphics.setColor(10921638);
		graphics.fillRect(31, 265, scrollMarkerX, 9);
		scrollMarkerX += markerStep;
		// 进度条走满后自动翻到下一页。
		if (scrollMarkerX >= trackW - 2) {
			scrollMarkerX = 0;
			pageIndex++;
			if (pageIndex >= pageImages.length) {
				pageIndex = 0;
			}
		}
		int count = pageImages.length;
		for (int i = 0; i < count; i++) {
			ImageUtil.drawPart(graphics, pageBar, listX + 6 + step * i, 216,
					i * barW, 0, barW, barH);
			// The top half of the dot sheet marks the current page; the bottom half marks the
			// others.
			if (pageIndex == i) {
				ImageUtil.drawPart(graphics, pageDot, listX + step * i, 212, 0, 0,
						selW, selH);
			} else {
				ImageUtil.drawPart(graphics, pageDot, listX + step * i, 212, 0,
						selH, selW, selH);
			}
		}
		graphics.setColor(16777215);
		// The bottom-right label depends on exitMode. The bottom-left label sits over the touch
		// corner that handlePageTouch maps to -6.
		if (exitMode) {
			font.drawString(graphics, "\u9000\u51fa", screenWidth, screenHeight, 40);
		} else {
			font.drawString(graphics, "\u8fd4\u56de", screenWidth, screenHeight, 40);
		}
		font.drawString(graphics, "\u514d\u8d39\u4e0b\u8f7d", 0, screenHeight, 36);
	}

	// 分步完成首次初始化，完成后播放背景音乐。
	private void handleInitStep() {
		// Each call first clears ScrollBanner.running.
		ScrollBanner.running = false;
		switch (initStep) {
		// Case 0 has no break, so step 0 also does step 1's loading, and loadResources runs at
		// both steps 0 and 1.
		case 0:
			SoundManager.getInstance().stopAll();
			MainCanvas.setNormalFrameRate();
		case 1:
			loadResources();
			break;
		case 2:
			buildLoginPrompt();
			loadPages();
			bindServices();
			break;
		case 3:
			flushGame();
			// 菜单行高。
			rowHeight = 31;
			break;
		}
		// Steps 0..3 take one update each. The fifth call, with initStep at 4, finishes: an
		// existing save preselects the load row, the music starts and MainCanvas.popCanvas is
		// called.
		if (initStep < 4) {
			initStep++;
		} else {
			if (Game.saveSlots != null && Game.saveSlots.length > 0) {
				state = rowLoad;
			}
			introPending = false;
			SoundManager.getInstance().playMusic("main.ogg", true);
			MainCanvas.popCanvas();
		}
	}

	// 释放菜单并开始新游戏。
	private final void startGame() {
		// releaseResources must come first: it puts a new GameScene2 in Game.scene, which is then
		// pushed and started.
		releaseResources();
		MissionManager.getInstance().resetAll();
		SoundManager.getInstance().stopAll();
		MainCanvas.popCanvas();
		GameScene2 nextScene = Game.scene;
		MainCanvas.pushCanvas(Game.scene);
		nextScene.startNew();
	}

	// 确认键选中当前菜单项。
	private final void handleMenuSelect() {
		font.resetState();
		switch (state) {
		// Cases follow the row index set by handleRowTouch or the keys. Row 6 exists only
		// when buildLoginPrompt has added the seventh row.
		case 0:
			// With a save present, eventCode 1 marks the confirmation, so start begins a new game
			// and stop closes the dialog.
			if (Game.hasSave()) {
				dialogOpen = true;
				popup.showConfirm("\u5f00\u59cb\u65b0\u6e38\u620f\u5c06\u4f1a\u8986\u76d6\u539f\u6709\u6570\u636e\u3002&\u662f\u5426\u91cd\u65b0\u5f00\u59cb?"
						.toCharArray());
				popup.eventCode = 1;
			} else {
				startGame();
			}
			break;
		case 1: {
			if (!Game.hasSave()) {
				popup.showNotice("\u60a8\u6ca1\u6709\u5b58\u6863".toCharArray());
				break;
			}
			// Loading builds its own GameScene2 after releaseResources and publishes it as
			// Game.scene before loadSaved.
			releaseResources();
			MainCanvas.popCanvas();
			GameScene2 loaded = new GameScene2();
			SoundManager.getInstance().stopAll();
			SoundManager.getInstance().resumeMusic();
			MainCanvas.pushCanvas(loaded);
			Game.scene = loaded;
			loaded.loadSaved();
			break;
		}
		case 2:
			dialogOpen = true;
			break;
		case 3:
			dialogOpen = true;
			// Text pages restart at the top. The textHeight set here is what dragScroll,
			// updateScrollText and the scroll bar compare against textPageHeight.
			textScroll = 0;
			if (Game.helpText == null) {
				textHeight = 0;
			} else {
				textHeight = font.measureHeight(Game.helpText, textWidth);
			}
			break;
		case 4:
			dialogOpen = true;
			textScroll = 0;
			if (Game.aboutText == null) {
				textHeight = 0;
			} else {
				textHeight = font.measureHeight(Game.aboutText, textWidth);
			}
			break;
		case 5:
			// eventCode 2 makes start run the exit flow.
			popup.showConfirm("\u662f\u5426\u786e\u5b9a\u9000\u51fa\u6e38\u620f?".toCharArray());
			popup.eventCode = 2;
			break;
		case 6:
			dialogOpen = true;
			break;
		}
	}

	// 生成登录提示文本，并把帐号名渲染成带阴影的透明标签图像。
	private final void buildLoginPrompt() {
		// Starts from Game.userName and uses the session's name only when logged in; only then is
		// the seventh touch row added.
		accountName = Game.userName;
		loggedIn = Game.session.isLoggedIn();
		if (loggedIn) {
			rowCount++;
			accountName = Game.session.getName();
		}
		loginPrompt = new StringBuffer()
				.append("\u662f\u5426\u767b\u5f55\u201c").append(accountName)
				.append("\u201d\uff1f\u4f1a\u81ea\u52a8\u6253\u5f00\u7f51\u7edc\u94fe\u63a5\uff0c")
				.append("\u662f\u5426\u786e\u5b9a\uff1f").toString()
				.toCharArray();
		// The label is skipped for a null or empty name and for one fixed name, which leaves
		// accountImage null so drawBottomBanner shows the menu rows.
		if (loggedIn && accountName != null
				&& !accountName.equals("QQ\u6e38\u620f\u4e2d\u5fc3")
				&& !accountName.equals("")) {
			char[] nameChars = accountName.toCharArray();
			// The width adds 2 px per character for the shadow and spacing; the height adds 4 px.
			int imgW = BitmapFont.metrics.charsWidth(nameChars, 0, nameChars.length)
					+ nameChars.length * 2;
			int imgH = BitmapFont.metrics.getHeight() + 4;
			int penX = 0;
			int[] shadowX = { 1, 0, 1 };
			int[] shadowY = { 0, 1, 1 };
			accountImage = Image.createImage(imgW, imgH);
			Graphics accountGraphics = accountImage.getGraphics();
			accountGraphics.setFont(BitmapFont.metrics);
			// The background is filled with a single key colour so its pixels can be found after
			// drawing.
			accountGraphics.setColor(65535);
			accountGraphics.fillRect(0, 0, imgW, imgH);
			for (int i = 0; i < nameChars.length; i++) {
				accountGraphics.setColor(0);
				// Three black copies, offset by one pixel right, down and diagonally, form the
				// shadow under the white glyph at y 2.
				for (int j = 0; j < shadowX.length; j++) {
					accountGraphics.drawChar(nameChars[i], shadowX[j] + penX,
							shadowY[j] + 2, 0);
				}
				accountGraphics.setColor(16777215);
				accountGraphics.drawChar(nameChars[i], penX, 2, 0);
				penX += BitmapFont.metrics.charWidth(nameChars[i]) + 2;
			}
			int[] pixels = new int[imgW * imgH];
			accountImage.getRGB(pixels, 0, imgW, 0, 0, imgW, imgH);
			// 把底色替换为透明像素。
			for (int i = 0; i < pixels.length; i++) {
				// Pixels whose RGB equals the key colour become 0, fully transparent, and
				// createRGBImage keeps the alpha because processAlpha is true.
				if ((pixels[i] & 16777215) == 65535) {
					pixels[i] = 0;
				}
			}
			accountImage = Image.createRGBImage(pixels, imgW, imgH,
					true);
		}
	}

	// 打开帐号链接或默认链接。
	private final void openLink() {
		try {
			// When not logged in, the lifecycle is stopped before the request. Any exception from
			// platformRequest is ignored.
			if (loggedIn) {
				String url = Game.session.getUrl();
				Game.midlet.platformRequest(url);
			} else {
				Game.lifecycle.running = false;
				Game.midlet.platformRequest(Game.defaultUrl);
			}
		} catch (Exception error) {
		}
	}

	// 从 /1.link 读取链接页的图片、标题、地址和界面图片。
	private void loadPages() {
		// Layout of the inflated data: an unsigned count byte, then per page an unsigned 16-bit
		// image length, that many image bytes and two UTF strings (title, URL). Only if count > 0
		// does a skipped short follow, then an unsigned entry count and entries of UTF name,
		// 16-bit length and image bytes.
		try {
			byte[] data = ImageUtil.inflate(ImageUtil.readBytes("/1.link"));
			DataInputStream stream = new DataInputStream(
					new ByteArrayInputStream(data));
			int count = stream.readByte() & 255;
			pageImages = new Image[count];
			pageTitles = new String[count];
			pageUrls = new String[count];
			for (int i = 0; i < count; i++) {
				byte[] imageBytes = new byte[stream.readShort() & '\uffff'];
				stream.read(imageBytes);
				pageImages[i] = Image.createImage(imageBytes, 0,
						imageBytes.length);
				pageTitles[i] = stream.readUTF();
				pageUrls[i] = stream.readUTF();
				// For pay channel 2, the application property Term is appended to every URL.
				if (Game.payChannel == 2) {
					pageUrls[i] = pageUrls[i] + Game.midlet.getAppProperty("Term");
				}
			}
			if (count <= 0) {
				hasPages = false;
			} else {
				Hashtable hashtable = new Hashtable();
				stream.readShort();
				int sprites = stream.readByte() & 255;
				for (int i = 0; i < sprites; i++) {
					String key = stream.readUTF();
					byte[] imageBytes = new byte[stream.readShort() & '\uffff'];
					stream.read(imageBytes);
					hashtable.put(key, Image.createImage(imageBytes, 0,
							imageBytes.length));
				}
				// The four interface images are looked up by entry name; a missing name leaves
				// that field null.
				cornerBg = (Image) hashtable.get("0.png");
				backIcon = (Image) hashtable.get("1.png");
				pageBar = (Image) hashtable.get("3.png");
				pageDot = (Image) hashtable.get("2.png");
				hasPages = true;
			}
		} catch (Exception error) {
			hasPages = false;
		}
	}

	public void openBanner() {
		// Setting introPending makes the next update run handleInitStep again. If initStep is
		// still 4, that goes straight to the finishing branch, which clears ScrollBanner.running,
		// restarts the music and pops a canvas.
		ScrollBanner banner = new ScrollBanner();
		banner.start();
		MainCanvas.pushCanvas(banner);
		introPending = true;
	}

	public void drawBanners(Graphics graphics) {
		for (int i = 0; i < bannerCount; i++) {
			drawBanner(graphics, banners[i], i);
		}
	}

	public void drawBanner(Graphics graphics, int[] banner, int index) {
		// Inactive rows (flag 0) are skipped. All banners share spriteA, so its animation advances
		// once per live banner per frame.
		if (banner[4] != 0) {
			spriteA.paint(graphics, -banner[0], -banner[1]);
			spriteA.advanceTick();
			if (spriteA.isLastFrame()) {
				spriteA.rewind();
			}
		}
	}

	// 图案上升并左右摆动，飘出屏幕后移除。
	public void updateBanner(int[] banner, int index) {
		if (banner[4] != 0) {
			banner[1] -= 3;
			banner[0] += banner[2];
			// The sway turns at 20 px either side of the spawn x stored in [3]; at speed 2 a
			// banner moves between about x0 - 22 and x0 + 22.
			if (banner[0] - banner[3] > 20) {
				banner[2] = -2;
			}
			if (banner[0] - banner[3] < -20) {
				banner[2] = 2;
			}
			// Removal swaps another banner into index, so that banner misses this tick's update.
			if (banner[1] < -20) {
				removeBanner(index);
			}
		}
	}

	@Override
	public boolean onPointerDragged(int x0, int y0, int x1, int y1) {
		// Drags count only inside an open dialog, with no popup, no link pages and busy cleared.
		if (busy || popup.isActive() || pageOpen || !dialogOpen) {
			return false;
		}
		return dispatchDrag(x0, y0, x1, y1);
	}

	public void spawnAndUpdateBanners() {
		spawnBanner();
		for (int i = 0; i < bannerCount; i++) {
			updateBanner(banners[i], i);
		}
	}

	@Override
	public void paint(Graphics graphics) {
		// Layers from the bottom: the intro or title scene with the menu rows, the floating
		// banners, the dialog for state, then the popup. The link pages replace all of it.
		if (pageOpen) {
			drawPageList(graphics);
		} else {
			if (menuCounter < 100) {
				drawSpriteSlide(graphics);
			} else {
				drawTitleScene(graphics);
				drawBottomBanner(graphics);
			}
			drawBanners(graphics);
			if (dialogOpen) {
				paintCurrentState(graphics);
			}
			if (popup.isActive()) {
				popup.render(graphics);
			}
		}
	}

	public void advanceSlot(int[] banner, int index) {
		// From the template {13, 4, 8, 1}, [0] grows by 9 a tick (13, 22, ..., 157, 166), [1]
		// climbs to 25, and [2] counts down once [0] passes 100. When [0] exceeds 160, only [3] is
		// cleared.
		if (banner[0] > 160) {
			banner[3] = 0;
		} else {
			if (banner[0] > 100 && banner[2] > 0) {
				banner[2]--;
			}
			if (banner[0] < 160) {
				banner[0] += 9;
			}
			if (banner[1] < 25) {
				banner[1]++;
			}
		}
	}

	// 以随机间隔从屏幕底部生成新的飘动图案。
	public void spawnBanner() {
		if (bannerCount < maxBanners) {
			bannerTimer++;
			int interval = Game.randomInt(20, 40);
			// A fresh random interval is drawn on every tick and compared with the timer, and
			// reaching 40 forces a spawn. So while fewer than 8 banners are live, at most 40 ticks
			// pass between spawns.
			if (bannerTimer == interval || bannerTimer == 40) {
				bannerTimer = 0;
				int pick = Game.randomInt(0, 6);
				System.arraycopy(bannerTemplate, 0, banners[bannerCount], 0, 5);
				// The spawn x is 100 plus 60 per pick; pick 3 gives 280, which is recorded in [3]
				// as the sway centre. y starts 20 px below the screen.
				banners[bannerCount][0] = pick * 60 + 100;
				banners[bannerCount][3] = banners[bannerCount][0];
				banners[bannerCount][2] = 2;
				banners[bannerCount][1] = screenHeight + 20;
				banners[bannerCount][4] = 1;
				bannerCount++;
			}
		}
	}

	@Override
	public void onKeyPressed(int key) {
		// The key sound plays before every check, even while busy.
		SoundManager.getInstance().play(1);
		if (busy) {
			return;
		}
		if (popup.isActive()) {
			popup.handleKey(key);
			return;
		}
		if (pageOpen) {
			handlePageKey(key);
			return;
		}
		if (dialogOpen) {
			handleDialogKey(key);
			return;
		}
		switch (key) {
		case -7:
			// -7 opens the link pages from the first page as a browsable list rather than the exit
			// variant.
			if (hasPages) {
				pageOpen = true;
				exitMode = false;
				pageIndex = 0;
			}
			break;
		case -5:
		case 53:
			// activeAction 53 keeps the row highlighted until onKeyReleased clears it.
			activeAction = 53;
			handleMenuSelect();
			break;
		// Down (or right) and up (or left) move the selected row, wrapping at the ends; logged in,
		// the account row (6) comes between rows 4 and 5.
		case -2:
		case 56:
		case -4:
		case 54:
			state++;
			if (loggedIn && state == rowExit) {
				state = rowLogin;
			} else if (loggedIn && state == 7) {
				state = rowExit;
			} else if (state > rowExit) {
				state = rowNewGame;
			}
			downPressed = true;
			downTicks = 2;
			break;
		case -1:
		case 50:
		case -3:
		case 52:
			state--;
			if (loggedIn && state == rowAbout) {
				state = rowLogin;
			} else if (loggedIn && state == rowExit) {
				state = rowAbout;
			} else if (state < 0) {
				state = rowExit;
			}
			upPressed = true;
			upTicks = 2;
			break;
		}
	}

	@Override
	public void onPointerPressed(int x, int y) {
		if (popup.isActive()) {
			popup.onPointer(x, y);
			return;
		}
		if (pageOpen) {
			handlePageTouch(x, y);
			return;
		}
		if (dialogOpen) {
			handleDialogTouch(x, y);
			return;
		}
		// Menu rows and Game.panelA accept touches only from counter 130, after the title fade-in.
		if (menuCounter >= 130) {
			handleRowTouch(x, y);
			Game.panelA.onPointerPressed(x, y);
		}
	}

	public void updateSlots() {
		// The first slot is created lazily; after that, every slot advances on each counted tick.
		if (slotCount == 0) {
			addSlot();
		}
		for (int i = 0; i < slotCount; i++) {
			advanceSlot(slotTable[i], i);
		}
	}

	public void addSlot() {
		// A fifth add only sets slotFlag to -1.
		if (slotCount == 4) {
			slotFlag = -1;
		} else {
			System.arraycopy(slotTemplate, 0, slotTable[slotCount], 0, 4);
			slotCount++;
		}
	}

	@Override
	public void onKeyReleased(int key) {
		switch (key) {
		case -5:
		case 53:
			activeAction = 0;
			break;
		}
	}

	@Override
	public void onPointerReleased(int x, int y) {
		// Any release ends the row highlight; a release on a row also goes through onKeyReleased.
		activeAction = 0;
		if (!popup.isActive() && !pageOpen && !dialogOpen) {
			if (menuCounter >= 130) {
				handleRowRelease(x, y);
			}
		}
	}

	@Override
	public void update() {
		// No menu animation runs while initialising.
		if (introPending) {
			handleInitStep();
		} else {
			if (popup.isActive()) {
				popup.update();
			}
			updateMenu();
			// Scrolling by held keys is polled here on each update rather than handled in
			// onKeyPressed.
			switch (state) {
			case rowHelp:
			case rowAbout:
				updateScrollText();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public Script getTarget() {
		return null;
	}

	// 弹窗确认：1 为开始新游戏，2 为退出游戏。
	@Override
	public void start() {
		// eventCode 1 closes the dialog and then runs the same sequence as startGame. eventCode 2
		// prefers the link pages in exit mode, then the login panel when there is a default URL
		// other than the text "null", and otherwise stops the lifecycle.
		if (popup.eventCode == 1) {
			dialogOpen = false;
			releaseResources();
			MissionManager.getInstance().resetAll();
			SoundManager.getInstance().stopAll();
			MainCanvas.popCanvas();
			GameScene2 next = Game.scene;
			MainCanvas.pushCanvas(Game.scene);
			next.startNew();
		} else if (popup.eventCode == 2) {
			if (hasPages) {
				pageOpen = true;
				exitMode = true;
				pageIndex = 0;
			} else if (Game.defaultUrl != null && !Game.defaultUrl.equals("null")) {
				state = rowLogin;
				dialogOpen = true;
			} else {
				Game.lifecycle.running = false;
			}
		}
	}

	// 弹窗取消。
	@Override
	public void stop() {
		// Cancelling the new-game confirmation closes the dialog opened for it; cancelling exit
		// needs no change.
		if (popup.eventCode == 1) {
			dialogOpen = false;
		}
	}

}

/*
 * Runs an SMS purchase screen: it reads paid entries from /sms.fs, shows a scrollable description
 * panel, a "send?" box and a sending notice, then a result panel. It also receives BillingCallback
 * results. init must run first, because it loads the texts, the entry table, the unlock flags and
 * the sent counts. enterMode or setActionIndex picks an entry, and selectEntry builds its text and
 * opens state 2, or sends at once on payChannel 21. Confirming calls sendSms. onProgress counts
 * each message sent, and onMessage with code 0 grants the reward through applyPurchase, saves both
 * record stores and opens the result panel in state 3. drawAll, onKey and onPointer all branch on
 * that state.
 */
package cyraria.guard.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import app.progress.BillingCallback;
import javax.microedition.rms.RecordStore;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** 短信计费界面：付费项表、发送确认框、结果面板以及购买后的奖励入账。 */
public class BigSmsGuard implements BillingCallback {
	// saved to "guardbigsms": four flags followed by four ints
	static boolean doubleExpOpened;
	static boolean doubleMoneyOpened;
	static boolean fairyLockOpened;
	static boolean allStoryOpened;
	static int savedCounterA;
	static int savedCounterB;
	static int savedCounterC;
	static int savedCounterD;

	/**
	 * Compared with currentMode when a panel is closed; in that mode, closing while the scene is
	 * inactive switches the scene to Hero.DEFEAT_MESSAGE.
	 */
	public static int guardStateId = 1;

	/**
	 * 0 means idle (isBusy returns false), 2 is the description panel and 3 is the result panel;
	 * cancelling restores state from stage.
	 */
	private int state = 0;
	int stage = 0;
	/**
	 * Added to the end index of the notice title in drawConfirm; sendSms resets it to 0.
	 */
	int textOffset = 0;
	/**
	 * Set true for result codes 1 to 4 and false for every other code; handleKey uses it to choose
	 * between a normal close and the defeat switch.
	 */
	boolean waiting = false;

	// record store names
	final String smsStoreName = "guardbigsms", countStoreName = "guardbigcount";

	/**
	 * entryIndex maps an entry to its first slot in the flattened arrays, with bit 0x10000 marking
	 * a second set; prices, quantities, codes and names are indexed by slot, while product ids and
	 * sentCounts are indexed by entry.
	 */
	int entryCount, entryTotal, actionIndex, stepCount;
	int[] entryIndex, entryPrices, entryQuantities, sentCounts;
	char[][] entryProductIds, entryCodes, entryNames;
	char[] confirmLabel, cancelLabel, messageText, currentText;
	int totalSentCount;
	BitmapFont font;
	/**
	 * Maps actionIndex 0 to 4 onto enterMode indices 2 to 6.
	 */
	int[] actionCodes = new int[] { 2, 3, 4, 5, 6 };
	int actionCount = actionCodes.length,
			panelWidth = 360, panelTop = 16, panelHeight = 240;
	char[][] labels;
	char[] emptyHint, promptLabel;
	String warningTitle;
	int selectedIndex, currentMode;
	boolean scrollable, scrollAtBottom = true;
	/**
	 * scrollMax holds the full text height, and the visible window is 160 px tall, so the largest
	 * scroll offset is scrollMax - 160.
	 */
	int scrollOffset, scrollMax, contentTop = 54, contentWidth = 324;
	int innerWidth = 24, boxWidth = 160;

	/**
	 * Set only on payChannel 2, where it picks the channel passed to the payment calls.
	 */
	int smsChannel;
	String channelNumber;
	public Script listener;
	/**
	 * Filled by onStatus; a non-zero extraFlag replaces the entry quantity as the step added to
	 * the sent counts.
	 */
	private int extraCode, extraFlag;
	private String smsContent;
	/**
	 * showConfirmPanel is the sending notice and blocks keys, pointer and scrolling; showGamePanel
	 * is the "send?" box; goldConfirmMode is set after partial progress and makes confirm set
	 * billing ready instead of sending.
	 */
	boolean showConfirmPanel, showGamePanel, goldConfirmMode;

	public BigSmsGuard() {
	}

	public void onEnter() {
	}

	/**
	 * 进入付费项。
	 *
	 * @param channelIndex 0 全部剧情，1 原地复活，2 双倍金钱，3 双倍经验，
	 *                      4 金钱，5 升级，6 官职。
	 */
	public final void enterMode(int channelIndex) {
		// applyPurchase reads this later to choose the reward.
		currentMode = channelIndex;
		Game.billing.reset();
		String label = new String(TextTable.getInstance().getChars((short) 113));
		// On payChannel 2 each mode gets an SMS channel; mode 1 gets none here and keeps the
		// previous smsChannel.
		if (Game.payChannel == 2) {
			switch (channelIndex) {
			case 0:
				smsChannel = 2;
				break;
			case 2:
			case 3:
			case 5:
			case 6:
				smsChannel = 1;
				break;
			case 4:
				smsChannel = 3;
				break;
			}
		}
		switch (channelIndex) {
		case 0: {
			// If the story is already opened, nothing is bought: only the stat is recorded and the
			// listener is run.
			if (allStoryOpened) {
				Game.addStat(
						label, 1);
				if (!(listener == null) && listener.running) {
					listener.run(0, 0, null);
				}
				return;
			}
			// For indices 0 to 6, selectedIndex equals channelIndex; any other value keeps the
			// previous selectedIndex.
			selectedIndex = 0;
			break;
		}
		case 1: {
			selectedIndex = 1;
			break;
		}
		case 2: {
			selectedIndex = 2;
			break;
		}
		case 3: {
			selectedIndex = 3;
			break;
		}
		case 4: {
			selectedIndex = 4;
			break;
		}
		case 5: {
			selectedIndex = 5;
			break;
		}
		case 6: {
			selectedIndex = 6;
			break;
		}
		}
		selectEntry(selectedIndex);
	}

	private final void drawMessage(Graphics g, char[] messageText) {
		int canvasw = BaseCanvas.screenWidth;
		// Shifts bind weaker than minus, so this is (canvasw - 360) / 2. For example, a 480 px
		// screen gives a panel left of 60 and text x of 80.
		int x = (canvasw - 360 >> 1) + 20, w = canvasw - 360 >> 1;
		g.setColor(16777215);
		if (!scrollable) {
			font.drawWrappedNewline(g, messageText, x, contentTop,
					contentWidth);
		} else {
			// The 300 by 160 clip matches the 160 px threshold in setupScroll, so only the window
			// at scrollOffset shows.
			g.setClip(x, contentTop, 300, 160);
			font.drawWrappedNewline(g, messageText, x,
					contentTop - scrollOffset, 300);
			g.setClip(0, 0, canvasw, BaseCanvas.screenHeight);
			BitmapFont.drawScrollBar(g, w
					+ 360 - 26, 76, 140, scrollOffset, scrollMax - 160);
		}
	}

	/** 付费项说明面板 */
	private final void drawPanel(Graphics g) {
		int w = BaseCanvas.screenWidth - 360 >> 1;
		Game.scene.drawFrame(g, w, 16, 360,
				240);
		drawMessage(g, currentText);
		// The confirm button appears only once the text has been scrolled to the end, which
		// matches the -6 check in handleDialogKey.
		if (scrollAtBottom) {
			Game.scene.drawButtons(g, true, true, w, 16, 360, 240);
		} else {
			Game.scene.drawButtons(g, false, true, w, 16, 360, 240);
		}
	}

	private final void showMessage(char[] messageText) {
		this.messageText = messageText;
		setupScroll(messageText);
		// Switches to the result panel, which drawAll and onKey handle as state 3.
		state = 3;
	}

	/** 短信计费结果面板 */
	private final void drawResult(Graphics g) {
		int w = BaseCanvas.screenWidth - 360 >> 1;
		Game.scene.drawFrame(g, w, 16, 360,
				240);
		drawMessage(g, messageText);
			Game.scene.drawButtons(g, false, true, w, 16,
					360, 240);
	}

	private void setupScroll(char[] messageText) {
		scrollOffset = 0;
		// The text is first measured at the 324 px non-scroll width. If it is taller than 160 px,
		// it is measured again at the narrower 300 px scroll width, and the confirm button is
		// hidden until the reader scrolls down.
		scrollMax = font.measureHeightNewline(messageText, 324);
		scrollable = scrollMax > 160;
		if (scrollable) {
			int measured = font.measureHeightNewline(messageText, 300);
			scrollMax = measured;
			scrollAtBottom = false;
		}
	}

	/** 发送中提示框 */
	private final void drawConfirm(Graphics g) {
		if (showConfirmPanel) {
			String[] parts = new String[] { warningTitle,
					"请勿退出游戏", "以免无法正常计费" };
			// The panel width is the width of the third line plus 24 px of padding, and the panel
			// is centred on both axes.
			int baseWidth = font.measureRange(parts[2].toCharArray(), 0,
					parts[2].length()) + 24, panelX = BaseCanvas.screenWidth
							- baseWidth >> 1, panelY = BaseCanvas.screenHeight - 123
									>> 1;
			PopupMenu.drawPanelFrame(g, panelX, panelY, baseWidth,
					123);

			int y = panelY + 20;
			g.setColor(14641920);
			char[] title = parts[0].toCharArray();
			// The title is drawn up to its length - 3 + textOffset. With textOffset 0, a 10-char
			// title shows 7 chars.
			int titleEnd = parts[0].length() - 3, centerX = BaseCanvas.screenWidth >> 1;
			font.drawCenteredCharsAt(g, title, 0, titleEnd + textOffset, centerX,
					y);
			g.setColor(16777215);
			y += 21;
			font.drawCenteredChars(g,
					parts[1].toCharArray(), centerX, y);
			y += 21;
			font.drawCenteredChars(g,
					parts[2].toCharArray(), centerX, y);
		}
	}

	private final void drawDialog(Graphics g) {
		if (showGamePanel) {
			int w = BaseCanvas.screenWidth - boxWidth >> 1, panelY = BaseCanvas.screenHeight
					- 80 >> 1;
			PopupMenu.drawPanelFrame(g, w, panelY, boxWidth, 80);
			g.setColor(16777215);
			font.drawCenteredChars(g, promptLabel, BaseCanvas.screenWidth >> 1,
					panelY + 20);

			// The base image is drawn at the box's left and right bottom edges. The button image
			// is split into halves: the left half sits at the left edge and the right half at the
			// right edge. handlePointerPress hits these same spots.
			Image scrollImage = PopupMenu.buttonBaseImage, buttonImage = PopupMenu.buttonImage;
			int panelW = PopupMenu.buttonImage.getWidth() >> 1;
			int panelH = buttonImage.getHeight();
			panelY = panelY + 80 - 30;
			g.drawImage(scrollImage, w, panelY, 17);
			g.drawImage(scrollImage, w + boxWidth, panelY, 17);
			panelY += (scrollImage.getHeight() >> 1) - (panelH >> 1);
			
			ImageUtil.drawPart(g, buttonImage, w - (panelW >> 1), panelY, 0,
					0, panelW, panelH);
			ImageUtil.drawPart(g, buttonImage, w + boxWidth - (panelW >> 1),
					panelY, panelW, 0, panelW, panelH);
		}
	}

	/** 付费项面板按键 */
	private final void handleDialogKey(int key) {
		if (showGamePanel) {
			// Keys -6 and -7 are the confirm and cancel soft keys. Inside the send box, cancel
			// only closes the box.
			switch (key) {
			case -7: {
				showGamePanel = false;
				break;
			}
			case -6: {
				// After partial progress, confirm marks billing ready and shows the notice without
				// sending; otherwise it sends the SMS and closes the box.
				if (goldConfirmMode) {
					Game.billing.setReady(true);
					showConfirmPanel = true;
				} else {
					beginPurchaseStep();
					showGamePanel = false;
				}
				break;
			}
			}
		} else {
			// Without the box, keys are also forwarded to the scene input before they are handled
			// here.
			Game.scene.input.press(key);
			switch (key) {
			case -7: {
				if (goldConfirmMode) {
					Game.billing.setReady(false);
				} else {
					// Cancel restores the previous state and runs the listener once, then clears
					// it so that it cannot run twice.
					state = stage;
					if (!(listener == null)) {
						listener.run(0, 0, null);
						listener = null;
					}
					// This reads as: currentMode equals guardStateId and the scene is not active.
					if (!(!(currentMode == guardStateId)
							|| Game.scene.active)) {
						Game.scene.switchTo(Hero.DEFEAT_MESSAGE);
					}
					// Continues only on payChannel 2 in mode 4 with the scene inactive and the
					// hero respawned. It then offers a revive: free if the story is not opened,
					// otherwise the paid prompt; since payChannel is 2 here, the else-if branch is
					// always taken.
					if (!(Game.payChannel == 2
							&& currentMode == 4
							&& !Game.scene.active
							&& Game.hero.respawned)) {
						break;
					}
					Game.scene.dialogBox.eventCode = 8;
					if (!allStoryOpened) {
						Game.scene.dialogBox.showConfirm(
								"您还未开启关卡，是否免费原地复活？"
										.toCharArray());
					} else if (Game.payChannel == 2) {
						Game.scene.dialogBox.showConfirm(
								"是否原地复活？需花费30000金钱".toCharArray());
					}
				}
				break;
			}
			case -6: {
				// Confirm is ignored until the text is scrolled to the bottom.
				if (!scrollAtBottom) {
					break;
				}
				showGamePanel = true;
				break;
			}
			}
		}
	}

	/** 短信计费结果面板按键 */
	private final void handleKey(int key) {
		switch (key) {
		case -7: {
			// A normal close happens unless a result is pending in guardStateId mode with the
			// scene inactive; in that case the screen goes idle and the scene switches to the
			// defeat message.
			if (!waiting || currentMode != guardStateId
					|| Game.scene.active) {
				// In mode 4 with a respawned hero, the screen goes idle and shows the revive
				// prompt, without restoring stage or running the listener.
				if (currentMode == 4 && Game.hero.respawned) {
					state = 0;
					Game.scene.dialogBox.eventCode = 8;
					if (!allStoryOpened) {
						Game.scene.dialogBox.showConfirm(
								"您还未开启关卡，是否免费原地复活？"
										.toCharArray());
					} else if (Game.payChannel == 2) {
						Game.scene.dialogBox.showConfirm(
								"是否原地复活？需花费30000金钱".toCharArray());
					}
					break;
				}
				state = stage;
				if (!(listener == null)) {
					listener.run(0, 0, null);
					listener = null;
				}
				break;
			}
			state = 0;
			Game.scene.switchTo(Hero.DEFEAT_MESSAGE);
		}
			break;
		}
	}
	private int getQuantity(int selectedIndex ) {
		// The mask drops the 0x10000 flag, so these getters always read the entry's first slot.
		int index = entryIndex[selectedIndex] & 0xFFFF;
		return entryQuantities[index];
	}
	private int getPrice(int selectedIndex ) {
		int index = entryIndex[selectedIndex] & 0xFFFF;
		return entryPrices[index];
	}

	private String getCode(int index) {
		int i = entryIndex[index] & 0xFFFF;
		return new String(entryCodes[i]);
	}

	/** 把各付费项已发送次数写入 "guardbigcount" 的第 1 条记录。 */
	private void saveCounts() {
		try {
			// Record 1 must exist before setRecord, so a 2-byte placeholder is added on first use
			// and then overwritten.
			RecordStore db = RecordStore.openRecordStore(countStoreName, true);
			if (db.getNumRecords() == 0) {
				byte[] slots = new byte[2];
				db.addRecord(slots, 0, slots.length);
			}
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			// The layout is a short count, one short per entry, then a short total; writeShort
			// keeps the low 16 bits, and readShort gives values above 32767 back as negatives.
			dos.writeShort(sentCounts.length);
			int i = 0;
			while (true) {
				if (!(i < sentCounts.length)) {
					break;
				}
				dos.writeShort(sentCounts[i]);
				++i;
			}
			dos.writeShort(totalSentCount);
			byte[] blob = baos.toByteArray();
			db.setRecord(1, blob, 0, blob.length);
			db.closeRecordStore();
		} catch (Exception ignored) {
		}
	}

	/** 读取各付费项已发送次数。 */
	private void loadCounts() {
		try {
			RecordStore db = RecordStore.openRecordStore(countStoreName, true);
			// An empty store leaves the arrays that loadEntries built.
			if (db.getNumRecords() == 0)
				return;
			byte[] blob = db.getRecord(1);
			DataInputStream dis = new DataInputStream(
					new ByteArrayInputStream(blob));
			int size = dis.readShort();
			// The stored length replaces the sentCounts built by loadEntries, which is why init
			// calls loadCounts after loadEntries. Read errors are swallowed.
			sentCounts = new int[size];
			int i = 0;
			while (true) {
				if (!(i < sentCounts.length)) {
					break;
				}
				sentCounts[i] = dis.readShort();
				++i;
			}
			totalSentCount = dis.readShort();
			db.closeRecordStore();
		} catch (Exception ignored) {
		}
	}

	private final void initResources() {
		ImageCache.init();
	}

	/**
	 * 读取付费项表 /sms.fs。每项可带第二组名称/代码/价格/次数，
	 * 带第二组时 entryIndex 置 0x10000 位。
	 */
	private final void loadEntries() {
		try {
			byte[] fs = ImageUtil.readBytes(ImageUtil.openResource("/sms.fs"));
			ByteArrayInputStream lines = new ByteArrayInputStream(fs);
			DataInputStream out = new DataInputStream(lines);
			// The layout is a short entry count and a short total, then per entry: UTF product id,
			// UTF name, UTF code, short price, short quantity, and a boolean that, if true, is
			// followed by a second name, code, price and quantity.
			entryCount = out.readShort();
			entryTotal = out.readShort();

			// Each entry has at most two slots, so twice the entry count is enough.
			int capacity = entryCount << 1; // up to double entries
			entryProductIds = new char[entryCount][];
			entryIndex = new int[entryCount];
			char[][] ids = new char[capacity][];
			char[][] codes = new char[capacity][];
			int[] prices = new int[capacity];
			int[] quantities = new int[capacity];

			int k = 0;
			for (int i = 0; i < entryCount; ++i) {
				entryProductIds[i] = out.readUTF().toCharArray();
				System.out.println(new String(entryProductIds[i]));
				ids[k] = out.readUTF().toCharArray();
				codes[k] = out.readUTF().toCharArray();
				prices[k] = out.readShort();
				quantities[k] = out.readShort();
				// Example: if only entry 1 of three has a second set, entryIndex becomes 0,
				// 0x10001 and 3, with the second set at slot 2 and k ending at 4.
				entryIndex[i] = k++;
				if (out.readBoolean()) {
					ids[k] = out.readUTF().toCharArray();
					codes[k] = out.readUTF().toCharArray();
					prices[k] = out.readShort();
					quantities[k] = out.readShort();
					entryIndex[i] |= 65536;
					++k;
				}
			}

			// The slot arrays are trimmed to the k slots actually filled.
			sentCounts = new int[entryCount];
			entryNames = new char[k][];
			System.arraycopy(ids, 0, entryNames, 0, k);
			entryCodes = new char[k][];
			System.arraycopy(codes, 0, entryCodes, 0, k);
			entryPrices = new int[k];
			System.arraycopy(prices, 0, entryPrices, 0, k);
			entryQuantities = new int[k];
			System.arraycopy(quantities, 0, entryQuantities, 0, k);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/** 检查所选操作是否已开启或受限，否则进入对应付费项。 */
	private final void tryAction() {
		// Double money (0) and double exp (1) are refused once opened. Rank (4) is refused at the
		// top rank, labels2.length - 2, or while scene.optionB is false. Indices 2 and 3 always go
		// on.
		switch (actionIndex) {
		case 0: {
			if (doubleMoneyOpened) {
				Game.scene.dialogBox.showNotice("已经开启了".toCharArray());
				return;
			}
			break;
		}
		case 1: {
			if (doubleExpOpened) {
				Game.scene.dialogBox.showNotice("已经开启了".toCharArray());
				return;
			}
			break;
		}
		case 4: {
			if (Game.hero.statBase >= Game.scene.labels2.length - 2) {
				Game.scene.dialogBox.showNotice("官职已经达到最高等级".toCharArray());
				return;
			}
			if (!Game.scene.optionB) {
				Game.scene.dialogBox.showNotice("官升三级将在后续剧情开启，请耐心等待".toCharArray());
				return;
			}
		}
		}
		enterMode(
				actionCodes[actionIndex]);
	}

	/** 确认后发送短信。 */
	private final void beginPurchaseStep() {
		int mode = currentMode;
		sendSms();
	}

	/** 显示发送提示并发出计费短信。 */
	private final void sendSms() {
		// The notice is raised before sending, so keys, pointer and scrolling are blocked until
		// onProgress or onMessage clears it.
		showConfirmPanel = true;
		textOffset = 0;
		if (Game.payChannel == 2) {
			// On payChannel 2, the content is the product id followed by the channel's billing
			// text. Other channels send the entry code with a description through smsService.
			channelNumber = Game.payment.getBillingText(smsChannel);
			setContent(new StringBuffer().append(entryProductIds[selectedIndex])
					.append(channelNumber).toString());
			Game.payment.sendBilling(smsChannel, smsContent);
		} else {
			int quantity = getQuantity(selectedIndex);
			int step = extraFlag != 0 ? extraFlag : quantity;
			int remaining = (getQuantity(selectedIndex) * getPrice(selectedIndex)
					- sentCounts[selectedIndex]) / step + extraCode;
			StringBuffer desc = new StringBuffer().append(entryProductIds[selectedIndex])
					.append("点击确定将会发送一条1元短信,不含信息费。");
			Game.smsService.sender.send(getCode(selectedIndex), desc.toString());
		}
	}

	/** 计费成功后的入账。currentMode 映射见 applyPurchase。 */
	private final void onPurchaseDone() {
		applyPurchase();
	}

	public final void setActionIndex(int actionIndex) {
		// This is the public entry from the menu: it stores the index, then checks the unlock
		// rules in tryAction.
		this.actionIndex = actionIndex;
		tryAction();
	}

	/** 重新登记已开启的项目。 */
	public void reportUnlocks() {
		// Records a stat for each unlock already held, so persisted flags are registered again.
		if (fairyLockOpened) {
			Game.addStat("开启仙锁决", 1);
		}
		if (allStoryOpened) {
			Game.addStat("全部剧情", 1);
		}
	}

	/** 读取已开启标志。 */
	public final void loadSavedState() {
		try {
			RecordStore db = RecordStore.openRecordStore(smsStoreName, true);
			// With no record the flags keep their current values; a short record throws inside
			// restoreFlags and is only printed.
			if (db.getNumRecords() == 0) {
				db.closeRecordStore();
				return;
			}
			byte[] blob = db.getRecord(1);
			restoreFlags(blob);
			db.closeRecordStore();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/** 选中付费项；价格与次数都为 0 时直接入账。 */
	public final void selectEntry(int index) {
		stepCount = 0;
		goldConfirmMode = false;
		selectedIndex = index;
		// An entry with quantity and price both 0 is free. It is granted at once, the listener
		// runs and no panel opens. Flags set this way are not saved here.
		if (getQuantity(index) == 0 && getPrice(index) == 0) {
			onPurchaseDone();
			if (!(listener == null)) {
				listener.run(0, 0, null);
				listener = null;
			}
			return;
		} else {
			StringBuffer desc = (new StringBuffer())
					.append(entryProductIds[selectedIndex]);
			if (Game.payChannel == 2) {
				channelNumber = Game.payment.getBillingText(smsChannel);
				desc.append(channelNumber);
				setContent(desc.toString());
			} else {
				Game.billing.appendProgress(desc, selectedIndex, getPrice(selectedIndex) * getQuantity(selectedIndex),
						sentCounts[selectedIndex], entryQuantities[selectedIndex]);
			}
			// On payChannel 2, smsContent was set just above. Otherwise it holds whatever was last
			// passed to setContent or onStatus.
			currentText = smsContent.toCharArray();
			
			// 平台 21 不显示说明面板，直接发送
			if (Game.payChannel == 21) {
				sendSms();
			} else {
				state = 2;
				setupScroll(currentText);
			}
		}
	}

	/**
	 * 把四个开启标志和四个计数写入 "guardbigsms" 的第 1 条记录，
	 * 顺序与 restoreFlags 的读取顺序一致。
	 */
	public final void saveState() {
		try {
			RecordStore db = RecordStore.openRecordStore(smsStoreName, true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeBoolean(allStoryOpened);
			dos.writeBoolean(fairyLockOpened);
			dos.writeBoolean(doubleExpOpened);
			dos.writeBoolean(doubleMoneyOpened);
			dos.writeInt(savedCounterA);
			dos.writeInt(savedCounterB);
			dos.writeInt(savedCounterC);
			dos.writeInt(savedCounterD);
			byte[] blob = baos.toByteArray();
			// The first save adds record 1, and later saves overwrite it.
			if (db.getNumRecords() == 0) {
				db.addRecord(blob, 0, blob.length);
			} else {
				db.setRecord(1, blob, 0, blob.length);
			}
			db.closeRecordStore();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/** 初始化函数。 */
	public final void init() {
		System.out.println("初始化计费内容");
		TextTable textTable = TextTable.getInstance();
		labels = new char[actionCount][];
		// labels[1] to labels[actionCount - 1] come from consecutive text ids, and labels[0] is
		// loaded separately.
		for (int i = 1; i < actionCount; ++i) {
			labels[i] = textTable.getChars((short) (i + 84));
		}
		labels[0] = textTable.getChars((short) 94);
		confirmLabel = textTable.getChars((short) 27);
		cancelLabel = textTable.getChars((short) 28);
		font = BitmapFont.getInstance();
		emptyHint = textTable.getChars((short) 100);
		warningTitle = new String(textTable.getChars((short) 107));
		promptLabel = "是否发送".toCharArray();
		initResources();
		// The order matters here: the entries must exist before loadCounts replaces sentCounts and
		// before the check below reads slot 0.
		loadEntries();
		loadSavedState();
		this.loadCounts();

		// If entry 0 costs nothing, the story is treated as opened without a purchase.
		if (!allStoryOpened
				&& entryPrices[0] * entryQuantities[0] == 0) {
			allStoryOpened = true;
		}
	}

	public boolean isBusy() {
		return this.state != 0;
	}

	// 收集已存在的 30–38、50–54 号物品编号交给场景
	public void collectPayKeys() {
		GameScene2 gameScene2 = Game.scene;
		// The buffer has room for 30 ids, while at most 14 can be collected. For example, if items
		// 30, 31 and 52 exist, the scene receives [30, 31, 52].
		short[] codes = new short[30];
		int index = 0;
		for (int i = 30; i <= 38; ++i) {
			if (!(Game.getItemInfo((short) i) == null)) {
				codes[index] = (short) i;
				index++;
			}
		}
		for (int i = 50; i <= 54; ++i) {
			if (!(Game.getItemInfo((short) i) == null)) {
				codes[index] = (short) i;
				index++;
			}
		}
		short[] trimmed = new short[index];
		System.arraycopy(codes, 0, trimmed, 0, index);
		gameScene2.setPayKeys(trimmed);
	}

	public void updateScroll() {
		// Scrolling works only in the description panel, with no box or notice on top and text
		// that overflows.
		if (state != 2 || showGamePanel) {
			return;
		}
		if (showConfirmPanel) {
			return;
		}
		if (!scrollable) {
			return;
		}
		KeyState input = Game.scene.input;
		if (input.isPressed(11)
				|| input.isPressed(2)) {
			if (scrollOffset <= 0) {
				return;
			}
			// Each press moves half a font line. For example, a 20 px font moves 10 px, and moving
			// up always clears scrollAtBottom.
			scrollOffset -= BitmapFont.metrics.getHeight() >> 1;
			if (scrollOffset < 0) {
				scrollOffset = 0;
			}
			scrollAtBottom = false;
		} else {
			if (!(input.isPressed(13)
					|| input.isPressed(8))) {
				return;
			}
			// Moving down stops at scrollMax - 160 and sets scrollAtBottom on reaching it. For
			// example, scrollMax 300 gives a limit of 140.
			if (scrollOffset >= scrollMax - 160) {
				return;
			}
			scrollOffset += BitmapFont.metrics.getHeight() >> 1;
			if (scrollOffset > scrollMax - 160) {
				scrollOffset = scrollMax - 160;
			}
			if (scrollOffset < scrollMax - 160) {
				return;
			}
			scrollOffset = scrollMax - 160;
			scrollAtBottom = true;
		}
	}

	/** 一条短信发送后累计次数；未达总数时刷新说明并等待下一条。 */
	@Override
	public void onProgress(int progress, int parts, int status) {
		// Called after each message. The count is advanced and saved. advanceEntry resets the
		// count to 0 when an entry's total is reached, so a non-zero count means more messages are
		// needed.
		advanceEntry(selectedIndex);
		saveCounts();
		int remaining = sentCounts[selectedIndex];
		if (remaining != 0) {
			StringBuffer desc = (new StringBuffer())
					.append(entryProductIds[selectedIndex]);
			Game.billing.appendProgress(desc, selectedIndex, getQuantity(selectedIndex) * getPrice(selectedIndex),
					sentCounts[selectedIndex], entryQuantities[selectedIndex]);
			currentText = smsContent.toCharArray();
			setupScroll(currentText);
			// The notice is hidden and gold mode is turned on, so the next confirm in the send box
			// sets billing ready.
			showConfirmPanel = false;
			goldConfirmMode = true;
		}
	}

    @Override
	public void onMessage(int resultCode, String msg) {
		System.out.println("remindResult:" + resultCode + ":" + msg);
		// Every result closes the notice, the send box and gold mode; codes outside 0 to 4 change
		// nothing else.
		this.waiting = false;
		this.showConfirmPanel = false;
		this.showGamePanel = false;
		this.goldConfirmMode = false;
		char[] errorMsg;
		switch (resultCode) {
			case 0: {
				// 付费成功
				onPurchaseDone();
				// Only on payChannel 2 is the count advanced here; other channels advance it in
				// onProgress.
				if (Game.payChannel == 2) {
					advanceEntry(selectedIndex);
				}
				// Both stores are saved, so the new flags and counts survive a restart.
				saveState();
				saveCounts();
				if (msg == null || msg.length() == 0) {
					errorMsg = TextTable.getInstance().getChars((short) 101);
					showMessage(errorMsg);
				} else {
					showMessage(msg.toCharArray());
				}
				break;
			}
			case 1:
			case 2: {
				// Codes 1 and 2 show the message text; codes 3 and 4 show the default text through
				// showPrompt.
				this.waiting = true;
				showPrompt(msg.toCharArray());
				break;
			}
			case 3:
			case 4: {
				this.waiting = true;
				showPrompt((char[]) null);
				break;
			}
			default:break;
		}
	}

    @Override
	public void onStatus(int hintCode, String phoneNumber, int sequence) {
		this.extraCode = hintCode;
		// The second argument replaces the SMS content used by selectEntry and onProgress.
		this.smsContent = phoneNumber;
		this.extraFlag = sequence;
	}

	public void setContent(String content) {
		this.smsContent = content;
	}

	public final void drawAll(Graphics g) {
		switch (state) {
		// The layers are drawn in order: panel, then send box, then the sending notice on top.
		case 2: {
			drawPanel(g);
			drawDialog(g);
			drawConfirm(g);
			break;
		}
		case 3: {
			drawResult(g);
			break;
		}
		}
	}

	public final void showPrompt(char[] messageText) {
		// A null or empty message falls back to the default text.
		if (messageText == null || messageText.length == 0) {
			showMessage(TextTable.getInstance().getChars((short) 102));
		} else {
			showMessage(messageText);
		}
	}

	public boolean onPointerDragged(int px, int py, int x2, int y2) {
		boolean moved = false;
		// When the text does not scroll, the drag is reported as handled without moving anything.
		if (!scrollable) {
			moved = true;
		} else if (showConfirmPanel) {
			return false;
		} else {
			// Scrolling moves in whole 10 px steps. For example, a 37 px downward drag gives dy 3
			// and lowers the offset by 30.
			int dy = (y2 - py) / 10;
			if (dy != 0) {
				scrollOffset -= dy * 10;
				// This local value is the largest offset, not the text height.
				int scrollMax = this.scrollMax - 160;
				if (scrollOffset > scrollMax) {
					scrollOffset = scrollMax;
				}
				if (scrollOffset < 0) {
					scrollOffset = 0;
				}
				scrollAtBottom = true;
				if (scrollOffset < scrollMax) {
					scrollAtBottom = false;
				}
				moved = true;
			}
		}
		return moved;
	}

	/** 按 currentMode 发放购买奖励并提示。 */
	public final void applyPurchase() {
		Hero hero = Game.hero;
		GameScene2 scene = Game.scene;
		String label = new String(
				TextTable.getInstance().getChars((short) 113));
		// Modes 2 and 3 only set their flags. In this path they are saved by onMessage calling
		// saveState.
		switch (currentMode) {
		case 0: {
			Game.addStat(
					label, 1);
			allStoryOpened = true;
			hero.addGold(30000);
			hero.addItemsById((short) 30, 5);
			hero.addItemsById((short) 31, 3);
			StringBuffer notice = (new StringBuffer())
					.append("开启全部剧情！并赠送30000金，5个金疮药，3个百花酿。");
			Game.addStat("全部剧情", 1);
			scene.dialogBox.showNotice(notice.toString().toCharArray());
			break;
		}
		case 1: {
			// A revive grants 50 invincibility, full hp, hero state 2 and begin, then two levels
			// and 10000 gold.
			Game.hero.startInvincibility(50);
			Game.hero.hp = Game.hero.maxHp;
			Game.hero.state = 2;
			Game.hero.begin();
			hero.gainLevels(2);
			hero.addGold(10000);
			Game.addStat("购买复活", 1);
			StringBuffer notice = new StringBuffer("原地复活！并连升2级，赠送10000金。");
			scene.dialogBox.showNotice(notice.toString().toCharArray());
			break;
		}
		case 2: {
			doubleMoneyOpened = true;
			scene.dialogBox.showNotice((new String("开启双倍金钱")).toCharArray());
			break;
		}
		case 3: {
			doubleExpOpened = true;
			scene.dialogBox.showNotice((new String("开启双倍经验")).toCharArray());
			break;
		}
		case 4: {
			Game.addStat(label, 1);
			hero.addGold(50000);
			scene.dialogBox.showNotice((new String("获得50000金")).toCharArray());
			if (Game.scene.currentScript != null) {
				// The current script, if any, is run with code 200 after the gold is granted.
				Game.scene.currentScript.run(200, 0, null);
			}
			Game.addStat("购买金钱", 1);
			break;
		}
		case 5: {
			hero.gainLevels(5);
			scene.dialogBox.showNotice((new String("连升5级！")).toCharArray());
			Game.addStat("购买升级", 1);
			break;
		}
		case 6: {
			Game.addStat("购买官职", 1);
			// The rank rises by 3, capped at labels2.length - 2. Example: with labels2 length 10
			// and statBase 6, the rank becomes 9, is capped to 8, and bonusPoints becomes
			// rankBonus[7].
			hero.statBase += 3;
			if (Game.hero.statBase > Game.scene.labels2.length - 2) {
				Game.hero.statBase = Game.scene.labels2.length - 2;
			}
			Game.hero.bonusPoints = Config.getInstance().rankBonus[(Game.hero.statBase - 1)];
			hero.addGold(5000);
			scene.dialogBox.showNotice(
					(new String("官职连升3级！并赠送5000金。")).toCharArray());
			break;
		}
		}
	}

	public final void onKey(int key) {
		switch (state) {
		case 2: {
			// Keys are ignored while the sending notice is shown.
			if (showConfirmPanel) {
				return;
			}
			handleDialogKey(key);
			break;
		}
		case 3: {
			handleKey(key);
			break;
		}
		}
	}

	public final void onPointer(int x, int y) {
		switch (state) {
		case 2: {
			if (!showConfirmPanel) {
				handlePointerPress(x, y);
			}
			break;
		}
		case 3: {
			int canvasW = BaseCanvas.screenWidth - 360 >> 1;
			// The result panel passes only the second button, as drawResult draws it.
			Game.scene.checkButtonsSized(x, y, false, true, canvasW, 16,
					360, 240);
			break;
		}
		}
	}

	public final void handlePointerPress(int x, int y) {
		if (showGamePanel) {
			int canvasW = BaseCanvas.screenWidth - boxWidth >> 1;
			int panelTop = BaseCanvas.screenHeight - 80 >> 1;
			Image icon = PopupMenu.buttonBaseImage;
			// The hit squares are the base image height plus 16 px, centred on the box's left and
			// right edges and starting 8 px above the image. Left acts as confirm (-6) and right
			// as cancel (-7).
			int hitSize = icon.getHeight() + 16;
			int hitY = panelTop + 80 - 30 - 8;
			if (!Game.hitTest(x, y, canvasW - (hitSize >> 1), hitY,
					hitSize, hitSize)) {
				if (Game.hitTest(x, y, canvasW + boxWidth
						- (hitSize >> 1), hitY, hitSize, hitSize)) {
					onKey(-7);
				}
			} else {
				onKey(-6);
			}
		} else {
			int canvasW = BaseCanvas.screenWidth - 360 >> 1;
			// Without the send box, the hit test uses the same buttons that drawPanel shows.
			if (scrollAtBottom) {
				Game.scene.checkButtonsSized(x, y, true, true, canvasW, 16,
						360, 240);
			} else {
				Game.scene.checkButtonsSized(x, y, false, true, canvasW, 16,
						360, 240);
			}
		}
	}

	/** 从存档记录读回开启标志和计数。 */
	private final void restoreFlags(byte[] data) throws IOException {
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bais);
		// The fields are read in the order saveState writes them; a shorter record throws
		// EOFException before the later fields are set.
		allStoryOpened = dis.readBoolean();
		fairyLockOpened = dis.readBoolean();
		doubleExpOpened = dis.readBoolean();
		doubleMoneyOpened = dis.readBoolean();
		savedCounterA = dis.readInt();
		savedCounterB = dis.readInt();
		savedCounterC = dis.readInt();
		savedCounterD = dis.readInt();
		dis.close();
		bais.close();
	}

	private void advanceEntry(int selectedIndex) {
		// The step is extraFlag if it is non-zero, otherwise the quantity.
		sentCounts[selectedIndex] += (extraFlag == 0 ? getQuantity(selectedIndex) : extraFlag);
		// Example: price 4, quantity 1 and extraFlag 0 give counts 1, 2 and 3; the fourth message
		// reaches 4 and resets the count to 0.
		if (sentCounts[selectedIndex] >= getPrice(selectedIndex) * getQuantity(selectedIndex)) {
			sentCounts[selectedIndex] = 0;
		}
		// The total is never reset, unlike the per-entry count.
		totalSentCount += (extraFlag == 0 ? getQuantity(selectedIndex) : extraFlag);
	}
}

/*
 * Draws and drives one modal popup, which is in one state at a time: a notice, a timed message, a
 * yes/no question or a scrolling list. A show method sets the text, measures it, records the open
 * time and starts an opening animation. render then draws the current state each frame, update
 * turns held keys into a key code and closes the timed message, and onPointer routes touches. Keys
 * and touches are ignored until the animation ends. Closing returns to idle and runs the host's
 * target script, passing the chosen list index or the yes/no answer where there is one.
 */
package cyraria.guard.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PopupMenu {
   /**
    * These are static because the static drawPanelFrame and drawPanelBackground use them, and only
    * the constructor loads them, so a PopupMenu must exist before either static method draws.
    */
   static Image topEdgeImage, bottomEdgeImage, cornerImage, buttonBaseImage, buttonImage;
   static boolean ready = true;
   /**
    * Number of list rows shown at once; 0 means every row fits.
    */
   int visibleCount;
   int[] selectionState;
   char[] subtitleChars;
   char[] textChars;
   /**
    * Character counts of the consecutive items in textChars; for a list, setItems also stores each
    * item's width in the upper 16 bits.
    */
   int[] itemLengths;
   int[] colors;
   /**
    * Its target script runs when a popup closes; the yes/no dialog may call start or stop on it
    * instead.
    */
   Lifecycle host;
   /**
    * fixedX, fixedY and fixedWidth hold showAnchored's position and wrap width; tickCount counts
    * notice and timed draws, and a notice takes no close input until it passes 5.
    */
   int fixedX, fixedY, fixedWidth, tickCount, contentHeight;
   int contentWidth, maxItemWidth;
   long openTime;
   /**
    * listX and listY are the list panel's top-left corner, set by showList; scrollOffset is the
    * first row of the visible window.
    */
   int selectedIndex, listX, listY, scrollOffset;
   /**
    * modeTimed is the timed dialog that update closes after 2000 ms; modeYesNo is the yes/no
    * dialog opened by showConfirm.
    */
   final int modeIdle = 0, modeNotice = 1, modeTimed = 2, modeYesNo = 3, modeList = 4;
   int state = modeIdle;
   /**
    * -1 means no pending key. showWithKey sets one, and while it is 0 or more, dismiss does
    * nothing.
    */
   long pendingKey = -1L;
   final int animStart = 5;
   int eventCode = 0;
   boolean animating = false;
   /**
    * Height of the background strip that grows during the opening animation; it restarts at
    * animStart.
    */
   int animOffset = 0;
   final int defaultPadding = 20, minPadding = 0, cornerSize = 4, borderWidth = 8, gap = 8, maxWidthMargin = 50;
   /**
    * Once a list's height would pass half the screen, no more rows are added to it, and the
    * remaining rows scroll.
    */
   final int maxContentHeight = BaseCanvas.screenHeight >> 1;
   /**
    * The answer the yes/no dialog reports, set by the key or button that closes it.
    */
   boolean yesSelected = true;
   boolean hasAnchor = false;
   BitmapFont textRenderer = BitmapFont.getInstance();
   SoundManager soundManager = SoundManager.getInstance();
   char[] promptChars, titleChars, helpChars;

   /**
    * Loads text-table entries and panel images by fixed id, and puts the images in the shared
    * static fields.
    */
   public PopupMenu() {
      TextTable table = TextTable.getInstance();
      promptChars = table.getChars((short) 71);
      titleChars = table.getChars((short) 66);
      helpChars = table.getChars((short) 143);
      topEdgeImage = ImageCache.getInstance().getImage((short) 95);
      bottomEdgeImage = ImageCache.getInstance().getImage((short) 121);
      cornerImage = ImageCache.getInstance().getImage((short) 133);
      buttonBaseImage = ImageCache.getInstance().getImage((short) 118);
      buttonImage = ImageCache.getInstance().getImage((short) 195);
   }

   /**
    * Draws an anchored notice with its text at (x, y), wrapped to width, inside a panel 12 px
    * larger on every side; the text appears only after the opening animation ends.
    */
   private void drawBubble(Graphics graphics, int x, int y, int width) {
      tickCount++;
      int left = x - 12;
      int top = y - 12;
      int pw = width + 24;
      int ph = contentHeight + 24;
      if (animating) {
         drawAnimatedPanel(graphics, left, top, pw, ph);
      } else {
         drawPanelFrame(graphics, left, top, pw, ph);
         textRenderer.drawParagraphColored(graphics, textChars, width, x, y + 2, 0xFDFDF1, 0xFF5A00, -1);
      }
   }

   /**
    * Draws the background, then the corner image directly at the top-left and through
    * ImageUtil.drawRegion, with a different transform code each time, at the other three corners.
    */
   public static void drawPanelFrame(Graphics graphics, int x, int y, int width, int height) {
      drawPanelBackground(graphics, x, y, width, height);
      graphics.drawImage(cornerImage, x, y, 0);
      ImageUtil.drawRegion(graphics, cornerImage, 0, 0, cornerImage.getWidth(), cornerImage.getHeight(),
            2, x + width, y, 24);
      ImageUtil.drawRegion(graphics, cornerImage, 0, 0, cornerImage.getWidth(), cornerImage.getHeight(),
            6, x, y + height - cornerImage.getHeight(), 20);
      ImageUtil.drawRegion(graphics, cornerImage, 0, 0, cornerImage.getWidth(), cornerImage.getHeight(),
            3, x + width - cornerImage.getWidth(), y + height - cornerImage.getHeight(), 20);
   }

   /**
    * Shared opening for centered notices, timed messages and the yes/no dialog. It stores the text
    * as a single item, measures it at the default width and starts the animation; callers set
    * state themselves.
    */
   private void openText(char[] text, int color) {
      animOffset = animStart;
      animating = true;
      textChars = text;
      itemLengths = new int[1];
      itemLengths[0] = text.length;
      colors = new int[1];
      colors[0] = color;
      layoutContent();
      openTime = MainCanvas.frameStartMs;
   }

   /**
    * Sets contentWidth and contentHeight for textChars wrapped at maxWidth, at 21 px per line.
    * Example: maxWidth 100 and five characters 30 px wide run to 30, 60 and 90; the fourth would
    * reach 120, so the line wraps, giving contentWidth 100 and contentHeight 42.
    */
   private void measureLayout(int maxWidth) {
      contentHeight = 0;
      contentWidth = 0;
      int length = textChars.length;
      int lineWidth = 0;
      for (int i = 0; i < length; i++) {
         char ch = textChars[i];
         // Braces are not measured, so they take no width.
         if (ch == '{' || ch == '}') continue;
         // An ampersand or a bar ends the line at once. A line ended this way keeps its own width,
         // while a wrapped line sets contentWidth to the full maxWidth.
         if (ch == '&' || ch == '|') {
            contentHeight += 21;
            if (contentWidth < lineWidth) {
               contentWidth = lineWidth;
            }
            lineWidth = 0;
         } else {
            int cw = textRenderer.charWidth(ch);
            if (lineWidth + cw > maxWidth) {
               contentWidth = maxWidth;
               contentHeight += 21;
               lineWidth = cw;
            } else {
               lineWidth += cw;
            }
         }
      }
      // The last line counts only if it has width, so text that ends in a line break adds no empty
      // line.
      if (lineWidth > 0) contentHeight += 21;
      if (contentWidth < lineWidth) {
         contentWidth = lineWidth;
      }
   }

   /**
    * Centers the content on screen. Example: on a 240 by 320 screen, content 100 by 42 puts the
    * text at (70, 139) and a 124 by 66 panel at (58, 127).
    */
   private void drawCenteredBubble(Graphics graphics) {
      tickCount++;
      int cx = (BaseCanvas.screenWidth - contentWidth) >> 1;
      int cy = (BaseCanvas.screenHeight - contentHeight) >> 1;
      int x = cx - 12;
      int y = cy - 12;
      int width = contentWidth + 24;
      int height = contentHeight + 24;
      if (animating) {
         drawAnimatedPanel(graphics, x, y, width, height);
      } else {
         drawPanelFrame(graphics, x, y, width, height);
         textRenderer.drawParagraphColored(graphics, textChars, contentWidth, cx, cy + 2, 0xFDFDF1, 0xFF5A00, -1);
      }
   }

   /**
    * Draws a 1 px outline just outside the box, the filled body, a 3 px band on each side with a
    * line inside it, then the top and bottom edge images.
    */
   public static void drawPanelBackground(Graphics graphics, int x, int y, int width, int height) {
      graphics.setColor(0);
      graphics.drawRect(x - 1, y - 1, width + 1, height + 1);
      graphics.setColor(9007209);
      graphics.fillRect(x, y, width, height);
      graphics.setColor(4867898);
      graphics.fillRect(x, y, 3, height);
      graphics.fillRect(x + width - 3, y, 3, height);
      graphics.setColor(7300438);
      int lineX = x + 3;
      graphics.drawLine(lineX, y, lineX, y + height - 1);
      int lineX2 = x + width - 3 - 1;
      graphics.drawLine(lineX2, y, lineX2, y + height - 1);
      int edgeW = bottomEdgeImage.getWidth();
      int edgeH = bottomEdgeImage.getHeight();
      // Each half of the panel width is covered by an edge image from its own side; the right-hand
      // copies go through drawRegion, anchored at the panel's right edge.
      int halfW = width >> 1;
      // When half the width is wider than the edge image, the gap is filled with the image's last
      // extra pixels on both sides of the screen's horizontal centre. Example: width 124 and a 40
      // px image give halfW 62 and extra 23.
      if (halfW > edgeW) {
         int extra = halfW - edgeW + 1;
         ImageUtil.drawRegion(graphics, topEdgeImage, edgeW - extra, 0, extra, topEdgeImage.getHeight(),
               2, BaseCanvas.screenWidth >> 1, y, 24);
         ImageUtil.drawPart(graphics, topEdgeImage, BaseCanvas.screenWidth >> 1, y, edgeW - extra, 0, extra,
               topEdgeImage.getHeight());
         ImageUtil.drawRegion(graphics, bottomEdgeImage, edgeW - extra, 0, extra, edgeH,
               2, BaseCanvas.screenWidth >> 1, y + height, 40);
         ImageUtil.drawPart(graphics, bottomEdgeImage, BaseCanvas.screenWidth >> 1, y + height - edgeH,
               edgeW - extra, 0, extra, bottomEdgeImage.getHeight());
      } else {
         // Otherwise only halfW + 1 pixels of each image are drawn, so the two halves meet in the
         // middle.
         edgeW = halfW + 1;
      }
      ImageUtil.drawPart(graphics, topEdgeImage, x, y, 0, 0, edgeW, topEdgeImage.getHeight());
      ImageUtil.drawRegion(graphics, topEdgeImage, 0, 0, edgeW, topEdgeImage.getHeight(),
            2, x + width, y, 24);
      ImageUtil.drawPart(graphics, bottomEdgeImage, x, y + height - edgeH, 0, 0, edgeW, edgeH);
      ImageUtil.drawRegion(graphics, bottomEdgeImage, 0, 0, edgeW, edgeH,
            2, x + width, y + height, 40);
   }

   /**
    * Handles a touch on a notice. With a pending key set, only the packed rectangle closes the
    * notice, and the result is false either way. Otherwise, a valid touch after the first frames
    * presses -5 on the scene's input and counts as handled.
    */
   private final boolean handleNoticeTouch(int x, int y) {
      if (pendingKey >= 0L) {
         // pendingKey packs a hit rectangle as four 16-bit fields: x, y, width, height
         if (Game.hitTest(x, y, (int) (pendingKey >> 48) & 0xffff,
               (int) (pendingKey >> 32) & 0xffff,
               (int) (pendingKey >> 16) & 0xffff,
               (int) pendingKey & 0xffff)) {
            // Closes the notice as dismiss does, running the target script with 0.
            pendingKey = -1L;
            state = modeIdle;
            textChars = null;
            itemLengths = null;
            if (host != null) {
               Script script = host.getTarget();
               if (script != null) {
                  script.run(0, 0, null);
               }
            }
            return false;
         }
         return false;
      } else if (!animating && tickCount > 5 && x != -1 && y != -1) {
         Game.scene.input.press(-5);
         return true;
      } else {
         return false;
      }
   }

   /**
    * List keys: -5 or 53 picks, -2 or 56 moves down, and -1 or 50 moves up. Picking closes the
    * list directly, without dismiss, and runs the target script with selectedIndex.
    */
   private final void handleListKey(int keyCode) {
      switch (keyCode) {
         case -5:
         case 53:
            state = modeIdle;
            textChars = null;
            itemLengths = null;
            if (host != null) {
               Script script = host.getTarget();
               if (script != null) {
                  script.run(selectedIndex, 0, null);
               }
            }
            break;
         case -2:
         case 56:
            // Down: once the selection passes the window's last row, the window scrolls one row.
            // visibleCount 0 means no scrolling.
            if (selectedIndex < itemLengths.length - 1) {
               selectionState[selectedIndex] = 0;
               selectedIndex++;
               if ((visibleCount != 0) && selectedIndex >= visibleCount + scrollOffset) {
                  scrollOffset++;
               }
            }
            break;
         case -1:
         case 50:
            if (selectedIndex > 0) {
               selectionState[selectedIndex] = 0;
               selectedIndex--;
               // Moving up scrolls the window up one row on every step while scrollOffset is above
               // 0, wherever the selection sits in the window.
               if (scrollOffset > 0) {
                  scrollOffset--;
               }
            }
            break;
      }
   }

   /**
    * Centered like a notice, but the panel is 32 px taller and about 15 px higher, so the buttons
    * fit below the text.
    */
   private void drawConfirmDialog(Graphics graphics) {
      int cx = (BaseCanvas.screenWidth - contentWidth) >> 1;
      int cy = (BaseCanvas.screenHeight - contentHeight - 30) >> 1;
      int left = cx - 12;
      int top = cy - 12;
      int width = contentWidth + 24;
      int height = contentHeight + 24 + 30 + 2;
      if (animating) {
         drawAnimatedPanel(graphics, left, top, width, height);
      } else {
         drawPanelFrame(graphics, left, top, width, height);
         textRenderer.drawParagraphColored(graphics, textChars, contentWidth, cx, cy + 2, 0xFDFDF1, 0xFF5A00, -1);
         // The buttons sit in the panel's last 30 px, with a base image centered horizontally on
         // each side edge.
         int btnY = top + height - 30;
         graphics.drawImage(buttonBaseImage, left, btnY, 17);
         graphics.drawImage(buttonBaseImage, left + width, btnY, 17);
         // buttonImage holds both buttons side by side. The left half is drawn on the left edge
         // and the right half on the right edge, each shifted by half its own width so that it
         // centers on the edge, and each is centered vertically in its base.
         int halfBtnW = buttonImage.getWidth() >> 1;
         int btnH = buttonImage.getHeight();
         int btnTop = btnY + (buttonBaseImage.getHeight() >> 1) - (btnH >> 1);
         ImageUtil.drawPart(graphics, buttonImage,
               left - (halfBtnW >> 1), btnTop, 0, 0, halfBtnW, btnH);
         ImageUtil.drawPart(graphics, buttonImage,
               left + width - (halfBtnW >> 1), btnTop, halfBtnW, 0, halfBtnW, btnH);
      }
   }

   /**
    * Draws a background strip animOffset tall, centered vertically in the panel, and grows it by
    * half the height each frame. Example: height 80 draws strips of 5 and 45, then animOffset
    * reaches 85, so animating ends and the next frame draws the full panel. Every panel is at
    * least 24 tall, so opening always takes two drawn frames.
    */
   private final void drawAnimatedPanel(Graphics graphics, int x, int y, int width, int height) {
      if (animating) {
         drawPanelBackground(graphics, x, (height - animOffset >> 1) + y, width, animOffset);
         animOffset += height >> 1;
         if (animOffset >= height) {
            animOffset = animStart;
            animating = false;
         }
      }
   }

   /**
    * Repeats drawConfirmDialog's geometry. Each button is hit inside a square of the base height
    * plus 16, centered on a side edge and starting 8 px above the button row; the left square
    * answers yes and the right one no.
    */
   private final boolean handleConfirmTouch(int x, int y) {
      int cx = (BaseCanvas.screenWidth - contentWidth) >> 1;
      int cy = (BaseCanvas.screenHeight - contentHeight - 30) >> 1;
      int left = cx - 12;
      int width = contentWidth + 24;
      int height = contentHeight + 24 + 30 + 2;
      int btnSize = buttonBaseImage.getHeight() + 16;
      int btnY = cy - 12 + height - 30 - 8;
      if (Game.hitTest(x, y, left - (btnSize >> 1), btnY, btnSize, btnSize)) {
         yesSelected = true;
         confirmSelection();
         return true;
      } else if (Game.hitTest(x, y, left + width - (btnSize >> 1), btnY, btnSize, btnSize)) {
         yesSelected = false;
         confirmSelection();
         return true;
      } else {
         return false;
      }
   }

   private void dispatchKeys() {
      KeyState keyState = Game.scene.input;
      // Only the first pressed key in this order is handled per update, and key state is reset
      // afterwards; with nothing pressed, code 0 is passed, which no mode takes (48 is the 0 key).
      if (keyState.isPressed(14)) {
         handleKey(-5);
         keyState.reset();
      } else if (keyState.isPressed(17)) {
         handleKey(-6);
         keyState.reset();
      } else if (keyState.isPressed(18)) {
         handleKey(-7);
         keyState.reset();
      } else if (keyState.isPressed(11)) {
         handleKey(-1);
         keyState.reset();
      } else if (keyState.isPressed(13)) {
         handleKey(-2);
         keyState.reset();
      } else if (keyState.isPressed(10)) {
         handleKey(-3);
         keyState.reset();
      } else if (keyState.isPressed(12)) {
         handleKey(-4);
         keyState.reset();
      } else {
         handleKey(0);
         keyState.reset();
      }
   }

   /**
    * Notice keys: -5 or 53 closes the notice once the animation is over and more than 5 frames
    * were drawn, but dismiss leaves it open while a pending key is set. The pending key is
    * compared with the key code minus 48, so pendingKey 3 is cleared by code 51, which closes the
    * notice and runs the script with 0.
    */
   private final void handleDismissKey(int keyCode) {
      if (!animating && tickCount > 5 &&
            (keyCode == -5 || keyCode == 53)) {
         dismiss();
      }
      if (pendingKey >= 0L && keyCode - 48 == pendingKey) {
         pendingKey = -1L;
         state = modeIdle;
         textChars = null;
         itemLengths = null;
         if (host != null) {
            Script script = host.getTarget();
            if (script != null) {
               script.run(0, 0, null);
            }
         }
      }
   }

   /**
    * Draws the list at listX, listY: the subtitle at the top, then the window's rows at 21 px
    * each, a highlight bar behind the selected row, and a scroll bar to the right when the list
    * scrolls.
    */
   private void drawListDialog(Graphics graphics) {
      // Rows start where the widest item would be centered, but never left of the content box.
      int itemX = (BaseCanvas.screenWidth - maxItemWidth) >> 1;
      int subtitleY = listY + 12;
      int width = contentWidth + 24;
      int height = contentHeight + 24;
      if (animating) {
         drawAnimatedPanel(graphics, listX, listY, width, height);
      } else {
         drawPanelFrame(graphics, listX, listY, width, height);
         graphics.setColor(0xF8DB35);
         int boxX = (BaseCanvas.screenWidth >> 1) - (contentWidth >> 1);
         if (itemX < boxX) {
            itemX = boxX;
         }
         textRenderer.drawParagraphColored(graphics, subtitleChars, contentWidth, boxX, subtitleY, 0xFDFDF1, 0xFF5A00,
               -1);
         int itemsTop = subtitleY + textRenderer.measureHeight(subtitleChars, contentWidth);
         int length = itemLengths.length;
         if (visibleCount != 0) {
            length = visibleCount + scrollOffset;
         }
         int rowTop = itemsTop;
         int charOffset = 0;
         // Rows above the window are skipped, yet their lengths still advance charOffset, because
         // the items lie one after another in textChars.
         for (int row = 0; row < length; row++) {
            // Only the lower 16 bits are the character count; setItems stored the width above
            // them.
            int rowLen = itemLengths[row] & 0xffff;
            if (row < scrollOffset) {
               charOffset += rowLen;
               continue;
            }
            int rowColor;
            if (row == selectedIndex) {
               graphics.setColor(0x261F31);
               graphics.fillRect(boxX - 3, rowTop - 2, contentWidth + 6, 21);
               rowColor = 0xEB5F0A;
            } else {
               rowColor = 0xFBDC36;
            }
            textRenderer.drawColoredChars(graphics, textChars, charOffset,
                  rowLen, itemX, rowTop, rowColor, 0xF8382F);
            charOffset += rowLen;
            rowTop += 21;
         }
         if (visibleCount != 0) {
            BitmapFont.drawScrollBar(graphics, listX + width + 6, itemsTop + 13,
                  visibleCount * 21 - 32, selectedIndex, itemLengths.length);
         }
      }
   }

   private final boolean handleListTouch(int x, int y) {
      // Only the rows of the visible window are drawn: visibleCount of them from scrollOffset, or
      // all rows when visibleCount is 0.
      int length = visibleCount != 0 ? visibleCount : itemLengths.length;
      // Rows are stacked at the bottom of the content area, 21 px each. Example: a tap 50 px below
      // top picks the window's row 2.
      int top = listY + 12 + contentHeight - length * 21;
      int width = contentWidth + 24;
      int index;
      if (Game.hitTest(x, y, listX, top, width, length * 21)) {
         index = (y - top) / 21;
         if (index >= length) {
            index = length - 1;
         }
         if (visibleCount != 0) {
            index += scrollOffset;
         }
      } else {
         index = -1;
      }
      if (index == -1) {
         return false;
      } else {
         // A tap on another row only selects it, and a tap on the already selected row presses -5
         // on the scene's input.
         if (index == selectedIndex) {
            Game.scene.input.press(-5);
         } else {
            selectedIndex = index;
         }
         return true;
      }
   }

   /**
    * The default wrap width is the screen width less the 24 px of panel padding and
    * maxWidthMargin, so a 240 px screen gives 166.
    */
   private void layoutContent() {
      measureLayout(BaseCanvas.screenWidth - 24 - maxWidthMargin);
   }

   /**
    * -6 answers yes and -7 answers no; any other key leaves the dialog open.
    */
   private final void handleConfirmKey(int keyCode) {
      switch (keyCode) {
         case -7:
            yesSelected = false;
            confirmSelection();
            break;
         case -6:
            yesSelected = true;
            confirmSelection();
            break;
      }
   }

   /**
    * A target script of type 47 gets 0 for yes and 1 for no. Without such a script, the host is
    * started on yes and stopped on no.
    */
   private final void confirmSelection() {
      // dismiss() comes first; it leaves modeYesNo without running the script, so the yes/no
      // result is reported only below.
      dismiss();
      if (host != null) {
         Script script = host.getTarget();
         if (script != null && script.type == 47) {
            script.run(yesSelected ? 0 : 1, 0, null);
         } else if (yesSelected) {
            host.start();
         } else {
            host.stop();
         }
      }
   }

   /**
    * Runs once per frame: it turns the held keys into a single key code, then checks the timeout.
    */
   public void update() {
      dispatchKeys();
      // The modeTimed dialog closes itself 2 s after opening.
      if (state == modeTimed && MainCanvas.frameStartMs - openTime >= 2000L) {
         dismiss();
      }
   }

   /**
    * Keys are ignored during the opening animation, and modeIdle and modeTimed take none.
    */
   public void handleKey(int keyCode) {
      if (!animating) {
         switch (state) {
            case modeNotice:
               handleDismissKey(keyCode);
               break;
            case modeYesNo:
               handleConfirmKey(keyCode);
               break;
            case modeList:
               handleListKey(keyCode);
               break;
         }
      }
   }

   public void render(Graphics graphics) {
      if (state != modeIdle) {
         switch (state) {
            case modeNotice:
               // A notice with an anchor draws there, any other one centered.
               if (hasAnchor) {
                  drawBubble(graphics, fixedX, fixedY, fixedWidth);
               } else {
                  drawCenteredBubble(graphics);
               }
               break;
            case modeTimed:
               drawCenteredBubble(graphics);
               break;
            case modeYesNo:
               drawConfirmDialog(graphics);
               break;
            case modeList:
               drawListDialog(graphics);
               break;
         }
      }
   }

   /**
    * Opens a centered notice about an item, where alt picks the other of two text-table prefixes.
    * Kinds 0 to 3 show the prefix and the name in braces; any other kind also shows value and,
    * after a line break, the description.
    */
   public void showItem(boolean alt, ItemInfo itemInfo, int slot, int value) {
      int altTextId = 24;
      openTime = MainCanvas.frameStartMs;
      // Centered, and not closed during its first 5 frames, as showNotice's.
      tickCount = 0;
      hasAnchor = false;
      state = modeNotice;
      switch (itemInfo.kind) {
         case 0:
         case 1:
         case 2:
         case 3:
            Item item = new Item(itemInfo);
            StringBuffer buffer = new StringBuffer();
            int textId = (!alt ? 25 : altTextId);
            buffer.append(TextTable.getInstance().getChars((short) textId));
            buffer.append(" {").append(itemInfo.name).append("} ");
            item.prepare();
            textChars = buffer.toString().toCharArray();
            layoutContent();
            break;
         default:
            // The four counts are the prefix, the value with its spaces, the name without braces,
            // and the break plus the description.
            itemLengths = new int[4];
            buffer = new StringBuffer();
            textId = (!alt ? 25 : altTextId);
            buffer.append(TextTable.getInstance().getChars((short) textId));
            itemLengths[0] = buffer.length();
            buffer.append(' ').append(value).append(' ');
            itemLengths[1] = buffer.length() - itemLengths[0];
            buffer.append("{").append(itemInfo.name).append("}");
            itemLengths[2] = itemInfo.name.length;
            // The ampersand forces a line break in measureLayout.
            buffer.append('&');
            itemLengths[3] = 0;
            buffer.append(itemInfo.description);
            itemLengths[3] += itemInfo.description.length + 1;
            textChars = buffer.toString().toCharArray();
            break;
      }
      // Measures the text for both branches before the animation starts.
      layoutContent();
      animating = true;
      animOffset = animStart;
   }

   /**
    * Clearing pendingKey lets the confirm key or a touch close this notice.
    */
   public void showNotice(char[] text) {
      tickCount = 0;
      state = modeNotice;
      hasAnchor = false;
      openText(text, 0xFDFDF1);
      pendingKey = -1L;
   }

   /**
    * Works like showNotice, but the text wraps at maxWidth rather than the default width and is
    * drawn with its top-left at (x, y).
    */
   public void showAnchored(char[] text, int x, int y, int maxWidth) {
      tickCount = 0;
      state = modeNotice;
      pendingKey = -1L;
      animOffset = animStart;
      animating = true;
      textChars = text;
      itemLengths = new int[1];
      itemLengths[0] = text.length;
      colors = new int[1];
      colors[0] = 0xFDFDF1;
      openTime = MainCanvas.frameStartMs;
      measureLayout(maxWidth);
      hasAnchor = true;
      fixedX = x;
      fixedY = y;
      fixedWidth = maxWidth;
   }

   /**
    * Opens a notice that dismiss will not close. handleDismissKey reads key as a digit and
    * handleNoticeTouch as a packed rectangle, and only a match there closes it.
    */
   public void showWithKey(char[] text, long key) {
      showNotice(text);
      pendingKey = key;
   }

   /**
    * Opens a list: it resets selection and scrolling, lets setItems size the panel and count the
    * visible rows, then centers the panel. items gives, in order, the character count of each item
    * in title.
    */
   public void showList(char[] title, char[] subtitle, int[] items) {
      selectedIndex = 0;
      scrollOffset = 0;
      visibleCount = 0;
      subtitleChars = subtitle;
      setItems(title, items);
      animating = true;
      animOffset = animStart;
      // This must run after setItems, which sets contentWidth and contentHeight.
      listX = (BaseCanvas.screenWidth - contentWidth - 24) >> 1;
      listY = (BaseCanvas.screenHeight - contentHeight - 24) >> 1;
   }

   /**
    * Sizes the list panel. The width starts at the subtitle width, capped at the screen width
    * minus 50, and grows to any item that fits under that cap; the height starts at the subtitle
    * height and grows 21 px per row. subtitleChars must be set first, as showList does.
    */
   public void setItems(char[] text, int[] items) {
      state = modeList;
      textChars = text;
      itemLengths = items;
      contentWidth = textRenderer.measureRange(subtitleChars, 0, subtitleChars.length);
      if (contentWidth > BaseCanvas.screenWidth - maxWidthMargin) {
         contentWidth = BaseCanvas.screenWidth - maxWidthMargin;
         contentHeight = textRenderer.measureHeight(subtitleChars, contentWidth);
      } else {
         contentHeight = 21;
      }
      maxItemWidth = 0;
      int length = items.length;
      int offset = 0;
      for (int index = 0; index < length; index++) {
         // len is read before the width is ORed in, so the array must hold bare counts on entry.
         int len = items[index];
         int width = textRenderer.measureRange(text, offset, len);
         if (width > contentWidth && width <= BaseCanvas.screenWidth - maxWidthMargin) {
            contentWidth = width;
         }
         if (width > maxItemWidth) {
            maxItemWidth = width;
         }
         // Example: on a 320 px screen maxContentHeight is 160. With a 21 px subtitle, rows 0 to 5
         // bring the height to 147 and row 6 would reach 168, so visibleCount becomes 6 and the
         // height stays at 147.
         if (visibleCount == 0) {
            if (contentHeight + 21 > maxContentHeight) {
               visibleCount = index;
            } else {
               contentHeight += 21;
            }
         }
         offset += len;
         // upper 16 bits keep the measured item width
         items[index] |= width << 16;
      }
      selectionState = new int[items.length];
   }

   /**
    * Touches are ignored during the opening animation. Otherwise sound 1 plays for every touch,
    * handled or not, and the touch goes to the current state's handler.
    */
   public boolean onPointer(int x, int y) {
      boolean handled = false;
      if (!animating) {
         SoundManager.getInstance().play(1);
         switch (state) {
            case modeNotice:
               if (handleNoticeTouch(x, y)) {
                  handled = true;
               }
               break;
            case modeYesNo:
               if (handleConfirmTouch(x, y)) {
                  handled = true;
               }
               break;
            case modeList:
               if (handleListTouch(x, y)) {
                  handled = true;
               }
               break;
         }
      }
      return handled;
   }

   /**
    * A timed message that update closes after 2 s; it takes no keys or touches.
    */
   public void showDialog(char[] text) {
      state = modeTimed;
      openText(text, 0xFDFDF1);
      openTime = MainCanvas.frameStartMs;
   }

   public boolean isActive() {
      return state != modeIdle;
   }

   public final void dismiss() {
      // Nothing closes while a pending key is set; handleNoticeTouch and handleDismissKey clear
      // it themselves.
      if (pendingKey < 0L) {
         textChars = null;
         itemLengths = null;
         int prevState = state;
         state = modeIdle;
         // Leaving modeYesNo skips the script here, because confirmSelection runs it with the
         // yes/no result.
         if (prevState != modeYesNo && host != null) {
            Script script = host.getTarget();
            if (script != null) {
               script.run(0, 0, null);
            }
         }
      }
   }

   /**
    * Opens the yes/no dialog with yes preselected; confirmSelection reports the answer.
    */
   public void showConfirm(char[] text) {
      state = modeYesNo;
      yesSelected = true;
      openText(text, 0xFDFDF1);
   }
}

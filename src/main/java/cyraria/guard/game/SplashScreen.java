/*
 * Shows logo images listed in the resource /logo.fs, each for two seconds on a filled background,
 * then replaces itself with a ConfirmScreen. The text is split into '&'-separated image paths and
 * optional configuration that sets Game fields. Missing text, blank text or no loadable image go
 * straight to the next screen. update advances frames by elapsed wall-clock time, and paint
 * centres the current frame.
 */
package cyraria.guard.game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen extends BaseCanvas {
	Vector frames;
	Image currentImage;
	int imageX;
	int imageY;
	int frameIndex;
	long frameStart;
	/**
	 * Set after the first frame when payChannel is 2, which switches the background to white.
	 */
	boolean highlighted;

	public SplashScreen() {
		visible = true;
		init();
	}

	private void init() {
		String data = ImageUtil.readText("/logo.fs");
		if(data == null) {
			finish();
		} else {
			String trimmed = data.trim();
			if(trimmed.length() == 0) {
				finish();
			} else {
				// 59 is ';'. Frames come before the first ';' and the configuration after it. A ';'
				// at index 0 is not treated as a delimiter, so the whole text is read as frames.
				int delimIndex = trimmed.indexOf(59);
				String configPart = null;
				String framesPart;
				if(delimIndex > 0) {
					framesPart = trimmed.substring(0, delimIndex);
					configPart = trimmed.substring(delimIndex + 1);
				} else {
					framesPart = trimmed;
				}

				loadFrames(framesPart);
				parseConfig(configPart);
				if(this.frames.isEmpty()) {
					finish();
				} else {
					this.currentImage = (Image)this.frames.elementAt(0);
					resetTimer();
				}
			}
		}
	}

	private void parseConfig(String data) {
		if(data != null) {
			// "first;second" sets Game.userName and Game.defaultUrl; text without a ';' after index 0
			// sets only Game.defaultUrl.
			int delimIndex = data.indexOf(59);
			if(delimIndex > 0) {
				Game.userName = data.substring(0, delimIndex);
				++delimIndex;
				Game.defaultUrl = data.substring(delimIndex);
			} else {
				Game.defaultUrl = data;
			}
		}

	}

	private void resetTimer() {
		this.frameStart = System.currentTimeMillis();
	}

	/**
	 * 38 is '&'. The search starts one past i, and the loop's ++i steps over each '&'.
	 * "a.png&b.png" yields "a.png" (0 to 5) and then "b.png" (6 to 11). Images that fail to load
	 * are skipped.
	 */
	private void loadFrames(String data) {
		this.frames = new Vector();
		int i = 0;

		for(int n = data.length(); i < n; ++i) {
			int delimIndex = data.indexOf(38, i + 1);
			if(delimIndex < 0) {
				delimIndex = n;
			}

			String path = data.substring(i, delimIndex);

			try {
				byte[] bytes = ImageUtil.readBytes("/" + path);
				Image image = Image.createImage(bytes, 0, bytes.length);
				this.frames.addElement(image);
			} catch (Exception e) {
				e.printStackTrace();
			}

			i = delimIndex;
		}

	}

	/**
	 * Popping first makes ConfirmScreen replace the splash rather than stack on it.
	 */
	private void finish() {
		MainCanvas.popCanvas();
		MainCanvas.pushCanvas(new ConfirmScreen());
	}

	@Override
	public void paint(Graphics g) {
		int w = BaseCanvas.screenWidth;
		int h = BaseCanvas.screenHeight;
		// The subtraction happens before the shift, so a 100-wide image on a 240-wide screen lands
		// at x 70.
		this.imageX = w - this.currentImage.getWidth() >> 1;
		this.imageY = h - this.currentImage.getHeight() >> 1;
		if(Game.payChannel == 2) {
			if(this.highlighted) {
				g.setColor(16777215);
			} else {
				g.setColor(9786);
			}
		} else {
			g.setColor(16777215);
		}

		g.fillRect(0, 0, w, h);
		if(this.currentImage != null) {
			// Anchor 20 is TOP | LEFT, so imageX and imageY give the top-left corner.
			g.drawImage(this.currentImage, this.imageX, this.imageY, 20);
		}

	}

	@Override
	public void update() {
		long now = System.currentTimeMillis();
		long elapsed = now - this.frameStart;
		// After the last frame has shown its two seconds, finish runs.
		if(elapsed >= 2000L) {
			++this.frameIndex;
			if(this.frameIndex >= this.frames.size()) {
				finish();
			} else {
				this.frameStart = now;
				this.currentImage = (Image)this.frames.elementAt(this.frameIndex);
				if(Game.payChannel == 2) {
					this.highlighted = true;
				}

				resetTimer();
			}
		}

	}
}

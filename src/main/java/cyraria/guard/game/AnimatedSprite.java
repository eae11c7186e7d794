/*
 * Plays a frame sequence from a TileMap and draws its current frame. Each tick, tickAnimation does
 * one of three things: it consumes a pending skip, ends the sequence, or advances frameTick. When
 * frameTick reaches frameLength, the frame index steps forward and that frame's duration is read.
 * After seqId changes, rewind or resetAnimation must run so that lastFrame and frameLength match
 * the new sequence. Drawing moves the frame rectangle from world to screen coordinates and skips
 * frames outside hitArea. dispose hands the TileMap and the image or images back to their shared
 * registries.
 */
package cyraria.guard.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimatedSprite {
    /**
     * Shared scratch rectangle for drawAt, so no rectangle is allocated per frame; its contents
     * only matter during one call.
     */
    static Rect tmpPoint = new Rect();
    ImageSet scene;
    TileMap animSet;
    public short seqId;
    public byte frameIndex;
    public byte frameTick;
    /**
     * Index of the final frame of the current sequence, which is the sequence length minus one.
     */
    int lastFrame;
    /**
     * Ticks the current frame lasts; loadFrameLength keeps it at least 1.
     */
    int frameLength;
    int x;
    int y;
    AnimatedSprite parent;
    int offsetX;
    int offsetY;
    /**
     * When set, the next tickAnimation call only clears it, so the animation holds for one tick.
     */
    boolean skipTick;
    public Image image;
    public Image[] images;
    public int[] moduleImages;
    boolean imagesLaidOut;
    /**
     * Decides whether dispose releases image or the images array.
     */
    public boolean useSingleImage = true;
    protected Rect hitArea;

    public AnimatedSprite() {
        this.hitArea = BaseCanvas.fullArea;
    }

    /**
     * With frameLength 3, ticks 1 and 2 stay on the frame and tick 3 wraps to 0 and moves on. On
     * the last frame the index stays and frameTick keeps wrapping.
     */
    public void advanceTick() {
        ++this.frameTick;
        if(this.frameTick >= this.frameLength) {
            this.frameTick = 0;
            if(this.frameIndex < this.lastFrame) {
                ++this.frameIndex;
                this.loadFrameLength();
            }
        }

    }

    public boolean isLastFrame() {
        // With lastFrame 4 and frameLength 3, this holds only at frameIndex 4, frameTick 2.
        return this.frameIndex == this.lastFrame && this.frameTick == this.frameLength - 1;
    }

    public void rewind() {
        this.frameIndex = 0;
        this.frameTick = 0;
        this.lastFrame = this.animSet.getSequenceLength(this.seqId) - 1;
        this.loadFrameLength();
    }

    public void loadFrameLength() {
        this.frameLength = this.animSet.getFrameDuration(this.seqId, this.frameIndex);
        // Raising a zero duration to 1 lets isLastFrame match frameTick 0; with 0, frameLength - 1
        // would be -1 and never match.
        if(this.frameLength == 0) {
            this.frameLength = 1;
        }

    }

    public void tickAnimation() {
        if(this.skipTick) {
            this.skipTick = false;
        } else if(this.isLastFrame()) {
            this.onSequenceEnd();
        } else {
            this.advanceTick();
        }

    }

    public void getAttackBox(Rect rect) {
        this.animSet.getAttackRect(this.seqId, this.frameIndex, rect);
    }

    public void paint(Graphics g, int offsetX, int offsetY) {
        this.drawAt(g, offsetX, offsetY);
    }

    public void dispose() {
        SpriteRegistry.getInstance().release(this.animSet);
        if(this.useSingleImage) {
            ImageCache.getInstance().release(this.image);
        } else {
            ImageCache.getInstance().release(this.images);
        }

    }

    public void getBodyBox(Rect rect) {
        this.animSet.getBodyRect(this.seqId, this.frameIndex, rect);
    }

    public void drawAt(Graphics g, int offsetX, int offsetY) {
        this.animSet.getRect(this.seqId, this.frameIndex, tmpPoint);
        // These fields keep the screen position for this draw.
        this.offsetX = this.x - offsetX;
        this.offsetY = this.y - offsetY;
        tmpPoint.translate(this.offsetX, this.offsetY);
        if(this.hitArea.intersects(tmpPoint)) {
            this.animSet.drawCell(g, this.seqId, this.frameIndex, this.offsetX, this.offsetY, this);
        }

    }

    public void getBounds(Rect rect) {
        this.animSet.getRect(this.seqId, this.frameIndex, rect);
    }

    public void resetAnimation() {
        this.frameIndex = 0;
        this.frameTick = 0;
        this.lastFrame = this.animSet.getSequenceLength(this.seqId) - 1;
        this.loadFrameLength();
    }

    /**
     * Pixels whose RGB is pure black or pure white become fully transparent, and every other pixel
     * gets alpha in its top byte. Only image is rebuilt, not images.
     */
    public void setAlpha(int alpha) {
        if(this.image != null) {
            int width = this.image.getWidth();
            int height = this.image.getHeight();
            int[] rgb = new int[width * height];
            this.image.getRGB(rgb, 0, width, 0, 0, width, height);
            int i = 0;

            for(int length = rgb.length; i < length; ++i) {
                int pixel = rgb[i];
                if((pixel & 16777215) != 0 && (pixel & 16777215) != 16777215) {
                    rgb[i] &= 16777215;
                    rgb[i] |= alpha << 24;
                } else {
                    rgb[i] = 0;
                }
            }

            this.image = Image.createRGBImage(rgb, width, height, true);
        }

    }

    public void tick() {
        this.tickAnimation();
    }

    /**
     * The default restarts the same sequence, so plain sprites loop.
     */
    void onSequenceEnd() {
        this.resetAnimation();
    }
}

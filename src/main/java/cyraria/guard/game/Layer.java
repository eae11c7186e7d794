package cyraria.guard.game;

import javax.microedition.lcdui.Graphics;

/**
 * One drawing layer of the scene: the sprites in it are painted in order of their y, so a sprite
 * lower on the screen covers the ones above it.
 */
public class Layer
{
    AnimatedSprite[] sprites = new AnimatedSprite[16];
    int count;

    public void add(AnimatedSprite sprite)
    {
        if (indexOf(sprite) >= 0)
            return;
        if (count == sprites.length)
        {
            AnimatedSprite[] grown = new AnimatedSprite[count << 1];
            System.arraycopy(sprites, 0, grown, 0, count);
            sprites = grown;
        }
        sprites[count++] = sprite;
    }

    public void remove(AnimatedSprite sprite)
    {
        int i = indexOf(sprite);
        if (i >= 0)
        {
            System.arraycopy(sprites, i + 1, sprites, i, count - i - 1);
            sprites[--count] = null;
        }
    }

    /**
     * Moves the sprite to (x, y) and puts it in this layer if it is not there yet.
     */
    public void place(AnimatedSprite sprite, int x, int y)
    {
        sprite.x = x;
        sprite.y = y;
        add(sprite);
    }

    public void clear()
    {
        for (int i = 0; i < count; i++)
            sprites[i] = null;
        count = 0;
    }

    /**
     * Sorts by y (insertion sort, the order barely changes between frames), then paints every
     * sprite relative to the camera at (cameraX, cameraY).
     */
    public void paint(Graphics g, int cameraX, int cameraY)
    {
        for (int i = 1; i < count; i++)
        {
            AnimatedSprite s = sprites[i];
            int j = i - 1;
            while (j >= 0 && sprites[j].y > s.y)
            {
                sprites[j + 1] = sprites[j];
                j--;
            }
            sprites[j + 1] = s;
        }
        for (int i = 0; i < count; i++)
            sprites[i].paint(g, cameraX, cameraY);
    }

    private int indexOf(AnimatedSprite sprite)
    {
        for (int i = 0; i < count; i++)
        {
            if (sprites[i] == sprite)
                return i;
        }
        return -1;
    }
}

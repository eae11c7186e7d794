package cyraria.guard.game;

import javax.microedition.lcdui.Image;

/**
 * Images by id, loaded from the assets img/<id>.png and counted: each getImage holds the image once
 * more and each release lets one hold go. Images no longer held stay cached until init() drops them.
 */
public class ImageCache
{
    private static ImageCache instance;
    ByteCache images = new ByteCache(64);
    ByteCache holds = new ByteCache(64);

    private ImageCache()
    {
    }

    public static ImageCache getInstance()
    {
        if (instance == null)
            instance = new ImageCache();
        return instance;
    }

    /** Drops every cached image that nothing holds any more. */
    public static void init()
    {
        ImageCache cache = getInstance();
        for (int i = cache.holds.size() - 1; i >= 0; i--)
        {
            if (((int[])cache.holds.valueAt(i))[0] <= 0)
            {
                short id = cache.holds.keyAt(i);
                cache.holds.remove(id);
                cache.images.remove(id);
            }
        }
    }

    /** Image id, held once more; null when the assets have no such image. */
    public Image getImage(int id)
    {
        Image img = (Image)images.get(id);
        if (img == null)
        {
            img = ImageUtil.loadImage("/img/" + id + ".png");
            if (img == null)
                return null;
            images.put(id, img);
            holds.put(id, new int[1]);
        }
        ((int[])holds.get(id))[0]++;
        return img;
    }

    /** Lets one hold of image id go. */
    public void release(int id)
    {
        int[] n = (int[])holds.get(id);
        if (n != null && n[0] > 0)
            n[0]--;
    }

    /** Lets one hold of img go; null and images not from this cache are ignored. */
    public void release(Image img)
    {
        if (img == null)
            return;
        for (int i = 0; i < images.size(); i++)
        {
            if (images.valueAt(i) == img)
            {
                release(images.keyAt(i));
                return;
            }
        }
    }

    public void release(Image[] imgs)
    {
        if (imgs == null)
            return;
        for (int i = 0; i < imgs.length; i++)
            release(imgs[i]);
    }
}

/*
 * Describes the images a sprite draws from: either one image, or a vertical stack of several. Each
 * image is a cached image, optionally combined with a resource file. read fills the set from a
 * stream, and layout then hands the images to an AnimatedSprite. For a stack, layout sums the
 * image heights into cumulative end offsets. For each frame of the sprite's animSet, it then finds
 * the image that holds the frame's rectangle Y and records that image's index together with its
 * start offset.
 */
package cyraria.guard.game;

import java.io.DataInputStream;
import java.io.IOException;
import javax.microedition.lcdui.Image;

public class ImageSet {
   public int index;
   public String name;
   boolean single = true;
   short singleId;
   String singlePath;
   public short[] ids;
   public String[] paths;

   // Finds the image whose cumulative end offset range holds value; 0 when none does
   private int findIndex(int[] ends, int value, int start, int end) {
      int low = start;
      int high = end;
      int found = 0;

      // Example: ends {10, 25, 40} and value 30. Low 0 fails, and high 2 holds [25, 40), so the
      // result is 2.
      while(high >= low) {
         if(this.inRange(ends, low, value)) {
            found = low;
            break;
         }

         if(this.inRange(ends, high, value)) {
            found = high;
            break;
         }

         int mid = low + high >> 1;
         if(this.inRange(ends, mid, value)) {
            found = mid;
            break;
         }

         // Both ends were already tested in this pass, so each side also shrinks by one besides
         // the jump past mid.
         if(ends[mid] > value) {
            high = mid - 1;
            ++low;
         } else {
            low = mid + 1;
            --high;
         }
      }

      return found;
   }

   private Image loadImage(short id, String path) {
      ImageCache cache = ImageCache.getInstance();
      if(path != null) {
         // With a path, the resource image loaded from the root is combined with the cached one by
         // ImageUtil.overlay.
         return ImageUtil.overlay(cache.getImage(id), ImageUtil.loadImage("/" + path));
      } else {
         return cache.getImage(id);
      }
   }

   private boolean inRange(int[] ends, int index, int value) {
      int lower = 0;
      if(index > 0) {
         lower = ends[index - 1];
      }

      int upper = ends[index];
      // Ranges are half-open: a value equal to an end belongs to the next image, and image 0
      // starts at 0.
      return value >= lower && value < upper;
   }

   public void layout(AnimatedSprite sprite) {
      // Multi-image sets set imagesLaidOut, so they lay out only once. The single-image branch reloads
      // on every call.
      if(!sprite.imagesLaidOut) {
         try {
            if(this.single) {
               sprite.useSingleImage = true;
               sprite.image = this.loadImage(this.singleId, this.singlePath);
            } else {
               int count = this.ids.length;
               sprite.useSingleImage = false;
               Image[] images = new Image[count];
               int[] ends = new int[count];
               int total = 0;

               for(int i = 0; i < count; ++i) {
                  images[i] = this.loadImage(this.ids[i], this.paths[i]);
                  // ends accumulates the running total of each image's height.
                  total += images[i].getHeight();
                  ends[i] = total;
               }

               sprite.images = images;
               TileMap frames = sprite.animSet;
               int frameCount = frames.getCount();
               int[] sizes = new int[frameCount];

               for(int frame = 0; frame < frameCount; ++frame) {
                  // Example: heights 16 and 32 give ends {16, 48}. A frame with rect Y 20 maps to
                  // image 1, with start 16, and is stored as 1 | 16 << 16.
                  int imageIndex = this.findIndex(ends, frames.getRectY(frame), 0, count - 1);
                  sizes[frame] = imageIndex;
                  // Image 0 starts at offset 0, so its upper bits stay zero.
                  if(imageIndex > 0) {
                     // upper 16 bits: start offset of the image
                     sizes[frame] = sizes[frame] | ends[imageIndex - 1] << 16;
                  }
               }

               sprite.moduleImages = sizes;
               sprite.imagesLaidOut = true;
            }
         } catch (Exception e) {
            // For a stack, a failure leaves imagesLaidOut false, so the next layout call tries
            // again.
            e.printStackTrace();
         }

      }
   }

   public void read(DataInputStream in) throws IOException {
      this.name = in.readUTF();
      byte count = in.readByte();
      // A count of 1 fills singleId and singlePath and leaves single true; any other count fills
      // the ids and paths arrays instead.
      if(count == 1) {
         this.singleId = in.readShort();
         boolean hasPath = in.readBoolean();
         if(hasPath) {
            this.singlePath = in.readUTF();
         }

         return;
      }

      this.single = false;
      this.ids = new short[count];
      this.paths = new String[count];

      for(int index = 0; index < count; ++index) {
         this.ids[index] = in.readShort();
         boolean hasPath = in.readBoolean();
         if(hasPath) {
            this.paths[index] = in.readUTF();
         }
      }

   }
}

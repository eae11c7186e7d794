/*
 * Axis-aligned integer rectangle with inclusive bounds, where minX equal to Integer.MIN_VALUE
 * marks it empty. set orders each corner pair so that min never exceeds max. translate, intersects
 * and the intersection measures treat an empty rectangle specially.
 */
package cyraria.guard.game;

public class Rect {
   public int minX;
   public int minY;
   public int maxX;
   public int maxY;

   public Rect() {
      this.clear();
   }

   public Rect(int x1, int y1, int x2, int y2) {
      this.set(x1, y1, x2, y2);
   }

   public void clear() {
      this.minX = Integer.MIN_VALUE;
      this.maxX = Integer.MIN_VALUE;
      this.minY = Integer.MIN_VALUE;
      this.maxY = Integer.MIN_VALUE;
   }

   public void translate(int dx, int dy) {
      // An empty rectangle stays empty, because shifting its sentinel would make isEmpty return
      // false.
      if(this.minX != Integer.MIN_VALUE) {
         this.minX += dx;
         this.maxX += dx;
         this.minY += dy;
         this.maxY += dy;
      }

   }

   /**
    * Corners may come in any order: set(10, 5, 2, 8) gives x from 2 to 10 and y from 5 to 8.
    */
   public void set(int x1, int y1, int x2, int y2) {
      if(x1 < x2) {
         this.minX = x1;
         this.maxX = x2;
      } else {
         this.minX = x2;
         this.maxX = x1;
      }

      if(y1 < y2) {
         this.minY = y1;
         this.maxY = y2;
      } else {
         this.minY = y2;
         this.maxY = y1;
      }

   }

   public void copyFrom(Rect other) {
      this.minX = other.minX;
      this.minY = other.minY;
      this.maxX = other.maxX;
      this.maxY = other.maxY;
   }

   public boolean isEmpty() {
      return this.minX == Integer.MIN_VALUE;
   }

   public boolean contains(int x, int y) {
      // No empty check is made here; an empty rectangle has all fields at MIN_VALUE, so only the
      // point (MIN_VALUE, MIN_VALUE) matches.
      return this.minX <= x && x <= this.maxX && this.minY <= y && y <= this.maxY;
   }

   public boolean intersects(Rect other) {
      return !this.isEmpty() && !other.isEmpty() && this.minX <= other.maxX && other.minX <= this.maxX && this.minY <= other.maxY && other.minY <= this.maxY;
   }

   public int getWidth() {
      // The result is the difference of the bounds, not a count of points: [3, 7] gives 4.
      return this.maxX - this.minX;
   }

   public int intersectionWidth(Rect other) {
      // From the larger left edge to the smaller right edge. For example, [0,10] and [4,20] give
      // 6, and so do [0,20] and [4,10].
      return !this.intersects(other)?0:Math.min(this.maxX, other.maxX) - Math.max(this.minX, other.minX);
   }

   public int getHeight() {
      return this.maxY - this.minY;
   }

   public int intersectionHeight(Rect other) {
      return !this.intersects(other)?0:Math.min(this.maxY, other.maxY) - Math.max(this.minY, other.minY);
   }

   public int getMinX() {
      return this.minX;
   }

   public int getMaxX() {
      return this.maxX;
   }
}

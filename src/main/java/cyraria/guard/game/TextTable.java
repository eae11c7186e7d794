/*
 * Lazily created singleton holding the text strings from /txt.dat. load reads a short-prefixed
 * packed block and decodes it with ImageUtil.decode. It then reads a shared char pool and a table
 * of key, offset and length triples. appendTo and getChars find a key with ByteCache.indexOf and
 * copy that key's slice of the pool.
 */
package cyraria.guard.game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public class TextTable {
   private static TextTable instance;
   private short[] keys;
   private short[] offsets;
   private short[] lengths;
   private char[] chars;

   private TextTable() {
      this.load();
   }

   public static TextTable getInstance() {
      if(instance == null) {
         instance = new TextTable();
      }

      return instance;
   }

   private void load() {
      DataInputStream data;
      try {
         DataInputStream source = ImageUtil.openResource("/txt.dat");
         // The size is a signed short, so the packed block can hold at most 32767 bytes.
         byte[] packed = new byte[source.readShort()];
         source.readFully(packed);
         byte[] decoded = ImageUtil.decode(packed);

         try {
            source.close();
         } catch (Exception ignored) {
            ;
         }

         ByteArrayInputStream bytes = new ByteArrayInputStream(decoded);
         data = new DataInputStream(bytes);
         short charCount = data.readShort();
         this.chars = new char[charCount];

         for(int index = 0; index < charCount; ++index) {
            this.chars[index] = data.readChar();
         }

         int entryCount = data.readShort();
         this.keys = new short[entryCount];
         this.offsets = new short[entryCount];
         this.lengths = new short[entryCount];

         for(int index = 0; index < entryCount; ++index) {
            this.keys[index] = data.readShort();
            this.offsets[index] = data.readShort();
            this.lengths[index] = data.readShort();
         }
      } catch (Exception e) {
         // On failure, the arrays not yet created stay null, and the method returns without
         // closing the decoded stream.
         e.printStackTrace();
         return;
      }

      try {
         data.close();
      } catch (Exception ignored) {
         ;
      }

   }

   public void appendTo(short key, StringBuffer out) {
      int index = ByteCache.indexOf(this.keys, key);
      // A missing key appends nothing to out.
      if(index >= 0) {
         short offset = this.offsets[index];
         short length = this.lengths[index];

         for(int i = 0; i < length; ++i) {
            out.append(this.chars[offset + i]);
         }

      }
   }

   public char[] getChars(short key) {
      int index = ByteCache.indexOf(this.keys, key);
      // A missing key returns null, not an empty array.
      if(index < 0) {
         return null;
      } else {
         short offset = this.offsets[index];
         short length = this.lengths[index];
         // Each call returns a new array, so callers may change it without touching the pool.
         char[] result = new char[length];

         for(int i = 0; i < length; ++i) {
            result[i] = this.chars[offset + i];
         }

         return result;
      }
   }
}

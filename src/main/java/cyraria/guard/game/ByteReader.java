/*
 * Decodes big-endian integers, booleans and length-prefixed strings from a byte array, moving one
 * shared cursor, pos, past each value read. setData and reset put the cursor back at zero, and
 * skip moves it forward without any check. No read checks bounds, so reading past the end of the
 * buffer throws ArrayIndexOutOfBoundsException.
 */
package cyraria.guard.game;

public class ByteReader {
   byte[] buffer;
   int pos;

   public void reset() {
      this.pos = 0;
   }

   public void skip(int n) {
      this.pos += n;
   }

   public void setData(byte[] data) {
      this.buffer = data;
      this.pos = 0;
   }

   public byte readByte() {
      return this.buffer[this.pos++];
   }

   public short readShort() {
      byte high = this.buffer[this.pos];
      byte low = this.buffer[this.pos + 1];
      // Masking with 255 stops sign extension of the low byte, so bytes 1 and 2 give 258.
      short value = (short)((high & 255) << 8 | low & 255);
      this.pos += 2;
      return value;
   }

   public int readInt() {
      byte b0 = this.buffer[this.pos];
      byte b1 = this.buffer[this.pos + 1];
      byte b2 = this.buffer[this.pos + 2];
      byte b3 = this.buffer[this.pos + 3];
      int value = (b0 & 255) << 24 | (b1 & 255) << 16 | (b2 & 255) << 8 | b3 & 255;
      this.pos += 4;
      return value;
   }

   public long readLong() {
      byte b0 = this.buffer[this.pos];
      byte b1 = this.buffer[this.pos + 1];
      byte b2 = this.buffer[this.pos + 2];
      byte b3 = this.buffer[this.pos + 3];
      byte b4 = this.buffer[this.pos + 4];
      byte b5 = this.buffer[this.pos + 5];
      byte b6 = this.buffer[this.pos + 6];
      byte b7 = this.buffer[this.pos + 7];
      // Each byte is widened to long before shifting, because an int shift by 56 would wrap to a
      // shift by 24.
      long value = (long)(b0 & 255) << 56 | (long)(b1 & 255) << 48 | (long)(b2 & 255) << 40 | (long)(b3 & 255) << 32 | (long)(b4 & 255) << 24 | (long)(b5 & 255) << 16 | (long)(b6 & 255) << 8 | (long)(b7 & 255);
      this.pos += 8;
      return value;
   }

   // Length-prefixed UTF-8 string
   public String readString() {
      short length = this.readShort();
      StringBuffer text = new StringBuffer();
      // Decoding walks a local index, and pos moves by exactly length at the end, whatever the
      // characters decoded.
      int index = this.pos;
      int end = length + index;

      while(index < end) {
         byte first = this.buffer[index];
         if((first & 128) == 0) {
            text.append((char)first);
            ++index;
         } else if((first & 224) == 224) {
            byte second = this.buffer[index + 1];
            byte third = this.buffer[index + 2];
            text.append((char)((first & 15) << 12 | (second & 63) << 6 | (third & 63)));
            index += 3;
         } else if((first & 192) == 192) {
            byte second = this.buffer[index + 1];
            text.append((char)((first & 31) << 6 | (second & 63)));
            index += 2;
         } else {
            // A byte no lead matches (a continuation byte, the last of a four-byte sequence) is
            // dropped.
            ++index;
         }
      }

      this.pos += length;
      return text.toString();
   }

   public boolean readBoolean() {
      byte value = this.readByte();
      // Only the value 1 reads as true; 2 or -1 read as false.
      return value == 1;
   }

   public byte readSignedByte() {
      return this.readByte();
   }
}

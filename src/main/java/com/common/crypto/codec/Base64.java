/*
 * Converts bytes to and from a Base64-style text whose alphabet ends with '_' and '-' and whose
 * padding character is '*'. The static block builds the alphabet and its inverse table once, and
 * both directions share them. Encoding packs every 3 bytes into 4 symbols and pads the last group.
 * Decoding removes trailing padding, rejects symbols outside the alphabet and unpacks every 4
 * symbols into up to 3 bytes.
 */
package com.common.crypto.codec;

public class Base64 {
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    /**
     * Index i holds the symbol for the 6-bit value i: upper case for 0–25, lower case for 26–51,
     * digits for 52–61, '_' for 62 and '-' for 63.
     */
    private static char[] alphabet = new char[64];
    /**
     * Maps a character code below 128 to its 6-bit value, or to -1 for any character outside the
     * alphabet, '*' included.
     */
    private static byte[] decodeTable;
    
    static {
        int idx = 0;
        for (char ch = 'A'; ch <= 'Z'; ch++) {
            alphabet[idx++] = ch;
        }
        for (char ch = 'a'; ch <= 'z'; ch++) {
            alphabet[idx++] = ch;
        }
        for (char ch = '0'; ch <= '9'; ch++) {
            alphabet[idx++] = ch;
        }
        alphabet[idx++] = '_';
        alphabet[idx++] = '-';
        // Every entry starts at -1, so any ASCII character that is not filled in below is rejected
        // by decode.
        decodeTable = new byte[128];
        for (int i = 0; i < decodeTable.length; i++) {
            decodeTable[i] = -1;
        }
        for (int i = 0; i < 64; i++) {
            decodeTable[alphabet[i]] = (byte) i;
        }
    }
    
    private Base64() {
    }
    
    /**
     * The result always has a length that is a multiple of 4, because encode pads the last group.
     */
    public static String encodeToString(byte[] bytes) {
        return new String(encode(bytes, 0, bytes.length));
    }
    
    public static byte[] decode(String s) {
        return decode(s.toCharArray());
    }
    
    public static byte[] decode(char[] in) {
        return decode(in, 0, in.length);
    }
    
    public static byte[] decode(char[] in, int iOff, int iLen) {
        // Padded text always comes in groups of 4, so any other length is rejected before the
        // padding is examined.
        if (iLen % 4 != 0) {
            throw new IllegalArgumentException("Length of Base64 encoded input string is not a multiple of 4.");
        }
        
        // '*' is used as the padding character
        int len = iLen;
        // Only trailing '*' characters are stripped. A '*' anywhere else maps to -1 and is
        // rejected.
        while (len > 0 && in[iOff + len - 1] == '*') {
            len--;
        }
        
        // Each full group of 4 symbols carries 3 bytes. With one '*', len is 3 and 9/4 gives 2
        // bytes; with two, len is 2 and 6/4 gives 1 byte.
        int oLen = len * 3 / 4;
        byte[] out = new byte[oLen];
        int ip = iOff;
        int iEnd = iOff + len;
        int op = 0;
        
        while (ip < iEnd) {
            int i0 = in[ip++];
            char i1 = in[ip++];
            // In a short final group, each missing symbol is replaced by 'A', whose value is 0, so
            // it adds no bits to the bytes that are kept.
            char i2 = ip < iEnd ? in[ip++] : 'A';
            char i3 = ip < iEnd ? in[ip++] : 'A';
            
            // The check comes before the table lookup, so a character outside the 128-entry table
            // throws IllegalArgumentException instead of an index error.
            if (i0 > 127 || i1 > 127 || i2 > 127 || i3 > 127) {
                throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
            }
            
            int b0 = decodeTable[i0];
            int b1 = decodeTable[i1];
            int b2 = decodeTable[i2];
            int b3 = decodeTable[i3];
            
            if (b0 < 0 || b1 < 0 || b2 < 0 || b3 < 0) {
                throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
            }
            
            // Rebuilds 24 bits from four 6-bit values. o0 takes all of b0 and the top 2 bits of
            // b1, o1 takes the low 4 bits of b1 and the top 4 of b2, and o2 takes the low 2 bits
            // of b2 and all of b3.
            int o0 = b0 << 2 | b1 >>> 4;
            int o1 = (b1 & 15) << 4 | b2 >>> 2;
            int o2 = (b2 & 3) << 6 | b3;
            out[(op++)] = (byte) o0;
            // The op < oLen checks drop bytes that would come only from padding positions.
            if (op < oLen) {
                out[(op++)] = (byte) o1;
            }
            if (op < oLen) {
                out[(op++)] = (byte) o2;
            }
        }
        return out;
    }
    
    public static char[] encode(byte[] in, int iOff, int iLen) {
        // oDataLen counts the symbols that carry data and oLen the padded total. For iLen 1,
        // oDataLen is 2 and oLen is 4, so two '*' follow; for iLen 2, oDataLen is 3, so one '*'
        // follows.
        int oDataLen = (iLen * 4 + 2) / 3;
        int oLen = (iLen + 2) / 3 * 4;
        
        char[] out = new char[oLen];
        int ip = iOff;
        int iEnd = iOff + iLen;
        int op = 0;
        while (ip < iEnd) {
            // Masking with 0xFF turns a signed byte into 0–255, so the shifts bring in no sign
            // bits. For example, byte -1 becomes 255 and gives o0 = 63.
            int i0 = in[(ip++)] & 0xFF;
            int i1 = ip < iEnd ? in[(ip++)] & 0xFF : 0;
            int i2 = ip < iEnd ? in[(ip++)] & 0xFF : 0;
            
            int o0 = i0 >>> 2;
            int o1 = (i0 & 3) << 4 | i1 >>> 4;
            int o2 = (i1 & 15) << 2 | i2 >>> 6;
            int o3 = i2 & 63;
            out[(op++)] = alphabet[o0];
            out[(op++)] = alphabet[o1];
            // Positions at or past oDataLen are written as '*'. The zeros that stand in for
            // missing input bytes only show up in symbols that also carry real bits.
            out[op] = op < oDataLen ? alphabet[o2] : '*';
            op++;
            out[op] = op < oDataLen ? alphabet[o3] : '*';
            op++;
        }
        return out;
    }
}

/*
 * Encrypts strings with AES and returns the result as raw bytes or as text in this package's
 * Base64 variant, and turns that text back into bytes or a string. One encrypting and one
 * decrypting Cipher are built once, when the class loads, from a key wrapped in SimpleSecretKey,
 * and every call reuses them. Strings become UTF-8 bytes before encryption and are rebuilt from
 * UTF-8 after decryption. Cipher errors are printed and produce null instead of an exception.
 */
package com.common.crypto.codec;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class AesCipher {
    
    /**
     * Set up once in initCiphers; each doFinal call returns the Cipher to its initialized state,
     * so the same instance serves every encrypt call.
     */
    private static Cipher encryptCipher;
    
    private static Cipher decryptCipher;
    
    // Placeholder for the 16-byte AES key.
    private static byte[] key = new byte[16];
    
    static {
        // Runs before any static method can be called; if initialization fails, the exception is
        // only printed and the cipher fields can stay null or uninitialized.
        initCiphers();
    }
    
    private AesCipher() {
    }
    
    private final static void initCiphers() {
        try {
            // The bare name "AES" leaves the mode and padding to the provider's default for that
            // algorithm.
            encryptCipher = Cipher.getInstance("AES");
            decryptCipher = Cipher.getInstance("AES");
            // The key array is wrapped with format "RAW" so that both ciphers receive the same
            // bytes through the SecretKey interface.
            SecretKey secretKey = new SimpleSecretKey("AES", "RAW", key);
            encryptCipher.init(Cipher.ENCRYPT_MODE, secretKey);
            decryptCipher.init(Cipher.DECRYPT_MODE, secretKey);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns null if anything in the try throws; a null content throws NullPointerException
     * inside the try, so it is also printed and gives null.
     */
    public final static byte[] encrypt(String content) {
        byte[] cipherBytes = null;
        try {
            byte[] utf8Bytes = content.getBytes("UTF8");
            cipherBytes = encryptCipher.doFinal(utf8Bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cipherBytes;
    }
    
    /**
     * Encrypts the string and Base64-encodes the cipher bytes with the '*'-padded alphabet that
     * decryptBytes expects.
     */
    public final static String encryptToString(String content) {
        return Base64.encodeToString(encrypt(content));
    }
    
    /**
     * Base64.decode throws IllegalArgumentException for malformed text, and that exception reaches
     * the caller; only block size and padding errors from the cipher are printed and give null.
     */
    public final static byte[] decryptBytes(String content) {
        byte[] utf8 = null;
        try {
            byte[] encryptRaw = Base64.decode(content);
            utf8 = decryptCipher.doFinal(encryptRaw);
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        return utf8;
    }
    
    public final static String decryptToString(String content) {
        try {
            byte[] utf8 = decryptBytes(content);
            // A null from decryptBytes is passed on as null rather than turned into a string.
            return utf8 == null ? null : new String(utf8, "UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }
}

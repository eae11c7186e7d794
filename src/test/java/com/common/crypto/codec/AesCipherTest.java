package com.common.crypto.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AesCipherTest {

    @Test
    public void encryptedTextDecryptsBack() {
        // Cipher texts of 16, 32 and 48 bytes: all three Base64 padding cases.
        String[] texts = {"", "短信付费 sms://10086", "0123456789abcdef0123456789abcdef!"};
        for (int i = 0; i < texts.length; i++) {
            String sealed = AesCipher.encryptToString(texts[i]);
            assertEquals(texts[i], AesCipher.decryptToString(sealed));
        }
    }

    @Test
    public void cutCipherTextDecryptsToNull() {
        // Six bytes are no whole block: the cipher refuses them, and no text comes back.
        assertNull(AesCipher.decryptToString("AAAAAAAA"));
    }
}

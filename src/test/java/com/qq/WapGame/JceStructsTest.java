/*
 * Round-trips the Jce request and response structs through JceOutputStream and JceInputStream.
 * Each case compares the two structs with equals and also compares their display text. The cases
 * cover lists of structs, a nested struct, a byte array, maps, optional tags missing from the
 * stream and a required tag missing from the stream. It runs under plain JUnit with no Robolectric
 * runner.
 */
package com.qq.WapGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.qq.taf.jce.JceDecodeException;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;

public class JceStructsTest {

    /** Writes src, reads it into dst, and checks both equals and the displayed text. */
    private static String roundTrip(JceStruct src, JceStruct dst) {
        // writeTo fills the stream and readFrom parses its bytes into the empty dst, so any field
        // that writeTo leaves out keeps dst's default.
        JceOutputStream os = new JceOutputStream();
        src.writeTo(os);
        dst.readFrom(new JceInputStream(os.toByteArray()));
        assertTrue(src.equals(dst));
        // The display texts are compared as well as equals, and dst's text is returned so that
        // callers can check its format.
        StringBuilder a = new StringBuilder();
        StringBuilder b = new StringBuilder();
        src.display(a, 0);
        dst.display(b, 0);
        assertEquals(a.toString(), b.toString());
        return b.toString();
    }

    @Test
    public void requestWithListsOfStructsAndNestedStructReadsBackEqual() {
        ArrayList scores = new ArrayList();
        // The values span byte, short and int ranges and include a negative number and zero, so
        // each integer width is read back.
        scores.add(new ScoreInfo((short) 1, 123456, -5));
        scores.add(new ScoreInfo((short) 300, 70000, 0));
        ArrayList achs = new ArrayList();
        achs.add(new AchInfo((short) 3, 1300000000));
        GpsInfo gps = new GpsInfo("12.5", "-3.25", (short) 460, (short) 1, (short) 4000, (short) -2, "10.0.0.1", "aa:bb");
        UpdateDataRequest req = new UpdateDataRequest("u1", 7, 200000, "1.0", "k\u00e9y", scores, achs, "data", gps);

        String text = roundTrip(req, new UpdateDataRequest());
        // A list is shown as its count, then each element in braces, indented one tab deeper per
        // level.
        assertTrue(text, text.contains("scoreVector: 2, [\n\t{\n\t\ttag: 1\n"));
        assertTrue(text, text.contains("gameKey: k\u00e9y\n"));
    }

    @Test
    public void byteArrayReadsBackEqual() {
        UpdateImgRequest req = new UpdateImgRequest("u", 1, 2, "v", "k", new byte[] { 0, -1, 127, 16 }, "png", "m");
        String text = roundTrip(req, new UpdateImgRequest());
        // The bytes 0, -1, 127 and 16 are shown as their count and then as hex 00ff7f10.
        assertTrue(text, text.contains("imgData: 4, [00ff7f10]\n"));
    }

    @Test
    public void mapsReadBackEqual() {
        HashMap ints = new HashMap();
        // -1 and 65536 put a negative number and a number beyond the short range into the map
        // values.
        ints.put("a", Integer.valueOf(-1));
        ints.put("b", Integer.valueOf(65536));
        HashMap strs = new HashMap();
        strs.put("x", "y");
        roundTrip(new GetMsgSc(ints, strs, 3), new GetMsgSc());
    }

    /** A stream with tags 0 to 4 only: UpdateResponse reads it, with its optional tags 5 and 6 absent. */
    private static byte[] fiveStrings() {
        JceOutputStream os = new JceOutputStream();
        // Writes the strings "s0" to "s4" under tags 0 to 4.
        for (int tag = 0; tag < 5; tag++)
            os.write("s" + tag, tag);
        return os.toByteArray();
    }

    @Test
    public void absentOptionalTagsKeepDefaults() {
        UpdateResponse r = new UpdateResponse();
        // Set before reading, so the check below shows that readFrom leaves an absent optional
        // field as it was.
        r.status = 9;
        r.readFrom(new JceInputStream(fiveStrings()));
        // Tag 4 lands in nickName, while welcomeMsg stays null because its tag is missing.
        assertEquals("s4", r.nickName);
        assertNull(r.welcomeMsg);
        assertEquals(9, r.status);

        // writeTo leaves out a null welcomeMsg; it reads back as absent.
        roundTrip(new UpdateResponse("v", "u", "s", "n", "nick", null, 4), new UpdateResponse());
    }

    @Test
    public void missingRequiredTagIsAnError() {
        try {
            // The stream ends at tag 4 but UpdateRequest requires tag 5, so readFrom throws
            // JceDecodeException and fail is reached only if it does not.
            new UpdateRequest().readFrom(new JceInputStream(fiveStrings()));
            fail("tag 5 is required");
        } catch (JceDecodeException expected) {
        }
    }
}

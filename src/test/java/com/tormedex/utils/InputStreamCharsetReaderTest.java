/*
 * Checks how InputStreamCharsetReader picks a charset: a byte-order mark decides first and is
 * dropped, text that decodes as UTF-8 is read as UTF-8 whatever name was passed, and other bytes
 * fall back to the given name. readAll drains the reader through a 64-char buffer, so these texts
 * are decoded over several reads.
 */
package com.tormedex.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.util.Arrays;

public class InputStreamCharsetReaderTest {

    private static final String TEXT = "用户协议 agreement";

    private static String readAll(byte[] bytes, String fallback) throws Exception {
        Reader reader = new InputStreamCharsetReader(new ByteArrayInputStream(bytes), fallback);
        StringBuilder sb = new StringBuilder();
        char[] buf = new char[64];
        int n;
        // The loop ends when read returns -1 at end of stream.
        while ((n = reader.read(buf)) > 0) {
            sb.append(buf, 0, n);
        }
        reader.close();
        return sb.toString();
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    @Test
    public void utf8IsDetectedWhateverTheGivenCharset() throws Exception {
        assertEquals(TEXT, readAll(TEXT.getBytes("UTF-8"), "GBK"));
    }

    @Test
    public void notUtf8FallsBackToTheGivenCharset() throws Exception {
        // The GBK bytes of this text must not form valid UTF-8, so that detection falls back to
        // the given name.
        assertEquals(TEXT, readAll(TEXT.getBytes("GBK"), "GBK"));
    }

    @Test
    public void byteOrderMarksChooseTheCharsetAndAreSkipped() throws Exception {
        // A UTF-8 mark and a UTF-16LE mark each override the GBK fallback, and neither mark shows
        // up in the text read back.
        byte[] utf8Bom = {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF};
        assertEquals(TEXT, readAll(concat(utf8Bom, TEXT.getBytes("UTF-8")), "GBK"));
        byte[] utf16LeBom = {(byte) 0xFF, (byte) 0xFE};
        assertEquals(TEXT, readAll(concat(utf16LeBom, TEXT.getBytes("UTF-16LE")), "GBK"));
    }

    @Test
    public void aCharacterCutAtTheEndOfTheSampleIsStillUtf8() throws Exception {
        // "ab" plus 2998 three-byte characters makes 8996 bytes; 2 + 3 × 1364 = 4094, so the
        // 4096-byte sample ends two bytes into character 1365, and detection must still choose
        // UTF-8.
        StringBuilder sb = new StringBuilder("ab");
        while (sb.length() < 3000) {
            sb.append('中');
        }
        // 2 + 3 * n bytes: the 4096-byte sample ends inside a character
        assertEquals(sb.toString(), readAll(sb.toString().getBytes("UTF-8"), "GBK"));
    }

    @Test
    public void nothingIsReadBeforeTheFirstRead() throws Exception {
        // available() is compared before and after wrapping, so the constructor must not read
        // ahead and detection has to wait for the first read.
        InputStream in = new ByteArrayInputStream(TEXT.getBytes("UTF-8"));
        int available = in.available();
        new InputStreamCharsetReader(in, "UTF-8");
        assertEquals("AgreementActivity sizes its buffer from available() after wrapping", available, in.available());
    }
}

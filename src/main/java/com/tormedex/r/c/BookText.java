/*
 * Reads a whole file into memory and decodes it. It keeps a sparse table of byte offsets so
 * character indexes and file offsets can be converted both ways. The constructor picks the charset
 * and decodes past any BOM. It then walks every character once, adding its encoded width and
 * recording the running offset at each multiple of STEP. byteOf starts from the nearest recorded
 * offset and adds widths forward. charOf binary-searches the table, then steps forward until the
 * next character would pass the offset.
 */
package com.tormedex.r.c;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;

/**
 * 一个文本文件的全部文字，及文字下标与文件字节位置的换算。编码：有 BOM 按 BOM，
 * 否则合法的 UTF-8 按 UTF-8，再否则按 GBK。
 */
public class BookText {

    private static final int STEP = 256; // 每 256 个字记一次字节位置

    public final String text;
    public final long length; // 文件字节数
    private final int unit; // 0 = UTF-8, 1 = GBK, 2 = UTF-16
    /**
     * marks[k] is the byte offset of character k*STEP. With a BOM, marks[0] is the BOM length.
     */
    private final long[] marks;

    BookText(byte[] data) {
        length = data.length;
        int head = 0, u = 0;
        Charset cs;
        if (data.length >= 3 && (data[0] & 0xff) == 0xef && (data[1] & 0xff) == 0xbb && (data[2] & 0xff) == 0xbf) {
            head = 3;
            cs = Charset.forName("UTF-8");
        } else if (data.length >= 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xfe) {
            head = 2;
            u = 2;
            cs = Charset.forName("UTF-16LE");
        } else if (data.length >= 2 && (data[0] & 0xff) == 0xfe && (data[1] & 0xff) == 0xff) {
            head = 2;
            u = 2;
            cs = Charset.forName("UTF-16BE");
        } else {
            cs = Charset.forName("UTF-8");
            try {
                // Strict decoding only tests whether the bytes are valid UTF-8. The result is
                // discarded and the bytes are decoded again below.
                cs.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                        .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(data));
            } catch (CharacterCodingException e) {
                cs = Charset.forName("GBK");
                u = 1;
            }
        }
        unit = u;
        text = new String(data, head, data.length - head, cs);
        marks = new long[text.length() / STEP + 1];
        long b = head;
        for (int i = 0; i < text.length(); i++) {
            if (i % STEP == 0) marks[i / STEP] = b;
            b += width(i);
        }
        // When the length is an exact multiple of STEP, the loop leaves the last slot unset, so
        // the end offset is stored there for byteOf(text.length()).
        if (text.length() % STEP == 0) marks[text.length() / STEP] = b;
    }

    public static BookText load(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] data = new byte[(int) file.length()];
            // read can return fewer bytes than asked, so it loops until the array is full or the
            // stream ends.
            int n = 0, r;
            while (n < data.length && (r = in.read(data, n, data.length - n)) > 0) n += r;
            return new BookText(data);
        } finally {
            in.close();
        }
    }

    /** 第 i 个字占的字节数 */
    private int width(int i) {
        char c = text.charAt(i);
        // UTF-16 uses 2 bytes per char, which also holds for each surrogate half.
        if (unit == 2) return 2;
        if (c < 0x80) return 1;
        // In GBK every non-ASCII char is taken as 2 bytes.
        if (unit == 1) return 2;
        // A high surrogate counts all 4 bytes of the pair and the low surrogate counts 0, matching
        // UTF-8's single 4-byte sequence.
        if (Character.isHighSurrogate(c)) return 4;
        if (Character.isLowSurrogate(c)) return 0;
        return c < 0x800 ? 2 : 3;
    }

    /** 第 index 个字的起始字节位置 */
    public long byteOf(int index) {
        int k = index / STEP;
        // byteOf(300) starts from marks[1], the offset of char 256, and adds the widths of chars
        // 256 to 299.
        long b = marks[k];
        for (int i = k * STEP; i < index; i++) b += width(i);
        return b;
    }

    /** 包含字节位置 pos 的字的下标，越界时取两端 */
    public int charOf(long pos) {
        int lo = 0, hi = marks.length - 1;
        while (lo < hi) {
            int mid = (lo + hi + 1) / 2;
            if (marks[mid] <= pos) lo = mid; else hi = mid - 1;
        }
        // Example in UTF-8 "aé": pos 2 falls inside é and gives index 1, because a ends at 1 and é
        // would end at 3. A pos past the end gives the text length.
        int i = lo * STEP;
        long b = marks[lo];
        while (i < text.length() && b + width(i) <= pos) b += width(i++);
        return i;
    }
}

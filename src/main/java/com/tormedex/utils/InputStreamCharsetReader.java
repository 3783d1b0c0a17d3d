/*
 * Chooses a character decoding on the first read. It looks at up to 4096 bytes and decides by
 * byte-order mark first, then by a UTF-8 validity scan, and otherwise uses the given charset. It
 * then rewinds before decoding. open() builds the inner InputStreamReader once, read passes calls
 * through to it, and close closes whichever stream is outermost.
 */
package com.tormedex.utils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * 自动识别编码的 Reader：有 BOM 时按 BOM (UTF-8、UTF-16LE/BE)，否则开头是合法 UTF-8 就按 UTF-8，
 * 都不是时按给定的编码。第一次读时才识别，之前不从流里读任何字节。
 */
public class InputStreamCharsetReader extends Reader {

    private static final int SAMPLE_SIZE = 4096;

    private final InputStream in;
    private final String defaultCharset;
    private Reader reader;

    public InputStreamCharsetReader(InputStream in, String charsetName) {
        // The buffer size equals the sample size, so mark and reset can rewind over the whole
        // sample.
        this.in = new BufferedInputStream(in, SAMPLE_SIZE);
        this.defaultCharset = charsetName;
    }

    private void open() throws IOException {
        if (reader != null) {
            return;
        }
        in.mark(SAMPLE_SIZE);
        byte[] head = new byte[SAMPLE_SIZE];
        int n = 0;
        int r;
        // This loops because one read may return fewer bytes; it stops at 4096 bytes or at the end
        // of the stream.
        while (n < SAMPLE_SIZE && (r = in.read(head, n, SAMPLE_SIZE - n)) > 0) {
            n += r;
        }
        // Rewinding to the mark means the BOM must be skipped explicitly and the content is
        // decoded from its first byte.
        in.reset();
        int skip = 0;
        String charset;
        if (n >= 3 && (head[0] & 0xff) == 0xEF && (head[1] & 0xff) == 0xBB && (head[2] & 0xff) == 0xBF) {
            charset = "UTF-8";
            skip = 3;
        } else if (n >= 2 && (head[0] & 0xff) == 0xFF && (head[1] & 0xff) == 0xFE) {
            charset = "UTF-16LE";
            skip = 2;
        } else if (n >= 2 && (head[0] & 0xff) == 0xFE && (head[1] & 0xff) == 0xFF) {
            charset = "UTF-16BE";
            skip = 2;
        } else if (isUtf8(head, n, n < SAMPLE_SIZE)) {
            charset = "UTF-8";
        } else {
            charset = defaultCharset;
        }
        // skip may skip fewer bytes than asked, so it repeats until the whole BOM is consumed.
        while (skip > 0) {
            skip -= in.skip(skip);
        }
        reader = new InputStreamReader(in, charset);
    }

    /**
     * @param complete 样本是否是整个流；不是时末尾被截断的多字节字符不算错
     */
    static boolean isUtf8(byte[] b, int len, boolean complete) {
        // Accepts lead bytes C2–DF, E0–EF and F0–F4, and requires 1, 2 or 3 continuation bytes of
        // the form 10xxxxxx after each. E4 B8 AD passes, while a C0 or a lone 80 fails.
        int i = 0;
        while (i < len) {
            int c = b[i] & 0xff;
            int follow;
            if (c < 0x80) {
                i++;
                continue;
            } else if (c >= 0xC2 && c <= 0xDF) {
                follow = 1;
            } else if (c >= 0xE0 && c <= 0xEF) {
                follow = 2;
            } else if (c >= 0xF0 && c <= 0xF4) {
                follow = 3;
            } else {
                return false;
            }
            // A character is cut off when its last byte would be at or past len. For example, with
            // len 4096, a three-byte lead at 4094 gives 4096 >= 4096. It is accepted only when the
            // sample is partial.
            if (i + follow >= len) {
                return !complete;
            }
            for (int k = 1; k <= follow; k++) {
                if ((b[i + k] & 0xC0) != 0x80) {
                    return false;
                }
            }
            i += follow + 1;
        }
        return true;
    }

    @Override
    public int read(char[] cbuf, int off, int len) throws IOException {
        open();
        return reader.read(cbuf, off, len);
    }

    @Override
    public void close() throws IOException {
        // Before the first read the inner reader does not exist, so the buffered stream is closed
        // directly; after that, closing the reader also closes the stream.
        if (reader != null) {
            reader.close();
        } else {
            in.close();
        }
    }
}

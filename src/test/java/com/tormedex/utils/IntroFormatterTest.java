/*
 * Checks two string helpers: format turns a multi-paragraph intro into one trimmed line, and
 * replaceParam sets or appends one query parameter in a URL.
 */
package com.tormedex.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class IntroFormatterTest {

    @Test
    public void introIsOneTrimmedLine() {
        assertEquals("", IntroFormatter.format(null).toString());
        assertEquals("第一段 第二段", IntroFormatter.format("\u3000\u3000第一段\r\n\r\n\u3000\u3000第二段  \n").toString());
    }

    @Test
    public void replaceParamSetsOrAddsTheParameter() {
        // An existing vt is replaced where it stands, a URL with no query gets "?vt=", one with a
        // query gets "&vt=", and the key is matched whole up to "=".
        assertEquals("http://h/p?vt=9&cm=1", IntroFormatter.replaceParam("http://h/p?vt=2&cm=1", "vt", "9"));
        assertEquals("http://h/p?vt=9", IntroFormatter.replaceParam("http://h/p", "vt", "9"));
        assertEquals("http://h/p?a=1&vt=9", IntroFormatter.replaceParam("http://h/p?a=1", "vt", "9"));
        assertEquals("a key that only starts the same is another key",
                "http://h/p?vtx=1&vt=9", IntroFormatter.replaceParam("http://h/p?vtx=1", "vt", "9"));
    }
}

/*
 * Tidies book intros for list display and sets one query parameter in a URL.
 */
package com.tormedex.utils;

/**
 * 书籍简介的显示格式，及网址参数的替换
 */
public class IntroFormatter {

    /**
     * 列表里的简介：去掉首尾空白 (含全角空格)，换行和连续空白并成一个空格；null 得 ""
     */
    public static CharSequence format(String intro) {
        if (intro == null) {
            return "";
        }
        return intro.replaceAll("[\\s\\u3000]+", " ").trim();
    }

    /**
     * 设置网址的参数 key：已有时换掉它的值，没有时加在末尾
     */
    public static String replaceParam(String url, String key, String value) {
        if (url == null) {
            return null;
        }
        int queryStart = url.indexOf('?');
        if (queryStart >= 0) {
            // A limit of -1 keeps empty segments, so "a=1&&b=2" is rebuilt unchanged.
            String[] params = url.substring(queryStart + 1).split("&", -1);
            StringBuilder sb = new StringBuilder(url.substring(0, queryStart + 1));
            boolean found = false;
            for (int i = 0; i < params.length; i++) {
                String param = params[i];
                // Matches only a bare key or key=..., so "ab=1" is not matched for key "a". Every
                // occurrence of the key is replaced.
                if (param.equals(key) || param.startsWith(key + "=")) {
                    param = key + "=" + value;
                    found = true;
                }
                sb.append(i == 0 ? "" : "&").append(param);
            }
            if (found) {
                return sb.toString();
            }
        }
        // When the key is not found it is appended: "p?a=1" with key b gives "p?a=1&b=v", "p?"
        // gives "p?b=v", and "p" gives "p?b=v".
        String sep = queryStart < 0 ? "?" : (url.endsWith("?") || url.endsWith("&") ? "" : "&");
        return url + sep + key + "=" + value;
    }
}

/*
 * Hashes a string's UTF-8 bytes with MD5 and renders the 16-byte digest as 32 lowercase hex
 * characters.
 */
package com.tormedex.utils;

import java.security.MessageDigest;

/**
 * MD5 摘要
 */
public class Md5Util {

    /**
     * @return 字符串 (UTF-8) 的 MD5，32 位小写十六进制
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff keeps negative bytes from sign-extending, so byte -1 prints as
                // ff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure, including a null text, is logged and yields an empty string instead of
            // throwing.
            LogUtil.logException(e);
            return "";
        }
    }
}

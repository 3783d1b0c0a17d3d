/*
 * Holds global layout and appearance values in static fields, so every user of them shares and
 * mutates one set; margins start at zero and colors are ARGB ints.
 */
package com.tormedex.r.c;

/** 阅读引擎读取的排版设置（像素） */
public class ReaderSettings {
    public static float topMargin, bottomMargin, leftMargin, rightMargin, headerHeight;
    public static float lineSpacingExtra;
    public static float textSize = 40;
    public static int textColor = 0xff333333;
    public static int bgColor = 0xfff5efdc;
    public static boolean showHeader = true, showFooter = true;
    public static int animMode;
    public static String footerText = "";
}

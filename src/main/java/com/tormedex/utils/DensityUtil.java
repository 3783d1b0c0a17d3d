/*
 * Converts dp to pixels using the display density, adding 0.5 so that truncating the float to int
 * rounds to the nearest pixel.
 */
package com.tormedex.utils;

import android.content.Context;

/**
 * dp 与像素换算
 */
public class DensityUtil {

    public static float dip2px(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density + 0.5f;
    }
}

/*
 * Extends SpannableStringBuilder with appends that return this for chaining, one of which colours
 * only the text it adds.
 */
package com.tormedex.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * 可以链式追加带颜色文字的 SpannableStringBuilder
 */
public class SpanStringBuilder extends SpannableStringBuilder {

    public SpanStringBuilder append(String text) {
        super.append(text);
        return this;
    }

    public SpanStringBuilder appendColor(String text, int color) {
        // The length before appending marks where the span starts, so appending "cd" after "ab"
        // colours 2 to 4; EXCLUSIVE_EXCLUSIVE keeps later appends from taking on the colour.
        int start = length();
        super.append(text);
        setSpan(new ForegroundColorSpan(color), start, length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }
}

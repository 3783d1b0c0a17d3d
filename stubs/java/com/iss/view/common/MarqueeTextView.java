/*
 * Stand-in for the in-house library's marquee text (com.iss.view.common.MarqueeTextView):
 * a one-line TextView that scrolls its text without end, focused or not.
 */
package com.iss.view.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextView extends TextView {

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
    }

    @Override
    public boolean isFocused() {
        // the marquee runs only in a focused view
        return true;
    }
}

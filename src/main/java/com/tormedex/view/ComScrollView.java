/*
 * Passes each scroll position change on to one optional ScrollViewListener after the ScrollView
 * has handled it. Setting a new listener replaces the old one, and null turns the relay off.
 */
package com.tormedex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可监听滚动位置的 ScrollView
 */
public class ComScrollView extends ScrollView {

    private ScrollViewListener scrollViewListener;

    public ComScrollView(Context context) {
        super(context);
    }

    public ComScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollViewListener(ScrollViewListener listener) {
        scrollViewListener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // The superclass runs first so the view's own scroll state is already updated when the
        // listener sees the new x and y.
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
}

/*
 * Measures the grid against an effectively unbounded AT_MOST height, so every row is laid out and
 * the grid never scrolls by itself.
 */
package com.tormedex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * 不滚动的网格：放在列表里时按全部内容的高度显示
 */
public class CustomerGridView extends GridView {

    public CustomerGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 keeps the size within the 30 bits a MeasureSpec holds, because
        // the top two bits carry the mode.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
    }
}

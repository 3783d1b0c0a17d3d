/*
 * A plain view whose background is set once, at construction, to the divider_line color resource.
 */
package com.tormedex.skin;

import android.content.Context;
import android.view.View;

import com.tormedex.ak440622831.R;

/**
 * 分隔线
 */
public class DividerView extends View {

    public DividerView(Context context) {
        super(context);
        setBackgroundColor(context.getResources().getColor(R.color.divider_line));
    }
}

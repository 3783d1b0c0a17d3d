/*
 * Reuses the horizontal-with-line menu item, fixing its orientation to VERTICAL and passing false
 * as the parent's last constructor argument.
 */
package com.tormedex.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 竖排的菜单条目（侧边栏的签到、抽奖）：文字下面是红点，没有分隔线
 */
public class ComLeftMenuItemViewVertical extends ComLeftMenuItemViewHorizontalWithLine {

    public ComLeftMenuItemViewVertical(Context context, AttributeSet attrs) {
        super(context, attrs, VERTICAL, false);
    }
}

/*
 * A plain LinearLayout with no added behaviour; its children and their ids come entirely from the
 * layout that inflates it.
 */
package com.tormedex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 公共标题栏：布局中的返回、标题（title_text）和右侧按钮（title_right）放在其中
 */
public class ComTitleView extends LinearLayout {

    public ComTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

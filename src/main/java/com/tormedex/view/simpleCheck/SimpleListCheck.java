/*
 * A row that owns its check state. A tap anywhere on the row flips the CheckBox and reports the
 * new state to one OnChangeListener. setChecked lets code change the state with or without the
 * callback, for example when rebinding a list item.
 */
package com.tormedex.view.simpleCheck;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 列表里的勾选条目：左边文字，右边勾选框；点条目切换勾选并通知监听
 */
public class SimpleListCheck extends LinearLayout {

    public interface OnChangeListener {
        void onChange(SimpleListCheck view, boolean checked);
    }

    private TextView textView;
    private CheckBox checkBox;
    private OnChangeListener listener;

    public SimpleListCheck(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        textView = new TextView(context);
        // Zero width with weight 1 lets the text take all the space the check box leaves.
        addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        checkBox = new CheckBox(context);
        // The check box ignores taps and focus, so clicks reach the row's listener and the state
        // changes in one place only.
        checkBox.setClickable(false);
        checkBox.setFocusable(false);
        addView(checkBox, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing notify as true means only user taps go through the listener here.
                setChecked(!checkBox.isChecked(), true);
            }
        });
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.listener = listener;
    }

    public void setChecked(boolean checked, boolean notify) {
        checkBox.setChecked(checked);
        if (notify && listener != null) {
            listener.onChange(this, checked);
        }
    }

    public void setText(String text) {
        textView.setText(text);
    }
}

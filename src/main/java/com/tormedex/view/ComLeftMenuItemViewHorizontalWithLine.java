/*
 * Builds a menu row from a label read from the layout's android:text and a small red dot that
 * starts hidden, and draws a one-pixel divider along the bottom when enabled. The XML constructor
 * uses horizontal orientation with the divider on, while the package-level constructor lets the
 * caller choose both. A click reports this view's id to the listener.
 */
package com.tormedex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormedex.ak440622831.R;
import com.tormedex.fragment.HomeSlidMenuFragment;

/**
 * 菜单条目：文字（布局中的 android:text）、红点，底部一条分隔线；点击时把自己的 id 交给监听
 */
public class ComLeftMenuItemViewHorizontalWithLine extends LinearLayout {

    TextView textView;
    View redDot;
    private boolean drawDivider;
    private Paint linePaint = new Paint();

    public ComLeftMenuItemViewHorizontalWithLine(Context context, AttributeSet attrs) {
        this(context, attrs, HORIZONTAL, true);
    }

    ComLeftMenuItemViewHorizontalWithLine(Context context, AttributeSet attrs, int orientation, boolean drawDivider) {
        super(context, attrs);
        setOrientation(orientation);
        setGravity(Gravity.CENTER);
        // LinearLayout skips onDraw by default; clearing this flag lets the divider be drawn.
        setWillNotDraw(false);
        this.drawDivider = drawDivider;
        linePaint.setColor(getResources().getColor(R.color.divider_line));
        // Only android:text is read from the layout attributes; when it is absent getText returns
        // null and the label stays empty.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        textView = new TextView(context);
        textView.setText(typedArray.getText(0));
        typedArray.recycle();
        // Horizontally the label gets zero width with weight 1, so it fills the space before the
        // dot and pushes the dot to the end; vertically it wraps its content and the dot sits
        // below it.
        addView(textView, new LayoutParams(HORIZONTAL == orientation ? 0 : LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, HORIZONTAL == orientation ? 1 : 0));
        redDot = new View(context);
        redDot.setBackgroundResource(R.drawable.com_red_dot);
        redDot.setVisibility(GONE);
        // 8 dp in pixels, e.g. 16 px at density 2.
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        addView(redDot, new LayoutParams(size, size));
    }

    public void setOnMyClickListener(final HomeSlidMenuFragment.OnMyClickListener listener) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // getId is read at click time, so an id set after this call is the one
                    // reported; a null listener makes clicks do nothing.
                    listener.onClick(getId());
                }
            }
        });
    }

    public void setRedDotVisibility(boolean visible) {
        redDot.setVisibility(visible ? VISIBLE : GONE);
    }

    public boolean getRedDotVisibility() {
        return redDot.getVisibility() == VISIBLE;
    }

    public void setDrawDivider(boolean drawDivider) {
        // Only stored; the change shows at the next redraw.
        this.drawDivider = drawDivider;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawDivider) {
            // A one-pixel strip on the bottom row, painted in the divider_line colour.
            canvas.drawRect(0, getHeight() - 1, getWidth(), getHeight(), linePaint);
        }
    }
}

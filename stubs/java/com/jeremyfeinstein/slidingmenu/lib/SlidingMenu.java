/*
 * Stand-in for the sliding menu library's view (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu),
 * written from the app's calls: the content in the middle, a menu on the left and a second
 * pane on the right. A pane shows when the content slides aside (by a call or a horizontal
 * drag) and hides when the content slides back. Pages: 0 left menu, 1 content, 2 right pane.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends ViewGroup {

    /** 中间内容回到屏幕上时 */
    public interface OnClosedListener {
        void onClosed();
    }

    /** 某一页（0 左菜单，1 内容，2 右侧）显示出来时 */
    public interface OnShowPageListener {
        void onShowPage(int page);
    }

    private static final int PAGE_LEFT = 0;
    private static final int PAGE_CONTENT = 1;
    private static final int PAGE_RIGHT = 2;
    // setMode
    private static final int LEFT = 0;
    private static final int RIGHT = 1;
    // setTouchModeAbove / setTouchModeBehind
    private static final int TOUCHMODE_FULLSCREEN = 1;
    private static final int TOUCHMODE_NONE = 2;

    private final FrameLayout menu;
    private final FrameLayout secondary;
    private final FrameLayout content;
    private final Paint fadePaint = new Paint();
    private final int touchSlop;
    private final int marginWidth;

    private int mode = LEFT;
    private int behindOffset;
    private int rightBehindWidth;
    private int shadowWidth;
    private Drawable shadow;
    private Drawable secondaryShadow;
    private float fadeDegree;
    private int touchModeAbove;
    private int touchModeBehind;
    private OnClosedListener closedListener;
    private OnShowPageListener showPageListener;
    private MenuDragCallback dragCallback;

    private int current = PAGE_CONTENT;
    private float offset;
    private ValueAnimator animator;
    private boolean dragging;
    private float downX;
    private float downY;
    private float lastX;

    public SlidingMenu(Context context) {
        super(context);
        menu = new FrameLayout(context);
        secondary = new FrameLayout(context);
        content = new FrameLayout(context);
        addView(menu);
        addView(secondary);
        addView(content);
        menu.setVisibility(INVISIBLE);
        secondary.setVisibility(INVISIBLE);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        marginWidth = (int) (48 * context.getResources().getDisplayMetrics().density);
    }

    public ViewGroup getContent() {
        return content;
    }

    public void setMenu(int layoutRes) {
        menu.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutRes, menu, true);
    }

    public void setSecondaryMenu(int layoutRes) {
        secondary.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutRes, secondary, true);
    }

    public void setMenuDragCallback(MenuDragCallback callback) {
        dragCallback = callback;
    }

    /** 0 只有左菜单，1 只有右侧，2 左右都有 */
    public void setMode(int mode) {
        // Unlike the library's SlidingMenu, which throws an IllegalStateException for any mode
        // other than LEFT (0), RIGHT (1) or LEFT_RIGHT (2), this stub stores any value without a
        // check, and hasPage then treats every value other than 0 and 1 like 2, with both panes.
        this.mode = mode;
    }

    /** 左菜单打开时中间内容留在屏幕上的宽度 */
    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        requestLayout();
    }

    /** 右侧的宽度（像素） */
    public void setRightBehindWidth(int widthPx) {
        rightBehindWidth = widthPx;
        requestLayout();
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    public void setShadowDrawable(int resId) {
        shadow = getResources().getDrawable(resId);
        invalidate();
    }

    public void setSecondaryShadowDrawable(int resId) {
        secondaryShadow = getResources().getDrawable(resId);
        invalidate();
    }

    /** 菜单半开时盖在菜单上的暗度，0 到 1 */
    public void setFadeDegree(float degree) {
        // The library's SlidingMenu throws an IllegalStateException for a degree below 0 or above
        // 1; this stub stores any value without a check.
        fadeDegree = degree;
    }

    /** 内容在中间时可拖动的范围：0 屏幕边缘，1 全屏，2 不可拖动 */
    public void setTouchModeAbove(int touchMode) {
        // The library's SlidingMenu throws an IllegalStateException unless the mode is
        // TOUCHMODE_MARGIN (0), TOUCHMODE_FULLSCREEN (1) or TOUCHMODE_NONE (2); this stub stores
        // any value, and canDrag treats every value but 1 and 2 as the edge margin.
        touchModeAbove = touchMode;
    }

    /** 菜单打开时可否拖回：2 不可，其他可以 */
    public void setTouchModeBehind(int touchMode) {
        // The library's SlidingMenu throws an IllegalStateException for a mode outside those
        // three; this stub stores any value, and canDrag checks only for 2, so every other value
        // lets an open pane be dragged back.
        touchModeBehind = touchMode;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        closedListener = listener;
    }

    public void setOnShowPageListener(OnShowPageListener listener) {
        showPageListener = listener;
    }

    public OnShowPageListener getOnShowPageListener() {
        return showPageListener;
    }

    public int getCurrentItem() {
        return current;
    }

    /** 左菜单或右侧正在显示 */
    public boolean isMenuShowing() {
        return current != PAGE_CONTENT;
    }

    public boolean isSecondaryMenuShowing() {
        return current == PAGE_RIGHT;
    }

    /** 有菜单开着就回到中间内容，否则打开左菜单 */
    public void toggle() {
        showPage(isMenuShowing() ? PAGE_CONTENT : PAGE_LEFT, true);
    }

    public void showSecondaryMenu() {
        showSecondaryMenu(true);
    }

    public void showSecondaryMenu(boolean animate) {
        showPage(PAGE_RIGHT, animate);
    }

    private boolean hasPage(int page) {
        return page == PAGE_CONTENT || (page == PAGE_LEFT ? mode != RIGHT : mode != LEFT);
    }

    private int leftWidth() {
        return Math.max(0, getWidth() - behindOffset);
    }

    private int rightWidth() {
        return rightBehindWidth > 0 ? Math.min(rightBehindWidth, getWidth()) : leftWidth();
    }

    private float offsetOf(int page) {
        return page == PAGE_LEFT ? leftWidth() : page == PAGE_RIGHT ? -rightWidth() : 0;
    }

    private void showPage(final int page, boolean animate) {
        if (!hasPage(page)) {
            return;
        }
        if (animator != null) {
            animator.cancel();
        }
        float target = offsetOf(page);
        if (!animate || getWidth() == 0 || target == offset) {
            applyOffset(target);
            arrive(page);
            return;
        }
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled) {
                    arrive(page);
                }
            }
        });
        animator.start();
    }

    private void arrive(int page) {
        int old = current;
        current = page;
        if (page == PAGE_CONTENT && old != PAGE_CONTENT && closedListener != null) {
            closedListener.onClosed();
        }
        if (page != old && showPageListener != null) {
            showPageListener.onShowPage(page);
        }
    }

    private void applyOffset(float value) {
        offset = value;
        content.setTranslationX(value);
        menu.setVisibility(value > 0 ? VISIBLE : INVISIBLE);
        secondary.setVisibility(value < 0 ? VISIBLE : INVISIBLE);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int h = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        int left = Math.max(0, width - behindOffset);
        int right = rightBehindWidth > 0 ? Math.min(rightBehindWidth, width) : left;
        content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), h);
        menu.measure(MeasureSpec.makeMeasureSpec(left, MeasureSpec.EXACTLY), h);
        secondary.measure(MeasureSpec.makeMeasureSpec(right, MeasureSpec.EXACTLY), h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        content.layout(0, 0, width, height);
        menu.layout(0, 0, menu.getMeasuredWidth(), height);
        secondary.layout(width - secondary.getMeasuredWidth(), 0, width, height);
        if (!dragging && (animator == null || !animator.isRunning())) {
            applyOffset(offsetOf(current));
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean more = super.drawChild(canvas, child, drawingTime);
        if (child == content) {
            if (offset > 0 && shadow != null) {
                shadow.setBounds((int) offset - shadowWidth, 0, (int) offset, getHeight());
                shadow.draw(canvas);
            } else if (offset < 0 && secondaryShadow != null) {
                int edge = (int) offset + getWidth();
                secondaryShadow.setBounds(edge, 0, edge + shadowWidth, getHeight());
                secondaryShadow.draw(canvas);
            }
        } else if (child.getVisibility() == VISIBLE && child.getWidth() > 0) {
            float open = Math.min(1f, Math.abs(offset) / child.getWidth());
            int alpha = (int) (fadeDegree * (1 - open) * 255);
            if (alpha > 0) {
                fadePaint.setColor(Color.argb(alpha, 0, 0, 0));
                canvas.drawRect(child.getLeft(), 0, child.getRight(), getHeight(), fadePaint);
            }
        }
        return more;
    }

    private boolean onContent(float x) {
        return x >= offset && x <= offset + getWidth();
    }

    private boolean canDrag(float dx, float dy) {
        if (Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy)) {
            return false;
        }
        if (current == PAGE_CONTENT) {
            boolean inTouchArea = touchModeAbove == TOUCHMODE_FULLSCREEN
                    || (touchModeAbove != TOUCHMODE_NONE && (downX < marginWidth || downX > getWidth() - marginWidth));
            return inTouchArea && hasPage(dx > 0 ? PAGE_LEFT : PAGE_RIGHT);
        }
        if (touchModeBehind == TOUCHMODE_NONE) {
            return false;
        }
        if (current == PAGE_LEFT) {
            return dx < 0;
        }
        return dx > 0 && (dragCallback == null || dragCallback.menuCanDrugRight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                // 菜单开着时点到中间内容：交给 onTouchEvent 收起菜单
                return current != PAGE_CONTENT && onContent(downX);
            case MotionEvent.ACTION_MOVE:
                if (!dragging && canDrag(ev.getX() - downX, ev.getY() - downY)) {
                    dragging = true;
                    lastX = ev.getX();
                }
                return dragging;
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && canDrag(ev.getX() - downX, ev.getY() - downY)) {
                    dragging = true;
                    lastX = ev.getX();
                }
                if (dragging) {
                    float min = hasPage(PAGE_RIGHT) ? -rightWidth() : 0;
                    float max = hasPage(PAGE_LEFT) ? leftWidth() : 0;
                    applyOffset(Math.max(min, Math.min(max, offset + ev.getX() - lastX)));
                    lastX = ev.getX();
                }
                return true;
            default:
                if (dragging) {
                    dragging = false;
                    int nearest = PAGE_CONTENT;
                    for (int page = PAGE_LEFT; page <= PAGE_RIGHT; page++) {
                        if (hasPage(page) && Math.abs(offsetOf(page) - offset) < Math.abs(offsetOf(nearest) - offset)) {
                            nearest = page;
                        }
                    }
                    showPage(nearest, true);
                } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && current != PAGE_CONTENT && onContent(downX)) {
                    showPage(PAGE_CONTENT, true);
                }
                return true;
        }
    }
}

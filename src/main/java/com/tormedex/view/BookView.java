/*
 * Animates a cover opening from its shelf slot to fill the screen, and closing back, possibly into
 * another slot. startOpenAnimation works out the scale and offset to the root view, then play
 * drives a ValueAnimator whose progress from 0 to 1 feeds apply (scale and translation) and onDraw
 * (the cover's rotation). Static fields track which view is opening, which is open and which shows
 * the page background; the end of the open animation copies openingBook into openedBook, and reset
 * clears the fields that point at this view. closeBook replays the same interpolation backwards,
 * so it relies on the scale and dx/dy left by an open.
 */
package com.tormedex.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.tormedex.bean.BookInfo;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 书架上盖在封面上的视图，平时透明。打开书时铺上书页底色，封面绕书脊翻开，同时放大到铺满屏幕；
 * 从阅读器回来时反过来合上，可以合到书现在所在的格子里。
 */
public class BookView extends View {

    /** 正在翻开的书 */
    public static BookView openingView;
    /**
     * Never assigned in this class; the end of the open animation copies whatever it holds into
     * openedBook.
     */
    public static BookInfo openingBook;
    /** 已经翻开（阅读器里正在读）的书 */
    public static BookView openedBookView;
    public static BookInfo openedBook;
    /** 铺着书页的书：从开始翻开到合上 */
    public static BookView currentView;

    private static final long DURATION = 500;

    /** 合上的动画结束时通知 */
    public interface CloseBookAnimEndListener {
        void onCloseBookAnimEnd();
    }

    /**
     * Cleared both when the open animation ends and by reset, so an open cut short by closeBook is
     * cleared when the close finishes.
     */
    private final AtomicBoolean openingFlag = new AtomicBoolean(false);
    private final Camera camera = new Camera();
    private final Matrix matrix = new Matrix();
    private Drawable cover;
    /** 0 合着，1 全开 */
    private float progress;
    /** 全开时的放大倍数与中心的移动；合上时终点的移动（合到另一个格子） */
    private float scale = 1, dx, dy, offX, offY;
    private ValueAnimator animator;

    public BookView(Context context) {
        super(context);
    }

    public BookView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 翻开的动画进行中为 true */
    public AtomicBoolean getOpeningFlag() {
        return openingFlag;
    }

    /**
     * 翻开：coverView 的图为封面，background 为书页；动画结束后这本书成为 openedBookView，再通知 listener
     */
    public void startOpenAnimation(ImageView coverView, Drawable background, Animator.AnimatorListener listener) {
        Drawable d = coverView.getDrawable();
        // A drawable with constant state is cloned and mutated, so setting its bounds for drawing
        // here leaves coverView's drawable untouched; one without constant state is used as is.
        cover = d == null || d.getConstantState() == null ? d : d.getConstantState().newDrawable().mutate();
        setBackgroundDrawable(background);
        currentView = this;
        openingFlag.set(true);
        // 放大到铺满屏幕，中心移到屏幕中心；父视图不裁剪才能画到格子外面
        View root = getRootView();
        int[] at = new int[2], rootAt = new int[2];
        getLocationOnScreen(at);
        root.getLocationOnScreen(rootAt);
        if (getWidth() > 0 && getHeight() > 0) {
            // The larger ratio makes the view cover the root in both directions: a 100x150 view in
            // a 1080x1920 root gives max(10.8, 12.8) = 12.8. A view not yet laid out keeps its
            // current scale.
            scale = Math.max((float) root.getWidth() / getWidth(), (float) root.getHeight() / getHeight());
        }
        // On-screen distance from this view's centre to the root's centre; apply multiplies it by
        // progress.
        dx = rootAt[0] + root.getWidth() / 2f - (at[0] + getWidth() / 2f);
        dy = rootAt[1] + root.getHeight() / 2f - (at[1] + getHeight() / 2f);
        // Each ancestor stops clipping, otherwise the enlarged view would be cut off at its slot.
        for (ViewParent p = getParent(); p instanceof ViewGroup; p = p.getParent()) {
            ((ViewGroup) p).setClipChildren(false);
        }
        play(0, 1, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs only on a normal end; if play starts another animation first, these
                // listeners are removed and this is skipped.
                openingFlag.set(false);
                openedBookView = BookView.this;
                openedBook = openingBook;
                openingView = null;
            }
        }, listener);
    }

    /**
     * 合上：target 为书现在所在格子的视图（null 时合在原处），动画结束后复原并通知 listener
     */
    public void closeBook(BookView target, final CloseBookAnimEndListener listener) {
        // Offsets are cleared first, so closing without a target lands in this view's own slot.
        offX = offY = 0;
        if (target != null && target != this) {
            int[] at = new int[2], to = new int[2];
            getLocationOnScreen(at);
            target.getLocationOnScreen(to);
            // Screen distance to the target; apply adds offX*(1-p), so at p = 0 the view sits over
            // the target, e.g. a slot 300px to the right ends 300px right.
            offX = to[0] - at[0];
            offY = to[1] - at[1];
        }
        // Runs from 1 back to 0 with the scale and dx/dy left from the open, so it expects
        // startOpenAnimation to have run on this view.
        play(1, 0, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Null cover and background leave the view transparent again and clear the static
                // fields that point at it.
                reset(null, null);
                if (listener != null) {
                    listener.onCloseBookAnimEnd();
                }
            }
        }, null);
    }

    /**
     * 不播动画直接复原：画 cover，底色为 background（null 为不画）；这本书不再是翻开的书
     */
    public void reset(Drawable cover, Drawable background) {
        // Listeners are removed before cancel, so the cancelled animation's end callbacks, which
        // would set openedBookView or call reset, do not run.
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }
        this.cover = cover;
        setBackgroundDrawable(background);
        openingFlag.set(false);
        scale = 1;
        dx = dy = offX = offY = 0;
        // Progress 0 with scale 1 and zero offsets puts the view back at its natural size and
        // place.
        apply(0);
        if (currentView == this) {
            currentView = null;
        }
        if (openedBookView == this) {
            openedBookView = null;
            openedBook = null;
        }
    }

    private void play(float from, float to, Animator.AnimatorListener own, Animator.AnimatorListener listener) {
        // Only one animation runs at a time; a running one is silenced and cancelled before the
        // new one starts.
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                apply((Float) animation.getAnimatedValue());
            }
        });
        // The view's own listener is added before the caller's.
        animator.addListener(own);
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }

    private void apply(float p) {
        progress = p;
        // Scale rises linearly from 1 to the full-screen scale; with scale 12.8 at p = 0.5 it is
        // 6.9.
        setScaleX(1 + (scale - 1) * p);
        setScaleY(1 + (scale - 1) * p);
        // Translation blends the target offset, reached at p = 0, with the screen-centre offset,
        // reached at p = 1.
        setTranslationX(dx * p + offX * (1 - p));
        setTranslationY(dy * p + offY * (1 - p));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The cover turns 180 degrees over the whole animation but is drawn only below 90, that is
        // for the first half of progress; after that only the page background shows.
        float angle = 180 * progress;
        if (cover == null || angle >= 90) {
            return;
        }
        // 封面绕左边的书脊转开
        cover.setBounds(0, 0, getWidth(), getHeight());
        camera.save();
        // With the matrix moved up by half the height before the rotation and back down after it,
        // the cover pivots about its left edge at mid-height.
        camera.rotateY(-angle);
        camera.getMatrix(matrix);
        camera.restore();
        matrix.preTranslate(0, -getHeight() / 2f);
        matrix.postTranslate(0, getHeight() / 2f);
        canvas.save();
        canvas.concat(matrix);
        cover.draw(canvas);
        canvas.restore();
    }
}

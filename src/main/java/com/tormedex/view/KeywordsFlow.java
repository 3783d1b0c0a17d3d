/*
 * Turns keyword strings from search beans into TextViews in a FrameLayout, one per row, each with
 * a random text size and horizontal offset. feedKeyword only queues words. showKeywords waits
 * until the view has a size, replaces all current children with the queued words, can start a
 * fly-in from the centre, then empties the queue, so each batch is shown once. The click listener
 * is read while the items are built, so it must be set before showKeywords runs.
 */
package com.tormedex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tormedex.bean.BookstoreSearchBeanInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 热词云：先 feedKeyword 收下若干词，showKeywords 把它们错落地摆出来并带动画飞入；
 * 点中的词是一个 TextView，交给 setOnItemClickListener 的监听
 */
public class KeywordsFlow extends FrameLayout {

    /** 由中心向外飞出 */
    public static final int ANIMATION_IN = 1;

    /**
     * Pending words, filled by feedKeyword and cleared at the end of each showKeywords.
     */
    private final List<String> keywords = new ArrayList<String>();
    private final Random random = new Random();
    /**
     * Fly-in length in milliseconds. It is read when each animation is built, so it must be set
     * before showKeywords to take effect.
     */
    private long duration = 800;
    private View.OnClickListener itemClickListener;

    public KeywordsFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        itemClickListener = listener;
    }

    public void feedKeyword(BookstoreSearchBeanInfo.BookstoreSearchKeyBean keyword) {
        // Skips null beans and null or empty tags, so every queued word has text.
        if (keyword != null && keyword.getTags() != null && keyword.getTags().length() > 0) {
            keywords.add(keyword.getTags());
        }
    }

    /**
     * 摆出收下的词（之后清空待摆的词）；还没量好大小时等量好后再摆
     */
    public void showKeywords(final int animType) {
        // Before the first layout the size is zero, so the call is retried once through post. If
        // the view still has no size then, the queued words stay queued and are not shown.
        if (getWidth() == 0 || getHeight() == 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (getWidth() > 0 && getHeight() > 0) {
                        showKeywords(animType);
                    }
                }
            });
            return;
        }
        removeAllViews();
        // Splits the height evenly between the words, and Math.max avoids a division by zero when
        // nothing is queued. Example: a height of 400 with 5 words places rows 80 px apart.
        int rowHeight = getHeight() / Math.max(1, keywords.size());
        for (int i = 0; i < keywords.size(); i++) {
            TextView text = new TextView(getContext());
            text.setText(keywords.get(i));
            // Gives sizes from 14 to 22 sp, since nextInt(9) returns 0 to 8.
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 + random.nextInt(9));
            text.setGravity(Gravity.CENTER);
            text.setOnClickListener(itemClickListener);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.topMargin = i * rowHeight;
            // The left offset falls in the left half of the width: a width of 600 gives 0 to 299.
            // Math.max(1, ...) keeps the bound of nextInt positive for widths below 2.
            lp.leftMargin = random.nextInt(Math.max(1, getWidth() / 2));
            addView(text, lp);
            if (animType == ANIMATION_IN) {
                text.startAnimation(flyIn(lp.leftMargin, lp.topMargin));
            }
        }
        keywords.clear();
    }

    private Animation flyIn(int x, int y) {
        // The true argument makes the alpha, scale and translate parts share one interpolator.
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new AlphaAnimation(0f, 1f));
        set.addAnimation(new ScaleAnimation(0f, 1f, 0f, 1f));
        // Each word starts at the view's centre and moves back to its own margins. Example: in a
        // 600x400 view, a word at (100, 80) starts 200 px right of and 120 px below its place.
        set.addAnimation(new TranslateAnimation(getWidth() / 2 - x, 0, getHeight() / 2 - y, 0));
        set.setDuration(duration);
        return set;
    }
}

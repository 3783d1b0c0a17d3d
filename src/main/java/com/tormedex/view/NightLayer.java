/*
 * Adds a full-window tinted View to an activity's WindowManager for night mode and removes it for
 * day mode. mIsAddedView records whether the view is attached, so repeated calls to changeToNight
 * or changeToDay do nothing. The layer is neither touchable nor focusable, so input reaches the
 * window below.
 */
package com.tormedex.view;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.tormedex.ak440622831.R;
import com.tormedex.utils.ChannelUtils;

/**
 * 夜间遮罩：盖在一个界面窗口上的 night_float_color 色层，触摸与焦点穿过它。
 * 侧边栏用它盖主界面，AbsSkinActivity 用它盖其他界面
 */
public class NightLayer {

    private final Activity activity;
    private WindowManager mWindowManager = null;
    private View mNightView = null;
    private boolean mIsAddedView;
    private WindowManager.LayoutParams mNightViewParam;

    public NightLayer(Activity activity) {
        this.activity = activity;
    }

    public void changeToDay() {
        if (mIsAddedView) {
            if (null != mNightView) {
                // removeViewImmediate detaches the view at once. Dropping the references makes the
                // next changeToNight build a fresh view and fetch the WindowManager again.
                mWindowManager.removeViewImmediate(mNightView);
                mWindowManager = null;
                mNightView = null;
                mIsAddedView = false;
            }
        }
    }

    public void changeToNight() {
        if (!mIsAddedView) {
            mNightViewParam = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSPARENT);
            // Both translucent flags are looked up by name. If either lookup gives null, unboxing
            // throws, and the catch leaves only the base flags set.
            Integer translucentStatus = (Integer) ChannelUtils.getStaticFieldValue(WindowManager.LayoutParams.class, "FLAG_TRANSLUCENT_STATUS");
            Integer translucentNavigation = (Integer) ChannelUtils.getStaticFieldValue(WindowManager.LayoutParams.class, "FLAG_TRANSLUCENT_NAVIGATION");
            try {
                mNightViewParam.flags |= translucentStatus.intValue() | translucentNavigation.intValue();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mNightViewParam.gravity = Gravity.TOP;
            mWindowManager = activity.getWindowManager();
            mNightView = new View(activity);
            mNightView.setBackgroundResource(R.color.night_float_color);
            mWindowManager.addView(mNightView, mNightViewParam);
            mIsAddedView = true;
        }

    }
}

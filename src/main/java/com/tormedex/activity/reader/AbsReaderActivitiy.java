/*
 * Base for reading screens that push reader settings into the static ReaderSettings fields and the
 * subclass's getReader view. Style and night mode are first saved through AppConfigManager and
 * then applied as colours, with night colours overriding the style until day mode returns. Colour
 * and font changes end in refreshReader, which refreshes and redraws the reader when one exists.
 * Progress is changed by reopening the current DocInfo at a computed byte offset. A battery
 * receiver registered between onResume and onPause calls onBatteryChange, which subclasses
 * override.
 */
package com.tormedex.activity.reader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.view.WindowManager;

import com.tormedex.r.c.AkReaderView;
import com.tormedex.r.c.ReaderSettings;
import com.tormedex.reader.core.DocInfo;
import com.tormedex.utils.AppConfigManager;

import java.io.File;
import java.util.Locale;

/**
 * 阅读界面的基类：把亮度、背景、夜间模式、字号、方向、进度等设置应用到阅读引擎并保存，
 * 电量变化时通知子类重画。
 */
public abstract class AbsReaderActivitiy extends AbsScreenControlActivity {

    /** 背景样式 0 默认，1 羊皮纸，5 护眼，8 粉色：{背景色, 文字色} */
    private static final int[][] STYLES = {{0, 0xfff5efdc, 0xff333333}, {1, 0xffe9dfc7, 0xff4a3c28},
            {5, 0xffcce8cf, 0xff2f3d2f}, {8, 0xfffbe4e8, 0xff4a2f35}};
    /**
     * These two colours replace the style colours while night mode is on.
     */
    private static final int NIGHT_BG = 0xff1e1e1e;
    private static final int NIGHT_TEXT = 0xff7a7a7a;

    /**
     * Cleared by setChangeModeUnEnable. Nothing here sets it back, so it stays false for the rest
     * of the activity's life.
     */
    private boolean changeModeEnable = true;
    /** 版权图，null 为没有 */
    protected Bitmap copyrightImg;

    /**
     * ACTION_BATTERY_CHANGED is sticky, so onBatteryChange also fires right after each
     * registration in onResume, not only on later changes.
     */
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onBatteryChange();
        }
    };

    public abstract AkReaderView getReader();

    /**
     * 电量变化
     */
    public void onBatteryChange() {
    }

    /**
     * 阅读器有自己的夜间模式，不随全局皮肤切换
     */
    public void setChangeModeUnEnable() {
        changeModeEnable = false;
    }

    @Override
    public void changeToNightMode() {
        if (changeModeEnable) {
            super.changeToNightMode();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must pair with the registration in onResume, because unregistering a receiver that is
        // not registered throws IllegalArgumentException.
        unregisterReceiver(batteryReceiver);
    }

    /**
     * @param mode 0 全屏阅读，1 显示状态栏（菜单打开时）
     */
    public void applyFullscreen(int mode) {
        if (mode == 0) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * 应用保存的亮度，-1 跟随系统
     */
    public void applyBrightness() {
        int brightness = AppConfigManager.getInstance(this).getBrightness();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Saved values below 10 are raised to 10, so the window is never set fully dark; for
        // example, 128 becomes 128/255 ≈ 0.50. BRIGHTNESS_OVERRIDE_NONE hands brightness back to
        // the system.
        float value = brightness < 0 ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
                : Math.max(brightness, 10) / 255f;
        // Window attributes are rewritten only when the value actually changes.
        if (lp.screenBrightness != value) {
            lp.screenBrightness = value;
            getWindow().setAttributes(lp);
        }
    }

    /**
     * 设置并保存背景样式；夜间模式下只保存，回到日间时生效
     */
    public void applyStyle(int style) {
        AppConfigManager.getInstance(this).setStyle(style);
        // In night mode (state 1) only the saved value changes. applyReaderMode calls back here
        // with the saved style when switching to day.
        if (AppConfigManager.getInstance(this).getNightModeState() != 1) {
            int[] colors = STYLES[0];
            // The loop keeps the last matching row. An unknown style id keeps the first row's
            // colours.
            for (int[] s : STYLES) {
                if (s[0] == style) {
                    colors = s;
                }
            }
            ReaderSettings.bgColor = colors[1];
            ReaderSettings.textColor = colors[2];
            refreshReader();
        }
    }

    /**
     * @param mode 1 夜间，0 日间；保存后应用颜色
     */
    public void applyReaderMode(int mode) {
        AppConfigManager.getInstance(this).setNightModeState(mode);
        if (mode == 1) {
            ReaderSettings.bgColor = NIGHT_BG;
            ReaderSettings.textColor = NIGHT_TEXT;
            refreshReader();
        } else {
            // Day mode restores colours by reapplying the saved style, which also saves it again.
            applyStyle(AppConfigManager.getInstance(this).getStyle());
        }
    }

    /**
     * @param size 字号（像素）
     */
    public void applyFontSize(float size) {
        // ReaderSettings.textSize is static, so the new size applies to any reader that reads it
        // on its next refresh.
        ReaderSettings.textSize = size;
        refreshReader();
    }

    /**
     * @param orientation 1 横屏，其他竖屏
     */
    public void applyScreenOrientation(int orientation) {
        setRequestedOrientation(orientation == 1 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void applyCopyrightImg(Bitmap bitmap) {
        copyrightImg = bitmap;
    }

    /**
     * 跳到本章的百分比位置；进度取不小于它的值，落在百分比所指的那页上
     *
     * @param percent 0..100
     */
    public void applyProgress(float percent) {
        // For example, 37.251 becomes 3725.1 and then 3726, while 37.25 stays 3725.
        applyProgress((int) Math.ceil(percent * 100), true);
    }

    /**
     * 跳到本章的进度位置
     *
     * @param progress 0..10000
     * @param force    false 时当前页已是这个进度就不动（进度条随翻页刷新时）
     */
    public void applyProgress(int progress, boolean force) {
        AkReaderView reader = getReader();
        DocInfo doc = reader == null ? null : reader.getDocInfo();
        // Returns with no effect when there is no reader, document or path. With force false, it
        // also returns when progress equals the reader's percent times 100, truncated to an int.
        if (doc == null || doc.path == null || (!force && progress == (int) (reader.getPercent() * 100))) {
            return;
        }
        // Rounds up to a byte offset in the chapter file, (length × progress + 9999) / 10000, in
        // long arithmetic. For example, length 1001 and progress 5000 give 5,014,999 / 10000 =
        // 501. Progress of 10000 or more uses Long.MAX_VALUE.
        doc.startPosition = progress >= 10000 ? Long.MAX_VALUE : (new File(doc.path).length() * progress + 9999) / 10000;
        // The same DocInfo object is reopened, so its changed startPosition stays on it.
        reader.open(doc);
    }

    /**
     * 打开另一章
     */
    public void applyChangeChapter(DocInfo doc) {
        if (getReader() != null && doc != null) {
            getReader().open(doc);
        }
    }

    /**
     * @param fraction 0..1，如 0.3725 为 "37.25%"
     */
    public String getPercentStr(float fraction) {
        // Locale.US keeps the decimal separator a dot whatever the device language.
        return String.format(Locale.US, "%.2f%%", fraction * 100);
    }

    private void refreshReader() {
        if (getReader() != null) {
            // refresh(true) updates the reader before postInvalidate schedules the redraw;
            // postInvalidate may be called from any thread.
            getReader().refresh(true);
            getReader().postInvalidate();
        }
    }
}

/*
 * A horizontal panel holding a 0–255 seek bar and a follow-system check box. It stores brightness
 * in AppConfigManager, with -1 meaning follow the system, and asks the activity to apply it after
 * every change. initData loads the stored value before the listeners are attached, so the first
 * load does not write anything back.
 */
package com.tormedex.activity.reader;

import android.annotation.SuppressLint;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.tormedex.utils.AppConfigManager;

/**
 * 阅读器亮度面板：拖动调节亮度，勾选“跟随系统”则用系统亮度
 */
@SuppressLint("ViewConstructor")
public class ReaderBrightnessView extends LinearLayout {

    private final AbsReaderActivitiy mContext;
    private final SeekBar seekBar;
    private final CheckBox checkSystem;

    public ReaderBrightnessView(AbsReaderActivitiy context) {
        super(context);
        mContext = context;
        // 菜单加入时不另给布局参数：面板占满菜单的宽度，拖动条才有长度
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // 12 dp of padding converted to pixels; for example, density 2.0 gives 24 px.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        seekBar = new SeekBar(context);
        seekBar.setMax(255);
        // Zero width with weight 1 lets the bar fill all the width left beside the check box.
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        checkSystem = new CheckBox(context);
        checkSystem.setText("跟随系统");
        addView(checkSystem);
        initData();
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user drags are saved; setProgress from initData reports fromUser as false.
                if (fromUser) {
                    // A drag means a manual level. If the box was checked, unchecking it fires its
                    // own listener, which saves the same progress once before the line below does.
                    checkSystem.setChecked(false);
                    save(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        checkSystem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // Checking stores -1; unchecking stores the bar's current level, so progress 200
                // is saved as 200.
                save(isChecked ? -1 : seekBar.getProgress());
            }
        });
    }

    /**
     * 按保存的亮度显示
     */
    public void initData() {
        int brightness = AppConfigManager.getInstance(mContext).getBrightness();
        // A negative stored value (follow system) shows the bar at 128, near the middle of 0–255,
        // with the box checked.
        seekBar.setProgress(brightness < 0 ? 128 : brightness);
        checkSystem.setChecked(brightness < 0);
    }

    private void save(int brightness) {
        AppConfigManager.getInstance(mContext).setBrightness(brightness);
        // The activity reapplies brightness right after each write, so the change is seen while
        // dragging.
        mContext.applyBrightness();
    }
}

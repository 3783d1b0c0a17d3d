/*
 * Builds the reader's settings panel for font size, background, page animation and screen-off
 * time, applying each choice through the owning ReaderActivity and storing it in AppConfigManager.
 * The font buttons step a stored size index up or down within AppConfigManager.FONT_SIZES and show
 * it one-based. Each radio group writes a string code under "keys", "key" or "key1", which
 * initData reads back to check the matching button when the panel is built; the constructor runs
 * initView, initData and setListener in that order because the later two use the widgets the first
 * finds.
 */
package com.tormedex.activity.reader;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormedex.ak440622831.R;
import com.tormedex.utils.AppConfigManager;

/**
 * 阅读器设定容器
 *
 */
public class ReaderSettingView extends RelativeLayout implements View.OnClickListener {
    /**
     * Owning activity; style, animation, font and screen-off changes are applied through it, and
     * it is also the context for AppConfigManager.
     */
    ReaderActivity mContext;
    /**
     * b1 raises and b2 lowers the font size, per the switch in onClick.
     */
    private ImageButton bt_setting1_b1, bt_setting1_b2;//字体大小
    TextView tv_setting1_font;
    private RadioButton bt_setting1_c1, bt_setting1_c2, bt_setting1_c3, bt_setting1_c4; //背景色
    private RadioButton bt_setting1_im1, bt_setting1_im2, bt_setting1_im3, bt_setting1_im4;//翻页动画
    private RadioButton bt_setting1_5m, bt_setting1_10m, bt_setting1_15m, bt_setting1_xitong;//息屏时间

    RelativeLayout mRelativeLayout;
    private View rootView;

    public ReaderSettingView(ReaderActivity context, RelativeLayout mRelativeLayout) {
        super(context);
        this.mContext = context;
        this.mRelativeLayout = mRelativeLayout;
        initView(context);
        initData();
        setListener();
    }

    /**
     * Converts dp to pixels, adding 0.5 so the cast rounds to nearest for positive values: 17 dp
     * at density 1.5 gives 25.5 + 0.5 = 26.
     */
    private int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Clamps the stored index into the range of FONT_SIZES first, so a stored -1 is treated as 0
     * and steps to 1. At the last index nothing is applied or stored and that index is returned;
     * otherwise the next size is applied and then saved. Returns the zero-based index now in
     * effect.
     */
    final int setTextSizePlus() {
        int fontLevel = AppConfigManager.getInstance(mContext).getFontSizeIndex();
        if (fontLevel < 0) {
            fontLevel = 0;
        } else if (fontLevel > AppConfigManager.FONT_SIZES.length - 1) {
            fontLevel = AppConfigManager.FONT_SIZES.length - 1;
        }
        if (fontLevel >= AppConfigManager.FONT_SIZES.length - 1) {
            fontLevel = AppConfigManager.FONT_SIZES.length - 1;
        } else {
            fontLevel++;
            // The FONT_SIZES entry is converted with dp2px before applyFontSize, and the index is
            // saved only after the size is applied.
            mContext.applyFontSize(dp2px(mContext, AppConfigManager.FONT_SIZES[fontLevel]));
            AppConfigManager.getInstance(mContext).setFontSizeIndex(fontLevel);
        }

        return fontLevel;
    }

    /**
     * Same clamping as setTextSizePlus. Only an index above 0 is lowered, applied and saved; at 0
     * nothing changes and 0 is returned. Example: stored 3 applies FONT_SIZES[2] and returns 2.
     */
    final int setTextSizeDec() {
        int newLevel = 0;
        int fontLevel = AppConfigManager.getInstance(mContext).getFontSizeIndex();
        if (fontLevel < 0) {
            fontLevel = 0;
        } else if (fontLevel > AppConfigManager.FONT_SIZES.length - 1) {
            fontLevel = AppConfigManager.FONT_SIZES.length - 1;
        }
        if (fontLevel > 0) {
            newLevel = fontLevel - 1;
            mContext.applyFontSize(dp2px(mContext, AppConfigManager.FONT_SIZES[newLevel]));
            AppConfigManager.getInstance(mContext).setFontSizeIndex(newLevel);
        }

        return newLevel;
    }


    /**
     * Only checks the stored buttons; none is disabled here, so every radio stays tappable until
     * the first choice in onClick. An empty value checks a default, and a non-empty value matching
     * no case leaves that group unchecked.
     */
    protected void initData() {
        // The label is one-based: stored index 0 shows 1.
        int fontLevel = AppConfigManager.getInstance(mContext).getFontSizeIndex() + 1;
        tv_setting1_font.setText("字号：" + fontLevel);

        // Background codes map to buttons c1 "5", c2 "1", c3 "2", c4 "3", the same strings onClick
        // writes; empty checks c3.
        String bgSetting = AppConfigManager.getInstance(mContext).getString("keys", "");
        if (!TextUtils.isEmpty(bgSetting)) {
            if (bgSetting.equals("5")) {
                bt_setting1_c1.setChecked(true);
            } else if (bgSetting.equals("1")) {
                bt_setting1_c2.setChecked(true);
            } else if (bgSetting.equals("2")) {
                bt_setting1_c3.setChecked(true);
            } else if (bgSetting.equals("3")) {

                bt_setting1_c4.setChecked(true);
            }
        } else {
            bt_setting1_c3.setChecked(true);
        }
        // Animation codes "0" to "3" map to im1 to im4; empty checks im2, whose code is "1".
        String animSetting = AppConfigManager.getInstance(mContext).getString("key", "");
        if (!TextUtils.isEmpty(animSetting)) {
            if (animSetting.equals("0")) {
                bt_setting1_im1.setChecked(true);
            } else if (animSetting.equals("1")) {
                bt_setting1_im2.setChecked(true);
            } else if (animSetting.equals("2")) {
                bt_setting1_im3.setChecked(true);
            } else if (animSetting.equals("3")) {
                bt_setting1_im4.setChecked(true);
            }
        } else {
            bt_setting1_im2.setChecked(true);
        }

        // Screen-off codes "0" to "3" map to 5m, 10m, 15m and xitong; empty checks xitong, whose
        // code is "3".
        String screenOffSetting = AppConfigManager.getInstance(mContext).getString("key1", "");
        if (!TextUtils.isEmpty(screenOffSetting)) {
            if (screenOffSetting.equals("0")) {
                bt_setting1_5m.setChecked(true);
            } else if (screenOffSetting.equals("1")) {
                bt_setting1_10m.setChecked(true);
            } else if (screenOffSetting.equals("2")) {
                bt_setting1_15m.setChecked(true);
            } else if (screenOffSetting.equals("3")) {
                bt_setting1_xitong.setChecked(true);
            }
        } else {
            bt_setting1_xitong.setChecked(true);
        }
    }


    /**
     * Must run before initData and setListener, which use the fields found here; the inflated
     * layout becomes this view's child.
     */
    protected void initView(ReaderActivity context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.a_dialog_setting, null);

        bt_setting1_b1 = (ImageButton) rootView.findViewById(R.id.bt_setting1_b1);
        bt_setting1_b2 = (ImageButton) rootView.findViewById(R.id.bt_setting1_b2);
        tv_setting1_font = (TextView) rootView.findViewById(R.id.tv_setting1_font);
        bt_setting1_c1 = (RadioButton) rootView.findViewById(R.id.bt_setting1_c1);
        bt_setting1_c2 = (RadioButton) rootView.findViewById(R.id.bt_setting1_c2);
        bt_setting1_c3 = (RadioButton) rootView.findViewById(R.id.bt_setting1_c3);
        bt_setting1_c4 = (RadioButton) rootView.findViewById(R.id.bt_setting1_c4);

        bt_setting1_im1 = (RadioButton) rootView.findViewById(R.id.bt_setting1_im1);
        bt_setting1_im2 = (RadioButton) rootView.findViewById(R.id.bt_setting1_im2);
        bt_setting1_im3 = (RadioButton) rootView.findViewById(R.id.bt_setting1_im3);
        bt_setting1_im4 = (RadioButton) rootView.findViewById(R.id.bt_setting1_im4);

        bt_setting1_5m = (RadioButton) rootView.findViewById(R.id.bt_setting1_5m);
        bt_setting1_10m = (RadioButton) rootView.findViewById(R.id.bt_setting1_10m);
        bt_setting1_15m = (RadioButton) rootView.findViewById(R.id.bt_setting1_15m);
        bt_setting1_xitong = (RadioButton) rootView.findViewById(R.id.bt_setting1_xitong);
        addView(rootView);
    }


    @Override
    public void onClick(View v) {
        int cId = v.getId();
        switch (cId) {
            case R.id.bt_setting1_b1://+

                new Thread(new Runnable() {

                    @Override
                    public void run() {

                        int fontLevel = AppConfigManager.getInstance(mContext).getFontSizeIndex();
                        if (fontLevel < 0) {
                            fontLevel = 0;
                        } else if (fontLevel > AppConfigManager.FONT_SIZES.length - 1) {
                            fontLevel = AppConfigManager.FONT_SIZES.length - 1;
                        }
                        int finalLevel = 0;
                        if (fontLevel >= AppConfigManager.FONT_SIZES.length - 1) {
                            finalLevel = AppConfigManager.FONT_SIZES.length - 2;
                        } else {
                            finalLevel = fontLevel;
                        }

                        int reading_TextSize = dp2px(mContext, AppConfigManager.FONT_SIZES[finalLevel + 1]);

                    }
                }).start();
                // setTextSizePlus makes the change on the click's thread and returns the
                // zero-based index, shown plus one: index 4 displays 5.
                tv_setting1_font.setText("字号：" + (setTextSizePlus() + 1));
                break;
            case R.id.bt_setting1_b2:
                new Thread(new Runnable() {

                    @Override
                    public void run() {

                        int fontLevel = AppConfigManager.getInstance(mContext).getFontSizeIndex();
                        if (fontLevel < 0) {
                            fontLevel = 0;
                        } else if (fontLevel > AppConfigManager.FONT_SIZES.length - 1) {
                            fontLevel = AppConfigManager.FONT_SIZES.length - 1;
                        }
                        int finalLevel = 0;
                        if (fontLevel <= 0) {
                            finalLevel = 0;
                        } else {
                            finalLevel = fontLevel - 1;
                        }

                        int reading_TextSize = dp2px(mContext, AppConfigManager.FONT_SIZES[finalLevel]);

                    }
                }).start();
                // Same for decreasing; at index 0 the label stays at 1.
                tv_setting1_font.setText("字号：" + (setTextSizeDec() + 1));
                break;


            case R.id.tv_setting1_font: // 点字号打开阅读字体
                mContext.startActivity(new Intent(mContext, ReaderFontActivity.class));
                break;
            default:
                break;
        }

        // Each radio group is handled by its own if-chain after the switch, and one click matches
        // at most one branch. Every button in the group is re-enabled and then the chosen one
        // disabled, so tapping the current choice again cannot fire.
        if (cId == R.id.bt_setting1_c1) {
            bt_setting1_c1.setEnabled(true);
            bt_setting1_c2.setEnabled(true);
            bt_setting1_c3.setEnabled(true);
            bt_setting1_c4.setEnabled(true);
            bt_setting1_c1.setEnabled(false);
            // The stored string is the button's code for initData, not the style number applied:
            // c3 applies style 0 but stores "2", c4 applies 8 but stores "3".
            mContext.applyStyle(5);
            AppConfigManager.getInstance(mContext).putString("keys", "5");
        } else if (cId == R.id.bt_setting1_c2) {
            bt_setting1_c1.setEnabled(true);
            bt_setting1_c2.setEnabled(true);
            bt_setting1_c3.setEnabled(true);
            bt_setting1_c4.setEnabled(true);
            bt_setting1_c2.setEnabled(false);
            bt_setting1_c2.setChecked(true);
            mContext.applyStyle(1);
            AppConfigManager.getInstance(mContext).putString("keys", "1");
        } else if (cId == R.id.bt_setting1_c3) {
            bt_setting1_c1.setEnabled(true);
            bt_setting1_c2.setEnabled(true);
            bt_setting1_c3.setEnabled(true);
            bt_setting1_c4.setEnabled(true);
            bt_setting1_c3.setEnabled(false);
            mContext.applyStyle(0);
            AppConfigManager.getInstance(mContext).putString("keys", "2");
        } else if (cId == R.id.bt_setting1_c4) {
            bt_setting1_c1.setEnabled(true);
            bt_setting1_c2.setEnabled(true);
            bt_setting1_c3.setEnabled(true);
            bt_setting1_c4.setEnabled(true);
            bt_setting1_c4.setEnabled(false);
            mContext.applyStyle(8);
            AppConfigManager.getInstance(mContext).putString("keys", "3");
        }


        if (cId == R.id.bt_setting1_im1) {
            bt_setting1_im1.setEnabled(true);
            bt_setting1_im2.setEnabled(true);
            bt_setting1_im3.setEnabled(true);
            bt_setting1_im4.setEnabled(true);
            bt_setting1_im1.setEnabled(false);
            // The numeric style goes to setAnimStyle and the button code to "key", and they
            // differ: im1 is style 1 with code "0", im3 style 0 with code "2", im4 style 5 with
            // code "3". applyAnim runs after both are stored and takes no value.
            AppConfigManager.getInstance(mContext).setAnimStyle(1);
            AppConfigManager.getInstance(mContext).putString("key", "0");
            mContext.applyAnim();
        } else if (cId == R.id.bt_setting1_im2) {
            bt_setting1_im1.setEnabled(true);
            bt_setting1_im2.setEnabled(true);
            bt_setting1_im3.setEnabled(true);
            bt_setting1_im4.setEnabled(true);
            bt_setting1_im2.setEnabled(false);
            AppConfigManager.getInstance(mContext).setAnimStyle(2);
            AppConfigManager.getInstance(mContext).putString("key", "1");
            mContext.applyAnim();
        } else if (cId == R.id.bt_setting1_im3) {
            bt_setting1_im1.setEnabled(true);
            bt_setting1_im2.setEnabled(true);
            bt_setting1_im3.setEnabled(true);
            bt_setting1_im4.setEnabled(true);
            bt_setting1_im3.setEnabled(false);
            AppConfigManager.getInstance(mContext).setAnimStyle(0);
            AppConfigManager.getInstance(mContext).putString("key", "2");
            mContext.applyAnim();
        } else if (cId == R.id.bt_setting1_im4) {
            bt_setting1_im1.setEnabled(true);
            bt_setting1_im2.setEnabled(true);
            bt_setting1_im3.setEnabled(true);
            bt_setting1_im4.setEnabled(true);
            bt_setting1_im4.setEnabled(false);
            AppConfigManager.getInstance(mContext).setAnimStyle(5);
            AppConfigManager.getInstance(mContext).putString("key", "3");
            mContext.applyAnim();
        }


        if (cId == R.id.bt_setting1_5m) {
            bt_setting1_5m.setEnabled(true);
            bt_setting1_10m.setEnabled(true);
            bt_setting1_15m.setEnabled(true);
            bt_setting1_xitong.setEnabled(true);
            bt_setting1_5m.setEnabled(false);
            // Here the screen-off index and the stored code are the same number, 0 to 3, and
            // refreshCloseScreenTime is called after both are saved.
            AppConfigManager.getInstance(mContext).setScreenOffTime(0);
            AppConfigManager.getInstance(mContext).putString("key1", "0");
            mContext.refreshCloseScreenTime();
        } else if (cId == R.id.bt_setting1_10m) {
            bt_setting1_5m.setEnabled(true);
            bt_setting1_10m.setEnabled(true);
            bt_setting1_15m.setEnabled(true);
            bt_setting1_xitong.setEnabled(true);
            bt_setting1_10m.setEnabled(false);
            AppConfigManager.getInstance(mContext).setScreenOffTime(1);
            AppConfigManager.getInstance(mContext).putString("key1", "1");
            mContext.refreshCloseScreenTime();
        } else if (cId == R.id.bt_setting1_15m) {
            bt_setting1_5m.setEnabled(true);
            bt_setting1_10m.setEnabled(true);
            bt_setting1_15m.setEnabled(true);
            bt_setting1_xitong.setEnabled(true);
            bt_setting1_15m.setEnabled(false);
            AppConfigManager.getInstance(mContext).setScreenOffTime(2);
            AppConfigManager.getInstance(mContext).putString("key1", "2");
            mContext.refreshCloseScreenTime();
        } else if (cId == R.id.bt_setting1_xitong) {
            bt_setting1_5m.setEnabled(true);
            bt_setting1_10m.setEnabled(true);
            bt_setting1_15m.setEnabled(true);
            bt_setting1_xitong.setEnabled(true);
            bt_setting1_xitong.setEnabled(false);
            AppConfigManager.getInstance(mContext).setScreenOffTime(3);
            AppConfigManager.getInstance(mContext).putString("key1", "3");
            mContext.refreshCloseScreenTime();
        }


    }

    /**
     * Registers this view for the two font buttons, the size label and all twelve radios; onClick
     * tells them apart by view id.
     */
    protected void setListener() {
        bt_setting1_b1.setOnClickListener(this);
        bt_setting1_b2.setOnClickListener(this);
        tv_setting1_font.setOnClickListener(this);

        bt_setting1_c1.setOnClickListener(this);
        bt_setting1_c2.setOnClickListener(this);
        bt_setting1_c3.setOnClickListener(this);
        bt_setting1_c4.setOnClickListener(this);

        bt_setting1_im1.setOnClickListener(this);
        bt_setting1_im2.setOnClickListener(this);
        bt_setting1_im3.setOnClickListener(this);
        bt_setting1_im4.setOnClickListener(this);

        bt_setting1_5m.setOnClickListener(this);
        bt_setting1_10m.setOnClickListener(this);
        bt_setting1_15m.setOnClickListener(this);
        bt_setting1_xitong.setOnClickListener(this);

    }

}

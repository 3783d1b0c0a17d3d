/*
 * Shows a signed-in reader's personal-center page and keeps it in step with the account data held
 * in AppConfigManager and UtilDzpay. initView builds the panel and hides the payment rows that the
 * configuration turns off. initLayout and initSumRemain redraw the login state, user id, level,
 * bill id, balance, reading time and avatar from stored values. Login, pay-state, refresh and
 * recharge callbacks write new values to those stores and then call the same redraw methods. Taps
 * on the avatar lead through request codes 160, 161 and 162, which pick or shoot a photo, crop it
 * into AppContext.HEAD_IMAGE_PATH, and reload the avatar from there.
 */
package com.tormedex.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tormedex.AppContext;
import com.tormedex.activity.CenterDetailActivity;
import com.tormedex.activity.HelpActivity;
import com.tormedex.activity.MyBookActivity;
import com.tormedex.activity.PayRecordActivity;
import com.tormedex.activity.RechargeRecordActivity;
import com.tormedex.activity.SettingActivity;
import com.tormedex.activity.reader.ReaderUtils;
import com.tormedex.ak440622831.R;
import com.tormedex.crop.CropImageActivity;
import com.tormedex.dialog.AvatarChooseDialog;
import com.tormedex.utils.AppConfigManager;
import com.tormedex.utils.BitmapUtils;
import com.tormedex.utils.ChannelUtils;
import com.tormedex.utils.FileUtil;
import com.tormedex.utils.LogUtil;
import com.tormedex.utils.PageStatistics;
import com.tormedex.utils.RequestManager;
import com.tormedex.net.NetConfigUtils;
import com.tormedex.pay.Observer;
import com.tormedex.pay.mapping.UtilDzpay;
import com.tormedex.recharge.ui.RechargeListActivity;
import com.tormedex.view.CircleImageView;
import com.tormedex.view.ComLeftMenuItemViewHorizontalWithLine;
import com.dzpay.recharge.bean.RechargeMsgResult;
import com.iss.app.IssActivity;
import com.iss.view.common.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * Two kinds of click wiring are used: plain views such as the login button, the grade row, the
 * refresh icon and the avatar go through onClick here, while menu rows go through the inner
 * MyClickListener.
 */
public class BookstorePersonalCenterFragment extends BaseFragment implements View.OnClickListener {

    private CircleImageView iv_icon;

    /**
     * Used twice: as the name of the camera capture file in external storage for request 161, and
     * as the name of the downscaled copy that cropRawPhoto writes next to the head image.
     */
    private static final String IMAGE_FILE_NAME = "temp_head_image.jpg";

    private static int output_X = 480;

    private static int output_Y = 480;

    private View rootView;

    private Button button_right;

    private Button button_person_center_login;

    private TextView tv_login_status;
    private TextView tv_login_tips;

    TextView textview_person_center_user_id;

    private LinearLayout             linearlayout_user_grade;
    private ComLeftMenuItemViewHorizontalWithLine person_center_mybook;

    private MyClickListener myClickListener;

    private LinearLayout person_center_prize_linearlayout;

    private ComLeftMenuItemViewHorizontalWithLine person_center_consumption_records;

    private ComLeftMenuItemViewHorizontalWithLine person_center_recharge;

    private ComLeftMenuItemViewHorizontalWithLine person_center_recharge_record;

    private ComLeftMenuItemViewHorizontalWithLine person_center_help;

    private ComLeftMenuItemViewHorizontalWithLine person_center_call;

    private TextView textview_sum_remain;

    private ComLeftMenuItemViewHorizontalWithLine person_center_setting;

    private ProgressBar person_center_read_time_progressbar;

    private TextView person_center_read_time_textview;

    private ComLeftMenuItemViewHorizontalWithLine person_center_sign;
    private ComLeftMenuItemViewHorizontalWithLine person_center_luck_draw;

    private ComLeftMenuItemViewHorizontalWithLine person_center_prize_center;

    private TextView person_center_top_user_grade_textview;

    private TextView person_center_top_user_no_textview;

    /**
     * Spun while a user-info refresh is running; rotateAnim is non-null only while that spin is
     * active, and onShow uses this to know it must stop the spin.
     */
    ImageView imageview_person_center_refresh;
    Animation rotateAnim;
    /**
     * Read once in initView from the configuration; the value 2 is the only one that keeps the
     * recharge row visible.
     */
    private int       payWay;

    private Observer observer;

    /**
     * Created on the first avatar tap, reused on later taps, and dismissed and dropped by onShow.
     */
    AvatarChooseDialog dialog;

    @Override
    protected View initView(LayoutInflater inflater) {
        // Finds every row and label once, so the other methods can use these fields without
        // looking them up again.
        rootView = inflater.inflate(R.layout.person_center_activity, null);
        person_center_recharge = (ComLeftMenuItemViewHorizontalWithLine) rootView.findViewById(R.id.person_center_recharge);
        person_center_recharge_record = (ComLeftMenuItemViewHorizontalWithLine) rootView.findViewById(R.id.person_center_recharge_record);
        person_center_consumption_records =
            (ComLeftMenuItemViewHorizontalWithLine) rootView.findViewById(R.id.person_center_consumption_records);
        person_center_setting = (ComLeftMenuItemViewHorizontalWithLine) rootView.findViewById(R.id.person_center_setting);
        person_center_call = (ComLeftMenuItemViewHorizontalWithLine) rootView.findViewById(R.id.person_center_call);
        person_center_help = (ComLeftMenuItemViewHorizontalWithLine) rootView.findViewById(R.id.person_center_help);
        person_center_sign = (ComLeftMenuItemViewHorizontalWithLine) rootView.findViewById(R.id.person_center_sign);
        person_center_luck_draw = (ComLeftMenuItemViewHorizontalWithLine) rootView.findViewById(R.id.person_center_luck_draw);
        person_center_prize_center = (ComLeftMenuItemViewHorizontalWithLine) rootView.findViewById(R.id.person_center_prize_center);
        person_center_mybook = (ComLeftMenuItemViewHorizontalWithLine) rootView.findViewById(R.id.person_center_mybook);

        iv_icon = (CircleImageView) rootView.findViewById(R.id.icon_person_center_fragment);
        button_person_center_login = (Button) rootView.findViewById(R.id.button_person_center_login);
        tv_login_status = (TextView) rootView.findViewById(R.id.tv_login_status);
        tv_login_tips = (TextView) rootView.findViewById(R.id.tv_login_tips);
        textview_person_center_user_id = (TextView) rootView.findViewById(R.id.textview_person_center_user_id);
        linearlayout_user_grade = (LinearLayout) rootView.findViewById(R.id.linearlayout_user_grade);

        person_center_prize_linearlayout = (LinearLayout) rootView.findViewById(R.id.person_center_prize_linearlayout);
        textview_sum_remain = (TextView) rootView.findViewById(R.id.textview_sum_remain);

        person_center_read_time_progressbar = (ProgressBar) rootView.findViewById(R.id.person_center_read_time_progressbar);
        // The bar counts seconds. A maximum of 7200 matches the two-hour window (7200000 ms) that
        // initLayout wraps the reading time into.
        person_center_read_time_progressbar.setMax(7200);
        person_center_read_time_textview = (TextView) rootView.findViewById(R.id.person_center_read_time_textview);
        person_center_top_user_grade_textview = (TextView) rootView.findViewById(R.id.person_center_top_user_grade_textview);
        person_center_top_user_no_textview = (TextView) rootView.findViewById(R.id.person_center_top_user_no_textview);
        this.imageview_person_center_refresh = (ImageView) rootView.findViewById(R.id.imageview_person_center_refresh);
        imageview_person_center_refresh.setOnClickListener(this);
        iv_icon.setOnClickListener(this);
        initLayout();
        // Each payment-related row is hidden on its own config rule: recharge needs payWay 2,
        // consumption records and the balance need the show-pay-record flag, and recharge records
        // need type 2.
        payWay = AppConfigManager.getInstance(getActivity()).getPayWay();
        if (payWay != 2) {
            person_center_recharge.setVisibility(View.GONE);
        }
        boolean isShowPayRecord = ReaderUtils.getIsShowPayRecord(getActivity());
        if (!isShowPayRecord) {
            textview_sum_remain.setVisibility(View.GONE);
            person_center_consumption_records.setVisibility(View.GONE);
        }
        int rechargeRecordType = AppConfigManager.getInstance(getActivity()).getRechargeRecordType();
        if (rechargeRecordType != 2) {
            person_center_recharge_record.setVisibility(View.GONE);
        }
        // The first visible row, in the order recharge, consumption records, recharge record,
        // loses its divider line. If all three are hidden, memu stays on the hidden recharge row
        // and the surrounding divider and spacer views are hidden below instead.
        ComLeftMenuItemViewHorizontalWithLine memu = person_center_recharge;
        if (person_center_recharge.getVisibility() == View.VISIBLE) {
            memu = person_center_recharge;
        } else if (person_center_consumption_records.getVisibility() == View.VISIBLE) {
            memu = person_center_consumption_records;
        } else if (person_center_recharge_record.getVisibility() == View.VISIBLE) {
            memu = person_center_recharge_record;
        }
        memu.setDrawDivider(false);
        memu.invalidate();
        // This condition is true exactly when all three rows above were hidden, so the whole
        // recharge block, including its separators, disappears.
        if (payWay != 2 && !isShowPayRecord && rechargeRecordType != 2) {
            rootView.findViewById(R.id.divider_for_recharge).setVisibility(View.GONE);
            rootView.findViewById(R.id.view_for_recharge).setVisibility(View.GONE);
        }

        initIcon();
        return rootView;
    }

    @Override
    protected void initData() {
        // Must be created before setListener runs, because setListener hands this same instance to
        // every menu row.
        myClickListener = new MyClickListener();
        // The prize-center dot is shown only when the server-side award flag is "1" and the center
        // has not yet been opened today. Opening it marks the day and resets the flag to "0", so
        // the dot stays off afterwards.
        if ("1".equals(AppConfigManager.getInstance(getActivity()).getString("user.award.status"))) {
            if (!AppConfigManager.getInstance(getActivity()).isMarkedToday("user.today.award.center")) {
                person_center_prize_center.setRedDotVisibility(true);
            }
        }
    }

    /**
     * A cropped avatar saved at HEAD_IMAGE_PATH takes priority. If the file exists but cannot be
     * decoded, the current image is kept. If no file exists and there is no user id, the image is
     * left unchanged.
     */
    private void initIcon() {
        File file = new File(AppContext.HEAD_IMAGE_PATH);
        if (file.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(AppContext.HEAD_IMAGE_PATH);
            if (bitmap != null) {
                iv_icon.setImageBitmap(bitmap);
            }
        } else {
            String userId = AppConfigManager.getInstance(activity).getUserId();
            if (!TextUtils.isEmpty(userId)) {
                // Picks a default avatar from the parity of the last character's code. For
                // example, a user id ending in '7' (code 55) gets icon_2, and one ending in '4'
                // (code 52) gets icon_1. For digits this equals the parity of the digit itself.
                switch (userId.charAt(userId.length() - 1) % 2) {
                    case 0:
                        iv_icon.setImageResource(R.drawable.icon_1);
                        break;

                    case 1:
                        iv_icon.setImageResource(R.drawable.icon_2);
                        break;

                }
            }
        }
    }

    /**
     * Handles taps on the menu rows by their view id. Every branch opens another screen, and most
     * also log a statistics event. The sign-in, prize-center and lucky-draw branches also clear
     * their red dot and record today's visit, so initLayout and initData keep the dot hidden until
     * the next day.
     */
    private class MyClickListener implements HomeSlidMenuFragment.OnMyClickListener {

        @Override
        public void onClick(int viewId) {
            if (viewId == R.id.person_center_recharge) {
                // Recharge starts RechargeListActivity through dzRechargePay, which also installs
                // the callback that updates the balance shown here.
                PageStatistics.onEvent(activity, "", "", 1);
                //普通充值
                dzRechargePay();

            } else if (viewId == R.id.person_center_recharge_record) {
                PageStatistics.onEvent(activity, "", "", 1);
                //充值记录
                Intent intenRechargeRecord = new Intent(activity, RechargeRecordActivity.class);
                getActivity().startActivity(intenRechargeRecord);
                // showActivity is called right after starting each new screen on the hosting
                // activity.
                IssActivity.showActivity(activity);

            } else if (viewId == R.id.person_center_consumption_records) {
                PageStatistics.onEvent(activity, "", "", 1);
                Intent intenPaymentRecord = new Intent(activity, PayRecordActivity.class);
                getActivity().startActivity(intenPaymentRecord);
                IssActivity.showActivity(activity);

            } else if (viewId == R.id.person_center_setting) {
                PageStatistics.onEvent(activity, "", "", 1);
                Intent intentSetting = new Intent(activity, SettingActivity.class);
                startActivity(intentSetting);
                IssActivity.showActivity(activity);

            } else if (viewId == R.id.person_center_call) {
                Intent intentCall = new Intent(Intent.ACTION_DIAL);
                intentCall.setData(Uri.parse(""));
                startActivity(intentCall);
            } else if (viewId == R.id.person_center_help) {
                PageStatistics.onEvent(activity, "", "", 1);
                Intent intentHelp = new Intent(activity, HelpActivity.class);
                startActivity(intentHelp);
                IssActivity.showActivity(activity);

            } else if (viewId == R.id.person_center_sign) { //签到
                PageStatistics.onEvent(activity, "", "", 1);
                Intent intentSign = new Intent(getActivity(), CenterDetailActivity.class);
                // The sign-in page gets its URL and the phone number from ChannelUtils, packed in
                // a HashMap extra. The prize-center branch below passes only the URL.
                intentSign.putExtra("url", NetConfigUtils.getSignUrl());
                intentSign.putExtra("notiTitle", "");
                HashMap hashMap = new HashMap();
                hashMap.put("phoneNum", ChannelUtils.getPhoneNum(getActivity()));
                intentSign.putExtra("", hashMap);
                startActivity(intentSign);
                person_center_sign.setRedDotVisibility(false);
                // Marking today makes initLayout hide this dot on later redraws until the date
                // changes.
                AppConfigManager.getInstance(getActivity()).markToday("user.today.sign");

            } else if (viewId == R.id.person_center_prize_center) { //积分中心
                PageStatistics.onEvent(activity, "", "", 1);
                Intent intentPrize = new Intent(getActivity(), CenterDetailActivity.class);
                intentPrize.putExtra("url", NetConfigUtils.getPrizeCenterUrl());
                intentPrize.putExtra("notiTitle", "");
                startActivity(intentPrize);
                AppConfigManager.getInstance(getActivity()).markToday("user.today.award.center");
                // Resetting the award flag to "0" stops initData from showing the prize-center dot
                // again, even on a later day.
                AppConfigManager.getInstance(getActivity()).setString("user.award.status", "0");
                person_center_prize_center.setRedDotVisibility(false);

            } else if (viewId == R.id.person_center_luck_draw) { //抽奖

                PageStatistics.onEvent(activity, "", "", 1);
                Intent intentLuckaDraw = new Intent(getActivity(), CenterDetailActivity.class);
                intentLuckaDraw.putExtra("url", NetConfigUtils.getLuckDrawUrl());
                intentLuckaDraw.putExtra("notiTitle", "");
                HashMap drawHashMap = new HashMap();
                drawHashMap.put("phoneNum", ChannelUtils.getPhoneNum(getActivity()));
                intentLuckaDraw.putExtra("", drawHashMap);
                startActivity(intentLuckaDraw);
                person_center_luck_draw.setRedDotVisibility(false);
                AppConfigManager.getInstance(getActivity()).markToday("user.today.luck.draw");

            } else if (viewId == R.id.person_center_mybook) {
                Intent intent = new Intent(getActivity(), MyBookActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Redraws the account panel from AppConfigManager and UtilDzpay. It does nothing unless the
     * fragment is resumed, because it touches many views. It is synchronized because the login,
     * pay and refresh callbacks also call it.
     */
    final synchronized void initLayout() {
        if (!isResumed()) {
            return;
        }
        AppConfigManager appConfigManager = AppConfigManager.getInstance(activity);
        // The null checks let this run even if the rows were never found.
        if (person_center_sign != null) {
            person_center_sign.setRedDotVisibility(!appConfigManager.isMarkedToday("user.today.sign"));
        }
        if (person_center_luck_draw != null) {
            person_center_luck_draw.setRedDotVisibility(!appConfigManager.isMarkedToday("user.today.luck.draw"));
        }
        String userId = appConfigManager.getUserId();
        // The login state comes from UtilDzpay, not from the presence of a user id. A user can
        // have an id without being logged in, so the two checks below are independent.
        boolean isLogin = UtilDzpay.getDefault(activity).getHasLoginCm(activity);
        if (isLogin) {
            tv_login_tips.setText("\u957f\u65f6\u95f4\u4e0d\u767b\u5f55\u8d26\u53f7\u53ef\u80fd\u8fc7\u671f\uff0c\u9700\u8981\u91cd\u65b0\u767b\u5f55");
            button_person_center_login.setVisibility(View.GONE);
            tv_login_status.setVisibility(View.VISIBLE);
        } else {
            tv_login_tips.setText("\u767b\u5f55\u5f00\u542f\u7b49\u7ea7\u52a0\u901f\uff0c\u7b7e\u5230\u62bd\u5956\u7279\u6743");
            tv_login_status.setVisibility(View.GONE);
            button_person_center_login.setVisibility(View.VISIBLE);
        }
        // The refresh icon is hidden only when the user is both logged out and has no stored id,
        // because a refresh would then have nothing to load.
        if (!isLogin && TextUtils.isEmpty(userId)) {
            imageview_person_center_refresh.setVisibility(View.GONE);
        } else {
            imageview_person_center_refresh.setVisibility(View.VISIBLE);
        }

        // Without a user id, every account-specific block is hidden, including the balance line
        // that initSumRemain would otherwise fill in.
        if (TextUtils.isEmpty(userId)) {
            person_center_prize_linearlayout.setVisibility(View.GONE);
            linearlayout_user_grade.setVisibility(View.GONE);
            textview_sum_remain.setVisibility(View.GONE);
            textview_person_center_user_id.setVisibility(View.GONE);
        } else {
            person_center_prize_linearlayout.setVisibility(View.VISIBLE);
            linearlayout_user_grade.setVisibility(View.VISIBLE);
            String userIdText = "" + appConfigManager.getUserId();
            textview_person_center_user_id.setVisibility(View.VISIBLE);
            textview_person_center_user_id.setText(userIdText);
            // Waits half a second so the label has been laid out and has a real width before
            // TextViewMarquee compares it with the text.
            textview_person_center_user_id.postDelayed(new TextViewMarquee(appConfigManager), 500);
            person_center_top_user_grade_textview.setText(appConfigManager.getLevelName());
            String billId = appConfigManager.getBillId();
            if (TextUtils.isEmpty(billId)) {
                person_center_top_user_no_textview.setVisibility(View.GONE);
            } else {
                person_center_top_user_no_textview.setVisibility(View.VISIBLE);
                person_center_top_user_no_textview.setText(billId);
            }

            PageStatistics.onPageShow(getActivity(), "");
            long usetReadTime = appConfigManager.getReadTime();

            // The reading time wraps every two hours. For example, 9000000 ms becomes 1800000 ms,
            // which is 30 minutes, and the bar shows 1800 out of 7200.
            long readTime = usetReadTime % 7200000;
            SimpleDateFormat sdf = new SimpleDateFormat("");

            // The raw offset is subtracted because SimpleDateFormat formats in the default time
            // zone. Without it, a duration would be shifted by the local offset.
            String times = sdf.format(new Date(readTime - TimeZone.getDefault().getRawOffset()));
            person_center_read_time_textview.setText(times);
            // Applies a floor of 10 seconds to the bar only; the label above keeps the real value.
            // For example, 3000 ms shows as 10 on the bar.
            if (readTime < 10000) {
                readTime = 10000;
            }
            person_center_read_time_progressbar.setProgress((int) (readTime / 1000));
            initIcon();
        }
    }

    /**
     * Shows the balance line as the price unit followed by the remaining sum, with the unit
     * coloured. It needs both the show-pay-record flag and a stored user id; otherwise the line is
     * hidden. Any exception, for example from getResources when the fragment is detached, is
     * logged and the view is left as it was.
     */
    final void initSumRemain() {
        try {

            if (!ReaderUtils.getIsShowPayRecord(getActivity()) || TextUtils.isEmpty(AppConfigManager.getInstance(activity).getUserId())) {
                textview_sum_remain.setVisibility(View.GONE);
                return;
            }
            String priceUnit = AppConfigManager.getInstance(getActivity()).getPriceUnit();
            String remainSum = AppConfigManager.getInstance(getActivity()).getRemainSum();
            // If either stored value is missing, a dash placeholder is shown as the unit and no
            // amount is shown.
            if (TextUtils.isEmpty(priceUnit) || TextUtils.isEmpty(remainSum)) {
                priceUnit = "----";
                remainSum = "";
            }
            int color = getResources().getColor(R.color.bookstoretop_Author_fontcolor);
            // start and end are taken from the same prefix and unit that build sumRemain, so the
            // colour span covers exactly the price-unit characters.
            int start = "".length();
            int end = start + ("" + priceUnit).length();
            String sumRemain = "";
            if (payWay == 2) {
                sumRemain = "" + priceUnit + remainSum;
            } else {
                sumRemain = "" + priceUnit + remainSum;
            }
            SpannableString styleInfoStr = new SpannableString(sumRemain);
            styleInfoStr.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textview_sum_remain.setText(styleInfoStr);
            textview_sum_remain.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        }
    }

    @Override
    protected void setListener() {
        button_person_center_login.setOnClickListener(this);
        linearlayout_user_grade.setOnClickListener(this);
        person_center_recharge.setOnMyClickListener(myClickListener);
        person_center_recharge_record.setOnMyClickListener(myClickListener);
        person_center_consumption_records.setOnMyClickListener(myClickListener);
        person_center_setting.setOnMyClickListener(myClickListener);
        person_center_call.setOnMyClickListener(myClickListener);
        person_center_help.setOnMyClickListener(myClickListener);
        person_center_sign.setOnMyClickListener(myClickListener);
        person_center_prize_center.setOnMyClickListener(myClickListener);
        person_center_luck_draw.setOnMyClickListener(myClickListener);
        person_center_mybook.setOnMyClickListener(myClickListener);
    }

    /**
     * Merges server values into AppConfigManager. The balance is stored only when both the unit
     * and the sum are present. The user id from the map is used only if no id is stored yet, so an
     * existing id is never replaced. Map values must be Strings, or the casts throw
     * ClassCastException.
     */
    final void setUserInfo(Map map) {
        if (map != null) {
            AppConfigManager prefManager = AppConfigManager.getInstance(activity.getApplicationContext());

            String price_unit = (String) map.get("price_unit");
            String remain_sum = (String) map.get("remain_sum");
            if (!TextUtils.isEmpty(price_unit) && !TextUtils.isEmpty(remain_sum)) {
                prefManager.setRemainSum(remain_sum, price_unit);
            }
            String userId = prefManager.getUserId();
            if (TextUtils.isEmpty(userId)) {
                userId = (String) map.get(RechargeMsgResult.USER_ID);
                if (!TextUtils.isEmpty(userId)) {
                    prefManager.setUserId(userId, NetConfigUtils.getToken());
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int v_id = v.getId();
        if (v_id == R.id.button_person_center_login) {
            PageStatistics.onEvent(activity, "", "", 1);
            // Login and a pay-state check are started together. Each callback redraws the panel
            // only when its bundle carries the "actionTymCallback" action, and login additionally
            // requires UtilDzpay to report a logged-in state.
            RequestManager.getInstance().login(activity, new LiveDataBus.LiveDataObserver<Object>() {
                @Override
                public void onChanged(Object obj) {
                    if (obj instanceof Bundle) {
                        Bundle bundle = (Bundle) obj;
                        String actionTym = (String) bundle.get("actionTym");
                        if (TextUtils.equals(actionTym, "actionTymCallback")) {
                            if (UtilDzpay.getDefault(activity).getHasLoginCm(activity)) {
                                initLayout();
                                initSumRemain();
                            }
                        }
                    }
                }
            });
            RequestManager.getInstance().checkPayState(activity, new LiveDataBus.LiveDataObserver<Object>() {
                @Override
                public void onChanged(Object obj) {
                    if (obj instanceof Bundle) {
                        Bundle bundle = (Bundle) obj;
                        String actionTym = (String) bundle.get("actionTym");
                        if (TextUtils.equals(actionTym, "actionTymCallback")) {
                            // A pay state of "0" refreshes the panel, and "1" shows a toast
                            // instead; any other value does nothing.
                            if ("0".equals(UtilDzpay.getDefault(activity).getPayState())) {
                                initLayout();
                                initSumRemain();
                            } else if ("1".equals(UtilDzpay.getDefault(activity).getPayState())) {
                                ToastUtil.show(activity, "", Toast.LENGTH_LONG);
                            }
                        }
                    }
                }
            });
        } else if (v_id == R.id.imageview_person_center_refresh) {
            PageStatistics.onEvent(activity, "", "", 1);
            // The icon keeps spinning until the refresh finishes. On success, onShow stops the
            // spin and redraws; on any other result the spin is stopped here. In both cases
            // rotateAnim is set back to null.
            rotateAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_rotate_360);
            LinearInterpolator lin = new LinearInterpolator();
            rotateAnim.setInterpolator(lin);
            imageview_person_center_refresh.startAnimation(rotateAnim);
            RequestManager.getInstance().refreshUserInfo(activity, new LiveDataBus.LiveDataObserver<Object>() {
                @Override
                public void onChanged(Object obj) {
                    if (obj instanceof Bundle) {
                        Bundle bundle = (Bundle) obj;
                        String actionTym = (String) bundle.get("actionTym");
                        if (TextUtils.equals(actionTym, "actionTymCallback")) {
                            String zyMsg = (String) bundle.get("bundle");
                            if (TextUtils.equals(Reason.SUCCESS, zyMsg)) {
                                onShow();
                            } else {
                                imageview_person_center_refresh.clearAnimation();
                                rotateAnim = null;
                            }
                        }
                    }
                }
            });
        } else if (v_id == R.id.linearlayout_user_grade) {
            Intent intentUserGrade = new Intent(getActivity(), CenterDetailActivity.class);
            intentUserGrade.putExtra("url", NetConfigUtils.getUserGradeUrl());
            intentUserGrade.putExtra("notiTitle", "");
            startActivity(intentUserGrade);
        } else if (v_id == R.id.title_right) {
            openBookShelf("");
        } else if (v_id == R.id.icon_person_center_fragment) {
            PageStatistics.onEvent(activity, "", "", 1);
            // The dialog is given the parent fragment, so a photo result may go to the parent
            // rather than straight to this fragment's onActivityResult.
            if (dialog == null) {
                dialog = new AvatarChooseDialog(getActivity(), getParentFragment());
            }

            dialog.show();
        }
    }

    /**
     * The intent's content is not read: the crop activity has already written the image to
     * HEAD_IMAGE_PATH, and initIcon reloads it from there.
     */
    private void setImageToHeadView(Intent data) {
        initIcon();
    }

    /**
     * Prepares a picked or captured photo for cropping. A null or missing path does nothing.
     * Otherwise it makes sure the head image folder exists and scales the photo down to fit
     * 480x800. It sends the scaled copy to CropImageActivity if saving it succeeded, or the
     * original path if not, and asks for the crop to be written to HEAD_IMAGE_PATH under request
     * 162.
     */
    public void cropRawPhoto(String fileName) {
        if (fileName == null) {
            return;
        }
        File fileOrigin = new File(fileName);
        if (fileOrigin.exists()) {

            File temp = new File(AppContext.HEAD_IMAGE_PATH).getParentFile();
            if (!temp.exists()) {
                temp.mkdirs();
            }

            Bitmap bitmap = BitmapUtils.decodeSampledBitmap(fileName, 480, 800);
            String copy = new File(temp, IMAGE_FILE_NAME).getPath();
            Intent intent = new Intent(activity, CropImageActivity.class);
            // crop为true是设置在开启的intent中设置显示的view可以剪裁
            intent.putExtra("crop", "true");
            intent.putExtra("from", BitmapUtils.saveBitmap(bitmap, copy) ? copy : fileName);
            intent.putExtra("output", AppContext.HEAD_IMAGE_PATH);
            startActivityForResult(intent, 162);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 0 is Activity.RESULT_CANCELED, so a cancelled pick, capture or crop changes
        // nothing.
        if (resultCode == 0) {
            return;
        }
        switch (requestCode) {
            case 160: //从相册取图片，有些手机有异常情况，请注意
                // Request 160 is a gallery pick. The content URI is turned into a file path
                // through the MediaStore DATA column before cropping.
                Uri uri = data.getData();
                String[] proj = { MediaStore.Images.Media.DATA };
                Cursor cursor = activity.managedQuery(uri, proj, null, null, null);
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                String path = cursor.getString(column_index);
                cropRawPhoto(path);
                break;
            case 161:

                if (FileUtil.hasSdCard()) {

                    // Request 161 is a camera capture, which reads the photo from IMAGE_FILE_NAME
                    // in the external storage root. Without an SD card a toast is shown and no
                    // crop starts.
                    cropRawPhoto(Environment.getExternalStorageDirectory() + "/" + IMAGE_FILE_NAME);
                } else {
                    ToastUtil.show(getActivity(), "", Toast.LENGTH_LONG);
                }

                break;
            case 162:
                // Request 162 is the crop result. The image is reloaded only when the crop
                // activity returned an intent.
                if (data != null) {
                    setImageToHeadView(data);
                }

                break;
        }

        /********************* 处理结束 ***************************/
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void onResume() {
        // onShow runs before super.onResume, which matters because initLayout returns early when
        // isResumed() is false.
        onShow();
        super.onResume();
    }

    @Override
    public void onShow() {

        if (rotateAnim != null) {
            imageview_person_center_refresh.clearAnimation();
            rotateAnim = null;
        }

        initLayout();
        if (TextUtils.isEmpty(AppConfigManager.getInstance(activity).getUserId())) {
            RequestManager.getInstance().login(activity, new LiveDataBus.LiveDataObserver<Object>() {
                @Override
                public void onChanged(Object obj) {
                    if (obj instanceof Bundle) {
                        Bundle bundle = (Bundle) obj;
                        String mJsonString = (String) bundle.get("bundle");
                        // The login result is JSON in the "bundle" extra. On success the returned
                        // user id is stored with the current token. On cancel a toast is shown. A
                        // body that is not valid JSON is ignored, leaving the stored id unchanged.
                        if (!TextUtils.isEmpty(mJsonString)) {
                            try {
                                JSONObject jsonObject = new JSONObject(mJsonString);
                                String retCode = jsonObject.optString("resultCode");
                                if (TextUtils.equals(retCode, RechargeMsgResult.RECHARGE_RETURN_SUCCESS)) {
                                    String userId = jsonObject.optString(RechargeMsgResult.USER_ID);

                                    AppConfigManager prefManager = AppConfigManager.getInstance(activity);

                                    prefManager.setUserId(userId, NetConfigUtils.getToken());
                                } else if (TextUtils.equals(retCode, RechargeMsgResult.RECHARGE_RETURN_CANCEL)) {
                                    ToastUtil.show(activity, "", Toast.LENGTH_LONG);
                                }
                                PageStatistics.onPageShow(getActivity(), "");
                            } catch (JSONException e) {
                            }
                        }
                    }
                }
            });
        }
        PageStatistics.onPageShow(getActivity(), "");
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Focuses the user id view when its text is wider than the view, so it can scroll.
     */
    public class TextViewMarquee implements Runnable {

        private AppConfigManager prefManager;

        public TextViewMarquee(AppConfigManager prefManager) {
            this.prefManager = prefManager;
        }

        @Override
        public void run() {
            // getWidth is 0 until layout has run, which is why this runnable is posted with a
            // delay. Focus is requested only when the trimmed text is wider than the view, and
            // cleared otherwise.
            int width = textview_person_center_user_id.getWidth();
            float textWidth = textview_person_center_user_id.getPaint().measureText(textview_person_center_user_id.getText().toString().trim());
            if (width < textWidth) {
                textview_person_center_user_id.requestFocus();
            } else {
                textview_person_center_user_id.clearFocus();
            }
        }
    }

    /**
     * Opens the recharge list in a new task. Before starting it, the callback is placed in
     * RechargeListActivity's static listener field, so each call replaces any earlier callback.
     */
    private void dzRechargePay() {
        final Intent rechargeIntent = new Intent(activity, RechargeListActivity.class);
        rechargeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        rechargeIntent.putExtra("sourceWhere", "");
        RechargeListActivity.listener = new OnRechargeListener() {
            @Override
            public void rechargeSuccess(RechargeMsgResult rechargeMsgResult) {

                // Only a successful result with pay status "2" updates anything here. Failure and
                // cancel leave the panel unchanged.
                if (rechargeMsgResult != null && TextUtils.equals(rechargeMsgResult.getResultCode(), RechargeMsgResult.RECHARGE_RETURN_SUCCESS)) {
                    //异步充值
                    if (TextUtils.equals(rechargeMsgResult.getPayStatus(), "2")) {
                        AppConfigManager prefManager = AppConfigManager.getInstance(activity);

                        // The returned user id is stored with "4" as the second argument, where
                        // other callers in this class pass NetConfigUtils.getToken().
                        prefManager.setUserId(rechargeMsgResult.getUserId(), "4");

                        String remainSum = prefManager.getRemainSum();
                        // Adds the paid amount to the stored balance as a float, treating an empty
                        // balance as 0. For example, a stored "12.5" plus a payNum of 10 gives
                        // "22.5", which is saved with the unchanged price unit.
                        remainSum = ((TextUtils.isEmpty(remainSum) ? 0 : Float.parseFloat(remainSum)) + (float) rechargeMsgResult.getPayNum()) + "";
                        prefManager.setRemainSum(remainSum, prefManager.getPriceUnit());
                        String userId = prefManager.getUserId();
                        boolean isLogin = UtilDzpay.getDefault(activity).getHasLoginCm(activity);
                        if (isLogin) {
                            tv_login_status.setVisibility(View.VISIBLE);
                            button_person_center_login.setVisibility(View.GONE);
                        } else {
                            tv_login_status.setVisibility(View.GONE);
                            button_person_center_login.setVisibility(View.VISIBLE);
                        }

                        // Unlike initLayout, the user id is shown here only when the user is
                        // logged in and an id is present.
                        if (isLogin && !TextUtils.isEmpty(userId)) {
                            textview_person_center_user_id.setVisibility(View.VISIBLE);
                            textview_person_center_user_id.setText(userId);
                        } else {
                            textview_person_center_user_id.setVisibility(View.GONE);
                        }
                        // Redraws the balance line from the sum just saved above.
                        initSumRemain();
                    }
                }
            }

            @Override
            public void rechargePayfail() {

            }

            @Override
            public void rechargePayCancel() {
            }

        };
        activity.startActivity(rechargeIntent);
    }
}

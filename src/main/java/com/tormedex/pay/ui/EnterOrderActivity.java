/*
 * Shows a confirmation screen for a paid chapter order and, on confirm, starts the payment through
 * UtilDzpay. initData reads the order map passed as the intent extra "params" and fills in the tip
 * text, the book name and an optional preview of the chapter text. Confirming saves the book's
 * auto-order choice, shows a loading dialog and runs executeByCode with an OrderObserver. Pressing
 * back instead reports a cancel result (what 400) through a new OrderObserver. Each payment result
 * dismisses the dialog and finishes the screen unless what is 402 or 403. The static listener must
 * be set by the caller before launch, because both observers get it.
 */
package com.tormedex.pay.ui;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tormedex.AbsSkinActivity;
import com.tormedex.AppContext;
import com.tormedex.AppSettings;
import com.tormedex.activity.reader.ReaderUtils;
import com.tormedex.ak440622831.R;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.common.BookNavigator;
import com.tormedex.utils.AppConfigManager;
import com.tormedex.utils.AppInfoUtils;
import com.tormedex.utils.BookDbUtil;
import com.tormedex.utils.ChannelUtils;
import com.tormedex.utils.DensityUtil;
import com.tormedex.utils.FileUtil;
import com.tormedex.utils.LogUtil;
import com.tormedex.pay.Listener;
import com.tormedex.pay.Observer;
import com.tormedex.pay.mapping.UtilDzpay;
import com.tormedex.service.BookUpdateService;
import com.tormedex.view.ComScrollView;
import com.tormedex.view.ScrollViewListener;
import com.dzpay.bean.Action;
import com.dzpay.bean.MsgResult;
import com.iss.view.common.ToastUtil;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EnterOrderActivity extends AbsSkinActivity implements View.OnClickListener, ScrollViewListener {
    /**
     * Shared by every instance; it is passed into each OrderObserver and, if non-null, its
     * toString is written to the error log in initData.
     */
    public static Listener listener;

    /**
     * 屏蔽按钮双击 开始时间
     */
    public long lastClickTime = 0;
    /**
     * 屏蔽按钮双击 当前时间
     */
    public long currentTime;

    private Action action;
    private String bookid;
    private String chapterid;
    /**
     * Order map taken from the intent; requestEnterOrder adds entries to this same object before
     * handing it to executeByCode, and onBackPressed reads err_record_tag from it.
     */
    private HashMap params;
    private Button btn_enter_order;
    private Button btn_back;
    /**
     * 订购说明或提示的控件
     */
    private TextView txt_warn_bodys;
    private TextView txt_warn;
    /**
     * 提示文字 数据来源
     */
    private TextView textview_source_tips;
    /**
     * 进入支付说明 ，第三条
     */
    private TextView textview_enter_order_tips3;
    private RelativeLayout ll_enterorder;
    private ComScrollView order_enter_scroll;
    private LinearLayout ll_enterorder_title;
    private TextView order_enter_title_right;
    private TextView order_enter_title_left;
    private TextView precontent_title;
    private TextView preContent_View;
    private LinearLayout ll_precontent;
    private LinearLayout ll_enterwarn;
    private LinearLayout ll_reminder;
    private TextView order_entertips_phone;
    private TextView order_entertips_qq;
    /**
     * Row holding auto_order_sw; its checked state becomes the book's payRemind when the order is
     * confirmed.
     */
    View linear_auto_order;
    CheckBox auto_order_sw;
    /**
     * 是否显示开通支付说明
     */
    private boolean isShowEnterOrderTips = false;
    /**
     * Loading dialog shown on confirm; it is dismissed by handleMyMsg when a result arrives, or in
     * onDestroy if it is still showing.
     */
    private CustomDialog mCustomDialog;

    @Override
    public void initData() {
        //该界面为支付状态页面，不允许侧滑
        setSwipeBackEnable(false);
        // txt_warn's layout text is passed through AppInfoUtils.replaceAppInfo, so any
        // app-specific values in it are filled in before display.
        String wayNote = AppInfoUtils.replaceAppInfo(this, txt_warn.getText().toString());
        txt_warn.setText(wayNote);
        Intent intent = this.getIntent();
        // The intent must carry a serializable "params" map; nothing here checks for null, so a
        // missing extra fails on the next line.
        params = (HashMap) intent.getSerializableExtra("params");

        String pageContent = (String) params.get("page_content");
        String url = (String) params.get("url");
        String isNewPayUrl = (String) params.get("isNewPayUrl");
        bookid = (String) params.get("book_id");
        chapterid = (String) params.get("chapter_id");
        // A missing "action" extra gives ordinal 0, so Action.getByOrdinal(0) is used.
        int actionIndex = intent.getIntExtra("action", 0);
        action = Action.getByOrdinal(actionIndex);

        UtilDzpay utilDzpay = UtilDzpay.getDefault(this);
        String content = (String) params.get("tips");
        // Explicit "tips" text wins; only when it is null or empty is the text built by
        // parseOrderTips.
        if (TextUtils.isEmpty(content)) {
            int orderCount = 1;
            try {
                // A missing order_count makes Integer.valueOf(null) throw NumberFormatException,
                // and so does a non-numeric one; the empty catch keeps the default of 1 in both
                // cases.
                orderCount = Integer.valueOf((String) params.get("order_count"));
            } catch (Exception e) {
            }
            content = utilDzpay.parseOrderTips(this, action.ordinal(), pageContent, isNewPayUrl, orderCount);
        }
        txt_warn_bodys.setText(content);

        //错误日志
        if (listener != null) {
            // Logs the listener, the page content and the url so that this order screen can be
            // traced.
            UtilDzpay.getDefault(this).errorLogAdd(listener.toString(), "EnterOrderActivity>", pageContent, url);
        }

        // Styles the two tip texts before the book info loads.
        setTipsText();

        isShowEnterOrderTips = ReaderUtils.getIsEnterOrderTips(this);
        // When the enter-order tips are on, a countdown of 3000 with step 10 starts here; the same
        // flag later picks the loading dialog variant and whether results are posted through
        // mHandler.
        if (isShowEnterOrderTips) {
            new OrderCountdownTimer(this, 3000, 10).start();
        }
        // The auto-order row shows only when BookNavigator allows it; when hidden, the switch
        // stays at its layout default, which still decides payRemind.
        linear_auto_order.setVisibility(BookNavigator.isAutoOrderVisible(this) ? View.VISIBLE : View.GONE);
        // Runs last because an empty bookid calls onBackPressed, which needs action and params
        // already set.
        setPreContentAndTopTitle();
    }

    @Override
    public void changeToNightMode() {
    }

    /**
     * Binds the views and listeners; it must run before initData, which writes to txt_warn,
     * txt_warn_bodys and the other views found here.
     */
    @Override
    protected void initView() {
        //开通支付说明Activity 按钮
        btn_enter_order = (Button) this.findViewById(R.id.btn_enter_order);
        //提示语言
        txt_warn_bodys = (TextView) this.findViewById(R.id.txt_warn_bodys);
        txt_warn = (TextView) this.findViewById(R.id.txt_warn);
        //数据来源
        textview_source_tips = (TextView) this.findViewById(R.id.textview_source_tips);
        //进入支付说明 ，第三条
        textview_enter_order_tips3 = (TextView) this.findViewById(R.id.textview_enter_order_tips3);
        btn_enter_order.setOnClickListener(this);
        linear_auto_order = findViewById(R.id.linear_auto_order);
        auto_order_sw = (CheckBox) findViewById(R.id.auto_order_sw);
        ll_enterorder = (RelativeLayout) this.findViewById(R.id.ll_enterorder);
        //顶部标题
        ll_enterorder_title = (LinearLayout) this.findViewById(R.id.ll_enterorder_title);
        // On KitKat and later the title bar is padded down by the status bar height, so its
        // content sits below the status bar in this fullscreen window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = ChannelUtils.getStatusBarHeight(this);
            ll_enterorder_title.setPadding(0, statusBarHeight, 0, 0);
        }
        // The title starts hidden; scrollHeaderTo fades it in on scroll, and hidePerComtentView
        // shows it when there is no preview.
        ll_enterorder_title.setVisibility(View.GONE);

        btn_back = (Button) this.findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        // The style from AppConfigManager picks the page background.
        int style = AppConfigManager.getInstance(this).getStyle();
        applyStyle(style);

        //电话
        order_entertips_phone = (TextView) this.findViewById(R.id.order_entertips_phone);
        order_entertips_phone.setOnClickListener(this);//监听事件
        // setFlags replaces all paint flags with the underline flag alone, rather than adding it
        // to the existing ones.
        order_entertips_phone.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);    //下划线

        //qq
        order_entertips_qq = (TextView) this.findViewById(R.id.order_entertips_qq);
        order_entertips_qq.setOnClickListener(this);//监听事件
        order_entertips_qq.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);    //下划线

        //开通支付说明 滚动view
        order_enter_scroll = (ComScrollView) this.findViewById(R.id.order_enter_scroll);
        order_enter_scroll.setOnScrollViewListener(this);

        order_enter_title_right = (TextView) this.findViewById(R.id.order_enter_title_right);
        order_enter_title_left = (TextView) this.findViewById(R.id.order_enter_title_left);

        precontent_title = (TextView) this.findViewById(R.id.precontent_title);
        preContent_View = (TextView) this.findViewById(R.id.precontent_textview);
        ll_precontent = (LinearLayout) this.findViewById(R.id.ll_precontent);
        ll_enterwarn = (LinearLayout) this.findViewById(R.id.ll_enterwarn);
        ll_reminder = (LinearLayout) this.findViewById(R.id.ll_reminder);
    }


    /**
     * Styles 0 to 8 each pick a background colour or drawable for ll_enterorder; any other value
     * leaves the current background as it is.
     */
    public void applyStyle(int style) {
        switch (style) {
            case 0:
                ll_enterorder.setBackgroundColor(0xffcce8cf);
                break;
            case 1:
                ll_enterorder.setBackgroundResource(R.drawable.readset_reader_bg_1);
                break;
            case 2:
                ll_enterorder.setBackgroundColor(0xff747474);
                break;
            case 3:
                ll_enterorder.setBackgroundColor(0xff032051);
                break;
            case 4:
                ll_enterorder.setBackgroundColor(0xff4b3e25);
                break;
            case 5:
                ll_enterorder.setBackgroundColor(0xfff6f4f3);
                break;
            case 6:
                ll_enterorder.setBackgroundColor(0xffedb3f8);
                break;
            case 7:
                ll_enterorder.setBackgroundColor(0xfffbc2e6);
                break;
            case 8:
                ll_enterorder.setBackgroundColor(0xffffe3de);
                break;
            default:
                break;
        }
        ll_enterorder.postInvalidate();
        System.gc();
    }


    @Override
    public void onClick(View v) {
        // Dispatches on the view id; only the four views registered in initView reach here.
        switch (v.getId()) {
            case R.id.btn_enter_order:
                requestEnterOrder();
                break;
            case R.id.btn_back:
                onBackPressed();
                break;

            // matcherNum strips the label so that only the digits go into the tel: URI;
            // ACTION_CALL dials straight away, which on Android needs the CALL_PHONE permission.
            case R.id.order_entertips_phone:
                //拨打电话
                Intent intentPhone = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + matcherNum(order_entertips_phone.getText().toString())));
                startActivity(intentPhone);
                break;

            case R.id.order_entertips_qq:
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Before Honeycomb nothing is copied and no toast appears.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    cm.setText(matcherNum(order_entertips_qq.getText().toString()));//qq号码已经复制到剪切板
                    ToastUtil.showToast(this, "QQ号码已经复制到剪切板", Toast.LENGTH_SHORT);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 去除字符串中的非数字字符
     */
    private String matcherNum(String str) {
        // Removes every character outside 0-9, so "QQ: 12 34" becomes "1234"; the result is never
        // null, but it may be empty.
        Pattern p = Pattern.compile("[^0-9]");
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }

    /**
     * The title and fullscreen window features are requested before super.onCreate and
     * setContentView, since Android rejects requestWindowFeature once content is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // setContentView runs initView, then initData, then setListener (AbsSkinActivity).
        setContentView(R.layout.akpay_dialog_order_enter);

        // Night mode is applied after setContentView, so it overrides the colours set during
        // initData, including those from hidePerComtentView.
        if (AppSettings.isNightMode()) {
            changeToNight();
        }
    }

    /**
     * Swaps the page, the text, the button and the title to night colours; it assumes initView has
     * already bound every view used here.
     */
    private void changeToNight() {
        ll_enterorder.setBackgroundColor(Color.BLACK);
        precontent_title.setTextColor(getResources().getColor(R.color.enterorder_nightcolor));
        preContent_View.setTextColor(getResources().getColor(R.color.enterorder_nightcolor));
        btn_enter_order.setBackgroundColor(Color.GRAY);
        btn_enter_order.setTextColor(getResources().getColor(R.color.enterorder_btn_nightcolor));
        txt_warn.setTextColor(getResources().getColor(R.color.enterorder_nightcolor));
        txt_warn_bodys.setTextColor(getResources().getColor(R.color.enterorder_nightcolor));
        order_enter_title_right.setTextColor(getResources().getColor(R.color.enterorder_nightcolor));
        order_enter_title_left.setTextColor(getResources().getColor(R.color.enterorder_nightcolor));
        ll_enterorder_title.setBackgroundColor(getResources().getColor(R.color.day_title_night_bg));
        // If the preview is hidden, the black backgrounds replace the rounded drawables that
        // hidePerComtentView gave the two panels.
        if (ll_precontent.getVisibility() == View.GONE) {
            ll_enterwarn.setBackgroundColor(Color.BLACK);
            ll_reminder.setBackgroundColor(Color.BLACK);
        }
    }

    /**
     * Handles every payment result for this screen, whether it is passed straight in or after a
     * delay.
     */
    final void handleMyMsg(MsgResult msgResult) {
        if (mCustomDialog != null && mCustomDialog.isShowing()) {
            mCustomDialog.dismiss();
        }
        // Results 402 and 403 keep the screen open so the user can try again; any other code
        // closes it.
        if (msgResult.what != 402 && msgResult.what != 403) {
            finish();
        }
    }

    /**
     * Created on the thread that builds the activity, so the delayed result tasks it posts run on
     * that thread.
     */
    Handler mHandler = new Handler();
    /**
     * 延时处理消息的时长（毫秒）
     */
    long handleDeley = 0;

    /**
     * 支付
     */
    public class OrderObserver extends Observer {

        /**
         * Non-static inner class, so its results can reach handleMyMsg and the activity's fields.
         */
        public OrderObserver(Context context, Listener payListener,
                             Action action) {
            super(context, payListener, action);
        }

        /**
         * The base Observer handles the message first; the screen's own handling comes after.
         */
        @Override
        public void handleMsg(MsgResult msgResult) {
            super.handleMsg(msgResult);
            // With tips shown, the result is posted through mHandler after handleDeley ms (0 by
            // default, which still defers it to a later pass of the message loop); otherwise it is
            // handled at once.
            if (isShowEnterOrderTips) {
                mHandler.postDelayed(new DelayedHandleMsgTask(this, msgResult), handleDeley);
            } else {
                handleMyMsg(msgResult);
            }
        }
    }

    /**
     * Backing out is reported as a failed order so that the payment caller learns of it before the
     * screen closes.
     */
    @Override
    public void onBackPressed() {
        OrderObserver observer = new OrderObserver(this, listener, action);
        MsgResult msgResult = new MsgResult();
        msgResult.what = 400;
        // The error code is the action's code plus 20, so an actionCode of 5 gives 25.
        msgResult.errType.setErrCode(action.actionCode() + 20, 2);
        msgResult.map.put("errdes", "未完成支付，订单已取消");
        //错误标记
        msgResult.map.put("err_record_tag", params.get("err_record_tag"));
        // Sends the cancel result through update, with err_record_tag copied from the incoming
        // params.
        observer.update(msgResult);
        super.onBackPressed();
    }

    /**
     * 确认下单，一秒内的重复点击不处理
     */
    private void requestEnterOrder() {
        // Guard against double clicks: with lastClickTime 4500, a click at 5000 (gap 500) is
        // dropped, while one at 6200 (gap 1200) goes ahead and becomes the new lastClickTime.
        currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime > 1 * 1000) {
            lastClickTime = currentTime;
        } else {
            return;
        }
        BookInfo bookInfo = new BookInfo();
        bookInfo.bookid = bookid;
        // A checked switch stores payRemind 2, an unchecked one stores 1; only bookid and
        // payRemind are set on this BookInfo.
        bookInfo.payRemind = auto_order_sw.isChecked() ? 2 : 1;
        BookDbUtil.updateBook(EnterOrderActivity.this, bookInfo);
        //加载弹窗
        if (isShowEnterOrderTips) {
            // Choose the loading dialog to match the tips mode; either one is made not cancelable
            // by the false argument.
            mCustomDialog = CustomDialog.createEnterOrderLoadingDialog(this, getString(R.string.dialog_isLoading), false);
        } else {
            mCustomDialog = CustomDialog.createLoadingDialog(this, getString(R.string.dialog_isLoading), false);
        }
        mCustomDialog.show();
        // These entries go into the shared params map before it is passed to executeByCode, so the
        // payment call sees them.
        params.put("order_state", "2");
        params.put("pay_times", "1");
        params.put("order_button", "1");
        // The result comes back through OrderObserver.handleMsg, which then dismisses
        // mCustomDialog.
        UtilDzpay.getDefault(this).executeByCode(this, params, action.actionCode(), new OrderObserver(this, listener, action));
        // Starts an update check for the book right after the payment request is sent.
        BookUpdateService.checkUpdate(this, bookid);
    }

    /**
     * 设置提示文字的样式
     */
    private void setTipsText() {
        // Every span offset comes from the length of a fixed prefix string, so R.string.user_sug
        // and R.string.enter_order_tips3 must begin with exactly those texts; an offset past the
        // end throws, the catch below logs it, and styling stops there.
        try {
            SpannableString spannableString = new SpannableString(getResources().getString(R.string.user_sug));
            String userSuggest = "图书内容来自 ";
            String userSuggestNumber = "图书内容来自 中国移动手机阅读";
            String userSuggestGuide = "图书内容来自 中国移动手机阅读，次日可能收到 ";
            String userSuggestGuideNumber = "图书内容来自 中国移动手机阅读，次日可能收到 10086";
            String userSuggestWarn = "图书内容来自 中国移动手机阅读，次日可能收到 10086 的消费提醒短信，详细记录请在";
            String userSuggestWarnTop = "图书内容来自 中国移动手机阅读，次日可能收到 10086 的消费提醒短信，详细记录请在【菜单-个人中心-消费记录】";
            // Three separate ranges, each from the end of one prefix to the end of the next longer
            // one, get 16 dip text and the day_text colour.
            spannableString.setSpan(new AbsoluteSizeSpan(16, true), userSuggest.length(), userSuggestNumber.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new AbsoluteSizeSpan(16, true), userSuggestGuide.length(), userSuggestGuideNumber.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new AbsoluteSizeSpan(16, true), userSuggestWarn.length(), userSuggestWarnTop.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.day_text)), userSuggest.length(), userSuggestNumber.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.day_text)), userSuggestGuide.length(), userSuggestGuideNumber.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.day_text)), userSuggestWarn.length(), userSuggestWarnTop.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // When the pay record is hidden, the source tip is set to GONE and a transparent span
            // covers the text from the end of the SMS sentence to two characters past the menu
            // path.
            if (!ReaderUtils.getIsShowPayRecord(this)) {
                textview_source_tips.setVisibility(View.GONE);
                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.transparent)), "图书内容来自 中国移动手机阅读，次日可能收到 10086 的消费提醒短信".length(), userSuggestWarnTop.length() + "查询".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textview_source_tips.setText(spannableString);


            // The part of the tips3 text after this prefix, up to the end of the longer string,
            // gets an underline and the day_text colour.
            String enterOrderTips = "3.图书和计费来自中国移动的手机阅读，您次日可能收到10086的消费提醒，如未收到短信提醒，可以查看";
            String enterOrderTipsText = "3.图书和计费来自中国移动的手机阅读，您次日可能收到10086的消费提醒，如未收到短信提醒，可以查看菜单-个人中心-消费记录";

            SpannableString enterOrderString = new SpannableString(getResources().getString(R.string.enter_order_tips3));
            enterOrderString.setSpan(new UnderlineSpan(), enterOrderTips.length(), enterOrderTipsText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            enterOrderString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.day_text)), enterOrderTips.length(), enterOrderTipsText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The styled text is used only when the pay record is shown; otherwise fixed wording
            // replaces the whole third tip.
            if (ReaderUtils.getIsShowPayRecord(this)) {
                textview_enter_order_tips3.setText(enterOrderString);
            } else {
                textview_enter_order_tips3.setText("3.书和计费由中国移动提供，用话费账户进行付费，部分用户每天花费的费用可能会收到10086以中国移动和阅读业务的温馨提示，若有异议，请联系客服。");
            }
        } catch (Exception e) {
            // Any failure is only logged, so the views keep whatever text they had when it
            // happened.
            LogUtil.logException(e);
        }
    }

    /**
     * Fills in the book name and the chapter preview; when there is no usable preview it switches
     * to the plain layout.
     */
    private void setPreContentAndTopTitle() {
        // Without a book id, the order is reported as cancelled and the screen closes, then a
        // toast explains why.
        if (TextUtils.isEmpty(bookid)) {
            onBackPressed();
            ToastUtil.showToast(this, "获取图书信息失败", Toast.LENGTH_SHORT);
        } else {
            try {
                // A missing BookInfo just leaves the right title text unchanged.
                BookInfo bookInfo = BookDbUtil.getBookInfo(this, bookid);
                if (null != bookInfo) {
                    order_enter_title_right.setText(bookInfo.bookname);
                }

                // The preview is shown only if the catalog entry exists,
                // AppContext.isShowPreContent is on, a file path is set and the trimmed file text
                // is longer than 10 characters; every other case hides it.
                CatelogInfo catelogInfo = BookDbUtil.getCatelog(this, bookid, chapterid);
                if (null == catelogInfo) {
                    hidePerComtentView();
                } else {
                    if (AppContext.isShowPreContent) {
                        order_enter_title_left.setText(catelogInfo.catelogname);

                        if (!TextUtils.isEmpty(catelogInfo.path)) {
                            // The file is read in full and trimmed, then checked for length.
                            String strPerContent = FileUtil.readFile(catelogInfo.path).trim();
                            // Text of 11 to 110 characters is kept whole; longer text is cut to
                            // its first 110 characters, so 300 characters become 110.
                            if (strPerContent.length() > 10) {
                                //前文最多取110个字符
                                strPerContent = strPerContent.length() < 111 ? strPerContent : strPerContent.substring(0, 110);
                                // The first line becomes the preview title; if there is no
                                // newline, all the text is the title and the body stays empty.
                                String perContentTitle = strPerContent.split("\n")[0];
                                // replace removes every occurrence of the title text, not only the
                                // first line.
                                String perContent = strPerContent.replace(perContentTitle, "");
                                precontent_title.setText(perContentTitle);
                                // The body gets two full-width spaces of indent and a trailing
                                // ellipsis.
                                preContent_View.setText("　　" + perContent.trim() + "……");
                            } else {
                                hidePerComtentView();
                            }
                        } else {
                            hidePerComtentView();
                        }

                    } else {
                        hidePerComtentView();
                    }
                }
            } catch (Exception e) {
                // Any read or database error falls back to the layout without a preview.
                e.printStackTrace();
                hidePerComtentView();
            }

        }
    }

    /**
     * Plain layout for when there is no preview: the title bar is shown, the day background is
     * set, and both panels get rounded backgrounds.
     */
    private void hidePerComtentView() {
        ll_precontent.setVisibility(View.GONE);
        ll_enterorder_title.setVisibility(View.VISIBLE);
        ll_enterorder.setBackgroundColor(getResources().getColor(R.color.day_main_bg));
        ll_enterorder.postInvalidate();
        ll_enterwarn.setBackgroundDrawable(getResources().getDrawable(R.drawable.com_content_corners_bg));
        ll_reminder.setBackgroundDrawable(getResources().getDrawable(R.drawable.com_content_corners_bg));

        // Pushes ll_enterwarn down by 65 dip so that it starts below the now visible title bar.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, (int) DensityUtil.dip2px(EnterOrderActivity.this, 65.0f), 0, 0);
        ll_enterwarn.setLayoutParams(params);
    }

    /**
     * Only the new vertical offset drives the header fade.
     */
    @Override
    public void onScrollChanged(ComScrollView scrollView, int newX, int newY, int oldX, int oldY) {
        scrollHeaderTo(newY);
    }

    /**
     * Fades the title bar in as the page scrolls; below Honeycomb nothing happens, since setAlpha
     * on views needs API 11.
     */
    private void scrollHeaderTo(int y) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            int absY = Math.abs(y);
            float minUserHeaderHeight = DensityUtil.dip2px(getApplicationContext(), 18);
            // If dip2px(18) gives 36 px, then alpha is (absY - 12) / 36: absY 30 gives 0.5, and
            // absY 48 or more gives 1.
            float persent = ((float) absY - minUserHeaderHeight / 3) / minUserHeaderHeight;

            // The alpha is clamped to 0..1, so a small scroll such as absY 10 gives 0.
            if (persent < 0) persent = 0;
            if (persent > 1) persent = 1;

            // The bar is visible only past half the threshold: with 36 px that means absY above
            // 18, so absY 10 hides it.
            int headerVisibility = (absY > minUserHeaderHeight / 2) ? View.VISIBLE : View.INVISIBLE;
            if (headerVisibility != View.VISIBLE) {
                ll_enterorder_title.setVisibility(headerVisibility);
            } else {
                ll_enterorder_title.setVisibility(headerVisibility);
            }
            LogUtil.logDebug("scrollHeaderTo:  ", absY + ", persent=" + persent);
            // Applied on every scroll event, including when the bar is invisible.
            ll_enterorder_title.setAlpha(persent);

        }
    }

    @Override
    protected void onDestroy() {
        // Dismiss a dialog that is still open, since a dialog left showing when its activity is
        // destroyed leaks its window.
        if (mCustomDialog != null && mCustomDialog.isShowing()) {
            mCustomDialog.dismiss();
        }
        super.onDestroy();
    }
}

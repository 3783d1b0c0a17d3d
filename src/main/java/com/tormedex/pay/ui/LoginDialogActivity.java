/*
 * Runs the SMS login dialog. The dialog has two modes: a one-key fast login (smsFast true) and a
 * forced OS SMS login (smsFast false). The mode chooses which panels, guide page and permission
 * hint show, and which action code is sent. smsLogin shows a prompt on a background thread, then
 * calls UtilDzpay.executeByCode with a fresh LoginObserver. That observer reads the result. For
 * 401 errors it bumps retryIndex and re-runs initView, initData and setListener, in that order, so
 * the same activity redraws for a retry. Other results are forwarded and the activity is finished.
 * A WatchExApp thread can poll the foreground task and show step-by-step toasts while a system
 * permission screen is open.
 */
package com.tormedex.pay.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.tormedex.AbsTransparencyLoadActivity;
import com.tormedex.AppSettings;
import com.tormedex.ak440622831.R;
import com.tormedex.activity.HelpActivity;
import com.tormedex.common.BookNavigator;
import com.tormedex.utils.ChannelUtils;
import com.tormedex.utils.LogUtil;
import com.tormedex.utils.SpanStringBuilder;
import com.tormedex.pay.Listener;
import com.tormedex.pay.Observer;
import com.tormedex.pay.mapping.UtilDzpay;
import com.dzpay.bean.Action;
import com.dzpay.bean.MsgResult;
import com.dzpay.bean.PhoneType;
import com.iss.view.common.ToastUtil;

import java.util.HashMap;
import java.util.List;

/**免费短信、登录响应Activity
 */
public class LoginDialogActivity extends AbsTransparencyLoadActivity {

    /**
     * Static, so every instance shares it, and it is not assigned anywhere in this class. When it
     * is non-null, it gets status 2 before each login and is passed to every LoginObserver; its
     * toString is also logged in onCreate.
     */
    public static Listener listener = null;
    /**
     * When it is non-null, LoginObserver hands final results to it instead of to the base Observer
     * handling.
     */
    public static Observer requestObserver = null;

    TextView  btn_more_in;

    private Button btn_onekeyLogin_in; //上边的一键登录按钮
    private Button btn_onekeyLogin_bottom;//下边的一键登录

    Button btn_to_login_user;

    TextView  login_tips_in;
    TextView txt_help_in;
    TextView txt_help_bottom;
    // 内置显示
    TextView  set_permission_in;//异常时候显示到  按钮区域
    View set_permission_in_line;
    // 外置显示
    TextView  set_permission_out;//异常时候显示到  按钮区域

    PhoneType phoneType;
    final int requestCodeOsSms = 1; //requestCode=1代表强制短信用途。
    final int requestCodeWatchExApp = 2; //requestCode=2代表watch扩展AppActivity用途
    public long currentTime = 0;
    /**
     * Holds the elapsedRealtime of the last accepted login click; the click listener uses it to
     * drop repeated taps.
     */
    public long lastClickTime = 0;
    /**
     * Request parameters taken from the "params" extra, passed unchanged to every executeByCode
     * call.
     */
    HashMap params;
    Action action;
    /**
     * True when the activity was launched with the autoLogin extra. It hides the root view and
     * starts a login at once. Both retry methods clear it, and LoginObserver checks it for error
     * codes 78 and 95.
     */
    boolean autoLogin = false;
    /**
     * True selects one-key mode, false selects forced OS SMS. It drives the layout, the guide
     * page, the action code, the back-press error code and the onResume broadcast.
     */
    boolean smsFast = true;
    private int retryIndex = 0; //0首次，大于0为重试

    /**
     * Called again after every retry, so listeners are bound to the freshly fetched views and the
     * permission hint is placed for the mode active at that moment.
     */
    @Override
    protected void setListener() {
        OnClickListener loginClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A click counts only if more than 300 ms have passed since the last accepted one.
                // With an accepted click at 1000 ms, a tap at 1200 ms (200 ms later) is ignored,
                // and a tap at 1350 ms (350 ms after 1000) logs in.
                if (SystemClock.elapsedRealtime() - lastClickTime > 300) {
                    lastClickTime = SystemClock.elapsedRealtime();
                    smsLogin(smsFast);//登录按钮
                }
            }
        };
        // Both one-key buttons share one listener and are null-checked before binding.
        if (btn_onekeyLogin_in != null) {
            btn_onekeyLogin_in.setOnClickListener(loginClickListener);
        }
        if (btn_onekeyLogin_bottom != null) {
            btn_onekeyLogin_bottom.setOnClickListener(loginClickListener);
        }
        OnClickListener moreClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchRetry();
            }
        };
        if (btn_more_in != null) {
            btn_more_in.setOnClickListener(moreClickListener);
        }

        btn_to_login_user.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ParamUserPwdLoginActivity.start(LoginDialogActivity.this, null);//到用户名登录页
            }
        });

        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginDialogActivity.this, HelpActivity.class);
                startActivity(intent);
            }
        };
        txt_help_in.setOnClickListener(clickListener);
        txt_help_bottom.setOnClickListener(clickListener);

        // The GSM suggestion wins over the permission-watch hint. Its click shows a long toast and
        // then opens the system settings screen.
        if (BookNavigator.shouldSuggestGsm(this)) {
            OnClickListener permissionClickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtil.showRes(getActivity(), R.string.akpay_suggest_gsm_toast, Toast.LENGTH_LONG);
                    Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                    LoginDialogActivity.this.startActivity(intent);
                }
            };
            set_permission_in.setOnClickListener(permissionClickListener);
            set_permission_out.setOnClickListener(permissionClickListener);
            // 设置显示位置及内容
            String message = this.getString(R.string.akpay_suggest_gsm);
            // Forced SMS mode shows the hint in the outer slot. One-key mode shows it inside the
            // button area together with its separator line.
            if (!smsFast) {
                set_permission_in_line.setVisibility(View.GONE);
                set_permission_in.setVisibility(View.GONE);
                set_permission_out.setVisibility(View.VISIBLE);
                set_permission_out.setText(message);
            } else {
                set_permission_in_line.setVisibility(View.VISIBLE);
                set_permission_in.setVisibility(View.VISIBLE);
                set_permission_out.setVisibility(View.GONE);
                set_permission_in.setText(message);
            }
        } else {
            // 判断是否需要引导设置权限
            final WatchAppType watchAppType = getWatchAppType();
            OnClickListener permissionClickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only this watch type reacts to clicks. It opens the whitelist screen with
                    // request code 2, which onActivityResult uses to stop the watcher, and then
                    // starts the polling thread that shows guidance toasts.
                    if (WatchAppType.Huawei.equals(watchAppType)) {
                        // 当为Huawei应用时，启动白名单管理界面。
                        Intent intent = new Intent(
                                "com.iss.app.action.AppActivity");
                        LoginDialogActivity.this.startActivityForResult(intent, requestCodeWatchExApp);
                        // 运行目标检查确认线程。
                        startWatchExApp();
                    }
                }
            };
            set_permission_in.setOnClickListener(permissionClickListener);
            set_permission_out.setOnClickListener(permissionClickListener);
            // For UnCare or null, the hint, its outer copy and the separator are all hidden, so
            // the listeners bound above can never be reached.
            if (watchAppType == null || WatchAppType.UnCare.equals(watchAppType)) {
                set_permission_in_line.setVisibility(View.GONE);
                set_permission_in.setVisibility(View.GONE);
                set_permission_out.setVisibility(View.GONE);
            } else {
                // 设置显示位置及内容
                String message = this.getString(R.string.akpay_set_permission);
                if (!smsFast) {
                    set_permission_in_line.setVisibility(View.GONE);
                    set_permission_in.setVisibility(View.GONE);
                    set_permission_out.setVisibility(View.VISIBLE);
                    set_permission_out.setText(message);
                } else {
                    set_permission_in_line.setVisibility(View.VISIBLE);
                    set_permission_in.setVisibility(View.VISIBLE);
                    set_permission_out.setVisibility(View.GONE);
                    set_permission_in.setText(message);
                }
            }
        }

    }


    /**
     * Returns true only when the package manager returns info for the name. An empty name, or a
     * name that throws NameNotFoundException, gives false.
     */
    boolean isInstall(String packageName) {
        boolean flag = false;
        if (!TextUtils.isEmpty(packageName)) {
            PackageManager packageManager = getActivity().getPackageManager();
            try {
                PackageInfo info = packageManager.getPackageInfo(packageName, 0);
                if (info != null) {
                    flag = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return flag;
    }

    // 强制用短信使用方式
    final void switchRetryOs() {
        // Switches to forced SMS mode. The root is shown again because autoLogin may have hidden
        // it. smsFast is cleared and retryIndex raised before the three rebuild calls, so they
        // draw the forced layout with retry text.
        autoLogin = false;
        LoginDialogActivity.this.findViewById(
                R.id.root_view).setVisibility(View.VISIBLE);//光速登录和非光速需要
        // 使用强制短信流程。
        smsFast = false;
        retryIndex++;
        initView();
        initData();
        setListener();
    }

    // 重试登录
    private void switchRetry() {
        // Retries in the current mode. It shows the root again, clears autoLogin and raises
        // retryIndex, then rebuilds views, data and listeners in the same order as switchRetryOs.
        autoLogin = false;
        findViewById(R.id.root_view).setVisibility(View.VISIBLE);//光速登录和非光速需要
        retryIndex++;
        initView();
        initData();
        setListener();
    }

    /**
     * 在子线程中展示登录提示并发起短信登录
     */
    final void smsLogin(final boolean fastPay) {
        // The mode is stored before the thread starts, so back press, onResume and
        // onActivityResult already follow the attempt in progress.
        smsFast = fastPay;
        // Runs on a new thread because both branches may sleep for 5 s before executing;
        // showDialog is called from this thread.
        new Thread() {
            @Override
            public void run() {
                UtilDzpay utilDzpay = UtilDzpay.getDefault(LoginDialogActivity.this);
                if (fastPay) { // 光速
                    boolean safe = false;
                    try {
                        // If the safe-type check throws, it is logged and treated as false.
                        safe = utilDzpay.safeTypeIsAlertPhone(getApplicationContext());
                    } catch (Exception e) {
                        LogUtil.printStackTrace(e);
                    }
                    // When the check is true, the prompt asks the user to tap Allow on the system
                    // SMS prompt, and there is a 5 s pause before executing. Otherwise the plain
                    // waiting text is shown with no pause. Both cases report status 2 first.
                    if (safe) {
                        showDialog(60500, new SpanStringBuilder()
                                .append("正在登录中，请勿返回。如出现发短信提示界面，请点击")
                                .appendColor("“允许”", 0xffffdd00));
                        if (listener != null) {
                            listener.onStatusChange(2, null);
                        }
                        mSleep(5000);
                    } else {
                        showDialog(60500, getString(R.string.login_waiting));
                        if (listener != null) {
                            listener.onStatusChange(2, null);
                        }
                    }
                } else { // 非光速
                    SpanStringBuilder builder = new SpanStringBuilder();
                    if (utilDzpay.isDualMode()) {
                        int type1 = utilDzpay.getProvidersName(utilDzpay.getImsiDual(getActivity(), 0));
                        int type2 = utilDzpay.getProvidersName(utilDzpay.getImsiDual(getActivity(), 1));
                        // 双卡情况，两卡运营商相同或都不是移动卡时不提示优先选择
                        if ((type1 == type2) || (2 != type1 && 2 != type2)) {
                            builder.append("正在打开发送")
                                    .appendColor("免费短信", 0xffffdd00)
                                    .append("界面，请发送成功后点击")
                                    .appendColor("“返回键”", 0xffffdd00)
                                    .append("继续使用");
                        } else {
                            builder.append("正在打开发送")
                                    .appendColor("免费短信", 0xffffdd00)
                                    .append("界面，请优先选择移动卡发送短信，完成后点击")
                                    .appendColor("“返回键”", 0xffffdd00)
                                    .append("继续使用");
                        }
                    } else {
                        builder.append("正在打开发送")
                                .appendColor("免费短信", 0xffffdd00)
                                .append("界面，请发送成功后点击")
                                .appendColor("“返回键”", 0xffffdd00)
                                .append("继续使用");
                    }
                    // The instructions show first, then a 5 s pause lets the user read them before
                    // the SMS screen is opened.
                    showDialog(5200, builder);
                    mSleep(5000);
                }
                // The action code follows fastPay. Each attempt gets a new LoginObserver that
                // captures the static listener and the current action.
                utilDzpay.executeByCode(LoginDialogActivity.this, params,
                        fastPay ? Action.ONEKEY.actionCode() : Action.OSLOGIN.actionCode(),
                        new LoginObserver(LoginDialogActivity.this, listener, action));
            }
        }
                .start();
    }

    WatchExApp watchExApp = null;

    /**
     * A live watcher is reused; its start override skips super.start and only refreshes
     * finishTime. An absent or dead thread is replaced, because a Thread cannot be started twice.
     */
    final void startWatchExApp() {
        if (watchExApp == null || !watchExApp.isAlive()) {
            watchExApp = new WatchExApp();
        }
        watchExApp.start();
    }

    final void finishWatchExApp() {
        // Setting the flag ends the loop after the current 2.5 s sleep at most. The reference is
        // dropped so the next start builds a new thread.
        if (watchExApp != null) {
            watchExApp.finish();
            watchExApp = null;
        }
    }

    boolean supportUserNameLogin() {
        return UtilDzpay.getDefault(LoginDialogActivity.this).supportUserNameLogin(LoginDialogActivity.this);
    }

    boolean supportSmsLogin() {
        return UtilDzpay.getDefault(LoginDialogActivity.this).supportSmsLogin(LoginDialogActivity.this);
    }

    /**
     * The watch type is returned only when the brand matches one of two exact strings (the
     * comparison is case-sensitive), the SDK is below 21, and the system manager package is
     * installed. Otherwise the result is UnCare.
     */
    private WatchAppType getWatchAppType() {
        String brand = ChannelUtils.getBrand();
        if (!TextUtils.isEmpty(brand)
                && ChannelUtils.getSdkVersion() < 21
                && ("Huawei".equals(brand) || "Honor".equals(brand))) {
            if (isInstall("com.huawei.systemmanager")) //白名单和浮窗（api扩展),如果不存在，则不支持
            {
                return WatchAppType.Huawei;
            }
        }
        return WatchAppType.UnCare;
    }

    private void setUnderLine(TextView textView) {
        if (textView == null) {
            return;
        }
        // setFlags replaces all paint flags with underline only; anti-alias is then turned back
        // on.
        TextPaint tp = textView.getPaint();
        tp.setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tp.setAntiAlias(true);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(11)
    private void webSetting(WebView webView) {
        // JavaScript and file access are enabled for the local guide page and zoom is turned off.
        // setDisplayZoomControls is only called from API 11 on.
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadWithOverviewMode(true);
        if (ChannelUtils.getSdkVersion() >= 11) {
            settings.setDisplayZoomControls(false);
        }
        settings.setAllowFileAccess(true);
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);
        // 自适应模式
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
    }

    @Override
    protected void initData() {
        // Swipe-back is turned off so the dialog can only be left through the flows below.
        setSwipeBackEnable(false);

        // Only forced SMS mode loads the guide page. "?mode=night" is appended in night mode, and
        // both the view and its background are made fully transparent so the dialog's own
        // background shows through.
        if (!smsFast) // 非光速
        {
            WebView webView = (WebView) findViewById(R.id.view_guide);
            webSetting(webView);
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                }
            });
            webView.loadUrl("file:///android_asset/dz_data/pay_html/dzpay_sms_guide_os.html" + (AppSettings.isNightMode() ? "?mode=night" : ""));
            webView.setBackgroundColor(0);
            webView.getBackground().setAlpha(0);
        }

    }


    @Override
    protected void initView() {

        final View webFrameLayout = findViewById(R.id.view_guide);
        View view_bottom_space = findViewById(R.id.bottom_space);
        final View view_sms_bottom = findViewById(R.id.view_sms_bottom);
        final View layout_others = findViewById(R.id.layout_others);
        final View view_sms_in = findViewById(R.id.view_sms_in);
        final View view_show_alert = findViewById(R.id.view_show_alert);

        btn_onekeyLogin_in = (Button) findViewById(R.id.btn_onekey_login_in);
        btn_onekeyLogin_bottom = (Button) findViewById(R.id.btn_onekey_login_bottom);

        btn_to_login_user = (Button) findViewById(R.id.btn_to_login_user);
        txt_help_in = (TextView) findViewById(R.id.txt_help_in);
        txt_help_bottom = (TextView) findViewById(R.id.txt_help_bottom);
        set_permission_in_line = findViewById(R.id.set_permission_in_line);
        set_permission_in = (TextView) findViewById(R.id.set_permission_in);
        set_permission_out = (TextView) findViewById(R.id.set_permission_out);
        btn_more_in = (TextView) findViewById(R.id.btn_more_in);
        login_tips_in = (TextView) findViewById(R.id.login_tips_in);

        // With retryIndex 0, the title and the top button both show the fast-login text. With
        // retryIndex 2, the title shows the retry text and the top button shows the retry text
        // followed by "( 2 )".
        String onekey_login_text_in = (retryIndex > 0 ? getResources().getString(
                R.string.akpay_login_retry) : getResources().getString(R.string.akpay_login_fast));
        String onekey_login_text_bottom = (retryIndex > 0 ? getResources().getString(
                R.string.akpay_login_retry) + "( " + retryIndex + " )" : getResources().getString(R.string.akpay_login_fast));

        AkpayUtilCommon.setTitleLayout(this, onekey_login_text_in, null);

        setUnderLine(txt_help_in);
        setUnderLine(txt_help_bottom);

        // The other-options area shows only in forced mode, and the username button inside it
        // shows only when supportUserNameLogin is true.
        if (smsFast) { //短信
            layout_others.setVisibility(View.GONE);
        } else { //用户名
            layout_others.setVisibility(View.VISIBLE);
            btn_to_login_user.setVisibility(supportUserNameLogin() ? View.VISIBLE : View.GONE);
        }
        // The top button always gets the counted text, and the bottom button always gets the
        // free-SMS label.
        btn_onekeyLogin_in.setText(onekey_login_text_bottom); //快速登录
        btn_onekeyLogin_bottom.setText(getResources().getString(R.string.akpay_login_free_sms)); //免费短信
        // After any failure both buttons switch to the warning background and the failure tip is
        // shown.
        if (retryIndex > 0) {
            login_tips_in.setText(R.string.akpay_login_fail_tips);
            btn_onekeyLogin_in.setBackgroundResource(R.drawable.akpay_btn_warn);
            btn_onekeyLogin_bottom.setBackgroundResource(R.drawable.akpay_btn_warn);
        } else {
            btn_onekeyLogin_in.setBackgroundResource(R.drawable.akpay_btn_main);
            btn_onekeyLogin_bottom.setBackgroundResource(R.drawable.akpay_btn_main);
        }

        // The "more" link appears only after a failure in one-key mode; its click runs
        // switchRetry.
        if (retryIndex > 0 && smsFast) {
            setUnderLine(btn_more_in);
            btn_more_in.setVisibility(View.VISIBLE);
        } else {
            btn_more_in.setVisibility(View.GONE);
        }

        // The two modes swap complete panel sets: the web guide and bottom bar for forced SMS, the
        // inner SMS panel and alert for one-key.
        if (!smsFast) { //非光速，显示web和bottom
            webFrameLayout.setVisibility(View.VISIBLE);
            view_bottom_space.setVisibility(View.VISIBLE);
            view_sms_bottom.setVisibility(View.VISIBLE);
            view_sms_in.setVisibility(View.GONE);
            view_show_alert.setVisibility(View.GONE);
        } else { //光速
            webFrameLayout.setVisibility(View.GONE);
            view_bottom_space.setVisibility(View.GONE);
            view_sms_bottom.setVisibility(View.GONE);
            view_sms_in.setVisibility(View.VISIBLE);
            view_show_alert.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void onBackPressed() {
        // 按返回键则取消订单
        LoginObserver loginObserver = new LoginObserver(this, listener, action);
        MsgResult msgResult = new MsgResult();
        msgResult.what = 400;
        // The error code is built from the current mode's action code and 2.
        msgResult.errType.setErrCode(smsFast ? Action.ONEKEY.actionCode() : Action.OSLOGIN.actionCode(), 2);
        msgResult.map.put("errdes", "未完成支付，订单已取消");
        loginObserver.update(msgResult);
    }

    private String TAG = "_LoginDialogActivity_";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request 1 in forced mode shows the waiting dialog. In one-key mode it falls through to
        // case 2 and stops the watcher.
        switch (requestCode) {
            case requestCodeOsSms:
                if (!smsFast) {
                    LogUtil.debug(TAG, "强行通知发送短信返回--");
                    showDialog(50200, getString(R.string.login_waiting));
                    break;
                }
                // 光速模式下按扩展返回处理
            case requestCodeWatchExApp://扩展返回。
                finishWatchExApp();
                break;
            default:
                break;
        }
        // super is called for every request code, after the mode-specific handling.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取手机类型的信息
        try {
            // An empty type string gives UnCare. A string that valueOf cannot match throws, is
            // logged, and also gives UnCare.
            String phoneTypeString = UtilDzpay.getDefault(LoginDialogActivity.this).safeTypeGet(this);
            phoneType = TextUtils.isEmpty(phoneTypeString) ? PhoneType.UnCare : PhoneType
                    .valueOf(phoneTypeString);
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
            phoneType = PhoneType.UnCare;
        }

        // These defaults are reset first, so missing extras leave one-key mode with no retries.
        smsFast = true;
        retryIndex = 0;

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // page_content and url are read only for the page log below.
            params = (HashMap) bundle.getSerializable("params");//保存请求参数
            String content = (String) params.get("page_content");
            String urlString = (String) params.get("url");

            // A missing action extra gives ordinal 0.
            action = Action.getByOrdinal(bundle.getInt("action", 0));
            smsFast = bundle.getBoolean("smsFast", true);

            retryIndex = bundle.getInt("retryIndex", 0);

            // The layout is set only when extras exist.
            setContentView(R.layout.akpay_login_sms);

            autoLogin = bundle.getBoolean("autoLogin", false);
            // For autoLogin the root is hidden and login starts immediately from onCreate.
            // switchRetry and switchRetryOs show the root again if a retry follows.
            if (autoLogin) {
                findViewById(R.id.root_view).setVisibility(View.GONE);//光速登录和非光速需要

                // 执行自动登录操作
                smsLogin(smsFast);

            }
            if (listener != null) {
                // 记录页面日志
                UtilDzpay.getDefault(LoginDialogActivity.this).errorLogAdd(listener.toString(), "LoginDialogActivity>", content
                        , urlString);
            }

        }

    }

    @Override
    protected void onDestroy() {
        // Dismisses any prompt and stops the watcher, so toasts do not continue after the activity
        // is gone.
        super.onDestroy();
        dissMissDialog();
        finishWatchExApp();
    }

    //强制短信的广播
    @Override
    protected void onResume() {
        // In forced mode this broadcast is sent on every resume, including the return from the SMS
        // screen, and before super.onResume.
        if (!smsFast) { //只有非光速才需要
            LogUtil.debug(TAG, "强行通知发送短信返回++");
            Intent intent = new Intent();
            intent.setAction("com.dz.sms.os.onresume");
            LoginDialogActivity.this.sendBroadcast(intent);
        }
        super.onResume();
    }

    /**
     * Polls the top task every 2.5 s and shows the matching step list as a long toast while a
     * known permission screen is in front.
     */
    class WatchExApp extends Thread {
        /**
         * Volatile, so a finish() call from the UI thread is seen by the polling loop.
         */
        private volatile boolean isFinish = false;
        long finishTime = 0;

        public void finish() {
            isFinish = true;
        }

        @Override
        public void run() {
            ComponentName waListDialog = new ComponentName("com.huawei.systemmanager",
                    "com.huawei.permissionmanager.ui.MainActivity");
            ComponentName floatWinDialog = new ComponentName("com.huawei.systemmanager",
                    "com.huawei.permissionmanager.ui.SingleAppActivity");

            final Context context = getApplicationContext();
            long startTime = System.currentTimeMillis();
            ActivityManager am;
            isFinish = false;
            while (!isFinish) {
                am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                // Only the top task is requested. Its top activity is compared with the two target
                // components, and no toast is shown when neither matches.
                List<RunningTaskInfo> list = am.getRunningTasks(1);
                LogUtil.log("UiTestMain: task size=" + (list == null ? -1 : list.size()));
                if (list != null && list.size() > 0) {
                    RunningTaskInfo info = list.get(0);
                    String msg = null;
                    if (info != null && info.topActivity != null) {
                        // 白名单选择界面
                        if (info.topActivity.compareTo(waListDialog) == 0) {
                            msg = "1，点击屏幕上方的”应用（程序）“。\n"
                                    + "2，向下滑动屏幕，点击“" + AppSettings.getAppName(context) + "”。";
                        }
                        // 允许悬浮窗
                        else if (info.topActivity.compareTo(floatWinDialog) == 0) {
                            msg = "1，选择“信任此应用（程序）”，打开此选项。\n"
                                    + "2，返回应用，继续使用。";
                        }
                        LogUtil.log("UiTestMain: msg=" + msg);
                    }
                    // The toast repeats on every poll for as long as a target screen stays on top.
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtil.show(context, msg, Toast.LENGTH_LONG);
                    }
                }
                mSleep(2500);
                // 100 * 60 * 1000 = 6,000,000 ms, about 100 minutes or roughly 2,400 polls, after
                // which the loop ends on its own.
                if (System.currentTimeMillis() - startTime > 100 * 60 * 1000) {
                    isFinish = true;
                    break;
                }
            }
        }

        @Override
        public void start() {
            // Records the time of the request and starts the thread only if it is not already
            // running.
            finishTime = System.currentTimeMillis();
            if (!this.isAlive()) {
                super.start();
            }
        }
    }

    enum WatchAppType {
        Huawei, UnCare;
    }

    /**
     * This is an inner class, so it reads and changes the activity's autoLogin, action and retry
     * state directly.
     */
    public class LoginObserver extends Observer {
        private static final long serialVersionUID = 9165785285209071987L;

        public LoginObserver(Context context, Listener listener, Action action) {
            super(context, listener, action);
        }

        @Override
        public void handleMsg(MsgResult msgResult) {
            // A null result is ignored. Any other result first dismisses the prompt dialog.
            if (msgResult != null) {
                dissMissDialog();
                if (401 == msgResult.what) {
                    int errCode = 0;
                    if (msgResult.errType != null && !TextUtils.isEmpty(msgResult.errType.getErrCode())) {
                        // The first two characters of the error code are dropped and the rest is
                        // parsed. A four-character code whose last two digits are 78 gives errCode
                        // 78. With no error code, errCode stays 0 and takes the default branch.
                        String errCodeStr = msgResult.errType.getErrCode().substring(2);
                        errCode = Integer.valueOf(errCodeStr);
                    }

                    switch (errCode) {
                        // Codes 1 to 3 leave the switch and reach the forwarding below, which
                        // finishes the activity.
                        case 1:
                        case 2:
                        case 3:
                            // 交由后续结果处理并关闭页面
                            break;
                        // Code 75 gets base handling only; the activity stays open.
                        case 75:
                            super.handleMsg(msgResult);
                            return;
                        case 78:
                        case 95:
                            // With autoLogin, a forced-SMS login starts at once without rebuilding
                            // the views. Otherwise switchRetryOs redraws in forced mode. Either
                            // way onErr reports a retry and the page stays open.
                            if (autoLogin) {
                                smsLogin(false);
                                autoLogin = false;
                            }
                            else {
                                switchRetryOs();
                            }
                            //按钮为重试内容
                            onErr(msgResult, true);
                            return;
                        default:
                            // Any other code retries in the current mode. Its toast text comes
                            // from errdes, falling back to the errType description, and the toast
                            // is skipped for the IMPLICIT action.
                            switchRetry();
                            String desString = (String) msgResult.map.get("errdes");
                            if (TextUtils.isEmpty(desString)) {
                                desString = msgResult.errType.getErrDes();
                            }
                            if (action != Action.IMPLICIT) {
                                ToastUtil.show(context, desString, Toast.LENGTH_LONG);
                            }
                            onErr(msgResult, true);
                            return;
                    }

                }
                // Final results go to requestObserver when it is set, otherwise to the base
                // handler. The activity is finished in both cases.
                if (requestObserver != null) {
                    requestObserver.handleMsg(msgResult);
                    LoginDialogActivity.this.finish();
                } else {
                    super.handleMsg(msgResult);
                    LoginDialogActivity.this.finish();
                }
            }
        }

    }
}

/*
 * Routes payment and login requests either to the app's own payment screens or straight to the
 * payment SDK. executeByCode looks at the action: order, login and phone-bill recharge requests
 * from outside the pay UI package open a screen. The Observer or its Listener is handed to that
 * screen through static fields, while params, the action ordinal and extras travel in the Intent.
 * Requests from those screens, and every other action, go to UtilRecharge. An order request
 * carrying an order URL first fetches the order page on a new thread. The remaining methods build
 * order tips, forward logs and return fixed defaults for phone and billing configuration.
 */
package com.tormedex.pay.mapping;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dzpay.bean.Action;
import com.dzpay.bean.MsgResult;
import com.dzpay.recharge.api.UtilRecharge;
import com.dzpay.recharge.utils.PayLog;
import com.tormedex.pay.Observer;
import com.tormedex.pay.ui.EnterOrderActivity;
import com.tormedex.pay.ui.KeyReceiver;
import com.tormedex.pay.ui.LoginDialogActivity;
import com.tormedex.pay.ui.MoreLoginActivity;
import com.tormedex.pay.ui.RechargeRDOActivity;
import com.tormedex.utils.ChannelUtils;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付 SDK 的封装：需要用户参与的请求先打开本应用的支付界面，界面发出的请求交给 SDK
 */
public class UtilDzpay {

    /**
     * Class-name prefix of the payment screens. A caller whose class starts with it is treated as
     * the screen itself and goes straight to the SDK, so a screen does not reopen itself.
     */
    private static final String PAY_UI = "com.tormedex.pay.ui.";
    /**
     * Finds the first number, with optional decimals, followed after optional spaces by one of
     * three price units. Group 1 is the amount and group 3 the unit.
     */
    private static final Pattern PRICE = Pattern.compile("(\\d+(\\.\\d+)?)\\s*(元|看点|阅点)");

    private static UtilDzpay instance;

    public static synchronized UtilDzpay getDefault(Context context) {
        // The first call creates the single instance under the class lock.
        if (instance == null) {
            instance = new UtilDzpay();
        }
        return instance;
    }

    /**
     * 发起请求，结果经 observer 在主线程返回。
     * 从支付界面以外发起的订购、登录、话费充值先打开对应界面；其余请求直接交给 SDK
     */
    public void executeByCode(Context context, HashMap params, int code, Observer observer) {
        Action action = Action.getByCode(code);
        // A code with no Action, or any call from a pay UI class, skips the switch and goes to the
        // SDK.
        if (action != null && !context.getClass().getName().startsWith(PAY_UI)) {
            HashMap extras = new HashMap();
            switch (action) {
                case SINGLECHAPTER:
                case SINGLEBOOK:
                case TENCHAPTERS:
                case TWEENTYCHAPTERS:
                    // String.valueOf turns a missing url into "null", which fails the http test,
                    // so the order screen opens at once. The same happens when the request already
                    // carries page_content.
                    if (params != null && !params.containsKey("page_content")
                            && String.valueOf(params.get("url")).startsWith("http")) {
                        loadOrderPageThenOpen(context, params, observer, action);
                        return;
                    }
                    // The static listener must be set before the screen starts, because openScreen
                    // passes only params, the action and extras.
                    EnterOrderActivity.listener = observer.getListener();
                    openScreen(context, EnterOrderActivity.class, params, action, extras);
                    return;
                case ONEKEY:
                case OSLOGIN:
                case IMPLICIT:
                    if (params != null && params.containsKey("login_type")) {
                        // login_type must be a number, or a string holding one; any other value
                        // throws NumberFormatException.
                        extras.put("login_type", Integer.valueOf(String.valueOf(params.get("login_type"))));
                        MoreLoginActivity.listener = observer.getListener();
                        openScreen(context, MoreLoginActivity.class, params, action, extras);
                    } else {
                        // ONEKEY and IMPLICIT set smsFast; only IMPLICIT sets autoLogin.
                        extras.put("smsFast", action != Action.OSLOGIN);
                        extras.put("autoLogin", action == Action.IMPLICIT);
                        LoginDialogActivity.requestObserver = observer;
                        LoginDialogActivity.listener = observer.getListener();
                        openScreen(context, LoginDialogActivity.class, params, action, extras);
                    }
                    return;
                case RECHARGE_RDO:
                    RechargeRDOActivity.observer = observer;
                    openScreen(context, RechargeRDOActivity.class, params, action, extras);
                    return;
                default:
                    break;
            }
        }
        // Reached for other actions, unknown codes and calls from the pay UI; the SDK reports back
        // through observer.
        UtilRecharge.getDefault().executeByCode(context, params, code, observer);
    }

    /**
     * 订购页（含资费）由 SDK 从订购地址取得，放入 "page_content" 后打开订购确认
     */
    private void loadOrderPageThenOpen(final Context context, final HashMap params, final Observer observer,
                                       final Action action) {
        new Thread() {
            @Override
            public void run() {
                // The SDK's loadOrderPage fetches the page for url on this new thread. The result
                // is written into the caller's params map, which then travels in the Intent.
                params.put("page_content", UtilRecharge.getDefault().loadOrderPage((String) params.get("url")));
                EnterOrderActivity.listener = observer.getListener();
                openScreen(context, EnterOrderActivity.class, params, action, new HashMap());
            }
        }.start();
    }

    /**
     * 同步请求，结果表中 KeyReceiver.KEY_STATUSCODE 为状态码
     */
    public HashMap executeByCode(Context context, HashMap params, int code, KeyReceiver receiver) {
        MsgResult result = UtilRecharge.getDefault().executeByCodeSync(context, params, code);
        // Copies the result map, so adding the status code leaves the SDK's map unchanged; the
        // code is result.what boxed as an Integer.
        HashMap map = new HashMap(result.map);
        map.put(KeyReceiver.KEY_STATUSCODE, result.what);
        return map;
    }

    /**
     * 打开支付界面，它的静态监听已由调用者设置
     */
    private static void openScreen(Context context, Class<?> screen, HashMap params, Action action, HashMap extras) {
        Intent intent = new Intent(context, screen);
        // A null params becomes an empty HashMap, so the screen always finds the extra.
        intent.putExtra("params", params != null ? params : new HashMap());
        intent.putExtra("action", action.ordinal());
        // Every extras value must be a Boolean or an Integer; any other type throws
        // ClassCastException.
        for (Object key : extras.keySet()) {
            Object v = extras.get(key);
            if (v instanceof Boolean) {
                intent.putExtra((String) key, (Boolean) v);
            } else {
                intent.putExtra((String) key, (Integer) v);
            }
        }
        // Starting an Activity from an Application or Service context requires
        // FLAG_ACTIVITY_NEW_TASK on Android.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 订购提示：订购的内容，订购页中有价格时带上价格
     */
    public String parseOrderTips(Context context, int actionOrdinal, String pageContent, String isNewPayUrl, int orderCount) {
        Action action = Action.getByOrdinal(actionOrdinal);
        String what;
        // SINGLEBOOK wins over orderCount, and an orderCount above 1 wins over the ten- and
        // twenty-chapter actions. For example, TENCHAPTERS with orderCount 5 yields 您将订购后续5章.
        if (action == Action.SINGLEBOOK) {
            what = "整本图书";
        } else if (orderCount > 1) {
            what = "后续" + orderCount + "章";
        } else if (action == Action.TENCHAPTERS) {
            what = "后续10章";
        } else if (action == Action.TWEENTYCHAPTERS) {
            what = "后续20章";
        } else {
            what = "本章";
        }
        String tips = "您将订购" + what;
        if (!TextUtils.isEmpty(pageContent)) {
            Matcher m = PRICE.matcher(pageContent);
            // Only the first match is used, and the spaces are dropped. A page containing "0.5 元"
            // adds "，资费0.5元", giving 您将订购本章，资费0.5元。
            if (m.find()) {
                tips += "，资费" + m.group(1) + m.group(3);
            }
        }
        return tips + "。";
    }

    public void errorLogAdd(String listener, String tag, String pageContent, String url) {
        // tag and listener are joined with no separator.
        PayLog.d(tag + listener + " url=" + url + " page=" + pageContent);
    }

    public boolean safeTypeIsAlertPhone(Context context) {
        // Returns false for every context.
        return false;
    }

    /**
     * @return 手机类型名，"" 表示无需特别处理
     */
    public String safeTypeGet(Context context) {
        return "";
    }

    public boolean isDualMode() {
        return false;
    }

    public String getImsiDual(Context context, int slot) {
        // Returns an empty string for every slot.
        return "";
    }

    /**
     * @return 运营商：2 移动，1 联通，3 电信，0 未知
     */
    public int getProvidersName(String imsi) {
        // Delegates to ChannelUtils, whose result follows the codes listed above.
        return ChannelUtils.getOperatorType(imsi);
    }

    public boolean supportUserNameLogin(Context context) {
        return true;
    }

    public boolean supportSmsLogin(Context context) {
        return false;
    }

    public String getPhoneNum(Context context) {
        return "";
    }

    /**
     * @return 是否已登录计费账号
     */
    public boolean getHasLoginCm(Context context) {
        return false;
    }

    /**
     * @return 支付状态："0" 可用，"1" 不可用，"" 未知（未登录）
     */
    public String getPayState() {
        // Always empty, the unknown state in the javadoc.
        return "";
    }

    // 计费配置：未下载到配置，全部取默认值（null / false）

    public String confGet(Context context, String group, String key) {
        return null;
    }

    public Integer confGetInt(Context context, String group, String key) {
        // Returns null rather than a number, so a caller must test for null before unboxing.
        return null;
    }

    public Long confGetLong(Context context, String group, String key) {
        // Returns null rather than a number, so a caller must test for null before unboxing.
        return null;
    }

    public boolean confGetBoolean(Context context, String group, String key) {
        return false;
    }

    /**
     * 检查配置，没有则下载；配置服务不可用
     */
    public void confCheckElseDown(Context context, int timeout) {
        // Only logs, so every conf getter keeps returning its default.
        PayLog.d("config not available, defaults in use");
    }

    public void closeWholeOff(Context context, boolean off) {
        // Only logs the flag; no setting is changed.
        PayLog.d("closeWholeOff " + off);
    }

    /**
     * @return 是否带上相邻章节的订购地址；未下载到配置时为否
     */
    public boolean isUseNeighbour(String bookId) {
        // Returns false for every book id.
        return false;
    }
}

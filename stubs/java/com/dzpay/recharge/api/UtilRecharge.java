/*
 * Stand-in for the pay and recharge SDK's entry (com.dzpay.recharge.api.UtilRecharge): the SDK and
 * its billing and sign-in services can't be had. Every request is answered unpaid / not signed in,
 * through the observer, on the main thread, with an error code and a description; a recharge is
 * ordered at the app's service address and answered with the order's address, unpaid.
 */
package com.dzpay.recharge.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dzpay.bean.Action;
import com.dzpay.bean.MsgResult;
import com.dzpay.recharge.bean.RechargeAction;
import com.dzpay.recharge.bean.RechargeMsgResult;
import com.dzpay.recharge.utils.PayLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Observer;

public class UtilRecharge {

    /** 401 detail: not signed in */
    public static final int DETAIL_NOT_SIGNED_IN = 1;
    /** 400 detail: not paid */
    public static final int DETAIL_UNPAID = 2;
    /** broadcast of the pay results the SDK receives */
    public static final String ACTION_EPAY = "com.dzpay.action.EPAY";

    private static UtilRecharge instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BroadcastReceiver ePayReceiver;

    public static synchronized UtilRecharge getDefault() {
        if (instance == null) {
            instance = new UtilRecharge();
        }
        return instance;
    }

    /**
     * Registers the receiver of pay results once; it only logs them.
     */
    public synchronized void registerMyEPayReceiver(Context context) {
        if (ePayReceiver == null) {
            ePayReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context ctx, Intent intent) {
                    PayLog.d("epay: " + intent.getExtras());
                }
            };
            context.getApplicationContext().registerReceiver(ePayReceiver, new IntentFilter(ACTION_EPAY));
        }
    }

    public synchronized void unregisterMyEPayReceiver(Context context) {
        if (ePayReceiver != null) {
            context.getApplicationContext().unregisterReceiver(ePayReceiver);
            ePayReceiver = null;
        }
    }

    /**
     * A recharge-SDK request (RechargeAction ordinal), answered through the observer.
     */
    public void execute(final Context context, final HashMap params, final int action, final Observer observer) {
        if (action == RechargeAction.RECHARGE.ordinal() && params != null && params.get("serviceUrl") != null) {
            // a recharge is ordered at the service address the app hands over; the answer carries the
            // order's address ("url") for a payment by phone, and nothing is paid
            new Thread() {
                @Override
                public void run() {
                    RechargeMsgResult result = executeSync(context, params, action);
                    String url = loadOrderPage(params.get("serviceUrl") + "?" + RechargeMsgResult.RECHARGE_MONEY_ID
                            + "=" + Uri.encode(String.valueOf(params.get(RechargeMsgResult.RECHARGE_MONEY_ID)))).trim();
                    if (url.startsWith("http")) {
                        result.map.put("url", url);
                        describe(result, "订单待支付");
                    }
                    answer(observer, result);
                }
            }.start();
            return;
        }
        answer(observer, executeSync(context, params, action));
    }

    /**
     * A recharge-SDK request answered at once; the answer is a RechargeMsgResult.
     */
    public RechargeMsgResult executeSync(Context context, HashMap params, int action) {
        PayLog.d("recharge request " + action + " " + params);
        RechargeMsgResult result = new RechargeMsgResult(RechargeMsgResult.RECHARGE_RETURN_FAIL);
        result.what = 400;
        result.errType.setErrCode(40 + action, DETAIL_NOT_SIGNED_IN);
        describe(result, "未登录，账户不可用，支付未完成");
        return result;
    }

    /**
     * A pay or sign-in request (Action code), answered through the observer.
     */
    public void executeByCode(Context context, HashMap params, int code, Observer observer) {
        answer(observer, executeByCodeSync(context, params, code));
    }

    /**
     * A pay or sign-in request answered at once.
     */
    public MsgResult executeByCodeSync(Context context, HashMap params, int code) {
        PayLog.d("request " + code + " " + params);
        MsgResult result = new MsgResult();
        Action action = Action.getByCode(code);
        if (action == Action.ONEKEY || action == Action.OSLOGIN || action == Action.IMPLICIT
                || action == Action.ONEKEY_SEND_VERIFY) {
            result.what = 401;
            result.errType.setErrCode(code, DETAIL_NOT_SIGNED_IN);
            describe(result, "登录失败，未登录");
        } else if (action == Action.USER_NAME_REGIST_COMMIT && params != null
                && (TextUtils.isEmpty((String) params.get("uname")) || TextUtils.isEmpty((String) params.get("passwd"))
                || TextUtils.isEmpty((String) params.get("verifyNum")))) {
            result.what = 400;
            result.errType.setErrCode(code, DETAIL_NOT_SIGNED_IN);
            describe(result, "请填写用户名、密码和验证码");
        } else if (action == Action.USER_NAME_IMMEDIATELY_UNLOCK || action == Action.USER_NAME_REGIST_GET_VERIFY
                || action == Action.USER_NAME_REGIST_COMMIT) {
            result.what = 400;
            result.errType.setErrCode(code, DETAIL_NOT_SIGNED_IN);
            describe(result, "账号服务不可用，未登录");
        } else {
            result.what = 400;
            result.errType.setErrCode(code, DETAIL_UNPAID);
            describe(result, "支付未完成，未付费");
        }
        return result;
    }

    /**
     * Loads the order page at the pay address (the SDK shows its terms on the order screen).
     *
     * @return the page text, whatever the status; "" when it can't be loaded
     */
    public String loadOrderPage(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; in != null && (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            PayLog.d("order page " + url + ": " + e);
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void describe(MsgResult result, String des) {
        result.errType.setErrDes(des);
        result.map.put("errdes", des);
    }

    private void answer(final Observer observer, final MsgResult result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (observer != null) {
                    observer.update(null, result);
                }
            }
        });
    }
}

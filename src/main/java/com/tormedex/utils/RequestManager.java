/*
 * Sends billing-account requests through the payment SDK's default instance and reports each
 * asynchronous result to a caller-supplied observer as a Bundle. Login, pay state and user info
 * all go through request, which adds the stored user id and passes on either a JSON summary or a
 * short success-or-reason string. checkPayState first runs the pay layer's login flow when there
 * is no billing login, then issues the pay-state request from that flow's callback. Registration
 * is the only synchronous call and returns a plain map.
 */
package com.tormedex.utils;

import android.content.Context;
import android.os.Bundle;

import com.dzpay.bean.Action;
import com.dzpay.bean.MsgResult;
import com.dzpay.recharge.api.UtilRecharge;
import com.dzpay.recharge.bean.RechargeAction;
import com.dzpay.recharge.bean.RechargeMsgResult;
import com.tormedex.fragment.LiveDataBus;
import com.tormedex.fragment.Reason;
import com.tormedex.pay.Listener;
import com.tormedex.pay.Observer;
import com.tormedex.pay.mapping.UtilDzpay;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

/**
 * 计费账号的请求：登录、支付状态、用户信息、注册，结果回调给调用方。
 * 只有查支付状态（用户点“登录”时）在未登录时打开登录界面；登录在每次显示个人中心时自动调用，不打开界面
 */
public class RequestManager {

    private static RequestManager instance;

    public static synchronized RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    public void login(Context context, LiveDataBus.LiveDataObserver<Object> observer) {
        request(context, RechargeAction.LOGIN, false, observer);
    }

    /**
     * 未登录计费账号时先经支付层打开登录界面（免费短信登录，或转帐号登录），登录结束后再查支付状态
     */
    public void checkPayState(final Context context, final LiveDataBus.LiveDataObserver<Object> observer) {
        UtilDzpay dzpay = UtilDzpay.getDefault(context);
        // Already logged in: skip the login screen and query directly, with the same raw-JSON
        // result as login.
        if (dzpay.getHasLoginCm(context)) {
            request(context, RechargeAction.PAY_STATE, false, observer);
            return;
        }
        // The pay-state request is issued once the login flow calls back, whatever its outcome,
        // since execute does not look at the result.
        dzpay.executeByCode(context, new HashMap(), Action.OSLOGIN.actionCode(), new Observer(context, new Listener() {
            @Override
            public void execute(MsgResult result) {
                request(context, RechargeAction.PAY_STATE, false, observer);
            }

            @Override
            public void writeErrLog() {
            }
        }, Action.OSLOGIN));
    }

    /**
     * 回调的 "bundle" 为 Reason.SUCCESS 或失败说明
     */
    public void refreshUserInfo(Context context, LiveDataBus.LiveDataObserver<Object> observer) {
        // reason is true here, so the observer gets Reason.SUCCESS or the SDK's error description
        // rather than JSON.
        request(context, RechargeAction.USER_INFO, true, observer);
    }

    /**
     * 同步注册
     *
     * @return "result" 为 "success" 表示成功，否则 "errdes" 为原因
     */
    public Map<String, String> register(HashMap<String, String> params, Context context, boolean showTips) {
        // The action code is the enum's ordinal, as in request.
        RechargeMsgResult result = UtilRecharge.getDefault().executeSync(context, params, RechargeAction.REGISTER.ordinal());
        Map<String, String> map = new HashMap<String, String>();
        map.put("result", RechargeMsgResult.RECHARGE_RETURN_SUCCESS.equals(result.getResultCode()) ? "success" : "fail");
        // errdes is filled even on success, so callers check result first.
        map.put("errdes", result.errType.getErrDes());
        return map;
    }

    /**
     * 结果以 Bundle 回调："actionTym" = "actionTymCallback"，"bundle" = JSON（resultCode、用户 id、说明），
     * reason 为真时为 Reason.SUCCESS 或失败说明
     */
    private void request(Context context, RechargeAction action, final boolean reason,
                         final LiveDataBus.LiveDataObserver<Object> observer) {
        HashMap<String, String> params = new HashMap<String, String>();
        // Every request carries the user id stored by AppConfigManager for this context.
        params.put(RechargeMsgResult.USER_ID, AppConfigManager.getInstance(context).getUserId());
        // The action travels as its enum ordinal, so the order of the RechargeAction constants is
        // what the SDK receives.
        UtilRecharge.getDefault().execute(context, params, action.ordinal(), new java.util.Observer() {
            @Override
            public void update(Observable observable, Object data) {
                RechargeMsgResult result = (RechargeMsgResult) data;
                JSONObject json = new JSONObject();
                try {
                    json.put("resultCode", result.getResultCode());
                    json.put(RechargeMsgResult.USER_ID, result.getUserId());
                    json.put("errdes", result.errType.getErrDes());
                } catch (JSONException e) {
                    LogUtil.d(e.toString());
                }
                Bundle bundle = new Bundle();
                bundle.putString("actionTym", "actionTymCallback");
                // Success means the result code equals RECHARGE_RETURN_SUCCESS; with reason off,
                // the JSON string is passed on for the caller to parse.
                if (reason) {
                    bundle.putString("bundle", RechargeMsgResult.RECHARGE_RETURN_SUCCESS.equals(result.getResultCode())
                            ? Reason.SUCCESS : result.errType.getErrDes());
                } else {
                    bundle.putString("bundle", json.toString());
                }
                // A null observer is allowed; the request still runs and its result is dropped.
                if (observer != null) {
                    observer.onChanged(bundle);
                }
            }
        });
    }
}

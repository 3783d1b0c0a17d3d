package com.tormedex.utils;

import android.content.Context;
import android.os.Bundle;

import com.dzpay.recharge.api.UtilRecharge;
import com.dzpay.recharge.bean.RechargeAction;
import com.dzpay.recharge.bean.RechargeMsgResult;
import com.tormedex.fragment.LiveDataBus;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

/**
 * 计费账号的请求：登录、支付状态、用户信息、注册。不打开任何界面，结果回调给调用方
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
        request(context, RechargeAction.LOGIN, observer);
    }

    public void checkPayState(Context context, LiveDataBus.LiveDataObserver<Object> observer) {
        request(context, RechargeAction.PAY_STATE, observer);
    }

    public void refreshUserInfo(Context context, LiveDataBus.LiveDataObserver<Object> observer) {
        request(context, RechargeAction.USER_INFO, observer);
    }

    /**
     * 同步注册
     *
     * @return "result" 为 "success" 表示成功，否则 "errdes" 为原因
     */
    public Map<String, String> register(HashMap<String, String> params, Context context, boolean showTips) {
        RechargeMsgResult result = UtilRecharge.getDefault().executeSync(context, params, RechargeAction.REGISTER.ordinal());
        Map<String, String> map = new HashMap<String, String>();
        map.put("result", RechargeMsgResult.RECHARGE_RETURN_SUCCESS.equals(result.getResultCode()) ? "success" : "fail");
        map.put("errdes", result.errType.getErrDes());
        return map;
    }

    /**
     * 结果以 Bundle 回调："actionTym" = "actionTymCallback"，"bundle" = JSON（resultCode、用户 id、说明）
     */
    private void request(Context context, RechargeAction action, final LiveDataBus.LiveDataObserver<Object> observer) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(RechargeMsgResult.USER_ID, AppConfigManager.getInstance(context).getUserId());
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
                bundle.putString("bundle", json.toString());
                if (observer != null) {
                    observer.onChanged(bundle);
                }
            }
        });
    }
}

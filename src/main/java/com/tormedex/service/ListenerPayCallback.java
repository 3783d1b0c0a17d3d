/*
 * Turns a chapter purchase result into calls on a pay-layer Listener; with no listener, both
 * outcomes are ignored.
 */
package com.tormedex.service;

import com.tormedex.pay.Listener;
import com.dzpay.bean.MsgResult;

import java.util.HashMap;
import java.util.Map;

/**
 * 把章节购买的结果交给支付层的 Listener：成功为 execute，失败为 onFail（带 msg）
 */
class ListenerPayCallback implements PerpareDataService.PayCallback {

    final Listener listener;
    final HashMap params;

    ListenerPayCallback(PerpareDataService service, Listener listener, HashMap params) {
        this.listener = listener;
        this.params = params;
    }

    @Override
    public void onComplete() {
        if (listener != null) {
            MsgResult result = new MsgResult();
            result.what = MsgResult.SUCCESS;
            // The request parameters are copied into the result's own map, so the listener sees
            // them next to whatever the result already holds.
            result.map.putAll(params);
            listener.execute(result);
        }
    }

    @Override
    public void onError(Map extra, String errormsg) {
        if (listener != null) {
            if (extra != null) {
                // Error details are written into params itself, so that map keeps them afterwards;
                // msg overrides any msg entry that came in extra.
                params.putAll(extra);
            }
            params.put("msg", errormsg);
            listener.onFail(params);
        }
    }
}

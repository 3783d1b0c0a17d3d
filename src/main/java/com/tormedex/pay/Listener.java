/*
 * Callback base for payment and login results. Observer calls execute on the main thread and
 * writeErrLog on errors.
 */
package com.tormedex.pay;

import com.dzpay.bean.MsgResult;

import java.io.Serializable;
import java.util.Map;

/**
 * 支付、登录结果的监听
 */
public abstract class Listener implements Serializable {

    /**
     * 收到结果（主线程）
     */
    public abstract void execute(MsgResult result);

    /**
     * 出错后记录错误
     */
    public abstract void writeErrLog();

    /**
     * 状态变化，如 2 = 正在登录
     */
    public void onStatusChange(int status, Object obj) {
    }

    /**
     * 请求发出之前失败，params 中 "msg" 为原因；按失败结果交给 execute
     */
    public void onFail(Map params) {
        // Builds a failure result with code 400 from params and copies "msg" into "errdes", the
        // key Observer.handleMsg reads for its message.
        MsgResult result = new MsgResult();
        result.what = 400;
        result.map.putAll(params);
        result.map.put("errdes", params.get("msg"));
        execute(result);
    }
}

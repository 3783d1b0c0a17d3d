/*
 * The subclasses differ only in which callbacks list, payUrl and isWholeBook flag they pass. Each
 * result is logged, then dialog listeners are told with code 2, and only then is success sent to
 * handlePayResult or failure sent to the PayCallback.
 */
package com.tormedex.service;

import android.text.TextUtils;

import com.tormedex.bean.CatelogInfo;
import com.tormedex.net.NetLogUtils;
import com.tormedex.pay.Listener;
import com.dzpay.bean.MsgResult;

import java.util.ArrayList;
import java.util.Map;

/**
 * 章节支付的结果：成功时保存结果（章节内容、已购买），失败时把错误交给 PayCallback；
 * 支付过程中的对话框状态转给等待章节的回调
 */
class PayResultListener extends Listener {

    final PerpareDataService service;
    final ArrayList callbacks;
    final CatelogInfo chapter;
    final PerpareDataService.PayCallback callback;
    final String payUrl;
    final String from;
    final boolean isWholeBook;

    PayResultListener(PerpareDataService service, ArrayList callbacks, CatelogInfo chapter,
            PerpareDataService.PayCallback callback, String payUrl, String from, boolean isWholeBook) {
        this.service = service;
        this.callbacks = callbacks;
        this.chapter = chapter;
        this.callback = callback;
        this.payUrl = payUrl;
        this.from = from;
        this.isWholeBook = isWholeBook;
    }

    @Override
    public void execute(MsgResult result) {
        Map map = result.map;
        NetLogUtils.log("pay result " + result.what + ", url=" + payUrl);
        // Dialog listeners hear every result, success or failure, before it is handled; callbacks
        // may be null for subclasses that pass none.
        service.notifyDialogListeners(2, map, callbacks);
        if (result.what == MsgResult.SUCCESS) {
            service.handlePayResult(chapter, callback, map, from, true, isWholeBook);
        } else if (callback != null) {
            // The message is the errdes entry; if the map is null or errdes is empty, the
            // service's message for code 0 is used instead.
            String msg = map == null ? null : (String) map.get("errdes");
            callback.onError(map, TextUtils.isEmpty(msg) ? service.getErrorMessage(0) : msg);
        }
    }

    /**
     * Empty override, so this listener writes no error log of its own.
     */
    @Override
    public void writeErrLog() {
    }
}

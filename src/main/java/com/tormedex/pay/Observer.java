/*
 * Bridges payment SDK results to a Listener on the main thread. update, reached either from
 * Observable or by a direct call, posts to the main looper unless it is already there. handleMsg
 * then calls the listener and, for failures from an Activity or Application context, shows a long
 * toast.
 */
package com.tormedex.pay;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.dzpay.bean.Action;
import com.dzpay.bean.MsgResult;
import com.iss.view.common.ToastUtil;

import java.io.Serializable;
import java.util.Observable;

/**
 * 支付、登录请求的观察者：结果在主线程交给 handleMsg
 */
public class Observer implements java.util.Observer, Serializable {

    /**
     * Transient, so a deserialised Observer has a null context and handleMsg shows no toast.
     */
    public transient Context context;
    protected Listener listener;
    protected Action action;

    public Observer(Context context, Listener listener, Action action) {
        this.context = context;
        this.listener = listener;
        this.action = action;
    }

    /**
     * 收到结果，转到主线程处理
     */
    public void update(final MsgResult result) {
        // On the main thread the result is handled synchronously; otherwise a new main-looper
        // Handler posts it, so execute always runs on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            handleMsg(result);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    handleMsg(result);
                }
            });
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // data must be a MsgResult; anything else throws ClassCastException.
        update((MsgResult) data);
    }

    /**
     * 结果交给监听；界面发起的请求（界面的或应用的 context）失败时提示用户
     */
    public void handleMsg(MsgResult result) {
        if (listener != null) {
            listener.execute(result);
        }
        // Only non-success results are toasted, and a Service or other context gets just the
        // listener call. The listener runs first, before any message lookup.
        if (result.what != MsgResult.SUCCESS && (context instanceof Activity || context instanceof Application)) {
            String des = (String) result.map.get("errdes");
            // An empty or missing errdes falls back to the error type's description; if both are
            // empty, no toast is shown.
            if (TextUtils.isEmpty(des)) {
                des = result.errType.getErrDes();
            }
            if (!TextUtils.isEmpty(des)) {
                ToastUtil.show(context, des, Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * 未结束的错误：交给监听记录
     */
    public void onErr(MsgResult result, boolean retry) {
        // Does not call execute; the listener only logs.
        if (listener != null) {
            listener.writeErrLog();
        }
    }

    public Listener getListener() {
        return listener;
    }
}

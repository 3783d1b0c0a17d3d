/*
 * Static helpers shared by screens: reading the configured pay way, checking the phone network
 * type, routing an open-book request to the reader or the detail page, ending the app, and logging
 * server errors. They keep no state, and each call reads what it needs from the context or its
 * arguments.
 */
package com.tormedex.common;

import android.app.Activity;
import android.content.Context;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.iss.view.common.ToastUtil;
import com.tormedex.activity.BookDetailActivity;
import com.tormedex.activity.reader.ReaderUtils;
import com.tormedex.ak440622831.R;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.utils.AppConfigManager;
import com.tormedex.utils.BookDbUtil;
import com.tormedex.utils.LogUtil;

/**
 * 页面间的跳转与判断
 */
public class BookNavigator {

    /**
     * 订购页是否显示“自动购买”：只有余额支付（payWay 2）的图书按 payRemind 自动购买
     */
    public static boolean isAutoOrderVisible(Context context) {
        return AppConfigManager.getInstance(context).getPayWay() == 2;
    }

    /**
     * 是否建议切换到 GSM 网络后短信登录：手机在 4G（LTE）网络上时
     */
    public static boolean shouldSuggestGsm(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing telephony service, or any exception while querying it, gives false rather
            // than failing the caller.
            return tm != null && tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 打开外部指定的书：goWhere 1（本地文件）、2 打开阅读器，3 打开书籍详情。
     * 网络书不在本地或章节还没下载好时打开详情页；requestCode 不为 -1 时阅读器按它返回结果。
     * pos 小于 0 时从章节保存的位置读起
     */
    public static void openBook(Activity activity, int goWhere, int requestCode, String bookId, String chapterId, long pos) {
        if (1 == goWhere || 2 == goWhere) {
            // An empty chapterId resumes at the book's current chapter; otherwise the named
            // chapter is looked up.
            CatelogInfo chapter = TextUtils.isEmpty(chapterId) ? BookDbUtil.getCurrentCatelog(activity, bookId)
                    : BookDbUtil.getCatelog(activity, bookId, chapterId);
            if (chapter != null && chapter.isAvailable()
                    && ReaderUtils.openBook(activity, chapter, pos >= 0 ? pos : Math.max(chapter.currentPos, 0), requestCode)) {
                return;
            }
            // goWhere 1 stops with a toast when the chapter cannot be opened; goWhere 2 and every
            // other value go on to the detail page.
            if (1 == goWhere) {
                ToastUtil.showToast(activity, activity.getString(R.string.preload_load_fail), Toast.LENGTH_SHORT);
                return;
            }
        }
        BookDetailActivity.launch(activity, bookId, null);
    }

    /**
     * 退出应用：关闭当前界面；killProcess 为 true 时同时结束进程
     */
    public static void exitApp(Activity activity, boolean killProcess) {
        activity.finish();
        if (killProcess) {
            Process.killProcess(Process.myPid());
        }
    }

    /**
     * 服务器返回错误（请求在后台线程），记入日志
     */
    public static void onServerException(Context context) {
        LogUtil.logError("server exception: " + context.getClass().getSimpleName());
    }
}

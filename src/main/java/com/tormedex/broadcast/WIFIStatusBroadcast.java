/*
 * Handles two kinds of broadcast, chosen by action. is.book.init refreshes the shelf list through
 * the static HomeShelfFragment instance, and any other action only logs the current APN type.
 */
package com.tormedex.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tormedex.fragment.HomeShelfFragment;
import com.tormedex.utils.LogUtil;
import com.tormedex.utils.NetworkUtils;

/**
 * 主界面在前台时收听：网络变化记入日志；书籍数据初始化完成（is.book.init）时刷新书架
 */
public class WIFIStatusBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("is.book.init".equals(intent.getAction())) {
            // The shelf fragment may not exist yet; in that case the refresh is skipped.
            if (HomeShelfFragment.mInstance != null) {
                HomeShelfFragment.mInstance.freshenListView();
            }
        } else {
            LogUtil.log("network: " + NetworkUtils.getApnType(context));
        }
    }
}

/*
 * Opens CenterDetailActivity for the bound activity entry, passing its page url as url and its
 * name as notiTitle, started from the adapter's context.
 */
package com.tormedex.adapter;

import android.content.Intent;
import android.view.View;

import com.tormedex.activity.CenterDetailActivity;
import com.tormedex.bean.CenterBean.CenterInfo;

/**
 * 点活动：在活动详情里打开它的页面，标题是活动名
 */
class CenterItemClickListener implements View.OnClickListener {

    private CenterAdapter adapter;
    private CenterInfo centerInfo;

    CenterItemClickListener(CenterAdapter adapter, CenterInfo centerInfo) {
        this.adapter = adapter;
        this.centerInfo = centerInfo;
    }

    @Override
    public void onClick(View v) {
        // A row with no entry ignores the tap.
        if (centerInfo != null) {
            Intent intent = new Intent(adapter.context, CenterDetailActivity.class);
            intent.putExtra("url", centerInfo.getActivityUrl());
            intent.putExtra("notiTitle", centerInfo.getActivityName());
            adapter.context.startActivity(intent);
        }
    }
}

/*
 * Reward page driven by three Intent extras: "tips" becomes the title, "desc" the description text
 * and "url" the page loaded into the WebView. initView and initData look up views in the layout
 * set in onCreate, so they must run after it.
 */
package com.tormedex.pay.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.TextView;

import com.tormedex.AbsSkinActivity;
import com.tormedex.ak440622831.R;

/**
 * 奖励活动页：标题 "tips"，说明 "desc"，活动页 "url"
 */
public class CmRewardActivity extends AbsSkinActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.akpay_cm_reward);
    }

    @Override
    protected void initView() {
        AkpayUtilCommon.setTitleLayout(this, getIntent().getStringExtra("tips"), null);
        ((TextView) findViewById(R.id.textview_reward_desc)).setText(getIntent().getStringExtra("desc"));
    }

    @Override
    protected void initData() {
        String url = getIntent().getStringExtra("url");
        // A missing or empty url leaves the WebView blank, with no load request.
        if (!TextUtils.isEmpty(url)) {
            ((WebView) findViewById(R.id.webview_reward)).loadUrl(url);
        }
    }
}

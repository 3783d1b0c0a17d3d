/*
 * Opens the "url" extra in a WebView, with every entry of the "priMap" extra appended as a query
 * parameter. The "notiTitle" extra is the screen title.
 */
package com.tormedex.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.tormedex.AbsSkinActivity;
import com.tormedex.ak440622831.R;

import java.util.Map;

/**
 * 活动页（签到、抽奖、积分中心、用户等级、活动中心的活动）：在网页里打开 url，
 * priMap 里的参数加在地址后面，标题是 notiTitle
 */
public class CenterDetailActivity extends AbsSkinActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_center_detail);
    }

    @Override
    protected void initView() {
        webView = (WebView) findViewById(R.id.webview_center_detail);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        ((TextView) findViewById(R.id.title_text)).setText(getIntent().getStringExtra("notiTitle"));
    }

    @Override
    protected void initData() {
        String url = getIntent().getStringExtra("url");
        // Without a url nothing is loaded and the page stays blank.
        if (url == null) {
            return;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        Map map = (Map) getIntent().getSerializableExtra("priMap");
        if (map != null) {
            // Keys and values go through String.valueOf, so a null value becomes the text "null".
            // For example, url "page?a=1" with map {b=2} loads "page?a=1&b=2", and the order
            // follows the map's key order.
            for (Object key : map.keySet()) {
                builder.appendQueryParameter(String.valueOf(key), String.valueOf(map.get(key)));
            }
        }
        webView.loadUrl(builder.build().toString());
    }

    @Override
    protected void setListener() {
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

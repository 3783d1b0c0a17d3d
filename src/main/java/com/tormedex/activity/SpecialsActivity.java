/*
 * Picks a web address from the intent extras and loads it in a WebView. The "title" extra is used
 * as the title, or a default string when it is empty.
 */
package com.tormedex.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.tormedex.AbsSkinActivity;
import com.tormedex.ak440622831.R;
import com.tormedex.net.NetConfigUtils;

/**
 * 专题网页：搜索页的专题横幅给出网址 "webLink"（没有时用标签页 "tagUrl"）；书架公告给出专题 "id" 和标题 "title"
 */
public class SpecialsActivity extends AbsSkinActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_specials);
    }

    @Override
    protected void initView() {
        // The order is: a non-empty "webLink", then "tagUrl", then a topic page built from the
        // base URL and "id". For example, with only id "12" the address is the base URL plus
        // "/page/topic?id=12". With none of them, nothing loads.
        String url = getIntent().getStringExtra("webLink");
        if (TextUtils.isEmpty(url)) {
            url = getIntent().getStringExtra("tagUrl");
        }
        // id is checked only for null, so an empty id still builds a topic address ending in
        // "id=".
        if (TextUtils.isEmpty(url) && getIntent().getStringExtra("id") != null) {
            url = NetConfigUtils.getBaseUrl() + "/page/topic?id=" + getIntent().getStringExtra("id");
        }
        String title = getIntent().getStringExtra("title");
        ((TextView) findViewById(R.id.title_text)).setText(TextUtils.isEmpty(title) ? getString(R.string.store_special_title) : title);
        WebView webView = (WebView) findViewById(R.id.webview_specials);
        webView.setWebViewClient(new WebViewClient());
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

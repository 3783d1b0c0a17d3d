/*
 * Shows the agreement page: initView reads the bundled dz_data/agreement.htm asset, passes its
 * text through AppInfoUtils.replaceAppInfo and loads the result into a WebView under a title bar
 * whose back button closes the activity. onCreate only sets the layout, and the views and listener
 * are wired in initView and setListener. setListener needs btn_back, which initView finds, so
 * initView must run first. Pause and resume are reported to PageStatistics.
 */
package com.tormedex.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.tormedex.AbsSkinActivity;
import com.tormedex.ak440622831.R;
import com.tormedex.utils.AppInfoUtils;
import com.tormedex.utils.InputStreamCharsetReader;
import com.tormedex.utils.PageStatistics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public class AgreementActivity extends AbsSkinActivity implements View.OnClickListener {

    private View btn_back;
    private WebView webVi_agreement;
    private TextView title_text;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_agreement);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PageStatistics.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PageStatistics.onResume(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        btn_back = findViewById(R.id.btn_back);
        title_text = (TextView) findViewById(R.id.title_text);
        btn_back.setVisibility(View.VISIBLE);
        title_text.setVisibility(View.VISIBLE);
        title_text.setText(R.string.string_about);
        webVi_agreement = (WebView) findViewById(R.id.webview_agreement);

        try {
            InputStream is = getAssets().open("dz_data/agreement.htm");
            // The stream is decoded with the platform default charset, not with a charset named
            // inside the file.
            BufferedReader br = new BufferedReader(new InputStreamCharsetReader(is, Charset.defaultCharset().name()));
            // available() counts bytes, not characters. The buffer is sized to the file length,
            // which is enough for the decoded characters; reads go on until the text ends, and only
            // the characters read make the page.
            int length = is.available();
            char[] buffer = new char[length];
            int count = 0, n;
            // Stops once the buffer is full or read reports the end of the text, so count ends at
            // the number of characters actually decoded.
            while (count < length && (n = br.read(buffer, count, length - count)) > 0) {
                count += n;
            }
            br.close();
            String html = new String(buffer, 0, count);
            String result = AppInfoUtils.replaceAppInfo(this, html);
            // No encoding argument is passed; the charset is given only in the mime type string.
            webVi_agreement.loadData(result, "text/html; charset=UTF-8", null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void setListener() {
        btn_back.setOnClickListener(this);
    }
}

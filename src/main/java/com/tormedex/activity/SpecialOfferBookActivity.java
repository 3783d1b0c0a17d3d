/*
 * Fetches a list of books from the server and, on success, sets an adapter over them. Tapping a
 * row opens BookDetailActivity with that book's id in the "bookId" extra. The list view is found
 * in initView and used by both initData and setListener, so both rely on initView having run
 * first. Nothing is retried if the request fails.
 */
package com.tormedex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormedex.AbsSkinActivity;
import com.tormedex.adapter.SpecialPayAdapter;
import com.tormedex.ak440622831.R;
import com.tormedex.bean.SpecialPayBean;
import com.tormedex.net.NetApi;
import com.tormedex.net.NetAsyncTask;
import com.tormedex.utils.LogUtil;

/**
 * 今日免费：从服务器取免费的书，点一本打开它的详情
 */
public class SpecialOfferBookActivity extends AbsSkinActivity {

    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_special_offer);
    }

    @Override
    protected void initView() {
        listView = (ListView) findViewById(R.id.listview_special_offer);
        ((TextView) findViewById(R.id.title_text)).setText(R.string.special_offer_title);
    }

    @Override
    protected void initData() {
        // No adapter is set until data arrives, so the list stays without rows if the request
        // fails or returns null.
        new NetAsyncTask<Void, Void, SpecialPayBean>(this, true, true) {
            @Override
            protected SpecialPayBean doInBackground(Void... params) {
                // Exceptions are logged and mapped to null, which onPostExecute treats as "nothing
                // to show".
                try {
                    return NetApi.getInstance(activity).getSpecialPayBean();
                } catch (Exception e) {
                    LogUtil.printStackTrace(e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(SpecialPayBean result) {
                super.onPostExecute(result);
                if (result != null) {
                    // Each successful load installs a new adapter over result.list rather than
                    // updating an existing one.
                    listView.setAdapter(new SpecialPayAdapter(SpecialOfferBookActivity.this, result.list));
                }
            }
        }.executeNew();
    }

    @Override
    protected void setListener() {
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The listener can be set before any adapter exists, because it only fires for rows, which
        // appear after a successful load.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition returns the adapter's getItem value, so SpecialPayAdapter must
                // hold SpecialPayBean.SpecialBook objects or this cast fails.
                SpecialPayBean.SpecialBook book = (SpecialPayBean.SpecialBook) parent.getItemAtPosition(position);
                Intent intent = new Intent(SpecialOfferBookActivity.this, BookDetailActivity.class);
                intent.putExtra("bookId", book.bookId);
                startActivity(intent);
            }
        });
    }
}

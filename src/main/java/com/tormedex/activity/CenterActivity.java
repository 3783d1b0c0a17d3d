/*
 * Loads a list from the server in the background and shows it in a list view. initView finds the
 * list. initData attaches an empty adapter and then starts the request, and a non-null result
 * fills that adapter. setListener wires the back button to finish.
 */
package com.tormedex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tormedex.AbsSkinActivity;
import com.tormedex.adapter.CenterAdapter;
import com.tormedex.ak440622831.R;
import com.tormedex.bean.CenterBean;
import com.tormedex.net.NetApi;
import com.tormedex.net.NetAsyncTask;
import com.tormedex.utils.LogUtil;

/**
 * 活动中心：从服务器取活动列表，点一项打开它的页面
 */
public class CenterActivity extends AbsSkinActivity {

    private ListView listView;
    private CenterAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_center);
    }

    @Override
    protected void initView() {
        listView = (ListView) findViewById(R.id.listview_center);
        ((TextView) findViewById(R.id.title_text)).setText(R.string.center_title);
    }

    @Override
    protected void initData() {
        // The adapter is attached before the request starts, so a failed or null load leaves an
        // empty list rather than no adapter.
        adapter = new CenterAdapter(this);
        listView.setAdapter(adapter);
        new NetAsyncTask<Void, Void, CenterBean>(this, true, true) {
            @Override
            protected CenterBean doInBackground(Void... params) {
                // Any exception from the network call is logged and turned into null, so
                // onPostExecute handles failures the same way as a missing result.
                try {
                    return NetApi.getInstance(activity).getCenterBean();
                } catch (Exception e) {
                    LogUtil.printStackTrace(e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(CenterBean result) {
                // The base task's onPostExecute runs before the null check, so it runs for failed
                // loads too.
                super.onPostExecute(result);
                if (result != null) {
                    adapter.setItems(result.list);
                    adapter.notifyDataSetChanged();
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
    }
}

/*
 * Book list screen. The moretype and key extras choose the title and are sent unchanged with the
 * list request. The response goes to the adapter, and tapping a row opens that book's detail. A
 * failed request shows a toast and a retry panel, and retry repeats the same request.
 */
package com.tormedex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iss.view.common.ToastUtil;
import com.tormedex.AbsSkinActivity;
import com.tormedex.adapter.BookListAdapter;
import com.tormedex.ak440622831.R;
import com.tormedex.bean.BookListByTypeResBeanInfo;
import com.tormedex.net.NetApi;
import com.tormedex.net.NetAsyncTask;

/**
 * 书单：免费、单本、连载的书（extra "moretype"），或某个分类、大类、榜单上的书（"moretype" 加 "key"）。点一本打开详情
 */
public class BookstoreMoreActivity extends AbsSkinActivity implements View.OnClickListener {

    /**
     * Values for the moretype extra; initData also uses them to choose the title.
     */
    public static final String MORE_TYPE_FREE = "free";
    public static final String MORE_TYPE_OWN = "own";
    public static final String MORE_TYPE_SERIAL = "serial";
    /** key 为小类名 */
    public static final String MORE_TYPE_TYPE = "type";
    /** key 为大类名 */
    public static final String MORE_TYPE_SUPER = "super";
    /** key 为榜单名 */
    public static final String MORE_TYPE_RANK = "rank";

    /**
     * Read once in initData and reused by every load, so a retry sends the same request.
     */
    private String moreType, key;
    private BookListAdapter adapter;
    private ListView listview_book_more;
    private LinearLayout linear_load_retry;
    private RelativeLayout relative_progressBar;

    public static void launch(Context context, String moreType, String key) {
        Intent intent = new Intent(context, BookstoreMoreActivity.class);
        intent.putExtra("moretype", moreType);
        intent.putExtra("key", key);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_bookstore_more);
    }

    @Override
    protected void initView() {
        listview_book_more = (ListView) findViewById(R.id.listview_book_more);
        linear_load_retry = (LinearLayout) findViewById(R.id.linear_load_retry);
        relative_progressBar = (RelativeLayout) findViewById(R.id.relative_progressBar);
        adapter = new BookListAdapter(this);
        listview_book_more.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        moreType = getIntent().getStringExtra("moretype");
        key = getIntent().getStringExtra("key");
        // Each known type picks its own title, and anything else, including a missing moretype,
        // gets the rank title. key is passed as a format argument, so type "type" with key "X"
        // formats store_more_type with "X"; strings without a placeholder ignore it.
        int title = MORE_TYPE_FREE.equals(moreType) ? R.string.store_more_free : MORE_TYPE_OWN.equals(moreType) ? R.string.store_more_own
                : MORE_TYPE_SERIAL.equals(moreType) ? R.string.store_more_serial : MORE_TYPE_TYPE.equals(moreType) ? R.string.store_more_type
                : MORE_TYPE_SUPER.equals(moreType) ? R.string.store_more_super : R.string.store_more_rank;
        ((TextView) findViewById(R.id.title_text)).setText(getString(title, key));
        load();
    }

    @Override
    protected void setListener() {
        findViewById(R.id.button_back).setOnClickListener(this);
        findViewById(R.id.button_online_error_retry).setOnClickListener(this);
        listview_book_more.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are BookListByTypeResBean items, and the detail gets an empty source.
                BookListByTypeResBeanInfo.BookListByTypeResBean book = (BookListByTypeResBeanInfo.BookListByTypeResBean) parent.getItemAtPosition(position);
                BookDetailActivity.launch(BookstoreMoreActivity.this, book.getBookId(), "");
            }
        });
    }

    private void load() {
        linear_load_retry.setVisibility(View.GONE);
        new NetAsyncTask<Void, Void, BookListByTypeResBeanInfo>(this, true, false, relative_progressBar, true) {
            @Override
            protected BookListByTypeResBeanInfo doInBackground(Void... params) {
                try {
                    return NetApi.getInstance(activity).getBookList(moreType, key);
                } catch (Exception e) {
                    exception = String.valueOf(e.getMessage());
                    return null;
                }
            }

            @Override
            protected void onPostExecute(BookListByTypeResBeanInfo result) {
                super.onPostExecute(result);
                // Success needs no exception and a public bean with status "0".
                if (exception == null && result != null && result.getPublicBean() != null && "0".equals(result.getPublicBean().getStatus())) {
                    adapter.updateData(result.getBookList(), true);
                    // An empty list still reaches the adapter before the no-more-data toast.
                    if (result.getBookList().isEmpty()) {
                        ToastUtil.show(activity, R.string.no_more_data, Toast.LENGTH_SHORT);
                    }
                } else {
                    ToastUtil.show(activity, R.string.net_work_notcool, Toast.LENGTH_SHORT);
                    // On failure the retry panel is shown; load hides it again on the next
                    // attempt.
                    linear_load_retry.setVisibility(View.VISIBLE);
                }
            }
        }.executeNew();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_back) {
            finish();
        } else {
            load();
        }
    }
}

/*
 * Shows the monthly-pay categories in an always-expanded list. A background task first loads
 * cached response "164" from the local database; when it finishes, and only if the network is up,
 * a second task fetches fresh data from the server. Both tasks fill the shared dataList, which the
 * adapter holds, and every update is followed by notifyDataSetChanged and by expanding all groups.
 * Tapping a child opens BookDetailActivity, and onDestroy cancels both tasks.
 */
package com.tormedex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.tormedex.AbsSkinActivity;
import com.tormedex.adapter.MonthlyPayAdapter;
import com.tormedex.ak440622831.R;
import com.tormedex.bean.HttpCacheInfo;
import com.tormedex.bean.MonthlyPayBean;
import com.tormedex.utils.BookDbUtil;
import com.tormedex.utils.NetworkUtils;
import com.tormedex.net.NetApi;
import com.tormedex.net.NetAsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MonthlyPayCategoryActivity extends AbsSkinActivity implements View.OnClickListener {

	private TextView txt_titleText;
	private View btn_back;

	private ExpandableListView listView;
	/**
	 * The same list object is handed to the adapter, so changes here show after
	 * notifyDataSetChanged; its entries are cast to MonthlyPayBean.ListBean when a child is
	 * clicked.
	 */
	List dataList = new ArrayList();
	private MonthlyPayAdapter adapter;


	@Override
	protected void initView() {
		txt_titleText = (TextView) findViewById(R.id.title_text);
		btn_back = findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		txt_titleText.setVisibility(View.VISIBLE);
		listView = (ExpandableListView) findViewById(R.id.month_expand_list);
		adapter = new MonthlyPayAdapter(this, dataList);
		listView.setAdapter(adapter);
		listView.setGroupIndicator(null);
	}

	@Override
	protected void initData() {
		txt_titleText.setText("图书包月");
		// Cancels any earlier cache task before starting a new one, so at most one of these tasks
		// stays tracked in dbDataTask.
		if (dbDataTask != null) {
			dbDataTask.cancel(true);
		}
		dbDataTask = new GetDBDataTask(MonthlyPayCategoryActivity.this, true, false);
		dbDataTask.execute();
	}

	@Override
	protected void setListener() {
		btn_back.setOnClickListener(this);
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView listView, View convertView, int groupPosition, long id) {
				// Returning true consumes group clicks, so groups cannot collapse; with the
				// expandGroup loops this keeps every group open.
				return true;
			}
		});


		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView listView, View convertView, int groupPosition, int childPosition, long id) {
				// groupPosition indexes dataList and childPosition indexes that group's listLeft
				// books.
				MonthlyPayBean.Book bookInfo = ((MonthlyPayBean.ListBean) dataList.get(groupPosition)).listLeft.get(childPosition);
				Intent intent = new Intent(MonthlyPayCategoryActivity.this, BookDetailActivity.class);
				// Appending "" turns the bookId into a String extra, whatever its field type.
				intent.putExtra("bookId", bookInfo.bookId + "");
				intent.putExtra("source", "3_16_1");
				MonthlyPayCategoryActivity.this.startActivity(intent);
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_back){
			finish();
		}
	}

	private GetDBDataTask dbDataTask;

	private class GetDBDataTask extends NetAsyncTask<Void, Void, MonthlyPayBean> {
		public GetDBDataTask(Activity activity, boolean showProgress, boolean canCancel) {
			super(activity, showProgress, canCancel);
		}

		@Override
		protected MonthlyPayBean doInBackground(Void... params) {
			MonthlyPayBean monthlyPayBean = new MonthlyPayBean();
			// With no cache entry, an empty response or a JSON error, the empty MonthlyPayBean
			// created above is returned.
			HttpCacheInfo hci = BookDbUtil.getHttpCache(MonthlyPayCategoryActivity.this, "164");
			if (hci != null) {
				String datas = hci.response;
				if (!TextUtils.isEmpty(datas)) {
					JSONObject rootObject = null;
					MonthlyPayBean rootBean = new MonthlyPayBean();
					try {
						// The clear runs before parsing, so a JSON error still leaves dataList
						// empty and the cached rows are not added twice.
						dataList.clear();
						rootObject = new JSONObject(datas);
						rootBean = rootBean.parseJSON(rootObject);
						return rootBean;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			return monthlyPayBean;
		}

		@Override
		protected void onPostExecute(MonthlyPayBean monthlyPayBean) {
			super.onPostExecute(monthlyPayBean);
			dataList.addAll(monthlyPayBean.list);
			adapter.notifyDataSetChanged();
			for (int i = 0; i < adapter.getGroupCount(); i++) {
				listView.expandGroup(i);
			}

			// With no cached rows, noCachedRows becomes true and is passed as the web task's
			// canCancel.
			boolean noCachedRows = (dataList.size() == 0) ? true : false;
			// With no network, the cached rows remain the final content.
			if (NetworkUtils.isNetworkAvailable(MonthlyPayCategoryActivity.this)) {
				if (webDataTask != null) {
					webDataTask.cancel(true);
				}
				webDataTask = new GetWebDataTask(MonthlyPayCategoryActivity.this, true, noCachedRows);
				webDataTask.executeNew();
			}

		}
	}

	private GetWebDataTask webDataTask;

	private class GetWebDataTask extends NetAsyncTask<Void, Void, MonthlyPayBean> {
		public GetWebDataTask(Activity activity, boolean showProgress, boolean canCancel) {
			super(activity, showProgress, canCancel);
		}

		@Override
		protected MonthlyPayBean doInBackground(Void... params) {
			NetApi api = NetApi.getInstance(MonthlyPayCategoryActivity.this);
			MonthlyPayBean monthlyPayBean = new MonthlyPayBean();
			try {
				monthlyPayBean = api.getMonthlyPayBean();
			} catch (Exception e) {
				// String.valueOf turns a null message into "null", so exception is non-null after
				// any failure, and onPostExecute keeps the old rows.
				exception = String.valueOf(e.getMessage());
			}
			return monthlyPayBean;
		}

		@Override
		protected void onPostExecute(MonthlyPayBean monthlyPayBean) {
			super.onPostExecute(monthlyPayBean);
			// The shown rows are replaced here on the UI thread, and only after the network call
			// succeeds. On an exception the old rows remain, and an empty bean adds nothing.
			if (exception == null) {
				dataList.clear();
			}
			dataList.addAll(monthlyPayBean.list);
			adapter.notifyDataSetChanged();

			// Expands the groups again, since notifyDataSetChanged may have added new ones.
			for (int i = 0; i < adapter.getGroupCount(); i++) {
				listView.expandGroup(i);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_month_payment_category);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels both tasks so that neither can post into the list after the screen is gone.
		if (dbDataTask != null) {
			dbDataTask.cancel(true);
		}

		if (webDataTask != null) {
			webDataTask.cancel(true);
		}
	}
}

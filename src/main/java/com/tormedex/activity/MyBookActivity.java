/*
 * Shows the books the user read recently. A background task reads them from the local database,
 * then shows either the list or an empty placeholder. Tapping a book shows a toast for locally
 * imported books; for other books it opens BookDetailActivity when the network is available and
 * shows a no-network toast otherwise. The placeholder's button sends the user back to the main
 * screen through its static instance.
 */
package com.tormedex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tormedex.AbsSkinActivity;
import com.tormedex.adapter.MyBookAdapter;
import com.tormedex.ak440622831.R;
import com.tormedex.bean.BookInfo;
import com.tormedex.net.NetAsyncTask;
import com.tormedex.utils.BookDbUtil;
import com.tormedex.utils.NetworkUtils;
import com.iss.view.common.ToastUtil;

import java.util.ArrayList;

public class MyBookActivity extends AbsSkinActivity implements View.OnClickListener {

	private TextView title_text;
	private View bt_back;
	ListView listview_my_book; //最近阅读的图书列表
	LinearLayout ll_my_book_listview;
	private RelativeLayout relative_progressBar; //进度条
	MyBookAdapter adapter;
	RelativeLayout rl_no_read_book;
	private Button bt_no_data_mybook;

	@Override
	protected void initView() {
		title_text = (TextView)findViewById(R.id.title_text);
		listview_my_book = (ListView)findViewById(R.id.listview_my_book);
		ll_my_book_listview = (LinearLayout)findViewById(R.id.ll_my_book_listview);
		relative_progressBar = (RelativeLayout)this.findViewById(R.id.relative_progressBar);
		bt_no_data_mybook = (Button)this.findViewById(R.id.bt_no_data_mybook);
		rl_no_read_book = (RelativeLayout)this.findViewById(R.id.rl_no_read_book);
		bt_back = findViewById(R.id.btn_back);
		bt_back.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initData() {
		title_text.setText("最近阅读");
		MyNetAsyncTask loadMyBookAsyncTask = new MyNetAsyncTask(MyBookActivity.this, true, false, relative_progressBar, true);
		loadMyBookAsyncTask.executeNew();
	}

	private class MyNetAsyncTask extends NetAsyncTask<Void, Void, ArrayList<BookInfo>> {
		public MyNetAsyncTask(Activity activity, boolean showProgress, boolean canCancel, RelativeLayout loadingLayout, boolean changeView) {
			super(activity, showProgress, canCancel, loadingLayout, changeView);
		}

		@Override
		protected ArrayList<BookInfo> doInBackground(Void... params) {
			// Runs off the UI thread and reads only the local database.
			return BookDbUtil.getRecentBooks(MyBookActivity.this, 0, -1);
		}

		@Override
		protected void onPostExecute(final ArrayList<BookInfo> bookInfos) {
			super.onPostExecute(bookInfos);
			// An empty result shows the no-books placeholder and hides the list container.
			if(bookInfos.size() == 0){
				//无数据
				rl_no_read_book.setVisibility(View.VISIBLE);
				ll_my_book_listview.setVisibility(View.GONE);
			}else{
				// 有数据
				rl_no_read_book.setVisibility(View.GONE);
				ll_my_book_listview.setVisibility(View.VISIBLE);
			}
			// Each load builds a new adapter, and the click listener uses the same final
			// bookInfos, so a row position always maps to the book that the adapter shows.
			adapter = new MyBookAdapter(MyBookActivity.this, bookInfos);
			listview_my_book.setAdapter(adapter);
			listview_my_book.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
										long id) {
					// Only bookfrom == 2 is handled locally; every other value follows the network
					// path.
					if(2 == bookInfos.get(position).bookfrom){
						//本地图书
						ToastUtil.showText(MyBookActivity.this,"该图书为本地导入图书",Toast.LENGTH_LONG);
					}else{
						//网络图书
						if(NetworkUtils.isNetworkAvailable(MyBookActivity.this)){
							String bookId = bookInfos.get(position).bookid;
							Intent i = new Intent(MyBookActivity.this, BookDetailActivity.class);
							i.putExtra("bookId",bookId);
							MyBookActivity.this.startActivity(i);
						}else{
							ToastUtil.showTextRes(MyBookActivity.this,R.string.net_work_notuse,Toast.LENGTH_LONG);
						}
					}
				}
			});
		}
	}

	@Override
	protected void setListener() {
		bt_no_data_mybook.setOnClickListener(this);
		bt_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_no_data_mybook:
				// Switches the main screen to tab 0, calls toggle(2) and closes this screen, but
				// only when MainActivity's instance exists; otherwise the button does nothing.
				if (null != MainActivity.mInstance) {
					MainActivity.mInstance.rightHomeFrag.switchTableHost(0, null);
					MainActivity.mInstance.toggle(2);
					finish();
				}
				break;
			case R.id.btn_back:
				//返回
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_my_book);
	}
}

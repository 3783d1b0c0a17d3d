/*
 * Shows the user's pay records one month at a time, read from the local book database, with a
 * drop-down of the months that have records. After the views are looked up, the data setup picks a
 * starting month, fills the month popup and loads that month's records on a background task into a
 * pinned-section list. Picking a month in the popup reloads the list for that month. Both title
 * buttons and the bottom button leave the screen. The data setup and listener setup rely on fields
 * set by the view lookup, and the listener setup also needs the popup list that the data setup
 * creates.
 */
package com.tormedex.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormedex.AbsSkinActivity;
import com.tormedex.activity.reader.ReaderUtils;
import com.tormedex.adapter.PayRecordAdapter;
import com.tormedex.ak440622831.R;
import com.tormedex.utils.BookDbUtil;
import com.tormedex.utils.TimeUtils2;
import com.tormedex.net.NetAsyncTask;
import com.tormedex.view.ComTitleView;
import com.tormedex.view.PinnedSectionListView;

import java.util.List;

public class PayRecordActivity extends AbsSkinActivity  { 
    
    private Button btn_back;
    private TextView title_text;
    private Button title_right;
 
    /**
     * Its text is the month being shown; the reload reads this text, so it must be set before any
     * load.
     */
    TextView textview_spinner;		// 头部 选择月份控件
    private Button button_go_bookstore; 	// 底部 到书城控件
 
    PinnedSectionListView pinnedListView;		// listview控件
    RelativeLayout relative_no_support_and_no_pay;		// 消费记录空布局
    ImageView imageview_pay_record_icon;		// 消费记录空布局 中间图片
    TextView textview_text_tips;		// 消费记录空布局 提示文字

    /**
     * Created lazily on the first spinner click and reused; it always wraps popListView.
     */
    PopupWindow pop;
    ListView popListView;

    private ComTitleView include_top_title_item;
    
    private RelativeLayout relative_progressBar; 
	 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_pay_record);
    }

    @Override
    protected void initView() {
        textview_spinner = (TextView) findViewById(R.id.textview_spinner);
        pinnedListView = (PinnedSectionListView) findViewById(R.id.pinnedListView);
        btn_back = (Button) findViewById(R.id.btn_back);
        title_text = (TextView) findViewById(R.id.title_text);
        title_right = (Button) findViewById(R.id.title_right);
        button_go_bookstore = (Button) findViewById(R.id.button_go_bookstore);
        imageview_pay_record_icon = (ImageView) findViewById(R.id.imageview_pay_record_icon);
        textview_text_tips = (TextView) findViewById(R.id.textview_text_tips);
        relative_no_support_and_no_pay = (RelativeLayout) findViewById(R.id.relative_no_support_and_no_pay);
        relative_progressBar = (RelativeLayout) this.findViewById(R.id.relative_progressBar);
        include_top_title_item = (ComTitleView) findViewById(R.id.include_top_title_item);
    }

    @Override
    protected void initData() {
        btn_back.setVisibility(View.VISIBLE); 
        title_text.setText(R.string.pay_record); 
        title_right.setText("书架");
        title_right.setVisibility(View.VISIBLE);
        title_text.setVisibility(View.VISIBLE);
	
        // Built here, before the pay-record check below, so setListener can attach its click
        // listener even when the screen returns early.
        popListView = new ListView(this); 
        popListView.setCacheColorHint(this.getResources().getColor(android.R.color.transparent));
        popListView.setBackgroundColor(this.getResources().getColor(R.color.white));
        popListView.setDivider(this.getResources().getDrawable(R.color.common_divide_color));
        popListView.setDividerHeight(0);
        popListView.setSelector(android.R.color.transparent); 
        popListView.setVerticalScrollBarEnabled(false);
  
        // When pay records are not to be shown, only the empty layout with its default image and
        // text is shown, and no month or record is loaded.
        if (!ReaderUtils.getIsShowPayRecord(this)) { 
            relative_no_support_and_no_pay.setVisibility(View.VISIBLE);
            return;
        }
        // load data 
        String text = TimeUtils2.formatCurrentDate("yyyy年MM");
        // Month strings are compared against the current-month text below, so they must use the
        // same yyyy年MM pattern.
        List<String> listData = BookDbUtil.getPayRecordMonthList(this);
		
        boolean existdata = false;
        // Prefers the current month if it has records; otherwise it falls back to the first month
        // in the list.
        for (int i = 0; i < listData.size(); i++) {
            String month = listData.get(i); 
            if (month.equals(text)) {
                existdata = true;
                this.textview_spinner.setText(month + "");
                break;
            }
        }
        // With an empty month list the spinner keeps whatever text the layout gave it.
        if (!existdata) { 
            if (listData.size() > 0) {
                textview_spinner.setText(listData.get(0));
            }
        }

        // An empty spinner means there is no month to query, so the no-record state is shown
        // instead of running a load.
        if (TextUtils.isEmpty(textview_spinner.getText().toString())) {
        	relative_no_support_and_no_pay.setVisibility(View.VISIBLE);
        	imageview_pay_record_icon.setImageResource(R.drawable.pay_record_no_pay_record);
            textview_text_tips.setText(R.string.no_pay_record);
            return;
        }

        // 加载弹出框
        ArrayAdapter<String> monthAdapter = new ArrayAdapter<String>(this, R.layout.item_pay_record_menu, listData); 
        popListView.setAdapter(monthAdapter);
        setListviewData(true);
    }
	 
    final void setListviewData(final boolean isFirstLoad) {
        // RelativeLayout keeps one anchor per rule, so each call replaces the previous BELOW
        // target instead of adding a second one.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) relative_progressBar.getLayoutParams();
        // On the first load the progress bar sits under the title bar and covers the whole area;
        // on month switches it sits under the spinner, leaving the spinner usable.
        if (isFirstLoad) {
            layoutParams.addRule(RelativeLayout.BELOW, include_top_title_item.getId());
        } else {
            layoutParams.addRule(RelativeLayout.BELOW, textview_spinner.getId());
        }
        // Read on the UI thread and captured, so the background query never touches the view.
        final String text = textview_spinner.getText().toString();
        // 异步任务，查询所选月份的数据
        new NetAsyncTask<Void, Void, List>(this, true, false, relative_progressBar, true) {
			
			@Override
			protected List doInBackground(Void... params) { 
			    return BookDbUtil.getPayRecordList(PayRecordActivity.this, text);
			}
			
			@Override
			protected void onPostExecute(List result) {
				super.onPostExecute(result);
				// A null result leaves the previous month's adapter in place.
				if (result != null) { 
					pinnedListView.setAdapter(new PayRecordAdapter(PayRecordActivity.this, R.layout.item_pay_record, result));
				}

				// The empty-record state is shown only on the first load; after a month switch an
				// empty result just gives an empty list.
				if (isFirstLoad && result!= null && result.size() <= 0) {
                    relative_no_support_and_no_pay.setVisibility(View.VISIBLE);
                    imageview_pay_record_icon.setImageResource(R.drawable.pay_record_no_pay_record);
                    textview_text_tips.setText(R.string.no_pay_record);
				}
				
			}
 	}.executeNew(); 
 
    }
  
    @Override
    protected void setListener() { 
        textview_spinner.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) { 
                // A second tap on the spinner closes an open popup instead of reopening it.
                if (pop != null && pop.isShowing()) {
                    pop.dismiss();
                    return;
                }

                if (popListView != null) {
                    // The popup is rebuilt whenever its width differs from the list's measured
                    // width, using the spinner's current width and a fixed height of 250 pixels.
                    if (pop == null || !(popListView.getWidth() == pop.getWidth())) {
                        pop = new PopupWindow(popListView, textview_spinner.getWidth(), 250);
                    }
                    // A background drawable together with outside-touchable lets a touch outside
                    // the popup close it.
                    pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));  
                    pop.setOutsideTouchable(true);
                    pop.showAsDropDown(textview_spinner);
                }
            }
        });

        popListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                try {
                    Object object = parent.getAdapter().getItem(position);
                    textview_spinner.setText(object.toString());
                    // The reload runs only while a popup exists, which holds whenever the list was
                    // shown, since the list lives inside it.
                    if (pop != null) {
                        pop.dismiss();
                        setListviewData(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        btn_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        title_right.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the main screen and closes this one, so going back does not return here.
                Intent intent = new Intent(PayRecordActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        button_go_bookstore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(); 
                Intent bookCityIntent = new Intent(PayRecordActivity.this, MainActivity.class);
                startActivity(bookCityIntent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a popup that is still open so it does not outlive this activity's window.
        if (pop != null) {
            pop.dismiss();
        }
    }
}

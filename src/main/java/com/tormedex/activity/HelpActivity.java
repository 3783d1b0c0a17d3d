/*
 * Shows a help list whose rows expand and collapse on tap. initData chooses the general or the
 * recharge string arrays by the help type in AppConfigManager, passes each entry through
 * AppInfoUtils.replaceAppInfo, and stores HelpBean objects in list. HelpAdapter renders those
 * beans, and onItemClick flips a bean's flags and refreshes the list. getView and init share the
 * activity's viewHolder field, so init must run straight after getView sets it.
 */
package com.tormedex.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.tormedex.AbsSkinActivity;
import com.tormedex.ak440622831.R;
import com.tormedex.utils.AppConfigManager;
import com.tormedex.utils.AppInfoUtils;
import com.tormedex.utils.PageStatistics;

import java.util.ArrayList;

/**
 * 帮助页面
 * 
 */
public class HelpActivity extends AbsSkinActivity implements
		android.view.View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * The row count follows list. getItem returns null and getItemId returns 0, so code that needs
	 * a bean reads list directly, as onItemClick does.
	 */
	class HelpAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row inflates item_help and stores its three views in a tagged ViewHolder; a
			// recycled row reuses the tag, so findViewById runs only once per row view.
			if (convertView == null) {
				convertView = LayoutInflater.from(
						HelpActivity.this.getApplicationContext()).inflate(
						R.layout.item_help, null);
				viewHolder = new ViewHolder();
				convertView.setTag(viewHolder);
				viewHolder.title = (TextView) convertView
						.findViewById(R.id.title);
				viewHolder.textview_help = (TextView) convertView
						.findViewById(R.id.textview_help);
				viewHolder.help_group_line = convertView
						.findViewById(R.id.help_line);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// init binds through the viewHolder field assigned just above, so this call must stay
			// after the holder lookup.
			init((HelpBean) list.get(position));
			
			return convertView;
		}
	}

	/**
	 * The body text is GONE when collapsed, so the row shrinks to its title, while the divider
	 * uses INVISIBLE and keeps its space.
	 */
	private void init(HelpBean bean) {

		if (bean.isShow) {
			viewHolder.textview_help.setVisibility(View.VISIBLE);
		} else {
			viewHolder.textview_help.setVisibility(View.GONE);
		}
		if (bean.isLineShow)
			viewHolder.help_group_line.setVisibility(View.VISIBLE);
		else
			viewHolder.help_group_line.setVisibility(View.INVISIBLE);
		viewHolder.title.setText(bean.title);
		viewHolder.textview_help.setText(bean.value);

	}

	public static class ViewHolder {
		public TextView title;
		public TextView textview_help;
		public View help_group_line;
	}

	private Button button_back;
	private HelpAdapter helpAdapter;
	/**
	 * Raw list of HelpBean objects; every read casts.
	 */
	private ArrayList list;
	private ListView lViHelp;
	/**
	 * Holder of the row that getView bound most recently; init reads it.
	 */
	ViewHolder viewHolder;
	private TextView title_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_help);
	}

	@Override
	protected void initView() {

		lViHelp = (ListView) findViewById(R.id.lvi_help);
		
		button_back = (Button) findViewById(R.id.btn_back);
		title_text = (TextView) findViewById(R.id.title_text);
		button_back.setVisibility(View.VISIBLE);
		title_text.setVisibility(View.VISIBLE);
		title_text.setText(R.string.string_help);
		lViHelp.setOnItemClickListener(this);

	}

	/**
	 * Help type 2 selects the recharge arrays and any other value selects the general ones. Titles
	 * and contents are paired by index, and the loop length comes from titles, so contents needs
	 * at least as many entries.
	 */
	@Override
	protected void initData() {
		list = new ArrayList();
		String[] titles;
		String[] contents;
		if (AppConfigManager.getInstance(getActivity()).getHelpType() != 2) {
			 titles = getResources().getStringArray(
						R.array.string_array_help_titles);
				 contents = getResources().getStringArray(
						R.array.string_array_help_contents);
		} else {
			titles = getResources().getStringArray(R.array.string_array_recharge_help_titles);
			contents= getResources().getStringArray(R.array.string_array_recharge_help_contents);
			
		} 
		int length = titles.length;
		for (int i = 0; i < length; i++) {
			HelpBean helpBean = new HelpBean();
			helpBean.title = AppInfoUtils.replaceAppInfo(this, titles[i]);
			helpBean.value = AppInfoUtils.replaceAppInfo(this, contents[i]);
			list.add(helpBean);
		}

		helpAdapter = new HelpAdapter();
		lViHelp.setAdapter(helpAdapter);

	}
	
	@Override
	protected void setListener() {
		// This re-registers the same item listener that initView already set, so it replaces that
		// listener with itself.
		lViHelp.setOnItemClickListener(this);
		button_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		PageStatistics.onResume(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		PageStatistics.onPause(this);

	}

	/**
	 * A new bean starts collapsed (isShow false) with its divider shown. onItemClick flips both
	 * flags together, so an expanded row hides its divider.
	 */
	public class HelpBean {
		public boolean isShow;
		public boolean isLineShow;
		public String title;
		public String value;

		public HelpBean() {
			this.isLineShow = true;
		}

	}

	/**
	 * Example: the first tap on row 0 sets isShow true and isLineShow false. notifyDataSetChanged
	 * then makes getView rebind the rows with the new flags.
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		HelpBean bean = (HelpBean) list.get(position);
		bean.isShow = !bean.isShow;
		bean.isLineShow = !bean.isLineShow;
		helpAdapter.notifyDataSetChanged();
	}

}

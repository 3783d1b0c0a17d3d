/*
 * Renders each row as "code:label", where the code comes from numberList by position and the label
 * comes from the map by that code. Row views are recycled, and a holder kept in each view's tag
 * saves repeated findViewById calls.
 */
package com.tormedex.activity.test;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormedex.ak440622831.R;

import java.util.HashMap;
import java.util.List;

public class InterfaceTestAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater = null;
	/**
	 * The empty map created here is replaced in the constructor by the caller's map, which is used
	 * as passed.
	 */
	private HashMap data = new HashMap();
	private List numberList;

	public InterfaceTestAdapter(Context context, HashMap data, List numberList) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.data = data;
		this.numberList = numberList;

	}

	@Override
	public int getCount() {
		// The count comes from the map, so numberList must have at least that many entries.
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows are identified only by position; getItem and getItemId give no per-row data.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		InterfaceTestHolder holder;

		// A new row is inflated only when no recycled view is offered, and its holder is stored in
		// the tag for reuse.
		if (convertView == null) {
			holder = new InterfaceTestHolder();
			convertView = inflater.inflate(R.layout.item_interface_test, null);
			holder.tv_interface_test = (TextView) convertView.findViewById(R.id.tv_interface_test);
			convertView.setTag(holder);
		} else {
			holder = (InterfaceTestHolder) convertView.getTag();
		}
		// For example, position 0 with 101 first in the list shows "101:" followed by that code's
		// label.
		holder.tv_interface_test.setText(numberList.get(position) + ":" + data.get(numberList.get(position)));
		return convertView;
	}

	class InterfaceTestHolder {
		TextView tv_interface_test;
	}

}

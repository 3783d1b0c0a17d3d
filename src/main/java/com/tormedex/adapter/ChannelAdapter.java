/*
 * Shows channel names in a list backed by the caller's own List, which addChannel and
 * removeSelected mutate directly. setSelectedPosition marks one cell whose text is blanked, and
 * setShowLastItem can blank the last cell; both keep the cell in place. Each getView call inflates
 * a fresh view without recycling.
 */
package com.tormedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormedex.ak440622831.R;
import com.tormedex.bean.ChannelTypeResBeanInfo;

import java.util.List;

public class ChannelAdapter extends BaseAdapter {
	boolean showLastItem = true; // 显示最后一项
	private Context context;
	private TextView itemText;
	public List channels;
	/**
	 * -1 means nothing is selected; removeSelected must only be called after a real position is
	 * set, since remove(-1) throws IndexOutOfBoundsException.
	 */
	public int selectedPosition = -1;
	public ChannelAdapter(Context c, List channels) {
		this.context = c;
		this.channels = channels;
		
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getView is never asked for a row.
		return channels == null ? 0 : channels.size();
	}

	@Override
	public Object getItem(int position) {
		return getChannel(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public ChannelTypeResBeanInfo.Channel getChannel(int position) {
		if(channels == null || channels.size() == 0){
			return null;
		}
		else
		return (ChannelTypeResBeanInfo.Channel) channels.get(position);
	}

	public void removeSelected() {
		// Removes by index, then clears the selection so the next cell is not blanked by the stale
		// index.
		channels.remove(selectedPosition);
		selectedPosition = -1;
		notifyDataSetChanged();
		
	}
	
	public void addChannel(ChannelTypeResBeanInfo.Channel c){
		channels.add(c);
		notifyDataSetChanged();
	}
	
	public void setShowLastItem(boolean showLastItem){
		this.showLastItem  = showLastItem;
		
	}
	
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rootView = LayoutInflater.from(context).inflate(
				R.layout.subscribe_category_item, null);
		itemText = (TextView) rootView.findViewById(R.id.text_item);
		ChannelTypeResBeanInfo.Channel channel = this.getChannel(position);
		itemText.setText(channel.getChannelTypeName());
		// The last cell is blanked rather than removed, so the grid keeps its size.
		if(!showLastItem && position == channels.size()-1){
			itemText.setText("");
		}
		if(selectedPosition == position){
			itemText.setText("");
		}
		
		return rootView;
	}
	
	public void setSelectedPosition(int position) {
		selectedPosition = position;
		notifyDataSetChanged();
	}

}

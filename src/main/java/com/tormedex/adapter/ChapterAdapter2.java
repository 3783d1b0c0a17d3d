/*
 * Lists chapters with their names and a fee tip. bindChapter shows feeView only when the chapter's
 * isCharge value is "0" and ReaderUtils.getIsShowPayRecord(context) returns true. getView recycles
 * rows through a ChapterViewHolder kept in the view tag, and updateData appends data and notifies
 * the list.
 */
package com.tormedex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormedex.activity.reader.ReaderUtils;
import com.tormedex.ak440622831.R;
import com.tormedex.bean.BookInfoResBeanInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 章节列表里的Adapter
 */
public class ChapterAdapter2 extends BaseAdapter {

	private Context context;
	/**
	 * Holds ChapterInfo items; getView casts each entry to that type.
	 */
	private List chapters;
	public ChapterAdapter2(Context context){
		this.context = context;
		this.chapters = new ArrayList<BookInfoResBeanInfo.ChapterInfo>();
	}
	
	private class ChapterViewHolder {
		public TextView nameView;
		public TextView feeView;
		
		public ChapterViewHolder(View convertView){
			nameView = (TextView)convertView
                    .findViewById(R.id.textView_name);
			feeView = (TextView)convertView
                    .findViewById(R.id.textView_fee_tips);
		}
	}
	
	private void clearHolder(ChapterViewHolder holder) {
		// Only the name is reset; feeView's visibility is set in both branches below, but a null
		// chapter returns first and keeps the previous row's visibility.
		holder.nameView.setText("");
	}
	
	public void bindChapter(BookInfoResBeanInfo.ChapterInfo chapter, ChapterViewHolder holder) {
    	this.clearHolder(holder);
    	if (chapter == null) {
           return;
        }
    	// Appending "" shows a null chapter name as "null".
    	holder.nameView.setText(chapter.getChapterName() + "");
    	
    	// Calling equals on the constant means a null isCharge falls to the else branch and hides
    	// the tip.
    	if("0".equals(chapter.getIsCharge())){
    		holder.feeView.setVisibility(View.VISIBLE);
        	// The tip is shown first, then hidden again when the pay-record setting is off.
        	if (!ReaderUtils.getIsShowPayRecord(context)) {
        		holder.feeView.setVisibility(View.GONE);
            }
    	}else{
    		holder.feeView.setVisibility(View.GONE);
    	}
    }
	
	public void updateData(List data, boolean isClear) {
    	if(isClear){
    		this.chapters.clear();
    	}
        if (data != null && data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
            	this.chapters.add(data.get(i));
            }
        }
        this.notifyDataSetChanged();
    }

	
	
	@Override
	public int getCount() {
		return this.chapters.size();
	}

	@Override
	public Object getItem(int position) {
		return this.chapters.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChapterViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.a_item_chapter, null);
			holder = new ChapterViewHolder(convertView);
			convertView.setTag(holder);
        } else {
        	holder = (ChapterViewHolder)convertView.getTag();
        }
		BookInfoResBeanInfo.ChapterInfo chapter = (BookInfoResBeanInfo.ChapterInfo)this.chapters.get(position);
        this.bindChapter(chapter, holder);
		return convertView;
	}

}

/*
 * Feeds a list with comment rows, where each row shows either a comment (person and text) or a
 * single "load more" row, chosen by the item's isLoadMore flag. getView inflates
 * item_bookdetail_comment only when no recycled view is given, and caches its child views in a
 * CommentViewHolder stored as the view's tag. bindComment always calls clearHolder first, so a
 * recycled row never keeps the previous row's text, visibility, height or background. The backing
 * list changes only through updateData, which appends and then notifies the list.
 */
package com.tormedex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormedex.ak440622831.R;
import com.tormedex.bean.BookInfoResBeanInfo;
import com.tormedex.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论列表页Adapter
 */
public class BookDetailCommentAdapter extends BaseAdapter {

	/**
	 * Raw list of CommentInfoBean items; getView casts each entry back to that type, so any other
	 * object appended through updateData fails with ClassCastException when its row is bound.
	 */
	private List comments;
	private Context context;
	
	public BookDetailCommentAdapter(Context context){
		this.context = context;
		this.comments = new ArrayList<BookInfoResBeanInfo.CommentInfoBean>();
	}
	
	private class CommentViewHolder {
		private RelativeLayout container;
    	private TextView personView;
    	private TextView contentView;
    	private TextView lookMoreView;
    	public CommentViewHolder(View convertView){
    		personView = (TextView)convertView
                    .findViewById(R.id.textview_comment_person);
    		contentView = (TextView)convertView
                    .findViewById(R.id.textview_comment);
    		lookMoreView = (TextView)convertView
                    .findViewById(R.id.textview_look_more);
    		container = (RelativeLayout)convertView
    				.findViewById(R.id.relative_bookdetail_comment);
    	}
    	
	}
	
	//清空holder中子view中的数据
    public void clearHolder(CommentViewHolder holder) {
        holder.personView.setText("");
        holder.contentView.setText("");
        holder.contentView.setVisibility(View.VISIBLE);
        holder.personView.setVisibility(View.VISIBLE);
        holder.lookMoreView.setVisibility(View.GONE);
        //设置查看更多按钮包含容器高度--start
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,(int)DensityUtil.dip2px(context,65.0f));
        // Restores the normal 65dp row height and the default selector, undoing the 40dp height
        // and second selector a load-more row sets in bindComment.
        holder.container.setLayoutParams(lp);
        holder.container.setBackgroundResource(R.drawable.com_common_item_selector);
        //设置查看更多按钮包含容器高度--end
    }
    
    public void bindComment(BookInfoResBeanInfo.CommentInfoBean comment, CommentViewHolder holder){
    	// Resetting comes first so that a null comment still yields a blank, normal-height row
    	// instead of the recycled row's old content.
    	this.clearHolder(holder);
    	if(comment == null){
    		return;
    	}
    	
    	// A load-more row hides both text views, shows only the look-more view and shrinks the
    	// container to 40dp.
    	if(comment.isLoadMore()){
    		holder.contentView.setVisibility(View.GONE);
            holder.personView.setVisibility(View.GONE);
            holder.lookMoreView.setVisibility(View.VISIBLE);
            //设置查看更多按钮包含容器高度--start
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,(int)DensityUtil.dip2px(context,40.0f));
            holder.container.setLayoutParams(lp);
            holder.container.setBackgroundResource(R.drawable.com_common_item_selector2);
            //设置查看更多按钮包含容器高度--end
    	}else{
    		// Appending "" turns a null person or comment into the literal text "null" rather than
    		// throwing.
    		holder.personView.setText(comment.getPerson() + "");
    		holder.contentView.setText(comment.getBookComment() + "");
    	}
    }
    
    /**
     * isClear is a boxed Boolean, so passing null throws NullPointerException on unboxing. With
     * isClear true and null or empty books, the list is simply emptied; notifyDataSetChanged runs
     * in every case.
     */
    public void updateData(List books, Boolean isClear) {
    	if(isClear){
    		this.comments.clear();
    	}
        if (books != null && books.size() > 0) {
            for (int i = 0; i < books.size(); i++) {
            	this.comments.add(books.get(i));
            }
        }
        this.notifyDataSetChanged();
    }
    
    @Override
	public int getCount() {
		return this.comments.size();
	}

	@Override
	public Object getItem(int position) {
		return this.comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommentViewHolder holder = null;
		// No recycled view: inflate once and keep the holder in the tag so later calls skip the
		// findViewById lookups.
		if(convertView == null){
			convertView = View.inflate(context, R.layout.item_bookdetail_comment, null);
			holder = new CommentViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (CommentViewHolder)convertView.getTag();
		}
		BookInfoResBeanInfo.CommentInfoBean comment = (BookInfoResBeanInfo.CommentInfoBean)this.comments.get(position);
		this.bindComment(comment, holder);
		
		return convertView;
	}
	

}

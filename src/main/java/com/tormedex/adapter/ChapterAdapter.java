/*
 * Feeds a list view with chapter rows, each showing either a chapter name or a load-more label.
 * getView recycles row views through a holder stored in the view tag. bindChapter first resets the
 * holder to the plain style, because a recycled view may still carry a previous row's look.
 * setChapters appends to or replaces the backing list and then refreshes the view.
 */
package com.tormedex.adapter;

import android.app.Activity;
import android.text.TextUtils;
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
 * 章节列表适配器
 */
public class ChapterAdapter extends BaseAdapter {
    /**
     * 章节数据
     */
    private List items;
    /**
     * 活动的上下文
     */
    private Activity activity;

    public ChapterAdapter(Activity activity) {
        this.activity = activity;
        items = new ArrayList();
    }

    /**
     * 把条目重置为默认样式
     *
     * @param holder holder
     */
    public void bindEmptyHolder(ChapterHolder holder) {
        // Plain rows are 43dp high. Converting through DensityUtil gives that height in pixels for
        // the current screen density.
        holder.chapterName.setText("");
        holder.chapterName.setVisibility(View.VISIBLE);
        holder.lookMore.setVisibility(View.GONE);
        AbsListView.LayoutParams relativeParam = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, (int) DensityUtil.dip2px(activity, 43.0F));
        holder.itemLayout.setLayoutParams(relativeParam);
        holder.itemLayout.setBackgroundResource(R.drawable.com_common_item_selector);
    }

    /**
     * 加载章节信息
     *
     * @param chapterInfo chapterInfo
     * @param holder      ChapterHolder
     */
    public void bindChapter(BookInfoResBeanInfo.ChapterInfo chapterInfo, ChapterHolder holder) {
        bindEmptyHolder(holder);
        // A null entry is left as the blank plain row.
        if (chapterInfo == null) {
            return;
        }
        // Load-more rows keep the name empty, show the look-more label, shrink to 40dp and use the
        // second selector background.
        if (chapterInfo.isLoadMore()) {
            holder.chapterName.setVisibility(View.VISIBLE);
            holder.lookMore.setVisibility(View.VISIBLE);
            AbsListView.LayoutParams relativeParam = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    (int) DensityUtil.dip2px(activity, 40.0F));
            holder.itemLayout.setLayoutParams(relativeParam);
            holder.itemLayout.setBackgroundResource(R.drawable.com_common_item_selector2);
        } else {
            // An empty name leaves the text blank from the reset above.
            if (!TextUtils.isEmpty(chapterInfo.getChapterName())) {
                holder.chapterName.setText("" + chapterInfo.getChapterName());
            }
        }
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChapterHolder holder;
        // A new row is inflated only when no recycled view is offered. The holder travels in the
        // tag, so later reuse skips the view lookups.
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.item_bookdetail_chapter, null);
            holder = new ChapterHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChapterHolder) convertView.getTag();
        }
        // Every item must be a ChapterInfo, since the cast happens here and the list itself is
        // untyped.
        BookInfoResBeanInfo.ChapterInfo info = (BookInfoResBeanInfo.ChapterInfo) items.get(position);
        bindChapter(info, holder);
        return convertView;
    }


    public void setChapters(List data, boolean clear) {
        // With clear set, the list is emptied even when data is null or empty, and the view is
        // still refreshed. Without clear, new chapters are appended after the existing ones, in
        // order.
        if (clear) {
            this.items.clear();
        }
        if (data != null && data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                items.add(data.get(i));
            }
        }
        notifyDataSetChanged();
    }

    private class ChapterHolder {
        /**
         * 条目的主布局
         */
        public RelativeLayout itemLayout;
        /**
         * 查看更多字段
         */
        public TextView lookMore;
        /**
         * 章节名
         */
        public TextView chapterName;

        public ChapterHolder(View view) {
            chapterName = (TextView) view.findViewById(R.id.textview_chapter_name);
            lookMore = (TextView) view.findViewById(R.id.textview_look_more);
            itemLayout = (RelativeLayout) view.findViewById(R.id.relative_item_bookdetail_chapter);
        }
    }
}

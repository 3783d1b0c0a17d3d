/*
 * Turns a list of BookInfo entries into rows, each showing a SimpleListCheck switch with the book
 * name, checked when the book is auto-subscribed. Rows are recycled through a ViewHolder stored as
 * the view tag. Every bind resets the row's height and checked state, attaches an
 * AutoOrderChangeListener that receives this adapter and the book, and then applies the book's
 * values. updateData appends or replaces entries and sends no change notification itself.
 */
package com.tormedex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.tormedex.ak440622831.R;
import com.tormedex.bean.BookInfo;
import com.tormedex.utils.DensityUtil;
import com.tormedex.view.simpleCheck.SimpleListCheck;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动订阅的列表适配器
 * 
 */
public class CancelAutoOrderAdapter extends BaseAdapter {
    Context context;
    private List items;

    public CancelAutoOrderAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList();
    }

    private void bindChangeListener(final BookInfo bookInfo, final ViewHolder viewHolder) {
        viewHolder.listCheck.setOnChangeListener(new AutoOrderChangeListener(this, bookInfo));
    }

    /**
     * Runs before every bind, so a recycled row starts checked at a fixed 52dp height, converted
     * to pixels for the current screen density.
     */
    private void initItemLayout(ViewHolder viewHolder) {
        viewHolder.listCheck.setChecked(true, false);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, (int) DensityUtil.dip2px(context, 52.0F));
        viewHolder.listCheck.setLayoutParams(layoutParams);
    }

    public void bindView(BookInfo bookInfo, ViewHolder viewHolder) {
        initItemLayout(viewHolder);
        bindChangeListener(bookInfo, viewHolder);
        // A null book keeps the defaults set by initItemLayout. For payRemind 1 the switch ends
        // unchecked, and for any other value, for example 0, it stays checked.
        if (bookInfo != null) {
            if (!TextUtils.isEmpty(bookInfo.bookname)) {
                viewHolder.listCheck.setText(bookInfo.bookname + "");
            }
            // bookInfo.payRemind：1不订阅，否则订阅
            viewHolder.listCheck.setChecked(bookInfo.payRemind == 1 ? false : true, false);
        }
    }

    @Override
    public int getCount() {
        // Guards against a null list, although the constructor and updateData never leave items
        // null.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        View view = convertView;
        if (view == null) {
            view = View.inflate(context, R.layout.item_cancel_auto_order, null);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        bindView((BookInfo) items.get(position), viewHolder);
        return view;
    }

    public void updateData(List newDatas, boolean isReset) {
        // With isReset true and null or empty newDatas the list ends empty; with isReset false the
        // new entries are appended after the existing ones.
        if (isReset == true) {
            items.clear();
        }
        if (newDatas != null && newDatas.size() > 0) {
            items.addAll(newDatas);
        }
    }

    private class ViewHolder {
        public View rootView;
        public SimpleListCheck listCheck;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            listCheck = (SimpleListCheck) rootView.findViewById(R.id.simpleListCheck_auto_order);
        }
    }

}

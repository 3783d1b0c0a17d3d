/*
 * Shows catalogue rows, each a BookMark, and looks up the matching CatelogInfo from the database
 * while binding each row to label it and decide its click. Items must be BookMark objects and the
 * host must be a ReaderCatelogActivity, since rows are cast to both. The add methods only change
 * the list; the caller then calls notifyDataSetChanged, which also toggles the empty view.
 */
package com.tormedex.activity.reader;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormedex.ak440622831.R;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.utils.BookDbUtil;

import java.util.ArrayList;

/**
 * 阅读目录界面的章节列表（每章一个 type 1 的 BookMark）：已下载的章节点击即打开，
 * 未下载的交给 ReaderCatelogActivity.loadChapter 加载
 */
public class CatelogAdapter extends BaseAdapter {

    private final Activity activity;
    private final TextView emptyView;
    /**
     * Raw list; getView casts every element to BookMark.
     */
    private ArrayList items = new ArrayList();

    public CatelogAdapter(Activity activity, TextView emptyView) {
        this.activity = activity;
        this.emptyView = emptyView;
        emptyView.setText("暂无目录");
    }

    /**
     * @param clear true 时换成这个列表（之后对它的改动，如倒序，刷新即可见），否则加在后面
     */
    public void addItem(ArrayList list, boolean clear) {
        if (clear) {
            // With clear true, the caller's own list object is kept, so later changes the caller
            // makes to it show after the next notify. With clear false, its elements are copied
            // onto the end.
            items = list;
        } else {
            items.addAll(list);
        }
    }

    /**
     * @param toHead true 时加在前面
     */
    public void addItemNoNotify(ArrayList list, boolean clear, boolean toHead) {
        if (clear) {
            // Here clear starts a fresh list, so the caller's elements are copied rather than the
            // caller's list being kept.
            items = new ArrayList();
        }
        // For example, items [c3, c4] and list [c1, c2] with toHead true give [c1, c2, c3, c4].
        items.addAll(toHead ? 0 : items.size(), list);
    }

    @Override
    public void notifyDataSetChanged() {
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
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
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.a_item_chapter, null);
        }
        final BookMark mark = (BookMark) items.get(position);
        // One database lookup runs per bound row, and chapter is null when no catalogue record
        // exists.
        final CatelogInfo chapter = BookDbUtil.getCatelog(activity, mark.bookId, mark.chapterId);
        ((TextView) convertView.findViewById(R.id.textView_name)).setText(mark.chapterName);
        String tips = "";
        // A downloaded chapter shows "已下载". Otherwise a mark with ispay "0" shows "收费" unless the
        // chapter's isalreadypay is "0", and a missing chapter counts as not paid. All other rows
        // show nothing.
        if (chapter != null && chapter.isAvailable()) {
            tips = "已下载";
        } else if ("0".equals(mark.ispay) && !"0".equals(chapter == null ? null : chapter.isalreadypay)) {
            tips = "收费";
        }
        ((TextView) convertView.findViewById(R.id.textView_fee_tips)).setText(tips);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows without a catalogue record ignore taps.
                if (chapter == null) {
                    return;
                }
                if (chapter.isAvailable()) {
                    // A downloaded chapter opens at the row's startPos; any other chapter goes to
                    // the host's loadChapter.
                    ReaderUtils.openBook(activity, chapter, mark.startPos);
                } else {
                    ((ReaderCatelogActivity) activity).loadChapter(chapter);
                }
            }
        });
        return convertView;
    }
}

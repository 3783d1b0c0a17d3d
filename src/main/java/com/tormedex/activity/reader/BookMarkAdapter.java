/*
 * Lists the bookmarks stored for the book named by the "docInfo" extra of the host activity's
 * intent. The list is reloaded from BookDbUtil on every notifyDataSetChanged, which also shows or
 * hides the empty view. Callers therefore change the database and notify, rather than editing the
 * list. Tapping a row deletes it in edit mode; otherwise it opens the chapter at the saved start
 * position through ReaderUtils.
 */
package com.tormedex.activity.reader;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.tormedex.ak440622831.R;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.reader.core.DocInfo;
import com.tormedex.utils.BookDbUtil;
import com.iss.view.common.ToastUtil;

import java.util.ArrayList;

/**
 * 阅读目录界面的书签列表：显示本书的用户书签，点击打开到书签位置；编辑状态下点击删除
 */
public class BookMarkAdapter extends BaseAdapter {

    private final Activity activity;
    private final TextView emptyView;
    private final String bookId;
    private ArrayList<BookMark> marks = new ArrayList<BookMark>();
    private boolean editMode;

    public BookMarkAdapter(Activity activity, TextView emptyView) {
        this.activity = activity;
        this.emptyView = emptyView;
        // Without a docInfo extra, bookId stays null and the list is always empty.
        DocInfo doc = (DocInfo) activity.getIntent().getSerializableExtra("docInfo");
        bookId = doc == null ? null : doc.bookId;
        emptyView.setText("暂无书签");
        // Loading in the constructor gives correct counts and empty-view state before the first
        // notify.
        load();
    }

    /**
     * @param editMode true 时点击删除书签
     */
    public void setType(boolean editMode) {
        this.editMode = editMode;
    }

    private void load() {
        // The list is replaced on every load, not merged, so rows removed from the database
        // disappear.
        marks = bookId == null ? new ArrayList<BookMark>() : BookDbUtil.getBookMarks(activity, bookId);
        emptyView.setVisibility(marks.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void notifyDataSetChanged() {
        load();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return marks.size();
    }

    @Override
    public Object getItem(int position) {
        return marks.get(position);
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
        final BookMark mark = marks.get(position);
        ((TextView) convertView.findViewById(R.id.textView_name)).setText(mark.chapterName + "  " + mark.showText);
        ((TextView) convertView.findViewById(R.id.textView_fee_tips)).setText(mark.percent);
        // The listener is set on every getView because rows are recycled and must capture the mark
        // now shown.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editMode) {
                    // Deletion goes to the database first; notifyDataSetChanged then reloads, so
                    // the row disappears without editing marks directly.
                    BookDbUtil.deleteBookMark(activity, mark);
                    notifyDataSetChanged();
                    return;
                }
                // Only ids, name and path are filled in, and the chapter opens at mark.startPos. A
                // false result from openBook shows a "file does not exist" toast.
                CatelogInfo chapter = new CatelogInfo(mark.bookId, mark.chapterId);
                chapter.catelogname = mark.chapterName;
                chapter.path = mark.path;
                if (!ReaderUtils.openBook(activity, chapter, mark.startPos)) {
                    ToastUtil.show(activity, "文件不存在。", Toast.LENGTH_SHORT);
                }
            }
        });
        return convertView;
    }
}

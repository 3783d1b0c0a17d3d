/*
 * Full-screen search over the books on the shelf. Each text change re-reads the shelf from
 * BookDbUtil and keeps the books whose name or author contains the trimmed text. Tapping a result
 * opens it at its saved chapter and position. Closing the dialog by any route brings back the
 * shelf's search icon with a slide-in animation.
 */
package com.tormedex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.iss.view.common.ToastUtil;
import com.tormedex.activity.reader.ReaderUtils;
import com.tormedex.adapter.BookShelfSearchAdapter;
import com.tormedex.ak440622831.R;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.utils.BookDbUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 书架搜索：按书名或作者找书架上的书，点一本从读到的位置打开
 */
public class SearchBookDialog extends Dialog {

    private final Activity activity;
    private final BookShelfSearchAdapter adapter;

    public SearchBookDialog(Activity activity) {
        super(activity, android.R.style.Theme_Light_NoTitleBar);
        this.activity = activity;
        setContentView(R.layout.dialog_search_book);
        adapter = new BookShelfSearchAdapter(activity);
        ListView listView = (ListView) findViewById(R.id.listview_search_book);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openBook((BookInfo) adapter.getItem(position));
            }
        });
        EditText key = (EditText) findViewById(R.id.edittext_search_book);
        key.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // The text is trimmed, so leading or trailing spaces alone do not narrow the list.
                search(s.toString().trim());
            }
        });
        // Fills the list once at creation, because the watcher only fires on edits.
        search("");
        // 书架打开搜索时把搜索按钮移出了屏幕，关掉搜索时移回来
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Looked up on the host activity, not on the dialog. A host without that icon is
                // left alone.
                View icon = SearchBookDialog.this.activity.findViewById(R.id.bookshelf_search_icon);
                if (icon != null) {
                    icon.setVisibility(View.VISIBLE);
                    icon.startAnimation(AnimationUtils.loadAnimation(SearchBookDialog.this.activity, R.anim.push_right_in));
                }
            }
        });
    }

    /** 书名或作者含有 key 的书架书籍；key 为空时列出全部 */
    void search(String key) {
        List<BookInfo> found = new ArrayList<BookInfo>();
        for (BookInfo book : BookDbUtil.getShelfBooks(activity)) {
            // Case-sensitive substring test. String.contains with an empty key is true, which is
            // how an empty search matches every book. A book whose name and author are both null
            // is never listed.
            if ((book.bookname != null && book.bookname.contains(key)) || (book.author != null && book.author.contains(key))) {
                found.add(book);
            }
        }
        adapter.updateData(found, true);
    }

    private void openBook(BookInfo book) {
        // Reads the chapter the book was last at. The dialog closes only if that chapter exists
        // and the reader reports it opened; otherwise a failure toast appears and the dialog stays
        // open.
        CatelogInfo catelog = BookDbUtil.getCatelog(activity, book.bookid, book.currentCatelogId);
        if (catelog != null && ReaderUtils.openBook(activity, catelog, catelog.currentPos)) {
            dismiss();
        } else {
            ToastUtil.show(activity, R.string.preload_load_fail, Toast.LENGTH_SHORT);
        }
    }
}

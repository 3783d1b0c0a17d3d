/*
 * Shows a dialog of recommended books over the reader activity, in up to three sections built from
 * the author, people and recommend lists of a BookAddBeanInfo. initView looks up the three section
 * containers, initData fills them with RecommendBookView tiles, and setListener wires the
 * background and the close button. Each tile receives this dialog so it can dismiss it after
 * opening a book's detail page.
 */
package com.tormedex.activity.reader;

import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.tormedex.ak440622831.R;
import com.tormedex.bean.BookAddBeanInfo;
import com.iss.app.BaseDialog;

public class RecommendBookDialog extends BaseDialog implements View.OnClickListener {

    ReaderActivity mContext;

    BookAddBeanInfo mBean;

    LinearLayout layout_people;
    LinearLayout layout_author;
    LinearLayout layout_book;

    /**
     * The layout is inflated from the reader's skinContext and set as content here, so the lookups
     * in initView resolve against it.
     */
    public RecommendBookDialog(ReaderActivity context, BookAddBeanInfo bookAddBeanInfo) {
        super(context, R.style.dialog_menu);
        this.mContext = context;
        this.mBean = bookAddBeanInfo;
        LayoutInflater mInflater = LayoutInflater.from(mContext.skinContext);
        View view = mInflater.inflate(R.layout.a_dialog_recommend, null);
        setContentView(view);
        setProperty(1, 1);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected void initData() {
        // Filling is posted to the UI thread because it adds views. It relies on initView having
        // already assigned the three layout fields.
        mContext.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mBean != null) {
                    DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
                    // Four tiles share the screen width after 45 dp is set aside. On a 1080 px
                    // screen at density 3, (1080 - 135) / 4 gives 236 px per tile, with 54 px of
                    // bottom padding.
                    int itemWidth = (int) ((metrics.widthPixels - 45 * metrics.density) / 4);
                    int paddingBottom = (int) (18 * metrics.density);
                    // Each section is hidden when its list is null or empty. Otherwise one tile
                    // per entry is appended in list order, all built with the same width and
                    // padding.
                    if (mBean.author != null && mBean.author.size() > 0) {
                        layout_author.setVisibility(View.VISIBLE);
                        for (int i = 0; i < mBean.author.size(); i++) {
                            BookAddBeanInfo.AuthorBookInfo authorBookInfo = mBean.author.get(i);
                            RecommendBookView item = RecommendBookView.getInstance(mContext, RecommendBookDialog.this, itemWidth);
                            item.setPadding(0, 0, 0, paddingBottom);
                            item.setData(authorBookInfo.bookid, authorBookInfo.bookname, authorBookInfo.coverwap);
                            layout_author.addView(item);
                        }
                    } else {
                        layout_author.setVisibility(View.GONE);
                    }
                    if (mBean.people != null && mBean.people.size() > 0) {
                        layout_people.setVisibility(View.VISIBLE);
                        for (int i = 0; i < mBean.people.size(); i++) {
                            BookAddBeanInfo.PeopleBookInfo peopleBookInfo = mBean.people.get(i);
                            RecommendBookView item = RecommendBookView.getInstance(mContext, RecommendBookDialog.this, itemWidth);
                            item.setPadding(0, 0, 0, paddingBottom);
                            item.setData(peopleBookInfo.bookid, peopleBookInfo.bookname, peopleBookInfo.coverwap);
                            layout_people.addView(item);
                        }
                    } else {
                        layout_people.setVisibility(View.GONE);
                    }
                    if (mBean.recommend != null && mBean.recommend.size() > 0) {
                        layout_book.setVisibility(View.VISIBLE);
                        for (int i = 0; i < mBean.recommend.size(); i++) {
                            BookAddBeanInfo.RecommendBookInfo recommendBookInfo = mBean.recommend.get(i);
                            RecommendBookView item = RecommendBookView.getInstance(mContext, RecommendBookDialog.this, itemWidth);
                            item.setPadding(0, 0, 0, paddingBottom);
                            item.setData(recommendBookInfo.bookid, recommendBookInfo.bookname, recommendBookInfo.coverwap);
                            layout_book.addView(item);
                        }
                    } else {
                        layout_book.setVisibility(View.GONE);
                    }
                }
            }
        });

    }

    @Override
    protected void initView() {
        layout_people = (LinearLayout) findViewById(R.id.layout_people);
        layout_author = (LinearLayout) findViewById(R.id.layout_author);
        layout_book = (LinearLayout) findViewById(R.id.layout_book);
    }

    @Override
    protected void setListener() {
        // Tapping the background closes the dialog and also finishes the reader activity, while
        // the close icon below only closes the dialog.
        findViewById(R.id.layout_root).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                mContext.finish();
            }
        });
        findViewById(R.id.imageView_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void show() {
        super.show();
    }

}

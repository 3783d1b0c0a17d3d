/*
 * Lists the user's books, each with a cover, name, author and one action button whose look and
 * click behaviour depend on whether isAddBook is 2. Clicking a book already on the shelf opens it.
 * If the current chapter's file is on disk, a DocInfo is handed to ReaderActivity; if not, the
 * chapter load is started through MainActivity's service. Clicking any other book runs
 * AddToShelfTask in the background. That task fetches the book from NetApi, adds it to the shelf
 * with its first chapter, sets isAddBook to 2 and saves it, then switches the row's button to the
 * "continue reading" look. The context must be a MyBookActivity, because both the Activity and
 * MyBookActivity casts depend on it.
 */
package com.tormedex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tormedex.activity.MainActivity;
import com.tormedex.activity.MyBookActivity;
import com.tormedex.activity.reader.ChapterLoadCallback;
import com.tormedex.activity.reader.ReaderActivity;
import com.tormedex.ak440622831.R;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.BookInfoResBeanInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.net.NetApi;
import com.tormedex.net.NetAsyncTask;
import com.tormedex.reader.core.DocInfo;
import com.tormedex.service.BookShelfHelper;
import com.tormedex.service.ChapterLoadTask;
import com.tormedex.service.PerpareDataService;
import com.tormedex.utils.BookDbUtil;
import com.tormedex.utils.LogUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.iss.view.common.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyBookAdapter extends BaseAdapter {

    private Context context;

    /**
     * This is a raw list, and every non-null entry is cast to BookInfo.
     */
    ArrayList bookList;

    /**
     * The drawable is shared by getView and the task's success handler. Each use reloads it from
     * resources before setting its bounds.
     */
    private Drawable drawable;

    private LayoutInflater inflater = null;

    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Both of these fields are written by AddToShelfTask on its background thread.
     */
    private BookInfoResBeanInfo.BookInfoResBean bookInfoRes;

    private List<BookInfoResBeanInfo.ChapterInfo> chapterList;
    private DisplayImageOptions displayOptions;

    public MyBookAdapter(Context context, ArrayList books) {

        this.context = context;

        this.bookList = books;

        inflater = LayoutInflater.from(context);

        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.aa_default_icon).showImageForEmptyUri(R.drawable.aa_default_icon).showImageOnFail(R.drawable.aa_default_icon)
                .cacheInMemory(true)
                .decodingOptions(createBitmapOptions())
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
    }

    public BitmapFactory.Options createBitmapOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;
        return options;
    }

    @Override
    public int getCount() {
        return bookList.size();
    }

    @Override
    public Object getItem(int position) {

        // This returns null for every position, and getItemId returns 0.
        return null;
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }

    @Override
    public View getView(final int position, View convertView,
            ViewGroup parent) {
        BookViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new BookViewHolder();
            convertView = inflater.inflate(R.layout.item_my_book, null);
            viewHolder.cover = (ImageView) convertView
                    .findViewById(R.id.iv_book_icon);
            viewHolder.name = (TextView) convertView
                    .findViewById(R.id.tv_book_name);
            viewHolder.author = (TextView) convertView
                    .findViewById(R.id.tv_book_author);
            viewHolder.operate = (TextView) convertView
                    .findViewById(R.id.tv_operate);
            viewHolder.operateLayout = (RelativeLayout) convertView
                    .findViewById(R.id.rl_operate);
            convertView.setTag(viewHolder);
        } else {
               viewHolder = (BookViewHolder) convertView.getTag();
        }

        // Binding, including the click listener, happens only for non-null entries.
        if(bookList.get(position)!=null){
            viewHolder.name.setText(((BookInfo)bookList.get(position)).bookname);
            viewHolder.author.setText(((BookInfo) bookList.get(position)).author);

            // The cover image loads asynchronously with the default-icon options built in the
            // constructor.
            imageLoader.displayImage(((BookInfo) bookList.get(position)).coverurl,viewHolder.cover,displayOptions);

            //值为2时，说明这本书已经加入书架
            if (((BookInfo) bookList.get(position)).isAddBook == 2) {
                drawable = context.getResources().getDrawable(R.drawable.mybook_read);
                // setCompoundDrawables uses the drawable's bounds as they are, so they are set to
                // its minimum size first.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                viewHolder.operate.setText("继续阅读");
                viewHolder.operate.setTextColor(context.getResources()
                        .getColor(R.color.readerset_title_text));
                viewHolder.operate.setCompoundDrawables(drawable, null, null,
                        null);
            } else {
                drawable = context.getResources().getDrawable(R.drawable.mybook_add);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                viewHolder.operate.setText("加入书架");
                viewHolder.operate.setTextColor(context.getResources()
                        .getColor(R.color.app_main_color_1));
                viewHolder.operate.setCompoundDrawables(drawable, null, null,
                        null);
            }

            // A new listener is set on every bind. It captures the current position and holder, so
            // a recycled row acts on the book it now shows.
            viewHolder.operateLayout.setOnClickListener(new BookClickListener(
                    position, viewHolder));
        }

        return convertView;
    }

    class BookClickListener implements View.OnClickListener {

        private int position;
        private BookViewHolder holder;

        public BookClickListener(int position, BookViewHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // isAddBook is read at click time. After the task sets it to 2, the next click on the
            // same row opens the book instead of adding it again.
            if (2 == ((BookInfo) bookList.get(position)).isAddBook) {
                openBook((BookInfo) bookList.get(position));
            } else {
                AddToShelfTask task = new AddToShelfTask((Activity) context,
                        true, holder, position);
                task.executeNew(new String[]{((BookInfo) bookList.get(position)).bookid});
            }
        }

    }

    private void openBook(BookInfo bookInfo) {
        // The saved chapter is looked up by the book id and its currentCatelogId. If no record
        // exists, the click does nothing.
        CatelogInfo catelogInfo = BookDbUtil.getCatelog(context,
                bookInfo.bookid, bookInfo.currentCatelogId);
        if (catelogInfo != null) {
            // A local chapter file that exists opens right away, at the saved currentPos.
            if (catelogInfo.path != null
                    && new File(catelogInfo.path).exists()) {
                DocInfo doc = new DocInfo();
                doc.bookId = bookInfo.bookid;
                doc.bookName = bookInfo.bookname;
                doc.chapterId = catelogInfo.catelogid;
                doc.chapterName = catelogInfo.catelogname;
                doc.path = catelogInfo.path;
                doc.startPosition = catelogInfo.currentPos;
                Intent intent = new Intent(context, ReaderActivity.class);
                intent.putExtra("docInfo", doc);
                context.startActivity(intent);

            } else {
                // When isdownload is "0", it is changed to "1" both in memory and in the database
                // before the load starts. The header object carries only the ids and that flag.
                if ("0".equals(catelogInfo.isdownload)) {
                    catelogInfo.isdownload = "1";
                    CatelogInfo header = new CatelogInfo(bookInfo.bookid,
                            catelogInfo.catelogid);
                    header.bookid = bookInfo.bookid;
                    header.catelogid = catelogInfo.catelogid;
                    header.isdownload = catelogInfo.isdownload;
                    BookDbUtil.updateCatelogInfo(context, header);
                }
                // The chapter load runs whether or not the flag was changed.
                downloadCatalog(bookInfo, catelogInfo);
            }
        }

    }

    private void downloadCatalog(BookInfo bookInfo, CatelogInfo catelog) {

        // Both the cast and MainActivity.mInstance must hold, or this throws before the dialog
        // appears.
        MyBookActivity myBookActivity = (MyBookActivity) context;
        MainActivity.mInstance.showDialog();
        ChapterLoadTask task = new ChapterLoadTask("3", bookInfo);
        // The callback receives GO_READER, the activity and the chapter, so the chapter load
        // continues into the reader.
        MainActivity.mInstance.mService.startChapterLoad(bookInfo, catelog, task, new ChapterLoadCallback(
                this, PerpareDataService.LoadCallback.GO_READER, myBookActivity, catelog));

    }

    class BookViewHolder {
        ImageView cover;
        TextView name;
        TextView operate;
        TextView author;
        RelativeLayout operateLayout;
    }
    
    private class AddToShelfTask extends NetAsyncTask {

        private int position;
        private BookViewHolder holder;

        /**
         * The position and holder are kept so the success handler updates the row that was
         * clicked.
         */
        public AddToShelfTask(Activity activity, boolean showDialog,
                BookViewHolder holder, int position) {
            super(activity, true, showDialog);
            this.holder = holder;
            this.position = position;
        }

        protected BookInfoResBeanInfo loadBookInfo(String... bookids) {

            BookInfoResBeanInfo infoBeanInfo = null;
            try {
                String bookId = bookids[0];
                // A book with no local record is looked up with isDefaultBook set to 1. Otherwise
                // the stored isdefautbook value is sent.
                int isDefaultBook = 1;
                BookInfo bookInfo = BookDbUtil.getBookInfo(activity, bookId);
                if (bookInfo != null) {
                    isDefaultBook = bookInfo.isdefautbook;
                }
                infoBeanInfo = NetApi.getInstance(activity)
                        .getBookInfo(bookId, isDefaultBook);
                bookInfoRes = infoBeanInfo.getBookInfoBean();
                chapterList = bookInfoRes.getBookChapterBeanList();
                // The first chapter in the fetched list is passed along. An empty list makes
                // get(0) throw, and the catch block turns that into a null result.
                BookShelfHelper.addBook(context, chapterList,
                        bookInfoRes.getBookDetailInfoResBean(), true,
                        chapterList.get(0));
                ((BookInfo) bookList.get(position)).isAddBook = 2;
                // The new isAddBook value is saved to the database as well as in memory, so it
                // persists beyond this list.
                BookDbUtil.updateBook(context, (BookInfo) bookList.get(position));
            } catch (Exception e) {
                LogUtil.logException(e);
                // Shows a toast from the background thread; a failed add returns null.
                ToastUtil.showToast(context, "加入书架失败", Toast.LENGTH_SHORT);
                infoBeanInfo = null;
            }
            return infoBeanInfo;

        }

        /**
         * Runs for every result; null after a failure leaves the row as it was.
         */
        protected void onAddShelfSuccess(BookInfoResBeanInfo info) {
            // The base class's post-execute handling runs before the null check, so it runs after
            // failures too.
            super.onPostExecute(info);
            if (info == null) {
                return;
            }

            ToastUtil.showToast(context, "加入书架成功", Toast.LENGTH_SHORT);
            // Only the cached holder's button is restyled. If the row has been recycled for
            // another book by then, that row is the one that changes.
            holder.operate.setText("继续阅读");
            holder.operate.setTextColor(context.getResources().getColor(
                    R.color.readerset_title_text));
            drawable = context.getResources().getDrawable(R.drawable.mybook_read);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            holder.operate.setCompoundDrawables(drawable, null, null,
                    null);

        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast needs the array given to executeNew to be a String[], as onClick supplies.
            return loadBookInfo((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // Delegating here keeps the typed success handler as the single place where the row is
            // updated.
            onAddShelfSuccess((BookInfoResBeanInfo) result);

        }

    }

}

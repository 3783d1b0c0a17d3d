/*
 * Shows the bookshelf as a list of rows with three books per row. getView maps row p to books 3p
 * to 3p+2 and hides slots past the end. setBooks adds an add-book placeholder to the given list,
 * prepends an advert placeholder for one channel, copies the list into the adapter and keeps the
 * row count at three or more. Each slot's bind draws the cover, name, status flags and selection
 * state, and wires BookClickListener and BookLongClickListener. Opening a book then runs through
 * openBookWithCatalog and LoadCatalogCallback. The selection helpers walk the same list, and a
 * list of updated book ids drives an optional update-count badge.
 */
package com.tormedex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormedex.activity.MainActivity;
import com.tormedex.ak440622831.R;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.fragment.HomeShelfFragment;
import com.tormedex.service.BookUpdateService;
import com.tormedex.service.ChapterLoadTask;
import com.tormedex.service.PerpareDataService;
import com.tormedex.utils.ChannelUtils;
import com.tormedex.utils.LocalBitmapLoader;
import com.tormedex.view.BookView;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 书架状态适配器
 */
public class BookShelfAdapter extends BaseAdapter {
    /**
     * Each list row holds this many books; getView and ShelfRowHolder use it for their slots.
     */
    private final int columnCount = 3;
    /**
     * Shared Universal Image Loader instance; loadCover also searches its disk cache directly.
     */
    private final ImageLoader imageLoader;
    /**
     * Untyped list of BookInfo, including the placeholders added by setBooks; getView and the
     * selection helpers cast every non-null element to BookInfo.
     */
    private List books;
    /**
     * Caches in memory and on disk, shows the default shelf icon for an empty URI or a failed
     * load, and decodes as RGB_565.
     */
    private DisplayImageOptions displayOptions;
    /**
     * Value returned by getCount. Only setBooks sets it, to at least 3, so a short shelf still
     * shows three rows with hidden slots.
     */
    private int rowCount;
    /**
     * Created lazily by the first loadCover call that needs it.
     */
    private LocalBitmapLoader defaultCoverLoader;
    /**
     * Must be a MainActivity, or the casts in openBookWithCatalog and LoadCatalogCallback fail.
     */
    Context context;
    /**
     * Badge that shows how many books are updated. While it is null, bind neither adds to nor
     * removes from updatedBookIds.
     */
    private TextView updateCountView;
    /**
     * Ids counted in the badge; emptied whenever setBooks installs a list.
     */
    private List updatedBookIds;
    // 上次点击打开图书的时间，用于防止重复点击
    long lastClickTime;
    // 正在执行打开动画的书籍视图
    BookView openingBookView;
    /**
     * Until setBooks is called, rowCount is 0 and the list shows no rows.
     */
    public BookShelfAdapter(Context context) {
        imageLoader = ImageLoader.getInstance();
        books = new ArrayList();
        rowCount = 0;
        this.context = context;
        updatedBookIds = new ArrayList<>();
        displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageForEmptyUri(R.drawable.aa_shelf_icon_default).showImageOnFail(R.drawable.aa_shelf_icon_default).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).build();
    }

    /**
     * Counts rows, not books.
     */
    @Override
    public int getCount() {
        return rowCount;
    }

    /**
     * A row holds several books, so there is no single item to return.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    /**
     * A new row view is inflated only when no recycled one is given; otherwise the holder tagged
     * on it is reused.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShelfRowHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.fr_home_shelf_item, null);
            holder = new ShelfRowHolder(convertView);

            convertView.setTag(holder);
        } else {
            holder = (ShelfRowHolder) convertView.getTag();
        }
        // For row 1 with three columns, j runs 0 to 2 and i is 3, 4 and 5. An index at or past the
        // list size hides that slot.
        int totalCount = books.size();
        for (int j = 0; j < columnCount; j++) {
            int i = position * columnCount + j;
            if (i < totalCount) {
                holder.slots[j].bind((BookInfo) books.get(i));

            } else {
                // INVISIBLE rather than GONE keeps the empty slot's space, so books in a partly
                // filled row stay in their columns.
                holder.slots[j].bookContainer.setVisibility(View.INVISIBLE);
                holder.slots[j].bookTextView.setVisibility(View.INVISIBLE);
            }

        }
        // Calls onWindowVisibilityChanged on the row and its child views, each BookView included,
        // after every rebind.
        convertView.dispatchWindowVisibilityChanged(View.VISIBLE);

        return convertView;
    }


    /**
     * Holds one ShelfBookHolder per column, each built from one of the slot layouts in bookIds;
     * bookIds needs at least columnCount entries.
     */
    public class ShelfRowHolder {
        public ShelfBookHolder[] slots = new ShelfBookHolder[columnCount];
        //书架每行包括的三本书
        final int[] bookIds = {R.id.layout_book1, R.id.layout_book2, R.id.layout_book3};

        ShelfRowHolder(View view) {
            for (int i = 0; i < columnCount; i++) {
                slots[i] = new ShelfBookHolder(view.findViewById(bookIds[i]));
            }
        }

        public class ShelfBookHolder {
            View bookContainer;
            public BookView bookView;
            TextView bookNameView;
            TextView bookTextView;
            public ImageView coverView;
            ImageView coverClickView;
            CheckBox checkBox;
            ImageView newFlagView;
            ImageView downFlagView;
            ImageView freeFlagView;

            /**
             * Each lookup runs inside this slot's layout, so the three slots can reuse the same
             * child ids.
             */
            ShelfBookHolder(View view) {
                bookContainer = view.findViewById(R.id.vBook);
                bookNameView = (TextView) view.findViewById(R.id.tvBook);
                bookTextView = (TextView) view.findViewById(R.id.vBook_text);
                coverView = (ImageView) view.findViewById(R.id.ivBookImg);
                coverClickView = (ImageView) view.findViewById(R.id.ivBookImg_click);
                checkBox = (CheckBox) view.findViewById(R.id.cbBookSelect);
                newFlagView = (ImageView) view.findViewById(R.id.ivBookNewFlag);
                downFlagView = (ImageView) view.findViewById(R.id.ivBookDownFlag);
                freeFlagView = (ImageView) view.findViewById(R.id.ivBookFreeFlag);
                bookView = (BookView) view.findViewById(R.id.cover_book_view);
            }

            /**
             * Shows the container, book view, cover and click overlay and restores the normal
             * selector background first, since a recycled slot may have hidden them or kept a
             * checked background.
             */
            void bind(BookInfo book) {
                //书架封面ImageView
                coverView.setTag(book.bookid);

                bookContainer.setVisibility(View.VISIBLE);
                bookView.setVisibility(View.VISIBLE);
                coverView.setVisibility( View.VISIBLE);
                coverClickView.setVisibility( View.VISIBLE);
                coverClickView.setBackgroundResource(R.drawable.com_bookshelf_item_selector);
                // Add placeholder: fixed add-book image, no name, checkbox or flags, and the cover
                // and overlay are removed entirely in manage mode.
                if (book.isAddButton()) {
                    bookNameView.setVisibility( View.INVISIBLE);
                    bookTextView.setVisibility( View.INVISIBLE);
                    coverView.setImageDrawable(context.getResources().getDrawable(R.drawable.ab_shelf_add_book));
                    coverView.setScaleType(ImageView.ScaleType.FIT_XY);
                    if (HomeShelfFragment.mInstance.isOpenManager()) {
                        coverView.setVisibility( View.GONE);
                        coverClickView.setVisibility( View.GONE);
                    }else {
                        coverView.setVisibility( View.VISIBLE);
                        coverClickView.setVisibility( View.VISIBLE);
                    }
                    checkBox.setVisibility( View.INVISIBLE);
                    newFlagView.setVisibility( View.INVISIBLE);
                    downFlagView.setVisibility( View.INVISIBLE);
                    freeFlagView.setVisibility( View.INVISIBLE);

                }else if ("advert".equals(book.bookname) && !book.isAddButton()) {
                    // Advert placeholder, handled like the add slot but with its own image.
                    bookNameView.setVisibility( View.INVISIBLE);
                    bookTextView.setVisibility( View.INVISIBLE);
                    coverView.setImageDrawable(context.getResources().getDrawable(R.drawable.ab_shelf_jj_activity));
                    coverView.setScaleType(ImageView.ScaleType.FIT_XY);
                    if (HomeShelfFragment.mInstance.isOpenManager()) {
                        coverView.setVisibility( View.GONE);
                        coverClickView.setVisibility( View.GONE);
                    }else {
                        coverView.setVisibility( View.VISIBLE);
                        coverClickView.setVisibility( View.VISIBLE);
                    }
                    checkBox.setVisibility(View.INVISIBLE);
                    newFlagView.setVisibility( View.INVISIBLE);
                    downFlagView.setVisibility( View.INVISIBLE);
                    freeFlagView.setVisibility( View.INVISIBLE);
                }else {
                    // Real book: in manage mode the checkbox shows the book's selection, and a
                    // checked book tints the click overlay. The start of bind has already reset
                    // the overlay for unchecked books.
                    if (HomeShelfFragment.mInstance.isOpenManager()) {
                        checkBox.setVisibility(View.VISIBLE);
                        checkBox.setChecked(book.blnIsChecked);
                        if (book.blnIsChecked) {
                            coverClickView.setBackgroundResource(R.color
                                    .shelf_edit_mode_checked_bg);
                        }
                    }else {
                        checkBox.setVisibility(View.INVISIBLE);
                    }
                    // Only one status flag shows, tested in order: market-down first, then free,
                    // and the new flag only when neither applies and isUpdate is 2.
                    if (BookUpdateService.isMarketDown(book.marketStatus)) {
                        downFlagView.setVisibility( View.VISIBLE);
                        freeFlagView.setVisibility( View.INVISIBLE);
                        newFlagView.setVisibility( View.INVISIBLE);
                    } else if (BookUpdateService.isMarketFree(book.marketStatus)) {
                        downFlagView.setVisibility( View.INVISIBLE);
                        freeFlagView.setVisibility( View.VISIBLE);
                        newFlagView.setVisibility( View.INVISIBLE);
                    } else {
                        downFlagView.setVisibility( View.INVISIBLE);
                        freeFlagView.setVisibility( View.INVISIBLE);
                        if (book.isUpdate == 2) {
                            newFlagView.setVisibility( View.VISIBLE);

                            // Each updated book is counted once, so scrolling back to it does not
                            // raise the badge. The text is the list size: three distinct updated
                            // ids show "3".
                            if (updateCountView != null) {
                                if (!updatedBookIds.contains(book.bookid)) {
                                    updatedBookIds.add(book.bookid);
                                    updateCountView.setVisibility( View.INVISIBLE);
                                    updateCountView.setText(updatedBookIds.size() + "");
                                }
                            }
                        } else {
                            newFlagView.setVisibility( View.INVISIBLE);
                            // A book that is no longer updated is removed from the count, and the
                            // badge is hidden once the count is zero.
                            if (updatedBookIds.contains(book.bookid)) {
                                if (updateCountView != null) {
                                    updatedBookIds.remove(book.bookid);
                                    updateCountView.setText(updatedBookIds.size() + "");
                                }
                            }
                            if (updatedBookIds.size() <= 0) {
                                if (updateCountView != null)
                                    updateCountView.setVisibility( View.INVISIBLE);
                            }
                        }
                    }
                    // Name, cover and checkbox listener are set only for real books; placeholders
                    // keep their fixed images.
                    bindBookName(book, bookNameView, bookTextView);
                    loadCover(book, coverView);
                    setCheckClickListener(checkBox, book);
                }
                // Click handlers are set for every kind of slot, so a recycled slot never keeps
                // the previous book's listener.
                bindBookClicks(coverClickView, coverView, bookView, checkBox, book);
            }
        }
    }


    /**
     * Shows the activity's progress dialog, then asks its service to load the chapter with a
     * ChapterLoadTask of type "3". LoadCatalogCallback dismisses the dialog and opens the reader
     * or reports the failure.
     */
    void openBookWithCatalog(BookInfo book, CatelogInfo catelog, ImageView coverView) {
        final MainActivity activity = (MainActivity) context;
        activity.showDialog();

        ChapterLoadTask perpareTask = new ChapterLoadTask("3", book);
        activity.mService.startChapterLoad(book, catelog, perpareTask, new LoadCatalogCallback(this, PerpareDataService.LoadCallback.GO_READER, activity, activity, catelog, coverView));
    }

    /**
     * bookTextView shows any non-empty name; bookNameView shows it only for books with bookfrom 2.
     * Both are hidden when the name is null or empty.
     */
    private void bindBookName(BookInfo book, TextView bookNameView, TextView bookTextView) {
        if (!TextUtils.isEmpty(book.bookname)) {
            bookTextView.setVisibility( View.VISIBLE);
            bookTextView.setText("" + book.bookname);
        } else {
            bookTextView.setVisibility( View.INVISIBLE);
        }

        if (2 == book.bookfrom && !TextUtils.isEmpty(book.bookname)) {
            bookNameView.setText(book.bookname);
            bookNameView.setVisibility( View.VISIBLE);
        } else {
            bookNameView.setVisibility( View.INVISIBLE);
        }
    }

    public void setUpdateCountView(int num, View view) {
        // Only a TextView is accepted; any other view leaves the current badge in place.
        if (view instanceof TextView) {
            this.updateCountView = (TextView) view;
        }

    }

    void setCheckClickListener(CheckBox checkBox, BookInfo book) {
        // Each bind replaces the box's listener with one for this book, so a recycled box acts on
        // the book it now shows.
        checkBox.setOnClickListener(new BookCheckClickListener(this, book));
    }

    void bindBookClicks(ImageView coverClickView, ImageView coverView, BookView bookView, CheckBox checkBox, BookInfo book) {
        coverClickView.setOnClickListener(new BookClickListener(this, book, checkBox, bookView, coverView));
        // Placeholders get no long-click handler, and setting null clears one left on a recycled
        // slot.
        if (book.isAddButton() || "advert".equals(book.bookname) ) {
            coverClickView.setOnLongClickListener(null);
        }else {
            coverClickView.setOnLongClickListener(new BookLongClickListener(this, book));
        }
    }



    void loadCover(BookInfo book, ImageView coverView) {
        File localImageFile = null;
        if (book.coverurl.contains("http")) {
            localImageFile = DiskCacheUtils.findInCache(book.coverurl, imageLoader.getDiskCache());

            if (localImageFile != null && localImageFile.exists()) {
                if (defaultCoverLoader == null) {
                    defaultCoverLoader = new LocalBitmapLoader(context, R.drawable.aa_shelf_icon_default);
                }
                String coverUrl = "file://" + localImageFile;
                Bitmap coverBitmap = defaultCoverLoader.loadBitmap(localImageFile + "");
                // A null or recycled bitmap from the local loader falls back to the image loader,
                // which shows the default icon if the load fails.
                if (coverBitmap == null || coverBitmap.isRecycled()) {
                    imageLoader.displayImage(coverUrl, coverView, displayOptions);
                } else {
                    coverView.setImageBitmap(coverBitmap);
                }
            } else {
                imageLoader.displayImage(book.coverurl, coverView, displayOptions);
            }
        } else {
            if (defaultCoverLoader == null) {
                defaultCoverLoader = new LocalBitmapLoader(context, R.drawable.aa_shelf_icon_default);
            }
            Bitmap coverBitmap = defaultCoverLoader.loadBitmap(book.coverurl);
            if (coverBitmap == null || coverBitmap.isRecycled()) {
                imageLoader.displayImage("file://" + book.coverurl, coverView, displayOptions);
            } else {
                coverView.setImageBitmap(coverBitmap);
            }
        }
    }


    /**
     * Adds placeholders to the given list, which must therefore be modifiable, then copies it into
     * books, so later changes to the caller's list don't reach the adapter. This method does not
     * call notifyDataSetChanged.
     */
    public void setBooks(List newBooks) {
        if (newBooks == null) {
            newBooks = new ArrayList<BookInfo>();
        }
        rowCount = 0;
        newBooks.add(new BookInfo("add", true));
        // For one specific channel, an advert slot is put before all books.
        if ("K101805".equals(ChannelUtils.getChannel(context))) {
            BookInfo h5HomeAdvertInfo = new BookInfo("advert", false);
            newBooks.add(0, h5HomeAdvertInfo);
        }
        // The add slot makes the list non-empty here, so the shelf contents and the updated ids
        // are replaced on every call.
        if (newBooks.size() > 0) {
            this.books.clear();
            this.books.addAll(newBooks);
            updatedBookIds.clear();
        }
        // Rounds up: 7 books plus the add slot make 8 items and (8 + 2) / 3 = 3 rows; 2 books plus
        // the add slot give (3 + 2) / 3 = 1, which is raised to 3.
        rowCount = (newBooks.size() + columnCount - 1) / columnCount;
        rowCount = Math.max(rowCount, 3);
    }

    /**
     * 全选或者取消全选
     *
     * @param blnIsChecked 是否选中
     */
    public void setAllChecked(boolean blnIsChecked) {
        // Placeholders get the flag too, and the whole shelf is redrawn afterwards.
        for (Object objChild : books) {
            if (objChild == null) continue;
            ((BookInfo) objChild).blnIsChecked = blnIsChecked;
        }
        notifyDataSetChanged();
    }

    /**
     * Entries with a null bookid are skipped. Returns true when every remaining entry is checked,
     * including when none remain.
     */
    public boolean isAllChecked() {
        if (books != null) {
            for (Object objChild : books) {
                BookInfo child = (BookInfo) objChild;
                if (child == null || child.bookid == null) continue;

                if (!child.blnIsChecked) return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Copies the given book's checked state onto the entry with the same id, then reports whether
     * every entry with an id is now checked. If book.bookid is null, every entry is skipped and
     * the result is true.
     */
    public boolean setBookChecked(BookInfo book) {
        boolean allChecked = true;
        if (books == null) {
            return false;
        }
        for (Object objChild : books) {
            BookInfo child = (BookInfo) objChild;
            if (child == null || child.bookid == null || book.bookid == null) continue;

            if (child.bookid.equals(book.bookid)) {
                child.blnIsChecked = book.blnIsChecked;
            }

            if (allChecked && !child.blnIsChecked) {
                allChecked = false;
            }
        }
        return allChecked;
    }

    /**
     * 返回所有书籍
     */
    public List<BookInfo> getBooks() {
        // Returns the adapter's own list, placeholders included, not a copy; rowCount is not
        // recalculated if the list is changed through it.
        return books;
    }

    /**
     * Counts checked entries that have a bookid.
     */
    public int getCheckedCount() {
        int tempcount = 0;
        if (books != null) {
            for (Object objChild : books) {
                BookInfo child = (BookInfo) objChild;
                if (child == null || child.bookid == null) continue;

                if (child.blnIsChecked) {
                    tempcount++;
                }
            }
        }
        return tempcount;
    }

}

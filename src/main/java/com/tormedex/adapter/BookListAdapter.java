/*
 * Shows book rows with cover, name, author and formatted introduction, and can skip reloading a
 * cover when the book at the same position in previousBooks has the same cover URL. getView picks
 * the previous entry by position and passes it, with compareEnabled, to bindBook. bindBook clears
 * the text views, decides whether to request the cover, then fills the text. compareEnabled starts
 * false and previousBooks starts empty, so in that state every row requests its cover. Data is
 * appended through updateData, and all image requests share one set of display options.
 */
package com.tormedex.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormedex.ak440622831.R;
import com.tormedex.bean.BookListByTypeResBeanInfo;
import com.tormedex.utils.IntroFormatter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedList;
import java.util.List;

public class BookListAdapter extends BaseAdapter {
	/**
	 * Current rows; getView casts each entry to BookListByTypeResBean, so updateData must only be
	 * given that type.
	 */
	private LinkedList books;
	private Activity activity;
	private List previousBooks;
	private boolean compareEnabled = false;
	/**
	 * Universal Image Loader's shared singleton; it must be initialized before the first
	 * displayImage call.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public BookListAdapter(Activity activity) {
		this.activity = activity;
		this.books = new LinkedList();
		this.previousBooks = new LinkedList();
	}

	// 清空holder中子view中的数据
	public void clearHolder(BookListViewHolder holder) {
		holder.nameView.setText("");
		holder.authorView.setText("");
		holder.contentView.setText("");
	}

	public void bindBook(BookListByTypeResBeanInfo.BookListByTypeResBean book, boolean compareEnabled,
			BookListByTypeResBeanInfo.BookListByTypeResBean previousBook, BookListViewHolder holder) {
		this.clearHolder(holder);
		if (book == null) {
			return;
		}
		// A null previous book, or comparison turned off, goes to the else branch and always loads
		// the cover.
		if (compareEnabled && previousBook != null) {
			// The request is skipped only when both URLs are non-empty and equal. For example,
			// previous "a.jpg" and current "a.jpg" leave the image view untouched, while an empty
			// URL on either side forces a load, which then shows the default icon for an empty
			// URI.
			if (TextUtils.isEmpty(previousBook.getCoverWap()) || TextUtils.isEmpty(book.getCoverWap())
					|| !previousBook.getCoverWap().equals(book.getCoverWap())) {
				imageLoader.displayImage(
						book.getCoverWap(), holder.coverView,
						displayOptions);
			}
		} else {

			imageLoader.displayImage(book.getCoverWap(),
					holder.coverView, displayOptions);

		}

		holder.nameView.setText(book.getBookName());
		// Concatenating "" shows a null author as the text "null".
		holder.authorView.setText(book.getAuthor() + "");
		holder.contentView.setText(IntroFormatter.format(book
				.getIntroduction()));
	}

	public void updateData(List books, boolean isClear) {
		if (isClear) {
			this.books.clear();
		}
		if (books != null && books.size() > 0) {
			for (int i = 0; i < books.size(); i++) {
				this.books.add(books.get(i));
			}
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return books.size();
	}

	@Override
	public Object getItem(int position) {
		return books.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BookListViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(activity,
					R.layout.item_bookstoretop, null);
			holder = new BookListViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (BookListViewHolder) convertView.getTag();
		}
		BookListByTypeResBeanInfo.BookListByTypeResBean book = (BookListByTypeResBeanInfo.BookListByTypeResBean) books.get(position);
		if (compareEnabled && this.previousBooks != null
				&& this.previousBooks.size() > 0) {
			BookListByTypeResBeanInfo.BookListByTypeResBean previous = null;
			// The previous entry exists only when the position is inside previousBooks. For
			// example, with 3 previous books, position 3 gets null and its cover is loaded
			// unconditionally.
			if (((this.previousBooks.size() - 1) >= position)) {
				previous = (BookListByTypeResBeanInfo.BookListByTypeResBean) this.previousBooks
						.get(position);
			}
			this.bindBook(book, compareEnabled, previous, holder);
		} else {
			this.bindBook(book, false, null, holder);
		}
		return convertView;

	}

	private class BookListViewHolder {
		ImageView coverView;
		TextView nameView;
		TextView authorView;
		TextView contentView;

		public BookListViewHolder(View convertView) {
			coverView = (ImageView) convertView
					.findViewById(R.id.imageview_book_icon);
			nameView = (TextView) convertView
					.findViewById(R.id.textview_book_name);
			authorView = (TextView) convertView
					.findViewById(R.id.textview_book_author);
			contentView = (TextView) convertView
					.findViewById(R.id.textview_book_content);
		}
	}

	/**
	 * The field initializer calls createOptions while the adapter is being constructed. The
	 * default icon covers loading, an empty URI and a failure; results are cached in memory and on
	 * disk and scaled exactly to the view.
	 */
	private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.aa_default_icon)
			.showImageForEmptyUri(R.drawable.aa_default_icon)
			.showImageOnFail(R.drawable.aa_default_icon).cacheInMemory(true)
			.cacheOnDisk(true).decodingOptions(createOptions()).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
			.build();

	/**
	 * 封面图片的解码参数（RGB_565，可回收）
	 */
	public BitmapFactory.Options createOptions() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, halving bitmap memory at the
		// cost of alpha.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;
		return options;
	}
}

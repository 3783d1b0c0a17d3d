/*
 * Displays special-block books (cover, name, author and formatted introduction) in the same
 * item_bookstoretop layout as BookListAdapter. The constructor keeps the given list itself, or an
 * empty list when it is null. getView builds the holder inline on first inflation and reuses it
 * from the view tag afterwards. No clear step exists, because every field of the holder is
 * overwritten on each bind.
 */
package com.tormedex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormedex.ak440622831.R;
import com.tormedex.bean.BookInfoBySpecialBlock;
import com.tormedex.utils.IntroFormatter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SpecialBlockAdapter extends BaseAdapter {
	private List items;
	private Context context;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * The list reference is kept, not copied, so later changes by the caller appear after
	 * notifyDataSetChanged.
	 */
	public SpecialBlockAdapter(Context c, List specilblock) {
		context = c;
		if (specilblock != null)
			items = specilblock;
		else
			items = new ArrayList();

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

	public class SpecialBlockViewHolder {
		public ImageView icon;
		public TextView nameView;
		public TextView authorView;
		public TextView contentView;

	}

	@Override
	public View getView(int postion, View convertView, ViewGroup parent) {
		SpecialBlockViewHolder holder;
		// The inflater is fetched on every call, even when the view is recycled and it goes
		// unused.
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The item is read before the view check, so a null entry throws NullPointerException at
		// getCoverWap below.
		BookInfoBySpecialBlock book = (BookInfoBySpecialBlock) items.get(postion);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_bookstoretop,
					null);
			holder = new SpecialBlockViewHolder();
			holder.icon = (ImageView) convertView
					.findViewById(R.id.imageview_book_icon);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.textview_book_name);
			holder.authorView = (TextView) convertView
					.findViewById(R.id.textview_book_author);
			holder.contentView = (TextView) convertView
					.findViewById(R.id.textview_book_content);
			convertView.setTag(holder);
		} else {
			holder = (SpecialBlockViewHolder) convertView.getTag();

		}
		// The cover is requested on every bind with no same-URL check, unlike SpecialPayAdapter.
		imageLoader.displayImage(
				book.getCoverWap(),
				holder.icon, displayOptions);

		holder.authorView.setText(book.getAuthor());
		holder.nameView.setText(book.getBookName());
		holder.contentView.setText(IntroFormatter.format(book
				.getIntroduction()));
		return convertView;
	}

	/**
	 * The default icon covers loading, an empty URI and a failure; covers are cached in memory and
	 * on disk and scaled exactly.
	 */
	private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.aa_default_icon)
			.showImageForEmptyUri(R.drawable.aa_default_icon)
			.showImageOnFail(R.drawable.aa_default_icon).cacheInMemory(true).cacheOnDisk(true)
			.decodingOptions(createOptions()).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY).build();

	/**
	 * 封面图片的解码参数（RGB_565，可回收）
	 */
	public BitmapFactory.Options createOptions() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;
		return options;
	}

}

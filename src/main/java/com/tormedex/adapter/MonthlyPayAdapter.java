/*
 * Shows monthly-pass categories as an expandable list, with each category as a group and its
 * MonthlyBookBag entries as children. Groups come from the category list given to the constructor,
 * and each group's children come from that category's getSubList. Children reuse recycled rows
 * through ChildViewHolder. Each group header is built fresh in code as a divider above a grey
 * title strip.
 */
package com.tormedex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormedex.ak440622831.R;
import com.tormedex.bean.MonthlyPayBean.MonthlyBookBag;
import com.tormedex.bean.MonthlyPayBean.MonthlyPayCategory;
import com.tormedex.skin.DividerView;
import com.tormedex.utils.DensityUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 * 月票
 */
public class MonthlyPayAdapter extends BaseExpandableListAdapter {

    /**
     * Starts as an empty list, so a null argument to the constructor gives zero groups rather than
     * a NullPointerException in getGroupCount.
     */
    private List<MonthlyPayCategory> categories = new ArrayList<MonthlyPayCategory>();

    private Context context;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions displayOptions;

    public MonthlyPayAdapter(Context context, List<MonthlyPayCategory> dataCategories) {
        this.context = context;
        if(dataCategories != null){
        	// The caller's list is kept as-is, not copied, so later changes to it show up on the
        	// next refresh.
        	this.categories = dataCategories;
        }
        // Any image that is loading, has an empty URI or fails to load shows the same default
        // icon, and decoded bitmaps are kept in the memory cache.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.aa_default_icon).showImageForEmptyUri(R.drawable.aa_default_icon).showImageOnFail(R.drawable.aa_default_icon)
                .cacheInMemory(true)
                .decodingOptions(createBitmapOptions())
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
    }

    /**
     * RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, which halves the memory each
     * decoded bitmap uses.
     */
    public BitmapFactory.Options createBitmapOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;
        return options;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return categories.get(groupPosition).getSubList().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is built from the group count, the group position and the child position. For
        // example, with 4 groups, group 2 and child 3 give 4*2+3 = 11.
        return (getGroupCount() * groupPosition) + childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // The cast and both get calls throw if either position is out of range for the current
        // data.
        MonthlyBookBag bookBag = (MonthlyBookBag) categories.get(groupPosition).getSubList().get(childPosition);
        ChildViewHolder viewHolder = new ChildViewHolder();
        // Inflation and view lookup happen only for a new row. A recycled row gets its holder back
        // from the tag set below.
        if (convertView == null) {
        	viewHolder = new ChildViewHolder();
            convertView = ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_bookstoretop, null);
            viewHolder.icon = ((ImageView) convertView
                    .findViewById(R.id.imageview_book_icon));
            viewHolder.name = ((TextView) convertView
                    .findViewById(R.id.textview_book_name));
            viewHolder.author = ((TextView) convertView
                    .findViewById(R.id.textview_book_author));
            viewHolder.content = ((TextView) convertView
                    .findViewById(R.id.textview_book_content));
            convertView.setTag(viewHolder);
        } else {
        	viewHolder = (ChildViewHolder)convertView.getTag();
        }
        String tag=(String) viewHolder.icon.getTag();
        if((tag!=null&&tag.equals(bookBag.getImgShow()))||TextUtils.isEmpty(tag)){
            	   
        }
        viewHolder.name.setText(bookBag.getName());
        viewHolder.content.setText(bookBag.getRecommendBooks());
        // The author field is reused to show the bag's book count, so a count of 12 shows as
        // "共12本".
        viewHolder.author.setText("共" + bookBag.getCountBook() + "本");

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A category whose getSubList is empty gives a group that expands to nothing.
        return categories.get(groupPosition).getSubList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return categories.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return categories.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {
        // convertView is not reused. Each call builds a new vertical LinearLayout with a divider
        // and a title.
        MonthlyPayCategory category = categories.get(groupPosition);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        
        View separatorView = new DividerView(context);
    	// The divider is 0.7 dp tall and has a 15 dp top margin, both converted to pixels.
    	int dividerHeight =(int)DensityUtil.dip2px(context,0.7f);
        int textMarin  =(int)DensityUtil.dip2px(context,15f);
    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dividerHeight);
    	params.setMargins(0, textMarin, 0, 0);
    	separatorView.setLayoutParams(params);
    	layout.addView(separatorView);
        
        TextView groupName = new TextView(context);
        groupName.setText(category.getSuperName());
        // Integer division happens before the multiply. A 30 px margin gives 30/3*2 = 20 px of
        // left padding, and a 31 px margin also gives 20.
        groupName.setPadding(textMarin/3*2, 0, 0, 0);
        layout.addView(groupName);
        groupName.setBackgroundColor(Color.parseColor("#f6f6f6"));
        layout.setBackgroundColor(Color.WHITE);
        return layout;
    }

    @Override
    public boolean hasStableIds() {
        // Stable ids are claimed, but both id methods derive them from positions, so ids move
        // whenever items are inserted or removed.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public class ChildViewHolder {
    	public TextView name;
        public TextView author;
        public TextView content;
        public ImageView icon;
    }

}

/*
 * Lays out a category page where each list row is one group: a title taken from the group's first
 * entry and a grid of that group's subcategory names. setData fills the outer list with per-group
 * lists, and getView reuses rows through a tagged holder and passes each group to bindCategory.
 * bindCategory stores the group in the shared classifyList field and only then creates a
 * SubTypeAdapter, whose count field and cells read that field. The grid is padded to whole rows of
 * three and capped at nine cells.
 */
package com.tormedex.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.tormedex.ak440622831.R;
import com.tormedex.bean.ClassificationTypeResBeanInfoNew;
import com.tormedex.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 分类适配器
 */
public class BookstoreCategoryAdapter extends BaseAdapter {

    Activity activity;
    private List items;
    /**
     * Holds the group most recently passed to bindCategory. The inner SubTypeAdapter reads it both
     * when it is constructed and whenever it draws a cell.
     */
    private List classifyList;

    public BookstoreCategoryAdapter(Activity context) {
        this.activity = context;
        items = new ArrayList();
    }

    /**
     * position and count are passed in but not used here. Nothing is bound when the group is null
     * or empty, or when its first entry has an empty super name. In that case a recycled row keeps
     * the title, grid adapter and click listener from the group it showed before.
     */
    public void bindCategory(List list, int position, int count, CategoryHolder holder) {
        // Must be set before new SubTypeAdapter below, because that class's count field is
        // initialised from classifyList.size() at construction.
        classifyList = list;
        if (list != null && list.size() > 0
                && !TextUtils.isEmpty(((ClassificationTypeResBeanInfoNew.ClassificationTypeResBeanNew) list.get(0))
                .getBookSuperName())) {
            holder.titleView.setTextColor(activity.getResources().getColor(R.color.black_classify));
            holder.titleView.setText(((ClassificationTypeResBeanInfoNew.ClassificationTypeResBeanNew) list.get(0))
                    .getBookSuperName());
            holder.gridView.setAdapter(new SubTypeAdapter(activity));
            holder.gridView.setOnItemClickListener(new CategoryItemClickListener(this, list));
        }
    }

    public void setData(List list, boolean isRefreshStore) {
        if (isRefreshStore) {
            this.items.clear();
        }
        if (this.items != null && list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                this.items.add(list.get(i));
            }
        }
        notifyDataSetChanged();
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
        CategoryHolder holder;
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.item_lv_bookstorecategory, null);
            holder = new CategoryHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CategoryHolder) convertView.getTag();
        }
        // Each outer item is itself a list of ClassificationTypeResBeanNew entries, one list per
        // group.
        List bean = (List) items.get(position);
        bindCategory(bean, position, getCount(), holder);
        return convertView;
    }

    private class CategoryHolder {
        private GridView gridView;
        private TextView titleView;

        public CategoryHolder(View view) {
            gridView = (GridView) view.findViewById(R.id.gv_classify);
            titleView = (TextView) view.findViewById(R.id.tv_title);
        }
    }

    private class SubTypeAdapter extends BaseAdapter {

        /**
         * Captured once when the adapter is built; a later change to classifyList does not change
         * it.
         */
        int count = classifyList.size();
        private Context context;

        public SubTypeAdapter(Context context) {
            this.context = context;
        }

        private TextView createItemView() {
            TextView textView = new TextView(context);
            textView.setSingleLine(true);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setTextSize(15.0F);
            // Padding is 5 left and right and 10 top and bottom, each passed through
            // DensityUtil.dip2px before use.
            int pdDp = (int) DensityUtil.dip2px(context, 5.0F);
            int pdFirstDp = (int) DensityUtil.dip2px(context, 10.0F);
            textView.setPadding(pdDp, pdFirstDp, pdDp, pdFirstDp);
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(lp);
            textView.setGravity(Gravity.CENTER);
            textView.setBackgroundResource(R.drawable.com_common_item_selector);
            return textView;
        }

        /**
         * 不足9个时补齐为3的倍数，最多显示9个
         */
        @Override
        public int getCount() {
            // Examples: 7 entries give 7 % 3 = 1, so 9 cells; 5 give 6; 6 stay 6; 0 give 0. Nine
            // or more always give 9, so entries past the ninth are never shown.
            if (count < 9) {
                if (count % 3 == 2) {
                    return count + 1;
                } else if (count % 3 == 1) {
                    return count + 2;
                } else {
                    return count;
                }
            } else {
                return 9;
            }
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView;
            if (convertView == null) {
                textView = createItemView();
            } else {
                textView = (TextView) convertView;
            }
            // With more than nine entries, the ninth cell (position 8) reads "更多" when that
            // entry's superType is "4" or "3". With exactly nine entries, position 8 shows its own
            // entry through the branch below.
            if (count > 9 && position == 8) {
                String superType = ((ClassificationTypeResBeanInfoNew.ClassificationTypeResBeanNew) classifyList
                        .get(position)).superType;
                if (superType.equals("4") || superType.equals("3")) {
                    textView.setText("更多");
                    textView.setTextColor(context.getResources().getColor(R.color.com_bookstore_content_color));
                }
            } else {
                // The padding cells added by getCount land here and are drawn blank, with empty
                // text in white.
                if (position >= count) {
                    textView.setText("");
                    textView.setTextColor(Color.WHITE);
                } else {
                    String ishot = ((ClassificationTypeResBeanInfoNew.ClassificationTypeResBeanNew) classifyList
                            .get(position)).getIsHot();
                    textView.setText(((ClassificationTypeResBeanInfoNew.ClassificationTypeResBeanNew) classifyList
                            .get(position)).typeName);
                    // An isHot value of "1" switches the name to the classify_more color; any
                    // other or empty value uses black_classify.
                    if (!TextUtils.isEmpty(ishot) && ishot.equals("1")) {
                        textView.setTextColor(context.getResources().getColor(R.color.classify_more));
                    } else {
                        textView.setTextColor(context.getResources().getColor(R.color.black_classify));
                    }
                }
            }
            return textView;
        }
    }
}

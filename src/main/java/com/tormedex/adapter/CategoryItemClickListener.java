/*
 * Maps a grid tap to a BookstoreMoreActivity launch, either by category name or, for one special
 * cell, by super-category name.
 */
package com.tormedex.adapter;

import android.view.View;
import android.widget.AdapterView;

import com.tormedex.activity.BookstoreMoreActivity;
import com.tormedex.bean.ClassificationTypeResBeanInfoNew;

import java.util.List;

/**
 * 分类格子的点击：打开该小类的书；“更多”格子打开整个大类的书；补齐的空格子不响应
 */
class CategoryItemClickListener implements AdapterView.OnItemClickListener {

    private final BookstoreCategoryAdapter adapter;
    private final List list;

    CategoryItemClickListener(BookstoreCategoryAdapter adapter, List list) {
        this.adapter = adapter;
        this.list = list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions past the end of the list are filler cells and do nothing.
        if (position >= list.size()) {
            return;
        }
        ClassificationTypeResBeanInfoNew.ClassificationTypeResBeanNew bean = (ClassificationTypeResBeanInfoNew.ClassificationTypeResBeanNew) list.get(position);
        // Cell 8, the ninth, opens the whole super category only when there are more than nine
        // items and its superType is 3 or 4. For example, 12 items with superType "4" at position
        // 8 open the super category, while exactly 9 items open cell 8's own type.
        if (list.size() > 9 && position == 8 && ("4".equals(bean.superType) || "3".equals(bean.superType))) {
            BookstoreMoreActivity.launch(adapter.activity, BookstoreMoreActivity.MORE_TYPE_SUPER, bean.getBookSuperName());
        } else {
            BookstoreMoreActivity.launch(adapter.activity, BookstoreMoreActivity.MORE_TYPE_TYPE, bean.typeName);
        }
    }
}

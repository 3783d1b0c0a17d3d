/*
 * Builds a vertical footer from a title row and a grid filled by a ClassifyMoreAdapter; setData
 * hands the list to the adapter and setVisible shows or removes the whole footer.
 */
package com.tormedex.view;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormedex.adapter.ClassifyMoreAdapter;
import com.tormedex.ak440622831.R;

import java.util.ArrayList;

/**
 * 分类页的页脚：推荐分类（图、分类名、书名），两列排开，点一项打开该分类的书
 */
public class ClassifyFootView extends LinearLayout {

    private final ClassifyMoreAdapter adapter;

    public ClassifyFootView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        TextView title = new TextView(context);
        title.setText(R.string.store_classify_recommend);
        title.setPadding(16, 16, 16, 16);
        addView(title);
        // The context is cast to Activity, so this view must be created with an activity context.
        adapter = new ClassifyMoreAdapter((Activity) context);
        CustomerGridView grid = new CustomerGridView(context, null);
        // The column count comes from the adapter, so the grid and the adapter agree on layout.
        grid.setNumColumns(adapter.getColumnCount());
        grid.setAdapter(adapter);
        addView(grid);
    }

    public void setVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden footer takes no space.
        setVisibility(visible ? VISIBLE : GONE);
    }

    public void setData(ArrayList list) {
        adapter.setData(list, true);
    }
}

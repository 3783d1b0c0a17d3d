/*
 * Opens the books of a tapped ranking by launching BookstoreMoreActivity in rank mode with the
 * ranking's name.
 */
package com.tormedex.adapter;

import android.view.View;
import android.widget.AdapterView;

import com.tormedex.activity.BookstoreMoreActivity;
import com.tormedex.bean.RankTopResBeanInfo;

/**
 * 榜单行的点击：打开这个榜上的书
 */
class RankTopItemClickListener implements AdapterView.OnItemClickListener {

    private final RankTopMainAdapter adapter;

    RankTopItemClickListener(RankTopMainAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read through the parent's own adapter; a null item is ignored rather than
        // launched.
        RankTopResBeanInfo.RankTopDetail rank = (RankTopResBeanInfo.RankTopDetail) parent.getItemAtPosition(position);
        if (rank != null) {
            BookstoreMoreActivity.launch(adapter.context, BookstoreMoreActivity.MORE_TYPE_RANK, rank.getRankName());
        }
    }
}

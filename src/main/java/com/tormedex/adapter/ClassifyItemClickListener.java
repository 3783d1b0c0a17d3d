/*
 * Launches BookstoreMoreActivity in type mode with the bound recommendation's type name, started
 * from the adapter's activity.
 */
package com.tormedex.adapter;

import android.view.View;

import com.tormedex.activity.BookstoreMoreActivity;
import com.tormedex.bean.ClassifyRecomBeanInfo;

/**
 * 推荐分类的点击：打开该分类的书
 */
class ClassifyItemClickListener implements View.OnClickListener {

    private final ClassifyMoreAdapter adapter;
    private final ClassifyRecomBeanInfo.ClassifyRecomItemBean bean;

    ClassifyItemClickListener(ClassifyMoreAdapter adapter, ClassifyRecomBeanInfo.ClassifyRecomItemBean bean) {
        this.adapter = adapter;
        this.bean = bean;
    }

    @Override
    public void onClick(View v) {
        // bean is not null-checked here, so it must be set when the listener is built.
        BookstoreMoreActivity.launch(adapter.activity, BookstoreMoreActivity.MORE_TYPE_TYPE, bean.getTypeName());
    }
}

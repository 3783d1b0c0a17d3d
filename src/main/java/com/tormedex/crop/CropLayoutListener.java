/*
 * A one-shot layout listener: on the first layout pass it unregisters itself from
 * imageEditContainer's observer, then calls showImage with sourceFrom.
 */
package com.tormedex.crop;

import android.view.ViewTreeObserver;

/**
 * 裁剪框在容器有了大小之后才建立：第一次布局后移除自己，显示来源图片
 */
class CropLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private CropImageActivity activity;

    CropLayoutListener(CropImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        // Removing the listener first stops later layout passes from showing the image again.
        activity.imageEditContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        activity.showImage(activity.sourceFrom);
    }
}

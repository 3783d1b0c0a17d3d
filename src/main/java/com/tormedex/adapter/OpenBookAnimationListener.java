/*
 * When the animation of a book tapped on the shelf ends, opens the reader, using the click
 * listener's adapter for the context.
 */
package com.tormedex.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.tormedex.activity.reader.ReaderUtils;
import com.tormedex.bean.CatelogInfo;

/**
 * 书架上点开的书翻开以后，从读到的位置打开阅读器
 */
class OpenBookAnimationListener extends AnimatorListenerAdapter {

	final BookClickListener clickListener;

	final CatelogInfo catalog;

	OpenBookAnimationListener(BookClickListener listener, CatelogInfo info) {
		this.clickListener = listener;
		this.catalog = info;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		// The stored catalog's currentPos chooses where reading resumes.
		ReaderUtils.openBook(clickListener.outerAdapter.context, catalog, catalog.currentPos);
	}
}

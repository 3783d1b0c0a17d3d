/*
 * When the book-opening animation ends, opens the reader at the catalog's saved position, reaching
 * a context through the runnable's callback and its adapter.
 */
package com.tormedex.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.tormedex.activity.reader.ReaderUtils;

/**
 * 章节加载完、书翻开以后，从读到的位置打开阅读器
 */
class LoadedBookAnimationListener extends AnimatorListenerAdapter {

	final OpenBookRunnable runnable;

	LoadedBookAnimationListener(OpenBookRunnable runnable) {
		this.runnable = runnable;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		ReaderUtils.openBook(runnable.callback.outerAdapter.context, runnable.catalog, runnable.catalog.currentPos);
	}
}

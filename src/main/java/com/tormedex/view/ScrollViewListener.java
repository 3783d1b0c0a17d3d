/*
 * Callback that receives the scrolling view plus its new and old scroll offsets.
 */
package com.tormedex.view;

/**
 * ComScrollView 的滚动监听
 */
public interface ScrollViewListener {

    void onScrollChanged(ComScrollView scrollView, int x, int y, int oldx, int oldy);
}

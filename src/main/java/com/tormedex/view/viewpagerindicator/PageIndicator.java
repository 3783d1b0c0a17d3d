/*
 * Extends OnPageChangeListener so an indicator can attach itself to the pager and still forward
 * page events to one outside listener.
 */
package com.tormedex.view.viewpagerindicator;

import android.support.v4.view.ViewPager;

/**
 * 页码指示器：跟随一个 ViewPager，并把翻页事件转给外部的监听
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

    void setViewPager(ViewPager view);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}

/*
 * Pager adapter for the guide screens, with one fragment per layout in guideLayouts. The last page
 * is built as a GuideLastFragment and every earlier page as a GuideNomalFragment.
 */
package com.tormedex.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.tormedex.ak440622831.R;
import com.tormedex.fragment.GuideLastFragment;
import com.tormedex.fragment.GuideNomalFragment;

/**
 * 引导页面的适配器
 */
public class GuidePagerAdapter extends FragmentPagerAdapter {

    protected static final String[] guideTitles = {"guide1", "guide2"};
    protected static final int[] guideLayouts = {
            R.layout.a_guide_v0,
            R.layout.a_guide_v3};

    /**
     * The page count comes from the layout array, so guideTitles needs at least as many entries
     * for each page to have a distinct title.
     */
    private int pageCount = GuidePagerAdapter.guideLayouts.length;

    public GuidePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // With two layouts, position 1 is the last page and gets a_guide_v3 in a
        // GuideLastFragment. The modulo leaves positions that are in range unchanged.
        if (position == pageCount - 1) {
            return GuideLastFragment.newInstance(guideLayouts[position % guideLayouts.length]);
        } else {
            return GuideNomalFragment.newInstance(guideLayouts[position % guideLayouts.length]);
        }
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return guideTitles[position % guideTitles.length];
    }
}

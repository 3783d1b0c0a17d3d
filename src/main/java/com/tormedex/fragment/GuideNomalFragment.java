/*
 * Shows one plain guide page from a layout resource, with no data or listeners, and keeps that
 * layout across recreation through the saved-state bundle.
 */
package com.tormedex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.tormedex.ak440622831.R;

public final class GuideNomalFragment extends BaseFragment {


    private static final String KEY_CONTENT = "GuideNomalFragment:Content";

    /**
     * Default page when newInstance is not used and no saved state exists.
     */
    private int layout = R.layout.a_guide_v0;

    public static GuideNomalFragment newInstance(int layout) {
        GuideNomalFragment fragment = new GuideNomalFragment();
        // Stored on the field rather than in arguments, so onSaveInstanceState and onCreate must
        // carry it.
        fragment.layout = layout;
        return fragment;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected View initView(LayoutInflater inflater) {
        return inflater.inflate(layout, null);
    }

    @Override
    protected void setListener() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null
                && savedInstanceState.containsKey(KEY_CONTENT)) {
            // Overrides the default with the saved layout, so a rebuilt fragment inflates the same
            // page.
            layout = savedInstanceState.getInt(KEY_CONTENT);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CONTENT, layout);
    }

}

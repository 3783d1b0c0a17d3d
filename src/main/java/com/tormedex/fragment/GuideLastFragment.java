/*
 * Shows the last guide page, using the layout chosen in newInstance, and keeps that choice across
 * recreation through the saved-state bundle. initData sets up channel data and reads whether the
 * system downloads provider is enabled; if the download box is visible and ticked when the page
 * loads, it tells the host GuideActivity right away. The enter button then shows a prompt, hands
 * off to GuideActivity, or closes the activity, depending on the box. Both paths that use a ticked
 * box cast the host to GuideActivity, so this page works only inside that activity.
 */
package com.tormedex.fragment;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.tormedex.activity.GuideActivity;
import com.tormedex.ak440622831.R;
import com.tormedex.utils.ChannelUtils;
import com.tormedex.utils.LogUtil;
import com.iss.view.common.ToastUtil;

public final class GuideLastFragment extends BaseFragment {

    private static final String TAG = "GuideLastFragment:";
    /**
     * The same key string as GuideNomalFragment, each fragment storing its layout in its own
     * bundle.
     */
    private static final String KEY_CONTENT = "GuideNomalFragment:Content";

    private Button vEnter;
    private CheckBox downloadCheckBox;
    /**
     * Default used when the fragment is created without newInstance and no saved state exists.
     */
    private int layout = R.layout.a_guide_v3;

    /**
     * The layout is set directly on the field rather than through arguments, so it survives
     * recreation only through onSaveInstanceState and onCreate.
     */
    public static GuideLastFragment newInstance(int layout) {
        GuideLastFragment fragment = new GuideLastFragment();
        fragment.layout = layout;
        return fragment;
    }

    @Override
    protected View initView(LayoutInflater inflater) {
        View view = inflater.inflate(layout, null);


        downloadCheckBox = (CheckBox) view.findViewById(R.id.checkBox1);

        vEnter = (Button) view.findViewById(R.id.button_vEnter);

        return view;
    }

    @Override
    protected void initData() {
        ChannelUtils.init(activity);
        try {
            PackageManager pm = activity.getPackageManager();
            // PackageManager throws IllegalArgumentException when the package is missing; the
            // catch logs it, and the rest of initData still runs.
            int state = pm.getApplicationEnabledSetting("com.android.providers.downloads");
            if (state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                int sdkInt = Build.VERSION.SDK_INT;
            }
        } catch (IllegalArgumentException e) {
            LogUtil.e(TAG + e.getMessage());
        }
        // A box that is already ticked at load marks the download without waiting for the enter
        // button.
        if (downloadCheckBox.getVisibility() == View.VISIBLE && downloadCheckBox.isChecked()) {
            ((GuideActivity) getActivity()).setCheckBoxIsDowload(true);
        }
    }

    @Override
    protected void setListener() {
        vEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A visible but unchecked box blocks finishing and shows a prompt. A ticked box
                // tells GuideActivity, which downloads and goes to the shelf; when the box is
                // hidden, tapping the button simply finishes the activity.
                if (downloadCheckBox.getVisibility() == View.VISIBLE && !downloadCheckBox.isChecked()) {
                    ToastUtil.showMessage(activity, "请点击下载前的空框");
                } else if (downloadCheckBox.isChecked()) {
                    ((GuideActivity) activity).setCheckBoxIsDowload(true);
                    ((GuideActivity) activity).navigateToHome();
                } else {
                    activity.finish();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the layout saved below, so a fragment rebuilt by the system through its
        // no-argument constructor inflates the same page and not the default.
        if (savedInstanceState != null
                && savedInstanceState.containsKey(KEY_CONTENT)) {
            layout = savedInstanceState.getInt(KEY_CONTENT);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CONTENT, layout);
    }

}

/*
 * Base activity that turns the first setContentView call into a fixed setup sequence: initView,
 * initData, setListener, then a night overlay when night mode is on. Subclasses fill in the three
 * empty hooks. The order lets initData use views found in initView, and it attaches listeners
 * last. It also owns one lazily created loading dialog that showDialog and dissMissDialog share.
 */
package com.tormedex;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.tormedex.ak440622831.R;
import com.tormedex.dialog.LoadingDialog;
import com.tormedex.view.NightLayer;

/**
 * 界面基类：布局设置后依次调用 initView、initData、setListener（只一次）
 */
public abstract class AbsSkinActivity extends FragmentActivity {

    /**
     * 填充布局用的上下文
     */
    public Context skinContext = this;
    /**
     * Guards the setup so that a second setContentView call swaps the layout without running the
     * hooks again.
     */
    private boolean viewInited = false;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onContentViewSet();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onContentViewSet();
    }

    private void onContentViewSet() {
        if (viewInited) {
            return;
        }
        viewInited = true;
        initView();
        initData();
        setListener();
        // Checked only after the hooks, so the hooks run the same way in day and night mode.
        if (AppSettings.isNightMode()) {
            changeToNightMode();
        }
    }

    protected void initView() {
    }

    protected void initData() {
    }

    protected void setListener() {
    }

    /**
     * 夜间模式下布局设置后调用：与侧边栏盖在主界面上的一样，在本界面的窗口上盖一层夜间遮罩
     */
    public void changeToNightMode() {
        new NightLayer(this).changeToNight();
    }

    /**
     * 是否允许侧滑返回：界面没有侧滑返回，调用方的设置无需保存
     */
    public void setSwipeBackEnable(boolean enable) {
    }

    public Activity getActivity() {
        return this;
    }

    public void showDialog() {
        showDialog(getString(R.string.loadContent));
    }

    public void showDialog(CharSequence msg) {
        // A finishing activity gets no dialog, and none is created for it.
        if (isFinishing()) {
            return;
        }
        // One dialog is reused, so a second call while it is up only replaces its text.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.setMessage(msg);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void dissMissDialog() {
        // Does nothing when no dialog was ever created or it is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}

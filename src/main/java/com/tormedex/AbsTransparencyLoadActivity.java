/*
 * Gives load screens a translucent, title-less theme, set before super.onCreate so the window is
 * built with it.
 */
package com.tormedex;

import android.os.Bundle;

/**
 * 透明背景的加载界面（登录、充值对话框）
 */
public abstract class AbsTransparencyLoadActivity extends AbsLoadActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(android.R.style.Theme_Translucent_NoTitleBar);
        super.onCreate(savedInstanceState);
    }
}

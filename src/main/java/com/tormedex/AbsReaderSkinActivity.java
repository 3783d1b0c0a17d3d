package com.tormedex;

/**
 * 阅读相关界面（加载界面、阅读器）的基类，界面约定见 AbsSkinActivity
 */
public abstract class AbsReaderSkinActivity extends AbsSkinActivity {
}

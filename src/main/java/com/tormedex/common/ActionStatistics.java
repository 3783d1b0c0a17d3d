/*
 * Records user actions and lifecycle events as info log lines, each prefixed with
 * "ActionStatistics: " and the caller's simple class name. Nothing here stores or sends counts.
 */
package com.tormedex.common;

import android.content.Context;

import com.tormedex.utils.LogUtil;

/**
 * 用户操作统计，通过 LogUtil 记录
 */
public class ActionStatistics {

    /** 点击顶部主菜单 */
    public static final String click_topmainmenu = "click_topmainmenu";

    public enum Event {
        RESUME, PAUSE, EXIT
    }

    public static void logAction(Context context, String action) {
        LogUtil.info("ActionStatistics: " + context.getClass().getSimpleName() + " action " + action);
    }

    public static void record(Context context, Event event) {
        LogUtil.info("ActionStatistics: " + context.getClass().getSimpleName() + " " + event);
    }
}

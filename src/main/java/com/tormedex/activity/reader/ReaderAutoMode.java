/*
 * Keeps one process-wide flag pair: stopAutoMode clears autoMode and remembers that it was on, and
 * reStartAutoMode turns it back on only after such a stop.
 */
package com.tormedex.activity.reader;

import android.content.Context;

/**
 * 自动阅读模式的开关（全局一个）。息屏提示弹出时暂停，关闭后恢复；
 * 阅读界面自己的自动阅读由 ReaderActivity 的 isAutoRead 记录，不在这里。
 */
public class ReaderAutoMode {

    private static ReaderAutoMode ins;

    private boolean autoMode;
    /** stopAutoMode 停下的，reStartAutoMode 时恢复 */
    private boolean stopped;

    /**
     * Creates the single instance on first call; synchronized so two threads cannot each create
     * one.
     */
    public static synchronized ReaderAutoMode getIns(Context context) {
        if (ins == null) {
            ins = new ReaderAutoMode();
        }
        return ins;
    }

    public boolean isAutoMode() {
        return autoMode;
    }

    public void stopAutoMode() {
        // Stopping while already off records nothing, so a later restart leaves auto mode off.
        if (autoMode) {
            autoMode = false;
            stopped = true;
        }
    }

    public void reStartAutoMode() {
        if (stopped) {
            stopped = false;
            autoMode = true;
        }
    }
}

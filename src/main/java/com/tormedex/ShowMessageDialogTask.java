/*
 * Adds no behaviour; it only forwards the activity and msg to ShowTextDialogTask.
 */
package com.tormedex;

/**
 * 显示提示框：带提示文字的等待框，与 ShowTextDialogTask 相同（调用方传入的 dialogType 不改变显示）
 */
class ShowMessageDialogTask extends ShowTextDialogTask {

    ShowMessageDialogTask(AbsLoadActivity activity, CharSequence msg, int dialogType) {
        super(activity, msg);
    }
}

/*
 * The constructor ignores the activity it is given and keeps no fields.
 */
package com.tormedex;

/**
 * 主界面每次恢复后在主线程运行。恢复时要做的事（当前页的显示监听、各页的 onShow）在它之前已经做完，
 * 代码没有给它留下别的工作
 */
class ResumeTask implements Runnable {

    ResumeTask(MainSlideActivity activity) {
    }

    @Override
    public void run() {
    }
}

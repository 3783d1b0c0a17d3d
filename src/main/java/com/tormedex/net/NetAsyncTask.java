/*
 * Base for background server calls that ties each run to a loading UI. onPreExecute shows either
 * the given loading layout, when changeView is set, or, when no layout is given, a progress dialog
 * whose cancellation cancels the task. onPostExecute and onCancelled both hide that UI, but only
 * onPostExecute runs nextRunnable. Subclasses override doInBackground and report failure through
 * exception; the base version returns null. executeNew runs the task on the shared thread pool,
 * and ExcuteExceptCancle also lets a finished task run again.
 */
package com.tormedex.net;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * 联网任务的基类：按构造参数显示加载框（或加载布局），可取消；出错时子类把信息放进 exception。
 */
public class NetAsyncTask<P, Pr, R> extends AsyncTask<P, Pr, R> {

    protected Activity activity;
    /** 子类在 doInBackground 中记下的错误信息，null 表示没有错误 */
    protected String exception;

    private final boolean showProgress;
    private final boolean canCancel;
    private final View loadingLayout;
    private final boolean changeView;
    private final Runnable nextRunnable;
    /**
     * Non-null only while a dialog created in onPreExecute may be showing; hideLoading clears it.
     */
    private ProgressDialog dialog;

    /**
     * @param showProgress 运行时显示加载框
     * @param canCancel    加载框可以取消（取消即取消任务）
     */
    public NetAsyncTask(Activity activity, boolean showProgress, boolean canCancel) {
        this(activity, showProgress, canCancel, null, false, null);
    }

    /**
     * @param loadingLayout 代替加载框的加载布局
     * @param changeView    运行时显示加载布局，结束后隐藏
     */
    public NetAsyncTask(Activity activity, boolean showProgress, boolean canCancel, View loadingLayout, boolean changeView) {
        this(activity, showProgress, canCancel, loadingLayout, changeView, null);
    }

    /**
     * @param nextRunnable 结束后在主线程上运行
     */
    public NetAsyncTask(Activity activity, boolean showProgress, boolean canCancel, View loadingLayout, boolean changeView,
            Runnable nextRunnable) {
        this.activity = activity;
        this.showProgress = showProgress;
        this.canCancel = canCancel;
        this.loadingLayout = loadingLayout;
        this.changeView = changeView;
        this.nextRunnable = nextRunnable;
    }

    @Override
    protected R doInBackground(P... params) {
        return null;
    }

    @Override
    protected void onPreExecute() {
        // A non-null loadingLayout always takes precedence: no dialog is shown even when
        // showProgress is true, and with changeView false nothing visible happens.
        if (loadingLayout != null) {
            if (changeView) {
                loadingLayout.setVisibility(View.VISIBLE);
            }
        } else if (showProgress && activity != null && !activity.isFinishing()) {
            // Only reached when the Activity exists and is not finishing.
            dialog = new ProgressDialog(activity);
            dialog.setCancelable(canCancel);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    // cancel(true) interrupts the background thread. AsyncTask then calls
                    // onCancelled instead of onPostExecute, so nextRunnable does not run.
                    cancel(true);
                }
            });
            dialog.show();
        }
    }

    @Override
    protected void onPostExecute(R result) {
        hideLoading();
        if (nextRunnable != null) {
            // Runs on the main thread after the loading UI is hidden, whatever the result,
            // including null after a failure.
            nextRunnable.run();
        }
    }

    @Override
    protected void onCancelled() {
        hideLoading();
    }

    private void hideLoading() {
        if (loadingLayout != null && changeView) {
            loadingLayout.setVisibility(View.GONE);
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    /** 在线程池中执行，参数数组原样传给 doInBackground */
    public final AsyncTask<P, Pr, R> executeNew(P... params) {
        return executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    /**
     * 再次执行同一个任务：没取消过才执行；正在运行时不重复；已运行完的任务在新线程中再跑一遍。
     */
    public final void ExcuteExceptCancle(final P... params) {
        // A cancelled task is never run again, and a RUNNING one is left alone.
        if (isCancelled() || getStatus() == Status.RUNNING) {
            return;
        }
        // A task that has not started goes through the normal AsyncTask path.
        if (getStatus() == Status.PENDING) {
            executeNew(params);
            return;
        }
        // AsyncTask refuses to execute a FINISHED task, so the steps are replayed by hand.
        // onPreExecute runs on the calling thread, doInBackground on the pool, and onPostExecute
        // is posted to the main looper.
        onPreExecute();
        final Handler handler = new Handler(Looper.getMainLooper());
        THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final R result = doInBackground(params);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
    }
}

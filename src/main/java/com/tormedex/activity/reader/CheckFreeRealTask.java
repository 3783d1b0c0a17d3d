/*
 * Fetches the user info in the task's background step and passes the result to onCheckFinish, a
 * hook that is empty here and meant to be overridden. Any exception during the fetch gives null.
 */
package com.tormedex.activity.reader;

import android.app.Activity;

import com.tormedex.bean.UserInfoBeanInfo;
import com.tormedex.net.NetApi;
import com.tormedex.net.NetAsyncTask;
import com.tormedex.utils.LogUtil;

/**
 * 取用户信息（134），结果交给 onCheckFinish；失败时为 null
 */
public class CheckFreeRealTask extends NetAsyncTask<Void, Void, UserInfoBeanInfo> {

    public CheckFreeRealTask(Activity activity, boolean showProgress, boolean canCancel) {
        super(activity, showProgress, canCancel);
    }

    @Override
    protected UserInfoBeanInfo doInBackground(Void... params) {
        try {
            return NetApi.getInstance(activity).getUserInfo();
        } catch (Exception e) {
            // The message is kept in the base task's exception field and the exception is logged
            // before null is returned.
            exception = e.getMessage();
            LogUtil.logException(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(UserInfoBeanInfo result) {
        // The base task's own post-execute handling runs before the hook.
        super.onPostExecute(result);
        onCheckFinish(result);
    }

    protected void onCheckFinish(UserInfoBeanInfo userInfo) {
    }
}

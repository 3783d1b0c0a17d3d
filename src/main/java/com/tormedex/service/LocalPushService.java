/*
 * Runs one of several background jobs, chosen by the integer "type" extra of each start intent.
 * The jobs are: building a reading-progress request and showing the returned notification,
 * reporting an upload-result string, checking for an app update and downloading it, and
 * registering the device then uploading the stored client id. Each task-based job runs as an
 * AsyncTask on the shared thread pool where the API allows. Most of their completion paths call
 * stopSelf, so the service lives only while work is pending. The update job passes its download to
 * UpdateDownloadListener, which broadcasts progress and stops the service when the download
 * finishes.
 */
package com.tormedex.service;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.tormedex.bean.BookInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.bean.GeXinResBeanInfo;
import com.tormedex.bean.UpdateAppBean;
import com.tormedex.download.DownloadManager2;
import com.tormedex.utils.AppConfigManager;
import com.tormedex.utils.BookDbUtil;
import com.tormedex.utils.ErrorReportUtil;
import com.tormedex.utils.FileUtil;
import com.tormedex.utils.LogUtil;
import com.tormedex.utils.NotificationHelper;
import com.tormedex.utils.RequestManager;
import com.tormedex.utils.StorageUtils;
import com.tormedex.net.NetApi;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LocalPushService extends Service {

    /**
     * Returning null means clients can only start this service, never bind to it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        synchronized (this) {
            if (intent != null) {
                int type = intent.getIntExtra("type", 99);
                switch (type) {
                    case 1:
                        PushInfoTask pushInfoTask = new PushInfoTask();
                        // executeOnExecutor with THREAD_POOL_EXECUTOR lets this task run alongside
                        // other AsyncTasks; both it and the executor exist only from Honeycomb on,
                        // so older releases fall back to execute.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            pushInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            pushInfoTask.execute();
                        }
                        break;
                    case 2:
                        String upResult = intent.getStringExtra("upResult");
                        if (!TextUtils.isEmpty(upResult)) {
                            // Results over 300 characters are cut to their first 290 plus "....",
                            // so a 500-character result is sent as 294 characters; 300 or fewer
                            // are sent whole.
                            if (upResult.length() > 300) {
                                upResult = upResult.substring(0, 290) + "....";
                            }
                            ErrorReportUtil.report(LocalPushService.this, "201", upResult, new UploadResultCallback(this));
                        }
                        break;
                    case 3:
                        UpdateCheckTask updateCheckTask = new UpdateCheckTask(LocalPushService.this, intent);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            updateCheckTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            updateCheckTask.execute();
                        }
                        break;
                    case 0:
                        ClientIdUploadTask uploadTask = new ClientIdUploadTask(LocalPushService.this);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            uploadTask.execute();
                        }
                        break;
                    default:
                        break;
                }
            }
            // START_REDELIVER_INTENT asks the system to restart the service and hand back the same
            // intent if the process is killed before this start is stopped, so a job can run a
            // second time.
            return Service.START_REDELIVER_INTENT;
        }

    }


    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only TRIM_MEMORY_RUNNING_LOW stops the service; every other trim level is ignored.
        switch (level) {
            case TRIM_MEMORY_RUNNING_LOW:
                stopSelf();
                break;
            default:
                break;
        }
    }

    /**
     * 检查更新类
     */
    public class UpdateCheckTask extends AsyncTask<Void, Void, UpdateAppBean> {

        // 外部Service，供下载监听使用
        final LocalPushService service = LocalPushService.this;

        /**
         * Context is used for the network call and the package lookup; intent is the original
         * start intent, kept so onPostExecute can read its showDownloadProgress flag.
         */
        private Context context;
        private Intent intent;

        public UpdateCheckTask(Context context, Intent intent) {
            this.context = context;
            this.intent = intent;
        }

        @Override
        protected UpdateAppBean doInBackground(Void... objects) {
            UpdateAppBean updateAppBean = null;
            try {
                updateAppBean = NetApi.getInstance(context).checkUpdate(null);

            } catch (Exception e) {
                LogUtil.logException(e);
            }
            return updateAppBean;
        }

        @Override
        protected void onPostExecute(UpdateAppBean updateAppBean) {
            super.onPostExecute(updateAppBean);
            // Going on requires a response with a public bean and a nonempty status; a download is
            // considered only when that status is "0" and existNewVersion() is also "0", and every
            // other case stops the service.
            if (updateAppBean != null && updateAppBean.getPublicBean() != null && !TextUtils.isEmpty(updateAppBean.getPublicBean().getStatus())) {
                if ("0".equals(updateAppBean.getPublicBean().getStatus()) && "0".equals(updateAppBean.existNewVersion())) {
                    try {
                        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                        String version = packageInfo.versionName;
                        String serverVersion = updateAppBean.getUpdateVersion();
                        // Versions are compared as exact strings, not ordered: installed "3.2.0"
                        // against server "3.2.1" continues, equal strings stop. Prefixing "" turns
                        // a null versionName into "null" instead of throwing.
                        if (!("" + version).equals(serverVersion)) {
                            final String updateURL = updateAppBean.getUpdateURL();
                            final boolean showDownloadProgress = intent.getBooleanExtra("showDownloadProgress", false);
                            String name = FileUtil.getFileNameFromUrl(updateURL);
                            // The package path is a hidden ".ishugui" folder under the storage
                            // root plus the file name that FileUtil derives from the update URL.
                            String address = StorageUtils.getStorageRoot() + File.separator + ".ishugui" + File.separator + name;
                            File f = new File(address);
                            // An existing nonempty file counts as already downloaded and is
                            // announced with type 0 and notifyId 102; this branch leaves the
                            // service running.
                            if (FileUtil.fileExists(address) && f.length() > 0) {
                                //下载过
                                Intent intent = new Intent("com.tormedex.ak440622831.service.update.progress");
                                intent.putExtra("type", 0);
                                intent.putExtra("showDownloadProgress", showDownloadProgress);
                                intent.putExtra("updateURL", updateURL);
                                intent.putExtra("notifyId", 102);
                                sendBroadcast(intent);
                            } else {
                                //未下载过，直接下载
                                DownloadManager2.getInstance().download(LocalPushService.this, true, updateURL, address, new UpdateDownloadListener(this, showDownloadProgress, updateURL));
                            }
                        } else {
                            stopSelf();
                        }
                    } catch (Exception e) {
                        // Failures here, such as the package lookup throwing, are logged and stop
                        // the service.
                        LogUtil.logException(e);
                        stopSelf();
                    }
                } else {
                    stopSelf();
                }
            } else {
                stopSelf();
            }
        }
    }

    private class PushInfoTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {

            String result = "";
            //查询出所有已阅读的书籍、查到他的章节Id

            String readbookInfo = "";
            List<BookInfo> allBooks = BookDbUtil.getAllBooks(LocalPushService.this);

            NetApi netApi = NetApi.getInstance(LocalPushService.this);

            for (int i = 0; i < allBooks.size(); i++) {
                BookInfo bookInfo = allBooks.get(i);
                if (null != bookInfo) {
                    String bookid = bookInfo.bookid;
                    // Only books with hasRead equal to 1 are included; one whose chapter lookup
                    // throws, or that has no chapter id, is skipped.
                    if (1 == bookInfo.hasRead) {
                        CatelogInfo curShowCatelogInfo = null;
                        try {
                            curShowCatelogInfo = BookDbUtil.getCurrentCatelog(LocalPushService.this, bookid);
                        } catch (Exception e) {
                            LogUtil.logException(e);
                            continue;
                        }
                        if (curShowCatelogInfo != null && !TextUtils.isEmpty(curShowCatelogInfo.catelogid)) {
                            // Books "12" at chapter "340" and "15" at chapter "7" give
                            // "12-340,15-7,", trailing comma included; no read books leaves the
                            // string empty.
                            readbookInfo = readbookInfo + bookid + "-" + curShowCatelogInfo.catelogid + ",";
                        }
                    }
                }
            }

            try {
                result = netApi.getPushInfo(readbookInfo);
            } catch (Exception e) {
                // A failed request leaves result as "", which makes the JSONObject constructor
                // throw in onPostExecute, so no notification is shown.
                LogUtil.logException(e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                JSONObject jsonBean = new JSONObject(result);
                // optInt gives 0 and optString gives "" for missing keys, so a partial "pri"
                // object still produces a notification.
                JSONObject jsonObjectPri = jsonBean.optJSONObject("pri");
                if (null != jsonObjectPri) {
                    int action = jsonObjectPri.optInt("action");
                    int bellType = jsonObjectPri.optInt("bellType");
                    String id = jsonObjectPri.optString("id");
                    String title = jsonObjectPri.optString("title");
                    String noticeTips = jsonObjectPri.optString("noticeTips");
                    String activityLink = jsonObjectPri.optString("activityLink");
                    NotificationHelper.getInstance(LocalPushService.this).showNotification(LocalPushService.this, id, title, noticeTips, activityLink, action, bellType);
                } else {
                    // Without a "pri" object a fixed fallback notification is shown, with an empty
                    // id and link, action 0 and bell type 3.
                    NotificationHelper.getInstance(LocalPushService.this).showNotification(LocalPushService.this, "", "快来看看我吧，好想你哦！", "备好免费、限免、特价好书等你来！", "", 0, 3);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Placed after the try, so the service stops whether or not the response parsed.
            LocalPushService.this.stopSelf();
        }
    }

    public class ClientIdUploadTask extends AsyncTask<Void, Void, Void> {

        private Context context;

        public ClientIdUploadTask(Context context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(Void... objects) {
            // mobReportStep records how far the job got, "-" then "-regSuccess" or "-regFail";
            // mobReportCid keeps the last upload status, or "unKnown" when none could be read.
            String mobReportStep = new String();
            String mobReportCid = "unKnown";
            HashMap<String, String> errMap = new HashMap<String, String>();
            mobReportStep += "-";
            try {
                String clientId = AppConfigManager.getInstance(context).getString("gexin.client.id");
                HashMap<String, String> params = new HashMap<String, String>();
                // Up to three register attempts with empty params, stopping at the first
                // "success"; each exception's stack trace is stored under err_stack, so a later
                // failure replaces an earlier one.
                for (int i = 0; i < 3; i++) {
                    try {
                        Map<String, String> result = RequestManager.getInstance().register(params, context, false);
                        if ("success".equals(result.get("result"))) {
                            break;
                        }
                    } catch (Exception e) {
                        LogUtil.logException(e);
                        StringWriter errors = new StringWriter();
                        e.printStackTrace(new PrintWriter(errors, true));
                        String errStack = "注册失败异常:" + errors.toString();
                        errMap.put("err_stack", errStack);
                    }
                }

                // The recorded outcome comes from one further register call; if that call throws,
                // the outer catch stores its stack and the step stays "-".
                if ("success".equals(RequestManager.getInstance().register(params, context, false).get("result"))) {
                    mobReportStep += "regSuccess";
                } else {
                    mobReportStep += "regFail";
                }
                // Up to two uploads; status "0" or "5016" marks success and saves the upflag. Any
                // other status sleeps 1000 * 60 * 5 = 300000 ms before continuing, which also
                // happens after the second attempt.
                for (int i = 0; i < 2; i++) {
                    GeXinResBeanInfo resBeanInfo = NetApi.getInstance(context).uploadGeXinClientId(clientId);
                    mobReportCid = "unKnown";
                    try {
                        // A null response or public bean throws here and leaves the status as
                        // "unKnown".
                        mobReportCid = resBeanInfo.getPublicBean().getStatus();
                    } catch (Exception e) {
                        LogUtil.logException(e);
                    }
                    LogUtil.log("GexinSdkDemo: Got ClientID:" + clientId + " status=" + mobReportCid);
                    if (!TextUtils.isEmpty(mobReportCid) && ("0".equals(mobReportCid) || "5016".equals(mobReportCid))) {
                        //标示上传成功
                        AppConfigManager.getInstance(context).putString("gexin.client.id.upflag", "ok");
                        break;
                    } else {
                        try {
                            Thread.sleep(1000 * 60 * 5);
                        } catch (InterruptedException e) {
                            LogUtil.logException(e);
                        }
                    }
                }


            } catch (Exception e) {
                LogUtil.logException(e);
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors, true));
                String errStack = "上传cid报错:" + errors.toString();
                errMap.put("err_stack", errStack);
            } finally {
                // Always sends exactly one event: a successful run gives errdes
                // "-step:-regSuccess-cid:0" with err_code 912, and any status other than "0" or
                // "5016" gives err_code 913.
                String errDes = "-step:" + mobReportStep + "-cid:" + mobReportCid;
                errMap.put("errdes", errDes);
                if (!TextUtils.isEmpty(mobReportCid) && ("0".equals(mobReportCid) || "5016".equals(mobReportCid))) {
                    errMap.put("err_code", "912");
                    PerpareDataService.uploadEvent(context, null, errMap, 0, "上传cid成功");
                } else {
                    errMap.put("err_code", "913");
                    PerpareDataService.uploadEvent(context, null, errMap, 0, "上传cid失败");
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs after doInBackground returns, including its sleeps, so the service stays alive
            // for the whole upload job.
            LocalPushService.this.stopSelf();
        }
    }
}

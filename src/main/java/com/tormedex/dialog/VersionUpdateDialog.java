/*
 * Update prompt titled with the new version. "Update now" starts the intent from installIntent and
 * logs any failure to start it, while "later" just closes. installIntent is static, so other code
 * can build the same intent without the dialog.
 */
package com.tormedex.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.tormedex.ak440622831.R;
import com.tormedex.bean.AppUpdate;
import com.tormedex.utils.FileUtil;
import com.tormedex.utils.LogUtil;
import com.tormedex.utils.StorageUtils;

import java.io.File;

/**
 * 新版本提示：已下载好的安装包直接安装，否则到下载地址去下载
 */
public class VersionUpdateDialog extends AlertDialog {

    public VersionUpdateDialog(final AppUpdate update, final Activity activity) {
        super(activity);
        setTitle(activity.getString(R.string.shelf_update_title) + " " + update.getUpdateVersion());
        setButton(BUTTON_POSITIVE, activity.getString(R.string.shelf_update_now), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // startActivity can throw when nothing handles the intent. The exception is
                    // logged rather than passed up.
                    activity.startActivity(installIntent(update.getUpdateURL()));
                } catch (Exception e) {
                    LogUtil.logException(e);
                }
            }
        });
        setButton(BUTTON_NEGATIVE, activity.getString(R.string.shelf_later), (OnClickListener) null);
    }

    /**
     * 打开新版本：已下载好的安装包交给安装程序，否则打开下载地址（升级包下载完成的通知也用它）
     */
    public static Intent installIntent(String updateURL) {
        // 与书架下载安装包时的路径相同：<存储>/.ishugui/<文件名>
        File apk = new File(StorageUtils.getStorageRoot() + "/.ishugui/" + FileUtil.getFileNameFromUrl(updateURL));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // File.length is 0 both for a missing file and for an empty one, so either case falls back
        // to opening the download URL.
        if (apk.length() > 0) {
            intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        } else {
            intent.setData(Uri.parse(updateURL));
        }
        return intent;
    }
}

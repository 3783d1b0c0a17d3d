/*
 * Application object that sets up process-wide state in onCreate. It records itself as the shared
 * instance and in AppSettings, builds the storage paths, creates the FileUtil, initialises the
 * image loader once and registers the update-progress receiver. The remaining members are static
 * fields that screens read and write directly. initData fetches shelf notifications on a plain
 * background thread, stores them in shelfNotifications and hands them to the shelf fragment on the
 * main thread.
 */
package com.tormedex;

import android.app.Activity;
import android.app.Application;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tormedex.bean.ShelfNotificationBean;
import com.tormedex.broadcast.UpdateProgressBroadcast;
import com.tormedex.fragment.HomeShelfFragment;
import com.tormedex.net.NetApi;
import com.tormedex.utils.FileUtil;
import com.tormedex.utils.LogUtil;

import java.util.List;

/**
 * 应用对象：全局状态与存储路径，启动时设置 AppSettings 和图片加载器
 */
public class AppContext extends Application {

    /**
     * Set in onCreate, so getInstance returns null before then.
     */
    private static AppContext instance;

    /**
     * 应用在外部存储上的根目录
     */
    public static String ROOT_PATH;
    /**
     * 头像文件
     */
    public static String HEAD_IMAGE_PATH;
    /**
     * 书架通知，未加载时为 null
     */
    public static List shelfNotifications;
    /**
     * 待显示的提示，为空时弹 Toast
     */
    public static String pendingDialogTip = "";
    /**
     * 未付费章节的默认上限，0 表示未设置
     */
    public static int defaultUnpayLimit = 0;
    public static boolean payMask = false;
    /**
     * 订购页是否显示章节前文
     */
    public static boolean isShowPreContent = true;

    public FileUtil fileUtil;

    public static AppContext getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppSettings.appContext = this;
        // HEAD_IMAGE_PATH and getFilePath both build on this directory, so they depend on it being
        // set here.
        ROOT_PATH = Environment.getExternalStorageDirectory() + "/.ishugui/";
        HEAD_IMAGE_PATH = ROOT_PATH + "head/head_image.jpg";
        fileUtil = new FileUtil();
        // 图片加载器只初始化一次
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        }
        // 升级包下载的进度与完成显示在通知栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 the flag overload marks the receiver not exported, so broadcasts
            // from other apps are not delivered to it; older versions use the plain overload.
            registerReceiver(new UpdateProgressBroadcast(), new IntentFilter(UpdateProgressBroadcast.ACTION), RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(new UpdateProgressBroadcast(), new IntentFilter(UpdateProgressBroadcast.ACTION));
        }
    }

    /**
     * @return 验证码图片文件
     */
    public static String getFilePath() {
        return ROOT_PATH + "verify_image.png";
    }

    /**
     * 书架启动时调用：在后台取书架通知（119），取到后记在 shelfNotifications 里并交给书架（回复也存进缓存，下次启动先用）
     */
    public static void initData() {
        new Thread() {
            public void run() {
                try {
                    ShelfNotificationBean bean = NetApi.getInstance(instance).getShelfNotifications();
                    // Only a reply with a public bean and status "0" is used. Any other reply is
                    // dropped without logging, while exceptions are logged.
                    if (bean.getPublicBean() != null && "0".equals(bean.getPublicBean().getStatus())) {
                        final List list = bean.getShelfNotificationList();
                        shelfNotifications = list;
                        // 新取到的通知交给书架显示
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {
                                // With no live shelf fragment, the list is still kept in
                                // shelfNotifications.
                                if (HomeShelfFragment.mInstance != null) {
                                    HomeShelfFragment.mInstance.initNotiAndActivityData(list, true);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    LogUtil.logException(e);
                }
            }
        }.start();
    }

    /**
     * 主界面每次恢复时调用；调用方没有给出需要做的事
     */
    public static void onMainResume(Activity activity, Window window) {
    }
}

/*
 * Process-wide singleton that activities report their lifecycle calls to. Created activities are
 * held through weak references, so the list never keeps one alive, and the resumed one is tracked
 * separately. Every method is synchronized on the instance, and getActivities hands out a new list
 * of the ones still reachable.
 */
package com.tormedex.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 记录阅读相关界面的生命周期：已创建的界面及当前在前台的界面
 */
public class ActivityListenerManager {

    private static ActivityListenerManager instance;

    private final ArrayList<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();
    /**
     * Null while no tracked activity is in the foreground.
     */
    private WeakReference<Activity> resumed;

    public static synchronized ActivityListenerManager getInstance() {
        if (instance == null) {
            instance = new ActivityListenerManager();
        }
        return instance;
    }

    public synchronized void onActivityCreate(Activity activity) {
        // Duplicates are not checked: creating the same activity twice adds two entries, and
        // destroy removes both.
        activities.add(new WeakReference<Activity>(activity));
    }

    public synchronized void onActivityResume(Activity activity) {
        resumed = new WeakReference<Activity>(activity);
    }

    public synchronized void onActivityPause(Activity activity) {
        // Only clears when the pausing activity is the one tracked, so a late pause of an older
        // activity does not drop a newer resumed one.
        if (resumed != null && resumed.get() == activity) {
            resumed = null;
        }
    }

    public synchronized void onActivityDestroy(Activity activity) {
        onActivityPause(activity);
        // Also prunes entries whose activity has already been collected.
        for (Iterator<WeakReference<Activity>> it = activities.iterator(); it.hasNext(); ) {
            Activity tracked = it.next().get();
            if (tracked == null || tracked == activity) {
                it.remove();
            }
        }
    }

    /**
     * 已创建且还在的界面
     */
    public synchronized List<Activity> getActivities() {
        // The returned list holds strong references for as long as the caller keeps it.
        List<Activity> list = new ArrayList<Activity>();
        for (WeakReference<Activity> ref : activities) {
            if (ref.get() != null) {
                list.add(ref.get());
            }
        }
        return list;
    }
}

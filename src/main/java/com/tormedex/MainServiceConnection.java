/*
 * Binds the main screen to the data service and holds the activity it was created with.
 */
package com.tormedex;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.tormedex.service.PerpareDataService;

/**
 * 主界面绑定 PerpareDataService：连上后交给 mService，再调 onFinishService
 */
class MainServiceConnection implements ServiceConnection {
    final MainSlideActivity activity;

    MainServiceConnection(MainSlideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast expects the service's LocalBinder, as from an in-process bind. mService is set
        // before onFinishService so that call can already use it.
        activity.mService = ((PerpareDataService.LocalBinder) service).getService();
        activity.onFinishService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Cleared on disconnect so that later null checks on mService see the loss.
        activity.mService = null;
    }
}

package com.tormedex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import com.tormedex.service.PerpareDataService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * 宿主的一部分：Robolectric 不会自己绑定服务，这里像设备一样让 bindService 连上一个真的 PerpareDataService
 */
public class TestServices {

    public static PerpareDataService bindPrepareService() {
        Application app = RuntimeEnvironment.getApplication();
        PerpareDataService service = Robolectric.buildService(PerpareDataService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PerpareDataService.class), service.onBind(null));
        return service;
    }
}

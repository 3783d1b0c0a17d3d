/*
 * Helpers that make an app service reachable under Robolectric and let background loads finish
 * between tests. bindPrepareService builds and creates the service through Robolectric, then
 * registers its binder so that a later bindService call for that component receives it. awaitLoads
 * keeps idling the main looper until the AsyncTask pool has no active or queued work.
 */
package com.tormedex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.AsyncTask;
import android.os.Looper;

import com.tormedex.service.PerpareDataService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * 宿主的一部分：Robolectric 不会自己绑定服务，这里像设备一样让 bindService 连上一个真的 PerpareDataService
 */
public class TestServices {

    public static PerpareDataService bindPrepareService() {
        Application app = RuntimeEnvironment.getApplication();
        PerpareDataService service = Robolectric.buildService(PerpareDataService.class).create().get();
        // onBind is called once, here, and every bind for this component name is answered with the
        // binder it returns.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PerpareDataService.class), service.onBind(null));
        return service;
    }

    /**
     * 测试结束前（服务器停下之前）等它开始的加载跑完、结果交回主线程，免得结果落进下一个测试
     */
    public static void awaitLoads() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Polls at most 400 times with 50 ms sleeps, about 20 seconds in all. After that it only
        // logs and returns, so a stuck load does not fail the test from here.
        for (int i = 0; i < 400; i++) {
            // The looper is idled before each check, so results already posted to the main thread
            // run before the pool is judged idle.
            shadowOf(Looper.getMainLooper()).idle();
            if (pool.getActiveCount() == 0 && pool.getQueue().isEmpty()) {
                return;
            }
            Thread.sleep(50);
        }
        System.err.println("awaitLoads: still running after 20 s");
    }
}

package com.tormedex;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.dzpay.recharge.utils.PayLog;
import com.iss.common.log.DebugLog;
import com.tormedex.utils.LogUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    @Before
    @After
    public void reset() {
        AppSettings.appContext = null;
        AppSettings.themeMode = AppSettings.ThemeMode.DAY_UNDEF;
    }

    private static void storeNightState(int state) {
        RuntimeEnvironment.getApplication().getSharedPreferences("app_config", Context.MODE_PRIVATE)
                .edit().putInt("night.mode.state", state).commit();
    }

    @Test
    public void nightModeIsReadOnceFromTheStoredState() {
        storeNightState(1);
        AppSettings.appContext = null; // the app object sets it at start
        assertFalse("undefined reads as day while there is no context", AppSettings.isNightMode());
        assertTrue(AppSettings.themeMode == AppSettings.ThemeMode.DAY_UNDEF);

        AppSettings.appContext = RuntimeEnvironment.getApplication();
        assertTrue(AppSettings.isNightMode());
        storeNightState(0);
        assertTrue("cached after the first read", AppSettings.isNightMode());

        AppSettings.themeMode = AppSettings.ThemeMode.DAY_UNDEF;
        storeNightState(2);
        assertFalse("any value but 1 is day", AppSettings.isNightMode());
    }

    @Test
    public void debugModeFollowsTheDzEntry() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dz = new File(Environment.getExternalStorageDirectory(), "dz");
        assertTrue(dz.mkdirs() || dz.isDirectory());
        AppSettings.initDebugMode();
        assertTrue(LogUtil.isDebugMode());
        assertTrue(DebugLog.isEnabled());
        assertTrue(PayLog.isDebugMode());

        assertTrue(dz.delete());
        AppSettings.initDebugMode();
        assertFalse(LogUtil.isDebugMode());
        assertFalse(DebugLog.isEnabled());
        assertFalse(PayLog.isDebugMode());
    }
}

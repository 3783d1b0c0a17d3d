/*
 * Tests the night mode cache and the debug switch in AppSettings. Night mode is read from the
 * app_config preference night.mode.state, where only 1 means night, and kept in themeMode until
 * that is reset to DAY_UNDEF. Without appContext, the undefined state reads as day and stays
 * undefined. initDebugMode turns on three loggers when a dz directory exists on external storage.
 */
package com.tormedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.dzpay.recharge.utils.PayLog;
import com.iss.log.Logger;
import com.tormedex.utils.LogUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    /**
     * Runs before and after each test, so static state from one test cannot leak into another.
     */
    @Before
    @After
    public void reset() {
        AppSettings.appContext = null;
        AppSettings.themeMode = AppSettings.ThemeMode.DAY_UNDEF;
    }

    private static void storeNightState(int state) {
        // commit writes synchronously, so the value is in place before AppSettings reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("app_config", Context.MODE_PRIVATE)
                .edit().putInt("night.mode.state", state).commit();
    }

    @Test
    public void nightModeIsReadOnceFromTheStoredState() {
        storeNightState(1);
        assertFalse("undefined reads as day while there is no context", AppSettings.isNightMode());
        assertTrue(AppSettings.themeMode == AppSettings.ThemeMode.DAY_UNDEF);

        AppSettings.appContext = RuntimeEnvironment.getApplication();
        assertTrue(AppSettings.isNightMode());
        storeNightState(0);
        assertTrue("cached after the first read", AppSettings.isNightMode());

        // Resetting to DAY_UNDEF forces the next call to read the preference again.
        AppSettings.themeMode = AppSettings.ThemeMode.DAY_UNDEF;
        storeNightState(2);
        assertFalse("any value but 1 is day", AppSettings.isNightMode());
    }

    @Test
    public void setNightModeIsKeptAcrossARead() {
        AppSettings.appContext = RuntimeEnvironment.getApplication();
        // Resetting the cache after each set shows the value was also stored, not only cached.
        AppSettings.setNightMode(true);
        AppSettings.themeMode = AppSettings.ThemeMode.DAY_UNDEF;
        assertTrue(AppSettings.isNightMode());
        AppSettings.setNightMode(false);
        AppSettings.themeMode = AppSettings.ThemeMode.DAY_UNDEF;
        assertFalse(AppSettings.isNightMode());
    }

    @Test
    public void debugModeFollowsTheDzEntry() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dz = new File(Environment.getExternalStorageDirectory(), "dz");
        // mkdirs returns false when the directory already exists, hence the isDirectory fallback.
        assertTrue(dz.mkdirs() || dz.isDirectory());
        AppSettings.initDebugMode();
        // One line per logger: app, library and pay each log once under their own tag.
        assertEquals(3, logsOfTheThreeLoggers());

        assertTrue(dz.delete());
        AppSettings.initDebugMode();
        assertEquals(0, logsOfTheThreeLoggers());
    }

    /**
     * Clears the captured logs, writes one line through each logger and counts the lines under the
     * three tags. The result is 3 when all three log and 0 when none do.
     */
    private static int logsOfTheThreeLoggers() {
        ShadowLog.clear();
        LogUtil.d("app");
        Logger.d("iss", "library");
        PayLog.d("pay");
        return ShadowLog.getLogsForTag("tormedex").size() + ShadowLog.getLogsForTag("iss").size()
                + ShadowLog.getLogsForTag("dzpay").size();
    }
}

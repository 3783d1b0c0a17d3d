/*
 * Checks the values several screens share through AppConfigManager: marks that hold for today only
 * or for good, night mode, reader panel settings, per-book catalogue scan state, account values,
 * and the launch bookkeeping that AppInitUtils writes. Each test gets the manager from the
 * Robolectric application in setUp.
 */
package com.tormedex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tormedex.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppConfigManagerTest {

    private AppConfigManager config;

    @Before
    public void setUp() {
        config = AppConfigManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * AppSettings keeps its context and theme in static fields, so they are cleared before and
     * after every test; otherwise the context set in the night-mode test would still be there in
     * later tests.
     */
    @Before
    @After
    public void reset() {
        AppSettings.appContext = null;
        AppSettings.themeMode = AppSettings.ThemeMode.DAY_UNDEF;
    }

    @Test
    public void todayMarksHoldForTodayOnly() {
        // HomeSlidMenuFragment, BookstorePersonalCenterFragment and HomeShelfFragment share these keys
        assertFalse(config.isMarkedToday("user.today.sign"));
        config.markToday("user.today.sign");
        assertTrue(config.isMarkedToday("user.today.sign"));
        assertFalse(config.isMarkedToday("user.today.luck.draw"));

        // A mark whose stored value belongs to another day reads as unmarked, so isMarkedToday
        // depends on the stored value and not only on the key being present.
        config.setString("user.today.luck.draw", "20000101");
        assertFalse("a mark from another day has expired", config.isMarkedToday("user.today.luck.draw"));

        // Plain marks work the same way but carry no day, so nothing expires them within this
        // check.
        assertFalse(config.isMarked("dialogShowQuitTime"));
        config.mark("dialogShowQuitTime");
        assertTrue(config.isMarked("dialogShowQuitTime"));
    }

    @Test
    public void nightModeSwitchedInTheMenuIsSeenByAppSettings() {
        config.setNightModeState(1);
        // The test sets AppSettings.appContext before calling isNightMode so that AppSettings can
        // reach the state the manager just stored; state 1 is what turns night mode on here.
        AppSettings.appContext = RuntimeEnvironment.getApplication();
        assertTrue(AppSettings.isNightMode());
        // A second getInstance call gives a manager that reads back the same stored state.
        assertEquals(1, AppConfigManager.getInstance(RuntimeEnvironment.getApplication()).getNightModeState());
    }

    @Test
    public void readerSettingsWrittenByThePanelAreReadByTheReader() {
        int index = config.getFontSizeIndex();
        // Whatever the default font index is, it must be a valid position in FONT_SIZES.
        assertTrue(index >= 0 && index < AppConfigManager.FONT_SIZES.length);
        config.setFontSizeIndex(5);
        assertEquals(5, config.getFontSizeIndex());

        config.setAnimStyle(5);
        assertEquals(5, config.getAnimStyle());

        config.setCatelogUpdateTime("book1", 1234L);
        // A scan index of -1 reads back as -1, so a negative value is not mistaken for a missing
        // one; an unknown book reads 0.
        config.setCatelogScanIndex("book1", -1L);
        assertEquals(1234L, config.getCatelogUpdateTime("book1"));
        assertEquals(-1L, config.getCatelogScanIndex("book1"));
        assertEquals("another book has no scan", 0L, config.getCatelogUpdateTime("book2"));

        // Both removals run before the zero checks, so the test does not pin down which removal
        // clears which value.
        config.removeBookConfig("book1");
        config.removeBookReadConfig("book1");
        assertEquals(0L, config.getCatelogUpdateTime("book1"));
        assertEquals(0L, config.getCatelogScanIndex("book1"));
    }

    @Test
    public void accountValuesReadBackUnderOneName() {
        // Before any user is stored, getUserId gives an empty string, not null.
        assertEquals("no user yet reads as empty", "", config.getUserId());
        config.setUserIdAndBasicUrl("u1", "http://127.0.0.1/");
        assertEquals("u1", config.getUserId());
        // setUserId overwrites the id stored by setUserIdAndBasicUrl, and getUserId reads back
        // whichever was written last.
        config.setUserId("u2", "4");
        assertEquals("u2", config.getUserId());

        // One call stores both the balance and its unit, which are read back through separate
        // getters.
        config.setRemainSum("120", "看点");
        assertEquals("120", config.getRemainSum());
        assertEquals("看点", config.getPriceUnit());
    }

    @Test
    public void appInitCountsLaunchesAndKeepsTheFirstInstallHour() {
        // The first init stores the install hour as a ten-character string and sets the launch
        // count to 1.
        AppInitUtils.init(RuntimeEnvironment.getApplication());
        String hour = config.getInstallHour();
        assertEquals(10, hour.length());
        assertEquals(1, config.getLaunchCount());

        // After the install hour is overwritten, a second init only raises the count to 2 and
        // leaves the existing hour as it is.
        config.setInstallHour("2000010100");
        AppInitUtils.init(RuntimeEnvironment.getApplication());
        assertEquals(2, config.getLaunchCount());
        assertEquals("2000010100", config.getInstallHour());
    }
}

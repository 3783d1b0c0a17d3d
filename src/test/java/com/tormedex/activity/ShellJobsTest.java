/*
 * Covers the app's outer screens and background jobs: splash and guide routing, book links, the
 * main frame's sliding menu, night mode, the quit dialog and double-back exit, and the
 * alarm-driven push service. Setup starts the stub BookServer, reports storage as mounted, and
 * installs TestSignature and the prepare-service binding before each test. Teardown waits on
 * loads, stops the server, and resets the static AppSettings.themeMode so that night mode switched
 * on in one test does not carry into the next. settle idles the main looper ten times over about a
 * second, and afterSplash additionally advances the looper clock by three seconds.
 */
package com.tormedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tormedex.AppSettings;
import com.tormedex.TestServices;
import com.tormedex.TestSignature;
import com.tormedex.ak440622831.R;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.net.NetConfigUtils;
import com.tormedex.service.LocalPushService;
import com.tormedex.utils.BookDbUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

import stubserver.BookServer;

@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {

    private BookServer server;

    @Before
    public void host() throws Exception {
        server = BookServer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        NetConfigUtils.setServerIp(app, "127.0.0.1:" + server.getPort());
        TestSignature.install();
        TestServices.bindPrepareService();
    }

    @After
    public void stop() throws Exception {
        TestServices.awaitLoads();
        server.stop();
        AppSettings.themeMode = AppSettings.ThemeMode.DAY_UNDEF;
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Intent afterSplash(LogoActivity logo) throws InterruptedException {
        settle();
        // idleFor moves the paused looper's clock forward and runs whatever falls due within those
        // three seconds, so delayed posts from the splash run without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return shadowOf(logo).getNextStartedActivity();
    }

    @Test
    public void theSplashShowsTheGuideOnTheFirstRunAndTheShelfAfterIt() throws Exception {
        ActivityController<LogoActivity> logo = Robolectric.buildActivity(LogoActivity.class).setup();
        Intent guide = afterSplash(logo.get());
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());

        ActivityController<GuideActivity> g = Robolectric.buildActivity(GuideActivity.class, guide).setup();
        g.get().findViewById(R.id.button_vEnter).performClick();
        assertTrue(g.get().isFinishing());
        // The splash is taken through a full restart after the guide closes. It routes again, and
        // now that the guide has been seen it goes to MainActivity.
        logo.pause().stop().restart().start().resume();
        Intent main = afterSplash(logo.get());
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        Robolectric.buildActivity(MainActivity.class, main).setup();
        assertTrue("the main screen closes the splash", logo.get().isFinishing());
    }

    @Test
    public void aTickedDownloadBoxOnTheGuideDownloadsAndOpensTheShelf() throws Exception {
        GuideActivity g = Robolectric.buildActivity(GuideActivity.class).setup().get();
        CheckBox box = (CheckBox) g.findViewById(R.id.checkBox1);
        // The box is forced visible before it is clicked. Entering then has to start MainActivity
        // and queue exactly one DownloadManager request.
        box.setVisibility(View.VISIBLE);
        box.performClick();
        g.findViewById(R.id.button_vEnter).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(g).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, shadowOf((DownloadManager) g.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }

    @Test
    public void aBookLinkReachesTheMainScreenWithItsBook() throws Exception {
        Robolectric.buildActivity(GuideActivity.class).setup(); // the guide was seen once
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("books://b1"));
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class, link).setup().get();
        Intent main = afterSplash(logo);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(2, main.getIntExtra("goWhere", -1));
        assertEquals("b1", main.getStringExtra("goBookId"));
    }

    @Test
    public void theFrameOpensTheMenuTheStoreAndTheShelfAndQuits() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        // Every open call gets an empty string. The frame moves the sliding menu to page 0 for the
        // menu, 1 for the shelf and 2 for the store.
        main.frgShelf.openMainMenu("");
        settle();
        assertEquals(0, main.getSlidingMenu().getCurrentItem());
        main.frgShelf.openBookShelf("");
        settle();
        assertEquals(1, main.getSlidingMenu().getCurrentItem());
        main.frgShelf.openBookStore("");
        settle();
        assertEquals(2, main.getSlidingMenu().getCurrentItem());
        // Choosing store tab 2 is read back through getBookStoreTableHost; reopening the shelf
        // afterwards still returns the menu to page 1.
        main.frgShelf.setBookStoreTableHost(main, 2);
        settle();
        assertEquals(2, main.frgShelf.getBookStoreTableHost());
        main.frgShelf.openBookShelf("");
        settle();
        assertEquals(1, main.getSlidingMenu().getCurrentItem());

        TextView label = (TextView) main.findViewById(R.id.textview_reader_mode);
        // One click turns night mode on, and the menu label then offers 白天 (day) as the mode to
        // switch to.
        main.findViewById(R.id.relative_reader_mode).performClick();
        settle();
        assertTrue(AppSettings.isNightMode());
        assertEquals("白天", label.getText().toString());

        main.findViewById(R.id.relative_exit).performClick();
        settle();
        Dialog quit = ShadowDialog.getLatestDialog();
        quit.findViewById(R.id.button_quit_cancel).performClick();
        // Cancelling closes the dialog and leaves the main screen running.
        assertTrue(!quit.isShowing() && !main.isFinishing());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // Two back presses with no looper time passing between them: the first only shows the
        // press-again toast, the second finishes the screen.
        main.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出Tormedex 阅读", ShadowToast.getTextOfLatestToast());
        main.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    /** 侧边栏的 item 打开的界面窗口上盖着的夜间遮罩个数 */
    @SuppressWarnings("unchecked")
    private static int nightLayersOfOpened(MainActivity main, int item) throws Exception {
        main.findViewById(item).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        Activity opened = Robolectric.buildActivity(screen, next).setup().get();
        // Colours are compared as ints, so a view counts only when its ColorDrawable background is
        // exactly the night overlay colour.
        int night = opened.getResources().getColor(R.color.night_float_color), layers = 0;
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(opened.getWindowManager())).getViews()) {
            boolean tint = v.getBackground() instanceof ColorDrawable && ((ColorDrawable) v.getBackground()).getColor() == night;
            // Only views whose context is the opened activity count, so views belonging to other
            // activities in the same window manager are ignored.
            layers += v.getContext() == opened && tint ? 1 : 0;
        }
        // The screen is finished before returning so it does not linger for the next item's check.
        opened.finish();
        return layers;
    }

    @Test
    public void nightModeDarkensHelpSettingsAndRecentBooksAndDayModeLightensThem() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        while (shadowOf(main).getNextStartedActivity() != null) ;
        int[] items = {R.id.relative_help, R.id.relative_set, R.id.relative_mybook};
        // The first toggle turns night on, and each of help, settings and recent books must get
        // exactly one overlay; the second toggle returns to day, and none of them may have one.
        main.findViewById(R.id.relative_reader_mode).performClick();
        for (int item : items) {
            assertEquals(1, nightLayersOfOpened(main, item));
        }
        main.findViewById(R.id.relative_reader_mode).performClick();
        for (int item : items) {
            assertEquals(0, nightLayersOfOpened(main, item));
        }
    }

    @Test
    public void leavingTheMainScreenSetsAnAlarmWhosePushRemindsOfABookReadAndDownloadsTheNewVersion() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BookInfo read = new BookInfo(); // 读到第 1 章（共 3 章）的书
        read.bookid = "1001";
        read.bookname = "青石桥";
        read.isAddBook = 2;
        read.hasRead = 1;
        read.currentCatelogId = "1";
        read.coverurl = "drawable://2130837508";
        // One shelved, read book stopped at chapter 1, with a single catalog row, gives the push
        // service something to remind about.
        BookDbUtil.insertBook(app, read);
        BookDbUtil.insertCatelog(app, new CatelogInfo("1001", "1"));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        while (shadowOf(app).getNextStartedService() != null) ;
        // Pausing and stopping the main screen is what the test expects to schedule the alarms.
        main.pause().stop();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Each scheduled alarm is fired by hand, and the service intent it produced is built and
        // run with startCommand, using flags 0 and start id 1.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            alarms.fireAlarm(alarm);
            Intent started = shadowOf(app).getNextStartedService();
            Robolectric.buildService(LocalPushService.class, started).create().startCommand(0, 1);
        }
        ShadowNotificationManager notices = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Polls until notification 102 appears; the book reminder is looked up separately under
        // "1001".hashCode() as its id.
        for (int i = 0; i < 50 && notices.getNotification(102) == null; i++) {
            settle();
        }
        Notification book = notices.getNotification("1001".hashCode());
        assertEquals("青石桥", book.extras.getString(Notification.EXTRA_TITLE));
        // getSavedIntent pulls the intent out of the PendingIntent, which must be an ACTION_VIEW
        // of an APK file whose path ends in the named file.
        Intent install = shadowOf(notices.getNotification(102).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("/.ishugui/reader-2.1.0.apk"));
    }
}

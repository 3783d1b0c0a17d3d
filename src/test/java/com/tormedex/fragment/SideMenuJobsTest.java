package com.tormedex.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.tormedex.TestServices;
import com.tormedex.TestSignature;
import com.tormedex.activity.BookDetailActivity;
import com.tormedex.activity.CenterActivity;
import com.tormedex.activity.CenterDetailActivity;
import com.tormedex.activity.HelpActivity;
import com.tormedex.activity.MainActivity;
import com.tormedex.activity.MyBookActivity;
import com.tormedex.activity.PersonActivity;
import com.tormedex.activity.SettingActivity;
import com.tormedex.activity.SpecialOfferBookActivity;
import com.tormedex.activity.UpLoadActivity;
import com.tormedex.ak440622831.R;
import com.tormedex.net.NetConfigUtils;
import com.tormedex.utils.AppConfigManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.BookServer;

/** The side menu of the main screen: each item opens its screen, as a user taps them. */
@RunWith(RobolectricTestRunner.class)
public class SideMenuJobsTest {

    private BookServer server;
    private Application app = RuntimeEnvironment.getApplication();

    @Before
    public void host() throws Exception {
        server = BookServer.start(0);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        NetConfigUtils.setServerIp(app, "127.0.0.1:" + server.getPort());
        TestSignature.install();
        TestServices.bindPrepareService();
    }

    @After
    public void stop() {
        server.stop();
    }

    static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String tap(Activity activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        settle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void eachMenuItemOpensItsScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        main.frgShelf.openMainMenu("");
        settle();
        while (shadowOf(main).getNextStartedActivity() != null) ;

        assertEquals(PersonActivity.class.getName(), tap(main, R.id.btn_person_center));
        assertEquals(CenterActivity.class.getName(), tap(main, R.id.relative_activity));
        assertEquals(SettingActivity.class.getName(), tap(main, R.id.relative_set));
        assertEquals(UpLoadActivity.class.getName(), tap(main, R.id.relative_upload));
        assertEquals(MyBookActivity.class.getName(), tap(main, R.id.relative_mybook));
        assertEquals(HelpActivity.class.getName(), tap(main, R.id.relative_help));

        // 签到 and 抽奖 need the user id the shelf registered: without one a toast asks to sign in
        AppConfigManager config = AppConfigManager.getInstance(app);
        String userId = config.getUserId();
        assertTrue(userId.length() > 0);
        config.setUserId("", "1");
        assertNull(tap(main, R.id.relative_sign));
        assertEquals("您还没登录，请先登录", ShadowToast.getTextOfLatestToast());
        config.setUserId(userId, "1");
        main.findViewById(R.id.relative_luck_draw).performClick();
        Intent draw = shadowOf(main).getNextStartedActivity();
        assertEquals(CenterDetailActivity.class.getName(), draw.getComponent().getClassName());
        assertEquals(NetConfigUtils.getLuckDrawUrl(), draw.getStringExtra("url"));
        assertTrue(config.isMarkedToday("user.today.luck.draw"));

        // 管理书架 opens the shelf's manager mode and shows the shelf
        main.findViewById(R.id.relative_manager).performClick();
        settle();
        assertTrue(main.frgShelf.isOpenManager());
        assertEquals(1, main.getSlidingMenu().getCurrentItem());

        // 今日免费 lists the free books; a tap opens the book's detail
        main.frgShelf.openMainMenu("");
        settle();
        Intent free = new Intent(app, Class.forName(tap(main, R.id.relative_today_free)));
        SpecialOfferBookActivity offer = Robolectric.buildActivity(SpecialOfferBookActivity.class, free).setup().get();
        ListView list = (ListView) offer.findViewById(R.id.listview_special_offer);
        for (int i = 0; i < 50 && list.getAdapter() == null; i++) {
            settle();
        }
        assertTrue(list.getAdapter().getCount() > 0);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent detail = shadowOf(offer).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        Robolectric.buildActivity(BookDetailActivity.class, detail).setup();
    }
}

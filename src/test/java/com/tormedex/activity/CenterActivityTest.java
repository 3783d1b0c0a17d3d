/*
 * Exercises the activity centre list and its web detail page. The first test lists the entries the
 * stub server returns and taps the first row's background image. That starts CenterDetailActivity,
 * carrying the entry's title and the sign URL from NetConfigUtils. The second test builds the
 * detail page directly and checks that the priMap extra is appended to the URL as a query string
 * and that the title is shown.
 */
package com.tormedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormedex.TestServices;
import com.tormedex.ak440622831.R;
import com.tormedex.net.NetConfigUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import stubserver.BookServer;

@RunWith(RobolectricTestRunner.class)
public class CenterActivityTest {

    private BookServer server;

    @Before
    public void startServer() throws Exception {
        server = BookServer.start(0);
        NetConfigUtils.setServerIp(RuntimeEnvironment.getApplication(), "127.0.0.1:" + server.getPort());
    }

    @After
    public void stopServer() throws Exception {
        TestServices.awaitLoads();
        server.stop();
    }

    @Test
    public void centreListsTheServersActivitiesAndATapOpensItsPage() throws Exception {
        CenterActivity activity = Robolectric.buildActivity(CenterActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listview_center);
        // Polls until the adapter has any rows at all, then asserts the exact count, so a partial
        // fill fails instead of hanging.
        for (int i = 0; i < 100 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, list.getAdapter().getCount());
        // The row is inflated by the adapter rather than laid out inside the list, so its child
        // views are inspected and clicked directly.
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("每日签到", ((TextView) row.findViewById(R.id.txt_centertitle)).getText().toString());

        row.findViewById(R.id.imgview_click_bg).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CenterDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("每日签到", next.getStringExtra("notiTitle"));
        assertEquals(NetConfigUtils.getSignUrl(), next.getStringExtra("url"));
    }

    @Test
    public void detailPageAddsThePriMapToTheAddress() {
        Context context = RuntimeEnvironment.getApplication();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("phoneNum", "13800000000");
        Intent intent = new Intent(context, CenterDetailActivity.class).putExtra("url", NetConfigUtils.getLuckDrawUrl())
                .putExtra("notiTitle", "抽奖").putExtra("priMap", map);
        CenterDetailActivity activity = Robolectric.buildActivity(CenterDetailActivity.class, intent).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.webview_center_detail);
        // The single map entry phoneNum=13800000000 yields url + "?phoneNum=13800000000". The
        // WebView shadow only records the URL it was asked to load, so no page is fetched.
        assertEquals(NetConfigUtils.getLuckDrawUrl() + "?phoneNum=13800000000", shadowOf(web).getLastLoadedUrl());
        assertEquals("抽奖", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
    }
}

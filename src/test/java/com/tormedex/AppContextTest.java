/*
 * Starts a local BookServer, points NetConfigUtils at it and runs AppContext.initData, which loads
 * shelf notices off the test thread. The test polls until the static list is set, then checks the
 * list and the HTTP cache entry stored under key 119.
 */
package com.tormedex;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.tormedex.bean.ShelfNotificationBean;
import com.tormedex.bean.ShelfNotificationBean.ShelfNotification;
import com.tormedex.net.NetApi;
import com.tormedex.net.NetConfigUtils;
import com.tormedex.utils.BookDbUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.BookServer;

@RunWith(RobolectricTestRunner.class)
public class AppContextTest {

    @Test
    public void shelfNoticesAreFetchedAndCachedForTheShelfsNextStart() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        BookServer server = BookServer.start(0);
        try {
            // Creates the NetApi singleton with this context before the server address is set.
            NetApi.getInstance(ctx);
            NetConfigUtils.setServerIp(ctx, "127.0.0.1:" + server.getPort());
            AppContext.shelfNotifications = null;
            AppContext.initData();
            // Polls up to 200 times at 50 ms, about 10 seconds, because the request completes on
            // another thread.
            for (int i = 0; i < 200 && AppContext.shelfNotifications == null; i++) {
                Thread.sleep(50);
            }
            assertEquals(4, AppContext.shelfNotifications.size());
            assertEquals("2", ((ShelfNotification) AppContext.shelfNotifications.get(2)).getType());
            String cached = BookDbUtil.getHttpCache(ctx, "119").response;
            assertEquals(4, new ShelfNotificationBean().parseJSON(new JSONObject(cached)).getShelfNotificationList().size());
        } finally {
            server.stop();
            // Clears the static list so later tests start from null.
            AppContext.shelfNotifications = null;
        }
    }
}

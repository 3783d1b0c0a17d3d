package com.tormedex.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.tormedex.activity.BookDetailActivity;
import com.tormedex.ak440622831.R;
import com.tormedex.net.NetConfigUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.net.URL;
import java.util.Scanner;

import stubserver.BookServer;

@RunWith(RobolectricTestRunner.class)
public class BookstoreFeaturedFragmentTest {

    private BookServer server;

    @Before
    public void startServer() throws Exception {
        server = BookServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void showsTheHotBooksAndATapOpensTheDetail() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NetConfigUtils.setServerIp(activity, "127.0.0.1:" + server.getPort());
        FrameLayout frame = new FrameLayout(activity);
        frame.setId(1);
        activity.setContentView(frame);
        activity.getSupportFragmentManager().beginTransaction().add(1, new BookstoreFeaturedFragment()).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        WebView web = (WebView) activity.findViewById(R.id.webview_featured);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("http://127.0.0.1:" + server.getPort() + "/page/featured", shadow.getLastLoadedUrl());
        // the page the web view shows: the most clicked book first, linked to its detail
        Scanner in = new Scanner(new URL(shadow.getLastLoadedUrl()).openStream(), "UTF-8").useDelimiter("\\A");
        String page = in.next();
        in.close();
        assertTrue(page, page.contains("href=\"book:1003\""));
        assertTrue(page, page.indexOf("href=\"book:1002\"") < page.indexOf("href=\"book:1003\""));

        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "book:1002"));
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1002", detail.getStringExtra("bookId"));
    }
}

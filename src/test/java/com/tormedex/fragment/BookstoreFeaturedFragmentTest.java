/*
 * Drives the bookstore's featured tab inside a bare FragmentActivity against a local stub book
 * server. A fresh server starts before each test and stops after it. featured() builds the screen
 * and stores the host activity in a field that the tests later read for started intents.
 * Robolectric's WebView does not fetch pages, so page() downloads the last loaded URL itself to
 * check the links the server sends. Taps are simulated by calling the web view client's
 * shouldOverrideUrlLoading with a link's URL.
 */
package com.tormedex.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tormedex.TestServices;
import com.tormedex.activity.AccountJobsTest;
import com.tormedex.activity.BookDetailActivity;
import com.tormedex.activity.MonthlyPayCategoryActivity;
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
        // Port 0 is passed and the real port is read back through getPort(); the server address
        // and the expected URLs are built from that port.
        server = BookServer.start(0);
    }

    @After
    public void stopServer() throws Exception {
        // Runs before the stop, while the server still answers.
        TestServices.awaitLoads();
        server.stop();
    }

    private FragmentActivity activity;

    /** the featured tab in a screen of its own; its web view */
    private WebView featured() {
        // Assigned here so the tests can read the intents this activity starts; each call replaces
        // the previous activity.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NetConfigUtils.setServerIp(activity, "127.0.0.1:" + server.getPort());
        FrameLayout frame = new FrameLayout(activity);
        // The transaction below adds the fragment into this frame by its id, 1.
        frame.setId(1);
        activity.setContentView(frame);
        activity.getSupportFragmentManager().beginTransaction().add(1, new BookstoreFeaturedFragment()).commit();
        // Runs the commit now instead of on a later looper turn, so the fragment's view and the
        // web view inside it exist before the lookup below.
        activity.getSupportFragmentManager().executePendingTransactions();
        return (WebView) activity.findViewById(R.id.webview_featured);
    }

    private static String page(WebView web) throws Exception {
        // The \A delimiter matches only at the start of input, so next() returns the whole body as
        // one token; an empty body makes next() throw.
        Scanner in = new Scanner(new URL(shadowOf(web).getLastLoadedUrl()).openStream(), "UTF-8").useDelimiter("\\A");
        String page = in.next();
        in.close();
        return page;
    }

    @Test
    public void showsTheHotBooksAndATapOpensTheDetail() throws Exception {
        WebView web = featured();
        ShadowWebView shadow = shadowOf(web);
        assertEquals("http://127.0.0.1:" + server.getPort() + "/page/featured", shadow.getLastLoadedUrl());
        // the page the web view shows: the most clicked book first, linked to its detail
        String page = page(web);
        assertTrue(page, page.contains("href=\"book:1003\""));
        // Compares the two link positions: book 1002 must come earlier in the page than book 1003.
        assertTrue(page, page.indexOf("href=\"book:1002\"") < page.indexOf("href=\"book:1003\""));

        // A true return means the client handled the book: link itself; the detail screen gets the
        // id after the colon, here 1002.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "book:1002"));
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1002", detail.getStringExtra("bookId"));
    }

    @Test
    public void theMonthlyLinkOpensThePackagesAndABagOpensItsFirstBook() throws Exception {
        WebView web = featured();
        assertTrue(page(web).contains("<a href=\"monthly:\">包月专区</a>"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "monthly:"));
        Intent packages = shadowOf(activity).getNextStartedActivity();
        assertEquals(MonthlyPayCategoryActivity.class.getName(), packages.getComponent().getClassName());

        // The packages screen is started from the captured intent, as the system would start it.
        MonthlyPayCategoryActivity monthly = Robolectric.buildActivity(MonthlyPayCategoryActivity.class, packages).setup().get();
        ExpandableListView list = AccountJobsTest.monthly(monthly);
        // Builds the first child of the first group straight from the adapter rather than from the
        // list's laid-out rows.
        View bag = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
        assertEquals("林远作品包", ((TextView) bag.findViewById(R.id.textview_book_name)).getText().toString());
        // Position 1 and the child's own id are passed, as a tap on that row would pass them.
        list.performItemClick(bag, 1, list.getExpandableListAdapter().getChildId(0, 0));
        Intent detail = shadowOf(monthly).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1001", detail.getStringExtra("bookId"));
        assertEquals("3_16_1", detail.getStringExtra("source"));
    }
}

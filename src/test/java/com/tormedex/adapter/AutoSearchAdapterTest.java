/*
 * Fetches search suggestions from a local BookServer stub through NetApi, then checks that
 * AutoSearchAdapter shows each suggestion's key and returns it from toString.
 */
package com.tormedex.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tormedex.net.NetApi;
import com.tormedex.net.NetConfigUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.BookServer;

@RunWith(RobolectricTestRunner.class)
public class AutoSearchAdapterTest {

    @Test
    public void suggestionsFromTheServerShowTheirKeysAndSearchByThem() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The stub listens on a free port and is stopped in finally even when an assertion fails.
        BookServer server = BookServer.start(0);
        try {
            NetApi api = NetApi.getInstance(activity);
            NetConfigUtils.setServerIp(activity, "127.0.0.1:" + server.getPort());
            AutoSearchAdapter adapter = new AutoSearchAdapter(activity);
            // The stub is expected to return a single suggestion for this prefix.
            adapter.setData(api.getSearchSuggestions("雨夜来").getLenovoBeanList(), true);
            assertEquals(1, adapter.getCount());
            // getView returns the TextView itself rather than a wrapper, hence the direct cast.
            assertEquals("雨夜来信", ((TextView) adapter.getView(0, null, new FrameLayout(activity))).getText().toString());
            // the search box searches item.toString()
            assertEquals("雨夜来信", adapter.getItem(0).toString());
        } finally {
            server.stop();
        }
    }
}

/*
 * Checks the bookstore's more-books list in its free mode against the stub BookServer: the list
 * fills from the server, and tapping a row starts the detail screen for that row's book id. It
 * borrows BookDetailActivityTest.waitForRows to idle the main looper until the expected rows
 * arrive.
 */
package com.tormedex.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.tormedex.TestServices;
import com.tormedex.ak440622831.R;
import com.tormedex.bean.BookListByTypeResBeanInfo;
import com.tormedex.net.NetConfigUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.BookServer;

@RunWith(RobolectricTestRunner.class)
public class BookstoreMoreActivityTest {

    private Context context;
    private BookServer server;

    @Before
    public void startServer() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = BookServer.start(0);
        NetConfigUtils.setServerIp(context, "127.0.0.1:" + server.getPort());
    }

    @After
    public void stopServer() throws Exception {
        TestServices.awaitLoads();
        server.stop();
    }

    @Test
    public void theFreeTileListsTheFreeBooksAndATapOpensTheDetail() throws Exception {
        Intent intent = new Intent(context, BookstoreMoreActivity.class).putExtra("moretype", BookstoreMoreActivity.MORE_TYPE_FREE);
        BookstoreMoreActivity activity = Robolectric.buildActivity(BookstoreMoreActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listview_book_more);
        // The stub's free list gives two rows; row 0 is named 青石桥 and row 1 carries book id 1004.
        BookDetailActivityTest.waitForRows(list, 2);
        assertEquals("青石桥", ((BookListByTypeResBeanInfo.BookListByTypeResBean) list.getItemAtPosition(0)).getBookName());

        list.performItemClick(null, 1, 1);
        // No polling is needed here: the item click queues the detail intent on the spot, so it
        // can be read straight away.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1004", detail.getStringExtra("bookId"));
    }
}

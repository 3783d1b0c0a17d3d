/*
 * Runs the bookstore end to end under Robolectric, using a stub book server that serves the JSON
 * files in stubs/server/data. Every test starts from a MainActivity whose shelf button has already
 * slid the menu to the store page. Tests switch tabs through setBookStoreTableHost and tap views.
 * They then block in waitFor, which alternates real sleeps, so background requests can finish,
 * with idling the main looper, so their results reach the views. Screens the store starts are read
 * back with next() and, where their content matters, built from that intent. serve() starts the
 * server and sets the app's address together, so a test can restart the server on other data.
 */
package com.tormedex.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.tormedex.TestServices;
import com.tormedex.TestSignature;
import com.tormedex.activity.BookDetailActivity;
import com.tormedex.activity.BookshelfShakeBookActivity;
import com.tormedex.activity.BookstoreMoreActivity;
import com.tormedex.activity.BookstoreSearchMoreActivity;
import com.tormedex.activity.MainActivity;
import com.tormedex.ak440622831.R;
import com.tormedex.bean.BookListByTypeResBeanInfo.BookListByTypeResBean;
import com.tormedex.bean.BookstoreSearchBeanInfo;
import com.tormedex.bean.BookstoreSearchResultBeanInfo.SearchBookBean;
import com.tormedex.net.NetConfigUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.BookServer;

/** 书城的工作：从主界面书架上的“书城”按钮进到书城，像用户一样点 */
@RunWith(RobolectricTestRunner.class)
public class BookstoreJobsTest {

    /**
     * Holds rewritten stub data for the test that restarts the server; JUnit removes the folder
     * after each test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private BookServer server;
    private MainActivity main;
    private BookstoreFragment store;

    @Before
    public void openTheStoreFromTheShelf() throws Exception {
        // Mounted storage is set before the activity is built.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        serve(new File("stubs/server/data"));
        TestSignature.install();
        TestServices.bindPrepareService();
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true); // 手指点的屏幕
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The store fragment is the one MainActivity holds; its view is what find() searches.
        store = main.rightHomeFrag;
        Thread.sleep(1000); // 书架与书城刚恢复的一秒内都不理点击
        main.frgShelf.getView().findViewById(R.id.title_right).performClick();
        // Item 2 of the sliding menu is the store page; item 1 is the shelf, as the first test's
        // return tap shows.
        waitFor(() -> main.getSlidingMenu().getCurrentItem() == 2);
    }

    @After
    public void stop() throws Exception {
        TestServices.awaitLoads();
        server.stop();
    }

    private void serve(File data) throws Exception {
        // Port 0 again, so each call, including a restart on new data, gets its own port, and the
        // app's address is updated to match.
        server = BookServer.start(data, 0);
        NetConfigUtils.setServerIp(org.robolectric.RuntimeEnvironment.getApplication(), "127.0.0.1:" + server.getPort());
    }

    /** idles the main looper (and lets time pass) until the condition holds */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 100 rounds, each sleeping 50 ms of real time for background threads and idling
        // 200 ms of looper time for posted work and delays: up to about 5 s real and 20 s of
        // looper time. The condition is checked before the first round, so a condition already
        // true costs nothing.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        // Fails the test if the rounds run out with the condition still false.
        assertTrue(condition.getAsBoolean());
    }

    static Intent next(Activity activity, Class<?> screen) {
        // Pops the oldest started intent not yet read; with none left this is null and the next
        // line throws.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private View find(int id) {
        return store.getView().findViewById(id);
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static int books(ListView list) {
        // Counts only the books, because header and footer rows sit in the adapter too: 6 rows
        // with one header and one footer give 4.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private BookstoreSearchFragment searchTab() throws InterruptedException {
        // Tab index 4 is the search tab, as the labels array in the first test shows.
        main.frgShelf.setBookStoreTableHost(main, 4);
        final BookstoreSearchFragment search = store.getSearchFragment();
        // Returns only once both the keyword flow and the hot list have data, so callers can read
        // either at once.
        waitFor(() -> search.key_words_flow.getChildCount() > 0 && search.searchAdapter.getCount() > 0);
        return search;
    }

    /** 搜索框里填词，点搜索键，等列出 count 本书 */
    private ListView search(final BookstoreSearchFragment search, String key, final int count) throws InterruptedException {
        search.edittext_search.setText(key);
        // The search icon belongs to the store's view, not the search fragment's, so find() is
        // used.
        find(R.id.imageview_search).performClick();
        final ListView results = search.layout_pullrefresh_bookstore_search_list;
        // The exact count keeps an earlier result list from passing; the wait ends only when the
        // list holds count books.
        waitFor(() -> search.layout_linearLayout_search_list.isShown() && results.getAdapter() != null && books(results) == count);
        return results;
    }

    @Test
    public void theStoreOpensOnItsFeaturedTabAndACategoryTypeListsItsBooks() throws Exception {
        TabHost tabs = (TabHost) find(android.R.id.tabhost);
        assertEquals("精选", tabs.getCurrentTabTag());
        final WebView featured = (WebView) find(R.id.webview_featured);
        assertTrue(shadowOf(featured).getLastLoadedUrl().endsWith("/page/featured"));
        String[] labels = {"精选", "分类", "排行", "我的", "搜索"};
        // Walks down from 4 to 1, so the loop ends on the category tab, index 1, whose list is
        // read next.
        for (int i = 4; i > 0; i--) {
            main.frgShelf.setBookStoreTableHost(main, i);
            assertEquals(labels[i], tabs.getCurrentTabTag());
        }

        final ListView groups = (ListView) find(R.id.lv_classify);
        // The category tab shows three group rows once its data arrives.
        waitFor(() -> groups.getChildCount() == 3);
        assertEquals("小说", text(groups.getChildAt(0).findViewById(R.id.tv_title)));
        assertEquals("生活", text(groups.getChildAt(1).findViewById(R.id.tv_title)));
        GridView types = (GridView) groups.getChildAt(1).findViewById(R.id.gv_classify);
        assertEquals("市井", text(types.getChildAt(0)));
        // Tapping the first type of the second group starts the list of that type's books.
        types.performItemClick(types.getChildAt(0), 0, 0);
        // The list screen is built from the intent the store started.
        BookstoreMoreActivity list = Robolectric.buildActivity(BookstoreMoreActivity.class, next(main, BookstoreMoreActivity.class)).setup().get();
        assertEquals("分类：市井", text(list.findViewById(R.id.title_text)));
        final ListView books = (ListView) list.findViewById(R.id.listview_book_more);
        waitFor(() -> books.getAdapter().getCount() == 2);
        assertEquals("山城旧事", ((BookListByTypeResBean) books.getItemAtPosition(1)).getBookName());

        find(R.id.title_right).performClick(); // 书架
        waitFor(() -> main.getSlidingMenu().getCurrentItem() == 1);
    }

    @Test
    public void startedAskingForTheSearchTabTheStoreOpensOnIt() throws Exception {
        Intent asked = new Intent(main, MainActivity.class).putExtra("setSearchTab", true);
        MainActivity searching = Robolectric.buildActivity(MainActivity.class, asked).setup().get();
        assertEquals("搜索", ((TabHost) searching.rightHomeFrag.getView().findViewById(android.R.id.tabhost)).getCurrentTabTag());
    }

    @Test
    public void aRankingLoadsOnRetryListsItsBooksInRankOrderAndAHotBookOpensItsDetail() throws Exception {
        NetConfigUtils.setServerIp(main, "127.0.0.1:1"); // 服务器连不上：重试面板；连上后重试
        main.frgShelf.setBookStoreTableHost(main, 2);
        // The retry panel appears once the request to the unreachable address fails.
        waitFor(() -> find(R.id.linear_load_retry).isShown());
        NetConfigUtils.setServerIp(main, "127.0.0.1:" + server.getPort());
        // The retry goes to the server address set just above.
        find(R.id.button_online_error_retry).performClick();
        final ListView ranks = (ListView) find(R.id.listview_rank_top);
        waitFor(() -> ranks.getAdapter().getCount() == 3 && ranks.getChildCount() > 0);
        // Row 0 of the ranking list holds its own list of rankings; item 1 of it is the ranking
        // checked below.
        ListView popular = (ListView) ranks.getChildAt(0).findViewById(R.id.listview_booktop_item);
        assertEquals("更新榜", text(popular.getChildAt(1).findViewById(R.id.textview_rank_top_name)));
        // Position and id 1 match the row being tapped.
        popular.performItemClick(popular.getChildAt(1), 1, 1);
        BookstoreMoreActivity list = Robolectric.buildActivity(BookstoreMoreActivity.class, next(main, BookstoreMoreActivity.class)).setup().get();
        final ListView books = (ListView) list.findViewById(R.id.listview_book_more);
        waitFor(() -> books.getAdapter().getCount() == 4);
        // Each name is followed by a space, so the expected string ends in one too.
        String names = "";
        for (int i = 0; i < 4; i++) {
            names += ((BookListByTypeResBean) books.getItemAtPosition(i)).getBookName() + " ";
        }
        assertEquals("雨夜来信 山城旧事 青石桥 灯塔守夜人 ", names);

        ranks.setSelection(2); // 往下翻到热门
        // getView with no view to reuse builds row 2 afresh; the grid is taken from that built
        // view rather than from the list's children.
        final GridView hot = (GridView) ranks.getAdapter().getView(2, null, ranks).findViewById(R.id.gridview_rank_hot);
        waitFor(() -> hot.getChildCount() == 4);
        assertEquals("灯塔守夜人", text(hot.getChildAt(1)));
        hot.performItemClick(hot.getChildAt(1), 1, 1);
        assertEquals("1003", next(main, BookDetailActivity.class).getStringExtra("bookId"));
    }

    @Test
    public void theSearchHomeShowsKeywordsAHintHotBooksAndTheListTiles() throws Exception {
        final BookstoreSearchFragment search = searchTab();
        assertEquals(10, search.key_words_flow.getChildCount());
        assertEquals("灯塔", text(search.key_words_flow.getChildAt(0)));
        // The hint arrives through its own request, hence the wait.
        waitFor(() -> "灯塔守夜人".equals(String.valueOf(search.edittext_search.getHint())));

        ListView hot = (ListView) find(R.id.listview_bookstore_search);
        assertEquals(4, hot.getAdapter().getCount());
        // A null view is enough here; position 0 selects the first hot book.
        hot.performItemClick(null, 0, 0);
        Object book = next(main, BookDetailActivity.class).getSerializableExtra("mBookItem");
        assertEquals("1002", ((BookstoreSearchBeanInfo.SearchBookBeanInfo) book).getBookId());
        int[] tiles = {R.id.relative_free, R.id.relative_a_book, R.id.relative_serial};
        String[] kinds = {BookstoreMoreActivity.MORE_TYPE_FREE, BookstoreMoreActivity.MORE_TYPE_OWN, BookstoreMoreActivity.MORE_TYPE_SERIAL};
        // Tiles and kinds pair by index: each tile must start the more-books list with its own
        // moretype extra.
        for (int i = 0; i < tiles.length; i++) {
            find(tiles[i]).performClick();
            assertEquals(kinds[i], next(main, BookstoreMoreActivity.class).getStringExtra("moretype"));
        }

        // 点一个关键词：填进搜索框；清空后按回车：搜第一个热词
        search.key_words_flow.getChildAt(1).performClick();
        assertEquals("雨夜", search.edittext_search.getText().toString());
        assertTrue(search.button_back.isShown());
        search.imageview_delContent.performClick();
        // Enter on the emptied box searches the first keyword shown, which the box then holds.
        search.edittext_search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        final ListView results = search.layout_pullrefresh_bookstore_search_list;
        waitFor(() -> search.layout_linearLayout_search_list.isShown() && results.getAdapter() != null);
        assertEquals("灯塔", search.edittext_search.getText().toString());
        // The first book is the row right after the header rows.
        assertEquals("灯塔守夜人", ((SearchBookBean) results.getItemAtPosition(results.getHeaderViewsCount())).getBookName());

        search.button_back.performClick(); // 回到搜索首页，换一个：下一批热门书
        find(R.id.button_for_a_change).performClick();
        // The change button loads another batch of hot books; the wait ends when its first book is
        // 1001.
        waitFor(() -> "1001".equals(((BookstoreSearchBeanInfo.SearchBookBeanInfo) hot.getAdapter().getItem(0)).getBookId()));
    }

    @Test
    public void typingShowsSuggestionsAndTappingOneSearchesItThenBackReturnsToTheSearchHome() throws Exception {
        final BookstoreSearchFragment search = searchTab();
        search.edittext_search.setText("灯塔");
        // Suggestions are requested as the text changes; two come back for this word.
        waitFor(() -> search.layout_listview_bookstore_fuzzy_query.getAdapter().getCount() == 2);
        assertTrue(search.layout_bookstore_search.isShown());
        assertEquals("灯塔守夜人", search.layout_listview_bookstore_fuzzy_query.getItemAtPosition(0).toString());

        search.layout_listview_bookstore_fuzzy_query.performItemClick(null, 0, 0);
        final ListView results = search.layout_pullrefresh_bookstore_search_list;
        waitFor(() -> search.layout_linearLayout_search_list.isShown() && results.getAdapter() != null);
        assertFalse("the suggestions give way to the results", search.layout_bookstore_search.isShown());
        assertEquals("one hit", 1, books(results));
        assertTrue("the special topic banner", search.imageView_activity.isShown());
        assertEquals("灯塔守夜人", ((SearchBookBean) results.getItemAtPosition(results.getHeaderViewsCount())).getBookName());
        assertFalse(find(R.id.layout_textview_show_no_search_book).isShown());

        // The back key goes to the activity, which hands it to the search tab: the tab returns to
        // its home, clears the box, and the activity stays open.
        main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(search.scrollview_bookstoreSearch.isShown());
        assertEquals("", search.edittext_search.getText().toString());
        assertFalse(main.isFinishing());
    }

    @Test
    public void aCategoryNameHeadsTheResultsWithItsBooksOrWithWhatYouMayLike() throws Exception {
        BookstoreSearchFragment search = searchTab();
        search(search, "市井", 4); // 你可能喜欢的四本
        View banner = find(R.id.layout_textview_show_no_search_book);
        assertEquals("很抱歉没有找到关于市井", text(banner));
        assertTrue(banner.isShown() && find(R.id.layout_textview_like_this).isShown());
        assertEquals("青石桥", text(find(R.id.textview_label_book_name1)));
        assertEquals("山城旧事", text(find(R.id.textview_label_book_name2)));
        assertFalse("three label books make the look-more button", find(R.id.button_look).isShown());
        // The second label book opens the detail of book 1004.
        find(R.id.imageview_label_book2).performClick();
        Object book = next(main, BookDetailActivity.class).getSerializableExtra("mBookItem");
        assertEquals("1004", ((SearchBookBean) book).getBookId());

        // 一个小类有四本书，其中一本的简介里有小类的名字
        JSONObject catalogue = new JSONObject(new String(Files.readAllBytes(new File("stubs/server/data/catalogue.json").toPath()), "UTF-8"));
        JSONArray all = catalogue.getJSONArray("books");
        for (int i = 0; i < all.length(); i++) {
            all.getJSONObject(i).put("typeId", "21");
        }
        all.getJSONObject(3).put("introduction", "市井里的一家面馆");
        // The copy goes to the temporary folder so the shared stub data stays unchanged for other
        // tests.
        File data = temp.newFolder();
        Files.write(new File(data, "catalogue.json").toPath(), catalogue.toString().getBytes("UTF-8"));
        // Stopped first; serve() then starts a server on the new data and points the app at its
        // port.
        server.stop();
        serve(data);
        // Now only one book matches the word, and the header names the type.
        search(search, "市井", 1);
        assertEquals("市井", text(find(R.id.textview_header_show_lable)));
        assertEquals("雨夜来信", text(find(R.id.textview_label_book_name1)));
        // The look-more button opens the list of all books related to the word, four here.
        find(R.id.button_look).performClick();
        Intent more = next(main, BookstoreSearchMoreActivity.class);
        BookstoreSearchMoreActivity look = Robolectric.buildActivity(BookstoreSearchMoreActivity.class, more).setup().get();
        assertEquals("与“市井”相关的书", text(look.findViewById(R.id.title_text)));
        assertEquals(4, ((ListView) look.findViewById(R.id.listview_book_more)).getAdapter().getCount());
    }

    @Test
    public void shakingThePhoneOnTheSearchTabOpensTheShakeScreen() throws Exception {
        ShadowSensorManager sensors = shadowOf((SensorManager) main.getSystemService(Context.SENSOR_SERVICE));
        // An accelerometer is registered with the shadow manager before switching to the search
        // tab.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        searchTab();
        // Two readings 80 ms apart in real time: x jumps from 0 to 80 while z stays at gravity, a
        // jolt the test expects to count as a shake.
        for (float x : new float[]{0f, 80f}) {
            Thread.sleep(80);
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{x, 0f, 9.8f}).build());
        }
        BookshelfShakeBookActivity shake = Robolectric.buildActivity(BookshelfShakeBookActivity.class, next(main, BookshelfShakeBookActivity.class)).setup().get();
        final View book = shake.findViewById(R.id.layout_shake_book);
        waitFor(() -> book.isShown());
        book.performClick();
        // Any of the four stub book ids is accepted, since which one the shake screen shows is not
        // pinned down here.
        assertTrue(shadowOf(shake).getNextStartedActivity().getStringExtra("bookId").matches("100[1-4]"));
    }
}

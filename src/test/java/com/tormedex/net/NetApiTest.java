package com.tormedex.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.iss.base.exception.ServerException;
import com.iss.net.http.RequestException;
import com.tormedex.TestServices;
import com.tormedex.bean.BookAddBeanInfo;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.BookInfoResBeanInfo;
import com.tormedex.bean.BookstoreSearchBeanInfo;
import com.tormedex.bean.BookstoreSearchResultBeanInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.bean.ClassificationTypeResBeanInfoNew;
import com.tormedex.bean.LogoPictureBean;
import com.tormedex.bean.MonthlyPayBean;
import com.tormedex.bean.RankTopResBeanInfo;
import com.tormedex.bean.RegisterBean;
import com.tormedex.bean.RegisterParameter;
import com.tormedex.bean.ShelfBookUpdateBean;
import com.tormedex.utils.BookDbUtil;
import com.tormedex.utils.ErrorReportUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.BookServer;

@RunWith(RobolectricTestRunner.class)
public class NetApiTest {

    /**
     * Context, server and API are set again before every test, so no state carries over from one
     * test to the next except the shared preferences and the database.
     */
    private Context context;
    private BookServer server;
    private NetApi api;

    @Before
    public void startServer() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Port 0 is passed and the real port is read back with getPort, so parallel or repeated
        // runs do not compete for a fixed port.
        server = BookServer.start(0);
        api = NetApi.getInstance(context);
        // NetApi is fetched before the address is set; this works because
        // serverDownOrFailingThrows shows later address changes still take effect on the same
        // instance.
        NetConfigUtils.setServerIp(context, "127.0.0.1:" + server.getPort());
    }

    @After
    public void stopServer() throws Exception {
        // TestServices.awaitLoads is called before the server stops, and the order matters for any
        // work still using that port.
        TestServices.awaitLoads();
        server.stop();
    }

    /**
     * Reads the status string that every BaseBean reply carries; "0" is success, and the tests
     * expect codes such as "1", "2" and "5016" for refusals.
     */
    private static String status(com.tormedex.bean.BaseBean bean) {
        return bean.getPublicBean().getStatus();
    }

    @Test
    public void baseAddressIsASettingThatDefaultsToThisMachine() {
        // Clearing app_config removes the saved address, so init falls back to the default of port
        // 8086 on this machine.
        context.getSharedPreferences("app_config", Context.MODE_PRIVATE).edit().clear().commit();
        NetConfigUtils.init(context);
        assertEquals("http://127.0.0.1:8086", NetConfigUtils.getBaseUrl());
        // The token is read before the address changes so it can be compared afterwards; changing
        // the server must not reset it.
        String token = NetConfigUtils.getToken();
        NetConfigUtils.setServerIp(context, "127.0.0.1:9");
        NetConfigUtils.init(context);
        assertEquals("http://127.0.0.1:9/page/sign", NetConfigUtils.getSignUrl());
        assertEquals("the token is kept", token, NetConfigUtils.getToken());
    }

    @Test
    public void launchRegistrationAndUpdateCheck() throws Exception {
        LogoPictureBean logo = api.getLogoPicture(context);
        assertEquals("0", status(logo));
        // The launch reply echoes the address currently configured, and its begin and end times
        // must bracket the present moment.
        assertEquals("127.0.0.1:" + server.getPort(), logo.severIp);
        assertTrue(Long.parseLong(logo.beginTime) < System.currentTimeMillis());
        assertTrue(Long.parseLong(logo.endTime) > System.currentTimeMillis());

        RegisterBean first = api.register(new RegisterParameter(context));
        RegisterBean second = api.register(new RegisterParameter(context));
        assertEquals("0", status(first));
        // Two registrations from the same device data still receive different user ids.
        assertTrue(!first.getUserId().equals(second.getUserId()));
        assertEquals(NetConfigUtils.getBaseUrl(), first.basicUrl);
        // the app is 1.0.0, the catalogue offers 2.1.0
        assertEquals("0", first.existNewVersion());
        // A null argument is accepted, and the reply reports the same version state as
        // registration did.
        assertEquals("0", api.checkUpdate(null).existNewVersion());
        assertTrue(api.checkUpdate(null).getUpdateURL().endsWith("reader-2.1.0.apk"));
    }

    @Test
    public void shelfCheckFlagsBooksWithChaptersAfterTheReadOne() throws Exception {
        // Four comma-separated entries are sent and three statuses are expected back. The first is
        // 1001 with no new chapter; the last has one new chapter and market status 2.
        ShelfBookUpdateBean bean = api.checkShelfBooks("1001:1,1003:3,1004-def,9999:1");
        assertEquals("0", status(bean));
        List<ShelfBookUpdateBean.ShelfBookStatus> list = bean.getShelfBookStatusList();
        assertEquals(3, list.size());
        assertEquals("1001", list.get(0).bookid);
        assertEquals(0, list.get(0).newChapter);
        assertEquals(1, list.get(1).newChapter);
        assertEquals(1, list.get(2).newChapter);
        assertEquals(2, list.get(2).marketStatus);
        assertEquals(NetConfigUtils.getBaseUrl(), bean.getBaseUrl());

        // An empty shelf list is refused with status "1" rather than returning an empty list.
        assertEquals("1", status(api.checkShelfBooks("")));
    }

    @Test
    public void storeCategoriesRankingsAndSearchPage() throws Exception {
        ClassificationTypeResBeanInfoNew types = api.getClassificationType();
        assertEquals(2, types.getSuperBeanList().size());
        String superName = types.getSuperBeanList().get(0).getBookSuperName();
        // Types are looked up by the super-category name taken from the reply, not by index.
        assertEquals("情感", types.getClassificationTypeResBeanNew(superName).get(0).typeName);

        RankTopResBeanInfo.RankTopResBean rank = api.getRankTopInfo().getRankTopResBean();
        // The first entry of the first ranking list must hold its books in this exact order.
        RankTopResBeanInfo.RankTopDetail clicks = rank.getRankList().get(0).getRankTopDetailList().get(0);
        assertEquals(Arrays.asList("雨夜来信", "灯塔守夜人", "青石桥", "山城旧事"), names(clicks));
        assertEquals("雨夜来信", rank.getRankHotList().get(0).getBookinfo().getBookName());

        BookstoreSearchBeanInfo page = api.getSearchPageData();
        // A second call must return a different batch, compared by the first hot key's string
        // form.
        BookstoreSearchBeanInfo next = api.getSearchPageData();
        assertEquals(10, page.getSearchHotKeys().size());
        assertTrue("another batch", !page.getSearchHotKeys().get(0).toString().equals(next.getSearchHotKeys().get(0).toString()));
        assertEquals("雨夜来信", page.getSearchHotList().get(0).getBookName());

        // The prefix matches both a title and a shorter term; an empty prefix yields an empty list
        // rather than an error.
        assertEquals("[灯塔守夜人, 灯塔]", api.getSearchSuggestions("灯").getLenovoBeanList().toString());
        assertEquals(0, api.getSearchSuggestions("").getLenovoBeanList().size());
    }

    /**
     * Collects book names from a rank detail in the order the reply lists them, so the order
     * itself can be asserted.
     */
    private static List<String> names(RankTopResBeanInfo.RankTopDetail detail) {
        List<String> names = new ArrayList<String>();
        for (RankTopResBeanInfo.RecommendBookBean b : detail.getRecommendList()) {
            names.add(b.getBookName());
        }
        return names;
    }

    @Test
    public void searchFiltersByKeywordAndPages() throws Exception {
        // Page number and page size are passed as strings. The keyword matches two books, so a
        // full page has no recommendations.
        BookstoreSearchResultBeanInfo all = api.searchBooks("林远", "1", "20");
        assertEquals(2, all.getSearchBookBeans().size());
        assertEquals(0, all.getRecomList().size());
        assertEquals("灯塔守夜人", api.searchBooks("林远", "1", "1").getSearchBookBeans().get(0).getBookName());
        // With a page size of 1, page 2 holds the second match and page 3 is past the end, so it
        // is empty.
        assertEquals("青石桥", api.searchBooks("林远", "2", "1").getSearchBookBeans().get(0).getBookName());
        assertEquals(0, api.searchBooks("林远", "3", "1").getSearchBookBeans().size());

        BookstoreSearchResultBeanInfo none = api.searchBooks("火星", "1", "20");
        assertEquals(0, none.getSearchBookBeans().size());
        // When nothing matches, four recommended books are returned in place of results.
        assertEquals(4, none.getRecomList().size());
        assertEquals(2, api.searchBooks("市井", "1", "20").getLabelList().size());

        // A keyword that is only whitespace is refused with status "1".
        assertEquals("1", status(api.searchBooks(" ", "1", "20")));
    }

    @Test
    public void bookInfoChaptersAndRecommendations() throws Exception {
        BookInfoResBeanInfo info = api.getBookInfo("1002", 1);
        assertEquals("雨夜来信", info.getBookInfoBean().getBookDetailInfoResBean().getBookName());
        List<BookInfoResBeanInfo.ChapterInfo> chapters = info.getBookInfoBean().getBookChapterBeanList();
        assertEquals(4, chapters.size());
        // Chapters 1 and 2 are free and chapter 3 is the first charged one (indices 1 and 2 here).
        assertEquals("0", chapters.get(1).getIsCharge());
        assertEquals("1", chapters.get(2).getIsCharge());

        BookInfo book = new BookInfo();
        book.bookid = "1002";
        // The returned slice starts at the second chapter and holds two chapters.
        List<BookInfoResBeanInfo.ChapterInfo> part = api.requestChapterInfo(book, "", "2", "1", "2", "").getChapterInfoList();
        assertEquals("第二章 旧巷", part.get(0).getChapterName());
        assertEquals(2, part.size());

        BookAddBeanInfo rec = api.getRecommendBook("1001");
        assertTrue(rec.isAvilable());
        assertEquals("灯塔守夜人", rec.author.get(0).bookname);
        assertEquals("山城旧事", rec.people.get(0).bookname);
        // Book 1002 has no follow-up titles and 1001 has one.
        assertEquals(0, api.getFollowBooks("1002").size());
        assertEquals(1, api.getFollowBooks("1001").size());

        BookInfoResBeanInfo missing = api.getBookInfo("9999", 1);
        // An unknown book returns status "2" with no info bean, and its recommendations are marked
        // unavailable.
        assertEquals("2", status(missing));
        assertNull(missing.getBookInfoBean());
        assertTrue(!api.getRecommendBook("9999").isAvilable());
    }

    @Test
    public void reportsReachTheServer() throws Exception {
        // A one-element array lets the anonymous callback write a result that the test method can
        // read.
        final boolean[] result = new boolean[1];
        ErrorReportUtil.report(context, "201", "upload failed", new ErrorReportUtil.ReportCallback() {
            @Override
            public void onResult(boolean success) {
                result[0] = success;
            }
        });
        // Polls for up to 2 s (100 rounds of 20 ms), idling the main looper each round so a
        // callback posted there can run.
        for (int i = 0; i < 100 && !result[0]; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // The server records each report as code, a colon, then the message.
        assertEquals(Arrays.asList("201:upload failed"), server.errorReports);
        assertTrue(result[0]);

        ArrayList<CatelogInfo> errors = new ArrayList<CatelogInfo>();
        errors.add(new CatelogInfo("1001", "2"));
        assertEquals("0", status(api.sendChapterErrors(errors)));
        assertTrue(server.chapterErrors.get(0).contains("\"chapterId\":\"2\""));
        // An empty error list is refused with status "1".
        assertEquals("1", status(api.sendChapterErrors(new ArrayList())));

        assertEquals("0", status(api.uploadGeXinClientId("cid-1")));
        // Uploading the same client id a second time is refused with 5016.
        assertEquals("5016", status(api.uploadGeXinClientId("cid-1")));
    }

    @Test
    public void successfulRepliesAreCachedByInterfaceCode() throws Exception {
        MonthlyPayBean web = api.getMonthlyPayBean();
        // The raw reply is stored under the interface code "164" and is parsed again here, so
        // cached and live replies must agree on the sub-list size.
        MonthlyPayBean cached = new MonthlyPayBean().parseJSON(new JSONObject(BookDbUtil.getHttpCache(context, "164").response));
        assertEquals(1, cached.list.size());
        MonthlyPayBean.MonthlyPayCategory category = (MonthlyPayBean.MonthlyPayCategory) cached.list.get(0);
        assertEquals(((MonthlyPayBean.MonthlyPayCategory) web.list.get(0)).getSubList().size(), category.getSubList().size());
        assertEquals("1001", category.listLeft.get(0).bookId);

        api.getBookInfo("9999", 1);
        // Looking up an unknown book gives an error reply, and nothing is stored under its code
        // "157".
        assertNull("an error reply is not kept", BookDbUtil.getHttpCache(context, "157"));
    }

    @Test
    public void serverDownOrFailingThrows() throws Exception {
        String base = "127.0.0.1:" + server.getPort();
        // Adding the /files path makes the ranking request get a 404 page. That surfaces as
        // ServerException, and NetLogUtils keeps the HTTP status.
        NetConfigUtils.setServerIp(context, base + "/files");
        try {
            api.getRankTopInfo();
            fail();
        } catch (ServerException e) {
            assertEquals(404, NetLogUtils.getHtmlStatus());
        }
        NetConfigUtils.setServerIp(context, base);
        server.stop();
        // Each of the four request groups must throw RequestException once the server is stopped,
        // with the host and port in its message.
        for (int family = 0; family < 4; family++) {
            try {
                switch (family) {
                    case 0: api.getLogoPicture(context); break;
                    case 1: api.checkShelfBooks("1001"); break;
                    case 2: api.searchBooks("灯塔", "1", "20"); break;
                    default: api.getBookInfo("1001", 1);
                }
                fail("family " + family);
            } catch (RequestException e) {
                assertTrue(e.getMessage(), e.getMessage().contains(base));
            }
        }
    }
}

/*
 * Sends each server call as one HTTP POST of a JSON envelope and turns the reply into a bean. A
 * caller gets the shared instance from getInstance, which binds the application context and loads
 * the server address and token into NetConfigUtils. Each endpoint method builds its "pri" object
 * and passes it to request. request adds a "head" with user id, token and app version, posts it,
 * logs both directions, records the HTTP status and caches successful replies. Endpoint methods
 * declare Exception, so network, HTTP, JSON and parse errors all reach the caller, as
 * BookDetailInfoTask shows by catching them on a background thread.
 */
package com.tormedex.net;

import android.content.Context;
import android.content.pm.PackageManager;

import com.iss.base.exception.ServerException;
import com.iss.net.http.RequestException;
import com.tormedex.bean.AutoSearchLenovoBeanInfo;
import com.tormedex.bean.BookAddBeanInfo;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.BookInfoResBeanInfo;
import com.tormedex.bean.BookListByTypeResBeanInfo;
import com.tormedex.bean.BookstoreSearchBeanInfo;
import com.tormedex.bean.BookstoreSearchResultBeanInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.bean.CenterBean;
import com.tormedex.bean.ChapterErrorBeanInfo;
import com.tormedex.bean.ClassificationTypeResBeanInfoNew;
import com.tormedex.bean.GeXinResBeanInfo;
import com.tormedex.bean.LogoPictureBean;
import com.tormedex.bean.MonthlyPayBean;
import com.tormedex.bean.RankTopResBeanInfo;
import com.tormedex.bean.ReaderFontResBeanInfo;
import com.tormedex.bean.RegisterBean;
import com.tormedex.bean.RegisterParameter;
import com.tormedex.bean.ShelfBookUpdateBean;
import com.tormedex.bean.ShelfNotificationBean;
import com.tormedex.bean.SpecialPayBean;
import com.tormedex.bean.UpdateAppBean;
import com.tormedex.bean.UserInfoBeanInfo;
import com.tormedex.utils.AppConfigManager;
import com.tormedex.utils.BookDbUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 书城服务器的接口：每个方法一个 HTTP 请求，POST JSON 到 基地址/api/接口号，回复解析成 bean。
 * 成功（status "0"）的回复按接口号存进回复缓存。
 */
public class NetApi {

    /**
     * Used for both connecting and reading, so a stalled server fails a call after about 15
     * seconds in either phase; the timeout surfaces as RequestException.
     */
    private static final int TIMEOUT = 15 * 1000;
    /**
     * Created lazily under the class lock in getInstance and shared by every caller.
     */
    private static NetApi instance;

    /**
     * Always an application context, so the singleton keeps no Activity alive. It is the source of
     * the user id, the version name and the reply cache.
     */
    private Context context;

    /**
     * NetConfigUtils is re-initialised only when the stored context differs from the caller's
     * application context, which happens on the first call. An address saved later with
     * setServerIp is not reloaded here, but it is already live because setServerIp updates the
     * static field itself.
     */
    public static synchronized NetApi getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null) {
            instance = new NetApi();
        }
        if (instance.context != app) {
            instance.context = app;
            NetConfigUtils.init(app);
        }
        return instance;
    }

    /**
     * 发一个请求，返回整个回复。
     *
     * @throws RequestException 连不上服务器或读不到回复
     * @throws ServerException  服务器回了 HTTP 错误
     */
    JSONObject request(String code, JSONObject pri) throws RequestException, ServerException, JSONException {
        // The body is {"head":{userId, token, version},"pri":...}. A null pri is sent as {} rather
        // than left out.
        JSONObject head = new JSONObject();
        // The user id is read at each call, so an id saved after registering is sent from the next
        // request on.
        head.put("userId", AppConfigManager.getInstance(context).getUserId());
        head.put("token", NetConfigUtils.getToken());
        head.put("version", getVersion());
        String body = new JSONObject().put("head", head).put("pri", pri == null ? new JSONObject() : pri).toString();
        String url = NetConfigUtils.getBaseUrl() + "/api/" + code;
        NetLogUtils.log(code + " --> " + body);
        String text;
        try {
            // A new connection is opened for every call; this class keeps none between calls.
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // The body is written and the stream closed before getResponseCode, which waits for
            // the reply status.
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            int status = conn.getResponseCode();
            // The status is recorded for every reply that arrives, errors included, before it is
            // checked. A call that never gets a status leaves the previous value in NetLogUtils.
            NetLogUtils.setHtmlStatus(status);
            // Only 200 counts as success. Any other code, including other 2xx values, raises
            // ServerException with the status and URL, and nothing is cached.
            if (status != HttpURLConnection.HTTP_OK) {
                conn.disconnect();
                throw new ServerException("服务器错误 " + status + ": " + url);
            }
            text = read(conn.getInputStream());
            conn.disconnect();
        } catch (IOException e) {
            // Connect, write, read and timeout failures all become RequestException carrying the
            // URL and the cause text.
            throw new RequestException("联网失败: " + url + " " + e);
        }
        NetLogUtils.log(code + " <-- " + text);
        // A reply that is not a JSON object throws JSONException here, before anything is cached.
        JSONObject root = new JSONObject(text);
        JSONObject pub = root.optJSONObject("pub");
        // The reply is cached under the interface code only when pub.status is the string "0". A
        // missing pub or any other status is still returned uncached, so the bean parser, not
        // request, sees the failure.
        if (pub != null && "0".equals(pub.optString("status"))) {
            BookDbUtil.saveHttpCache(context, code, text);
        }
        return root;
    }

    /**
     * Returns this package's versionName, or an empty string if the package lookup fails.
     */
    private String getVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Reads the whole body into memory in 4 KB chunks until read returns -1, closes the stream,
     * and then decodes as UTF-8 in one go, so multi-byte characters split across chunks stay
     * intact.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    /** 注册，取得用户 id（101） */
    public RegisterBean register(RegisterParameter param) throws Exception {
        // param.toJSON supplies the pri object; the parsed bean carries the returned id.
        return new RegisterBean().parseJSON(request("101", param.toJSON()));
    }

    /** 检查新版本（102） */
    public UpdateAppBean checkUpdate(Void param) throws Exception {
        return new UpdateAppBean().parseJSON(request("102", null));
    }

    /** loading 页（103）：服务器地址、支付方式、用户 id、封面 */
    public LogoPictureBean getLogoPicture(Context ctx) throws Exception {
        return new LogoPictureBean().parseJSON(request("103", null));
    }

    /** 分类（106） */
    public ClassificationTypeResBeanInfoNew getClassificationType() throws Exception {
        return new ClassificationTypeResBeanInfoNew().parseJSON(request("106", null));
    }

    /** 排行（107） */
    public RankTopResBeanInfo getRankTopInfo() throws Exception {
        return new RankTopResBeanInfo().parseJSON(request("107", null));
    }

    /**
     * 章节目录（110）：从 chapterId 起的 count 章（count 为空时到书末）
     */
    public BookInfoResBeanInfo requestChapterInfo(BookInfo book, String marketId, String chapterId, String type,
            String count, String extra) throws Exception {
        // Android's JSONObject.put removes a key whose value is null. A null count, chapterId or
        // extra is therefore left out of pri instead of being sent as null, and an absent count is
        // how the rest of the book is asked for.
        JSONObject pri = new JSONObject().put("bookId", book.bookid).put("marketId", marketId)
                .put("chapterId", chapterId).put("type", type).put("count", count).put("extra", extra);
        return new BookInfoResBeanInfo().parseJSON(request("110", pri));
    }

    /** 书架的书有没有新章节（114）；ids 为 "id[-def][:读到的章节id],..." */
    public ShelfBookUpdateBean checkShelfBooks(String ids) throws Exception {
        // ids goes out as one string, e.g. "12-1:345,13" for two books. Its format is not checked
        // here.
        return new ShelfBookUpdateBean().parseJSON(request("114", new JSONObject().put("bookIds", ids)));
    }

    /** 读完一本书时的推荐（124） */
    public BookAddBeanInfo getRecommendBook(String bookId) throws Exception {
        return new BookAddBeanInfo().parseJSON(request("124", new JSONObject().put("bookId", bookId)));
    }

    /** 追更的书（126），失败时为空表 */
    public List getFollowBooks(String bookId) throws Exception {
        // Only the recommend field of the parsed bean is returned; the rest of the reply is
        // dropped.
        return new BookAddBeanInfo().parseJSON(request("126", new JSONObject().put("bookId", bookId))).recommend;
    }

    /** 推送内容（130）：回复原文；readInfo 为 "书id-章节id,..." */
    public String getPushInfo(String readInfo) throws Exception {
        // Returns the envelope re-serialised by JSONObject.toString, not the raw text, so key
        // order and spacing can differ from what the server sent.
        return request("130", new JSONObject().put("readInfo", readInfo)).toString();
    }

    /** 上传推送 client id（131） */
    public GeXinResBeanInfo uploadGeXinClientId(String clientId) throws Exception {
        return new GeXinResBeanInfo().parseJSON(request("131", new JSONObject().put("clientId", clientId)));
    }

    /** 报告出错的章节（133） */
    public ChapterErrorBeanInfo sendChapterErrors(ArrayList chapters) throws Exception {
        // Every element must be a CatelogInfo; any other type throws ClassCastException before the
        // request is sent. An empty list sends an empty chapters array.
        JSONArray arr = new JSONArray();
        for (Object c : chapters) {
            CatelogInfo cat = (CatelogInfo) c;
            arr.put(new JSONObject().put("bookId", cat.bookid).put("chapterId", cat.catelogid).put("chapterName", cat.catelogname));
        }
        return new ChapterErrorBeanInfo().parseJSON(request("133", new JSONObject().put("chapters", arr)));
    }

    /** 错误报告（140） */
    public JSONObject sendErrorReport(String type, String msg) throws Exception {
        // Returns the raw envelope, leaving the caller to read pub.
        return request("140", new JSONObject().put("type", type).put("msg", msg));
    }

    /** 书籍详情与章节（157） */
    public BookInfoResBeanInfo getBookInfo(String bookId, int isDefaultBook) throws Exception {
        // isDefaultBook is the shelf copy's preset flag, or 1 for a book not on the shelf, as
        // BookDetailInfoTask chooses it.
        JSONObject pri = new JSONObject().put("bookId", bookId).put("isDefaultBook", isDefaultBook);
        return new BookInfoResBeanInfo().parseJSON(request("157", pri));
    }

    /** 包月（164） */
    public MonthlyPayBean getMonthlyPayBean() throws Exception {
        return new MonthlyPayBean().parseJSON(request("164", null));
    }

    /** 搜索页（165） */
    public BookstoreSearchBeanInfo getSearchPageData() throws Exception {
        return new BookstoreSearchBeanInfo().parseJSON(request("165", null));
    }

    /** 搜索联想词（166） */
    public AutoSearchLenovoBeanInfo getSearchSuggestions(String key) throws Exception {
        return new AutoSearchLenovoBeanInfo().parseJSON(request("166", new JSONObject().put("key", key)));
    }

    /** 搜索（168），page 从 1 起 */
    public BookstoreSearchResultBeanInfo searchBooks(String key, String page, String pageSize) throws Exception {
        // page and pageSize are sent as JSON strings, whereas getBookComments sends page as a
        // number.
        JSONObject pri = new JSONObject().put("key", key).put("page", page).put("pageSize", pageSize);
        return new BookstoreSearchResultBeanInfo().parseJSON(request("168", pri));
    }

    /** 书架通知（119） */
    public ShelfNotificationBean getShelfNotifications() throws Exception {
        return new ShelfNotificationBean().parseJSON(request("119", null));
    }

    /** 书单（172）：moreType 为 free/own/serial，或 type/super/rank 时 key 为分类名、大类名、榜单名 */
    public BookListByTypeResBeanInfo getBookList(String moreType, String key) throws Exception {
        // A null key is removed by put, so only moreType reaches the server.
        JSONObject pri = new JSONObject().put("moreType", moreType).put("key", key);
        return new BookListByTypeResBeanInfo().parseJSON(request("172", pri));
    }

    /** 书评（173），page 从 1 起 */
    public BookInfoResBeanInfo getBookComments(String bookId, int page) throws Exception {
        JSONObject pri = new JSONObject().put("bookId", bookId).put("page", page);
        return new BookInfoResBeanInfo().parseJSON(request("173", pri));
    }

    /** 活动中心的活动（125） */
    public CenterBean getCenterBean() throws Exception {
        return new CenterBean().parseJSON(request("125", null));
    }

    /** 今日免费的书（127） */
    public SpecialPayBean getSpecialPayBean() throws Exception {
        return new SpecialPayBean().parseJSON(request("127", null));
    }

    /** 阅读字体（171） */
    public ReaderFontResBeanInfo getReaderFonts() throws Exception {
        return new ReaderFontResBeanInfo().parseJSON(request("171", null));
    }

    /** 用户信息（134）：批量购买的开关与地址，未登录时 pub 不为成功 */
    public UserInfoBeanInfo getUserInfo() throws Exception {
        // A logged-out reply has a status other than "0", so it is not cached and the bean parses
        // whatever pub holds.
        return new UserInfoBeanInfo().parseJSON(request("134", null));
    }
}

package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the app's book server, which can't be had. It answers the interface codes that
 * com.tormedex.net.NetApi uses (POST /api/&lt;code&gt; with {"head":{..},"pri":{..}}, reply
 * {"pub":{"status","msg"},"pri":{..}}, status "0" is success), serves chapter texts and covers
 * from stubs/server/data, stand-in packages made from their names, and plain web pages that show
 * what they were asked. Every answer is computed from the catalogue in stubs/server/data/catalogue.json
 * and the request.
 */
public class BookServer {

    /** size of a stand-in package, large enough that a download takes several reads */
    public static final int PACKAGE_SIZE = 32 * 1024;

    private final HttpServer http;
    private final File dataDir;
    private final JSONObject catalogue;
    private final AtomicInteger nextUserId = new AtomicInteger(100001);
    private final AtomicInteger pageRequests = new AtomicInteger();
    private final AtomicInteger nextOrderId = new AtomicInteger(1);
    /** 收到的错误报告（类型:内容）、章节错误与推送 id，保存在内存里 */
    public final List<String> errorReports = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> chapterErrors = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> clientIds = Collections.synchronizedList(new ArrayList<String>());

    public BookServer(File dataDir, int port) throws IOException, JSONException {
        this.dataDir = dataDir;
        catalogue = new JSONObject(new String(Files.readAllBytes(new File(dataDir, "catalogue.json").toPath()), StandardCharsets.UTF_8));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                try {
                    route(ex);
                } catch (Exception e) {
                    send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                } finally {
                    ex.close();
                }
            }
        });
    }

    /** Starts on the port (0 = any free port) with the data under stubs/server/data. */
    public static BookServer start(int port) throws IOException, JSONException {
        return start(new File("stubs/server/data"), port);
    }

    /** Starts on the port with the catalogue (and files) under dataDir. */
    public static BookServer start(File dataDir, int port) throws IOException, JSONException {
        BookServer s = new BookServer(dataDir, port);
        s.http.start();
        return s;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        BookServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8086);
        System.out.println("book server stand-in on http://127.0.0.1:" + s.getPort());
    }

    private void route(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        String base = "http://" + ex.getRequestHeaders().getFirst("Host");
        if (path.startsWith("/api/")) {
            JSONObject req = new JSONObject(readAll(ex.getRequestBody()));
            JSONObject reply = api(path.substring(5), req.optJSONObject("head"), req.optJSONObject("pri"), base);
            send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/chapter/")) {
            // /chapter/<bookId>/<chapterId>: charged chapters are never bought here
            String[] p = path.substring(9).split("/");
            JSONObject ch = p.length == 2 ? chapter(book(p[0]), p[1]) : null;
            if (ch == null) {
                send(ex, 404, "text/plain", "no such chapter".getBytes(StandardCharsets.UTF_8));
            } else if ("1".equals(ch.optString("isCharge")) && "pay=1".equals(ex.getRequestURI().getRawQuery())) {
                // the order page at a chapter's pay address names the book, the chapter and its price
                JSONObject b = book(p[0]);
                String page = "<html><body><p>" + esc("《" + b.getString("bookName") + "》" + ch.getString("chapterName"))
                        + "</p><p>" + esc("本章 " + b.getString("price") + " " + catalogue.getJSONObject("config").getString("pirceUnit"))
                        + "</p></body></html>";
                send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            } else if ("1".equals(ch.optString("isCharge"))) {
                send(ex, 402, "text/plain", "chapter not paid".getBytes(StandardCharsets.UTF_8));
            } else {
                sendFile(ex, new File(dataDir, "books/" + p[0] + "/" + p[1] + ".txt"));
            }
        } else if (path.startsWith("/files/") && path.endsWith(".apk")) {
            // stand-in packages (update, in-app downloads): PACKAGE_SIZE bytes made from the name
            StringBuilder body = new StringBuilder();
            while (body.length() < PACKAGE_SIZE) body.append(path).append('\n');
            sendBytes(ex, path, body.substring(0, PACKAGE_SIZE).getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/files/")) {
            sendFile(ex, new File(dataDir, path.substring(7)));
        } else if (path.equals("/page/featured")) {
            // 书城精选：包月专区链到 monthly:（客户端打开包月），点击多的书在前，每本链到 book:书id（客户端打开详情）
            StringBuilder html = new StringBuilder("<html><body>");
            JSONArray monthly = catalogue.getJSONArray("monthly");
            for (int i = 0; i < monthly.length(); i++) {
                html.append("<p><a href=\"monthly:\">").append(esc(monthly.getJSONObject(i).getString("superName"))).append("</a></p>");
            }
            for (JSONObject o : sorted("clicks")) {
                html.append("<p><a href=\"book:").append(esc(o.getString("bookId"))).append("\"><img src=\"")
                        .append(base).append("/files/covers/").append(esc(o.getString("bookId"))).append(".png\" width=\"60\"/> ")
                        .append(esc(o.getString("bookName"))).append("</a></p>");
            }
            send(ex, 200, "text/html; charset=utf-8", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/page/service") && String.valueOf(ex.getRequestURI().getRawQuery()).contains("recharge_money_id=")) {
            // 充值下单（支付 SDK 在应用给的服务地址下单）：每单一个号，答话费支付用的订购地址
            String order = base + "/page/rdo?order=" + nextOrderId.getAndIncrement() + "&" + ex.getRequestURI().getRawQuery();
            send(ex, 200, "text/plain; charset=utf-8", order.getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/page/")) {
            String q = ex.getRequestURI().getRawQuery();
            String html = "<html><body><h3>" + esc(path.substring(6)) + "</h3><p>"
                    + esc(q == null ? "" : URLDecoder.decode(q, "UTF-8")) + "</p></body></html>";
            send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    JSONObject api(String code, JSONObject head, JSONObject pri, String base) throws JSONException {
        if (head == null) head = new JSONObject();
        if (pri == null) pri = new JSONObject();
        JSONObject out = new JSONObject();
        JSONObject conf = catalogue.getJSONObject("config");
        switch (code) {
            case "101": { // 注册：分配用户 id
                if (pri.optString("imei").length() == 0) return fail("1", "missing imei");
                String uid = head.optString("userId");
                out.put("userId", uid.length() > 0 ? uid : String.valueOf(nextUserId.getAndIncrement()));
                out.put("basicUrl", base);
                out.put("rversion", catalogue.getJSONObject("app").getString("version"));
                for (String k : new String[]{"reloadNumM", "reloadNumS", "channelFee", "remainSum", "pirceUnit", "levelNo", "levelName"}) {
                    out.put(k, conf.getString(k));
                }
                out.put("phoneNum", "");
                update(out, head, base);
                break;
            }
            case "102": { // 升级检查
                if (head.optString("version").length() == 0) return fail("1", "missing version");
                update(out, head, base);
                out.put("activityLastModify", catalogue.getJSONObject("app").getString("activityLastModify"));
                out.put("awardStatus", "");
                break;
            }
            case "103": { // loading 页
                long now = System.currentTimeMillis();
                out.put("severIp", base.substring(7));
                out.put("appPayWay", conf.getString("appPayWay"));
                out.put("userId", head.optString("userId").length() > 0 ? head.optString("userId") : String.valueOf(nextUserId.getAndIncrement()));
                out.put("beginTime", String.valueOf(now - 86400000L));
                out.put("endTime", String.valueOf(now + conf.getLong("logoDays") * 86400000L));
                out.put("url", base + "/files/covers/logo.png");
                out.put("action", new JSONObject().put("type", "").toString());
                break;
            }
            case "106": { // 分类；推荐分类：有书的小类，配最热的书的封面和书名
                out.put("supers", catalogue.getJSONArray("categories"));
                JSONArray change = new JSONArray();
                JSONArray supers = catalogue.getJSONArray("categories");
                for (int i = 0; i < supers.length(); i++) {
                    JSONArray types = supers.getJSONObject(i).getJSONArray("types");
                    for (int j = 0; j < types.length(); j++) {
                        List<JSONObject> books = bookList("type", types.getJSONObject(j).getString("typeName"));
                        if (books.isEmpty()) continue;
                        StringBuilder names = new StringBuilder();
                        for (JSONObject o : books) names.append("《").append(o.getString("bookName")).append("》");
                        change.put(new JSONObject().put("typeName", types.getJSONObject(j).getString("typeName"))
                                .put("showImg", base + "/files/covers/" + books.get(0).getString("bookId") + ".png")
                                .put("bookNames", names.toString()));
                    }
                }
                out.put("changeList", change);
                break;
            }
            case "107": return rank(base);
            case "110": { // 章节目录：从 chapterId 起取 count 章
                JSONObject b = book(pri.optString("bookId"));
                if (b == null) return fail("2", "no such book");
                JSONArray chs = b.getJSONArray("chapters");
                int from = 0;
                for (int i = 0; i < chs.length(); i++) {
                    if (chs.getJSONObject(i).getString("chapterId").equals(pri.optString("chapterId"))) from = i;
                }
                int count = pri.optInt("count", chs.length());
                out.put("chapters", chapters(b, from, count <= 0 ? chs.length() : count, base));
                break;
            }
            case "114": { // 书架更新：读到的章节之后还有章节即为有更新(newChapter 0)
                if (pri.optString("bookIds").length() == 0) return fail("1", "missing bookIds");
                JSONArray list = new JSONArray();
                for (String item : pri.getString("bookIds").split(",")) {
                    String[] idAndChapter = item.split(":");
                    String id = idAndChapter[0].replace("-def", "");
                    JSONObject b = book(id);
                    if (b == null) continue;
                    int read = idAndChapter.length > 1 ? position(b, idAndChapter[1]) : -1;
                    int total = b.getJSONArray("chapters").length();
                    list.put(new JSONObject().put("bookId", id).put("newChapter", read >= 0 && read < total - 1 ? 0 : 1)
                            .put("marketStatus", b.optInt("marketStatus")).put("marketId", ""));
                }
                out.put("books", list).put("baseUrl", base).put("baseurlLimit", base);
                break;
            }
            case "124": { // 阅读推荐：同作者、同类、热门
                JSONObject b = book(pri.optString("bookId"));
                if (b == null) return fail("2", "no such book");
                JSONArray author = new JSONArray(), people = new JSONArray(), rec = new JSONArray();
                for (JSONObject o : sorted("clicks")) {
                    if (o == b) continue;
                    if (o.getString("author").equals(b.getString("author"))) author.put(brief(o, base));
                    else if (o.getString("typeId").equals(b.getString("typeId"))) people.put(brief(o, base));
                    else rec.put(brief(o, base));
                }
                out.put("author", author).put("people", people).put("recommend", rec);
                break;
            }
            case "126": { // 追更：其他连载中的书
                if (book(pri.optString("bookId")) == null) return fail("2", "no such book");
                JSONArray list = new JSONArray();
                for (JSONObject o : sorted("updated")) {
                    if ("2".equals(o.getString("status")) && !o.getString("bookId").equals(pri.optString("bookId"))) list.put(brief(o, base));
                }
                out.put("recommend", list);
                break;
            }
            case "130": { // 推送：第一本读到的章节之后还有章节的书
                for (String item : pri.optString("readInfo").split(",")) {
                    String[] p = item.split("-");
                    JSONObject b = p.length == 2 ? book(p[0]) : null;
                    if (b == null) continue;
                    int left = b.getJSONArray("chapters").length() - 1 - position(b, p[1]);
                    if (left > 0) {
                        out.put("action", 1).put("bellType", 3).put("id", p[0]).put("title", b.getString("bookName"))
                                .put("noticeTips", "《" + b.getString("bookName") + "》还有" + left + "章没读").put("activityLink", "");
                        break;
                    }
                }
                if (out.length() == 0) return new JSONObject().put("pub", pub("0", ""));
                break;
            }
            case "131": { // 上传推送 id，已有的答 5016
                String cid = pri.optString("clientId");
                if (cid.length() == 0) return fail("1", "missing clientId");
                if (clientIds.contains(cid)) return fail("5016", "already uploaded");
                clientIds.add(cid);
                break;
            }
            case "133": { // 章节错误
                JSONArray errs = pri.optJSONArray("chapters");
                if (errs == null || errs.length() == 0) return fail("1", "no chapters");
                for (int i = 0; i < errs.length(); i++) chapterErrors.add(errs.get(i).toString());
                break;
            }
            case "134": { // 用户信息
                String uid = head.optString("userId");
                if (uid.length() == 0) return fail("3", "not signed in");
                out.put("batchBuyStatus", "0").put("batchBuyUrl", base + "/page/batchbuy?userId=" + uid);
                break;
            }
            case "140": { // 错误报告
                if (pri.optString("type").length() == 0) return fail("1", "missing type");
                errorReports.add(pri.getString("type") + ":" + pri.optString("msg"));
                break;
            }
            case "157": { // 书籍详情与章节
                JSONObject b = book(pri.optString("bookId"));
                if (b == null) return fail("2", "no such book");
                out.put("book", brief(b, base)).put("chapters", chapters(b, 0, b.getJSONArray("chapters").length(), base));
                break;
            }
            case "164": { // 包月
                JSONArray supers = new JSONArray();
                JSONArray monthly = catalogue.getJSONArray("monthly");
                for (int i = 0; i < monthly.length(); i++) {
                    JSONArray bags = monthly.getJSONObject(i).getJSONArray("bags"), outBags = new JSONArray();
                    for (int j = 0; j < bags.length(); j++) {
                        JSONObject bag = bags.getJSONObject(j);
                        JSONArray ids = bag.getJSONArray("bookIds"), bs = new JSONArray();
                        for (int k = 0; k < ids.length(); k++) bs.put(brief(book(ids.getString(k)), base));
                        outBags.put(new JSONObject().put("name", bag.getString("name"))
                                .put("price", bag.getString("price")).put("countBook", String.valueOf(ids.length()))
                                .put("imgShow", base + "/files/covers/" + ids.getString(0) + ".png").put("books", bs));
                    }
                    supers.put(new JSONObject().put("superName", monthly.getJSONObject(i).getString("superName")).put("bags", outBags));
                }
                out.put("supers", supers);
                break;
            }
            case "165": { // 搜索页：每次请求换一批热词和热门书
                JSONArray keys = catalogue.getJSONArray("hotKeys"), hot = new JSONArray();
                int start = pageRequests.getAndIncrement() * 10;
                for (int i = 0; i < Math.min(10, keys.length()); i++) hot.put(keys.getString((start + i) % keys.length()));
                JSONArray list = new JSONArray();
                List<JSONObject> books = sorted("clicks");
                for (int i = 0; i < Math.min(10, books.size()); i++) list.put(brief(books.get((start + i) % books.size()), base));
                out.put("hotKeys", hot).put("defaultKeys", catalogue.getJSONArray("defaultKeys")).put("hotBooks", list);
                break;
            }
            case "166": { // 联想：书名、作者、热词的前缀
                String key = pri.optString("key");
                JSONArray list = new JSONArray();
                if (key.length() > 0) {
                    List<String> words = new ArrayList<String>();
                    for (JSONObject o : sorted("clicks")) {
                        words.add(o.getString("bookName"));
                        words.add(o.getString("author"));
                    }
                    JSONArray keys = catalogue.getJSONArray("hotKeys");
                    for (int i = 0; i < keys.length(); i++) words.add(keys.getString(i));
                    for (String w : words) {
                        if (w.startsWith(key) && !list.toString().contains("\"" + w + "\"")) list.put(w);
                    }
                }
                out.put("keys", list);
                break;
            }
            case "119": { // 书架通知：地址补上服务器地址，书的通知带上书名
                JSONArray notices = catalogue.getJSONArray("notices"), list = new JSONArray();
                for (int i = 0; i < notices.length(); i++) {
                    JSONObject n = new JSONObject(notices.getJSONObject(i).toString());
                    for (String k : new String[]{"url", "imageUrl"}) {
                        if (n.optString(k).startsWith("/")) n.put(k, base + n.getString(k));
                    }
                    JSONObject b = "1".equals(n.optString("noticeType")) ? book(n.optString("strId")) : null;
                    if (b != null) n.put("strTitle", b.getString("bookName"));
                    list.put(n);
                }
                out.put("notices", list);
                break;
            }
            case "168": return search(pri, base);
            case "172": { // 书单：免费、单本（整本购买）、连载，或某小类、大类、榜单上的书
                List<JSONObject> books = bookList(pri.optString("moreType"), pri.optString("key"));
                if (books == null) return fail("1", "bad list");
                JSONArray list = new JSONArray();
                for (JSONObject o : books) list.put(brief(o, base));
                out.put("books", list);
                break;
            }
            case "173": { // 书评：每页 3 条，后面还有时 commentMore 为 true
                JSONObject b = book(pri.optString("bookId"));
                if (b == null) return fail("2", "no such book");
                JSONArray all = b.optJSONArray("comments"), list = new JSONArray();
                int page = Math.max(1, pri.optInt("page", 1)), from = (page - 1) * 3, total = all == null ? 0 : all.length();
                for (int i = from; i < Math.min(total, from + 3); i++) list.put(all.getJSONObject(i));
                out.put("comments", list).put("commentMore", from + 3 < total);
                break;
            }
            case "125": { // 活动中心：目录里的活动，页面在 /page/ 下
                JSONArray acts = catalogue.getJSONArray("activities"), list = new JSONArray();
                for (int i = 0; i < acts.length(); i++) {
                    JSONObject a = acts.getJSONObject(i);
                    list.put(new JSONObject().put("activityName", a.getString("name")).put("activitySummary", a.getString("summary"))
                            .put("activityImage", base + "/files/" + a.getString("image")).put("activityUrl", base + "/page/" + a.getString("page")));
                }
                out.put("activities", list);
                break;
            }
            case "127": { // 今日免费：不收费（price 0）的书，点击多的在前
                JSONArray list = new JSONArray();
                for (JSONObject o : sorted("clicks")) if ("0".equals(o.getString("price"))) list.put(brief(o, base));
                out.put("books", list);
                break;
            }
            case "171": { // 阅读字体：data/fonts 下的字体文件，都免费
                File[] files = new File(dataDir, "fonts").listFiles();
                files = files == null ? new File[0] : files;
                java.util.Arrays.sort(files);
                JSONArray list = new JSONArray();
                for (File f : files) {
                    list.put(new JSONObject().put("fontName", f.getName().replaceFirst("\\.[^.]*$", "")).put("fontSize", f.length() / 1024 + "K")
                            .put("isFree", "0").put("url", base + "/files/fonts/" + f.getName()));
                }
                out.put("fonts", list);
                break;
            }
            default:
                return fail("404", "unknown interface " + code);
        }
        return new JSONObject().put("pub", pub("0", "")).put("pri", out);
    }

    /** 新版本：比较请求的版本号与目录里的版本号 */
    private void update(JSONObject out, JSONObject head, String base) throws JSONException {
        JSONObject app = catalogue.getJSONObject("app");
        boolean newer = compareVersion(app.getString("version"), head.optString("version", "0")) > 0;
        out.put("existNewVersion", newer ? "0" : "1");
        out.put("version", app.getString("version"));
        out.put("mustUpdate", newer ? app.getString("mustUpdate") : "");
        out.put("updateURL", newer ? base + app.getString("updateURL") : "");
    }

    private JSONObject search(JSONObject pri, String base) throws JSONException {
        String key = pri.optString("key").trim();
        int page = pri.optInt("page", 1), size = pri.optInt("pageSize", 20);
        if (key.length() == 0 || page < 1 || size < 1) return fail("1", "bad search");
        List<JSONObject> hits = new ArrayList<JSONObject>();
        JSONArray labels = new JSONArray(), rec = new JSONArray(), list = new JSONArray();
        for (JSONObject o : sorted("clicks")) {
            if ((o.getString("bookName") + "\n" + o.getString("author") + "\n" + o.getString("introduction")).contains(key)) hits.add(o);
            if (typeName(o.getString("typeId")).equals(key)) labels.put(brief(o, base));
        }
        for (int i = (page - 1) * size; i < Math.min(hits.size(), page * size); i++) list.put(brief(hits.get(i), base));
        if (hits.isEmpty()) {
            for (JSONObject o : sorted("clicks")) rec.put(brief(o, base));
        }
        JSONObject topic = new JSONObject().put("webLink", base + "/page/topic?key=" + key)
                .put("tagUrl", base + "/page/tag?key=" + key).put("coverWap", base + "/files/covers/logo.png");
        JSONObject out = new JSONObject().put("books", list).put("recommend", rec).put("labels", labels)
                .put("specialTopic", topic);
        return new JSONObject().put("pub", pub("0", "")).put("pri", out);
    }

    private JSONObject rank(String base) throws JSONException {
        JSONArray supers = catalogue.getJSONArray("ranks"), outSupers = new JSONArray();
        for (int i = 0; i < supers.length(); i++) {
            JSONArray ranks = supers.getJSONObject(i).getJSONArray("ranks"), outRanks = new JSONArray();
            for (int j = 0; j < ranks.length(); j++) {
                JSONObject r = ranks.getJSONObject(j);
                JSONArray books = new JSONArray();
                for (JSONObject o : sorted(r.getString("sortBy"))) books.put(brief(o, base));
                outRanks.put(new JSONObject().put("rankName", r.getString("rankName"))
                        .put("imgIcon", base + "/files/covers/" + books.getJSONObject(0).getString("bookId") + ".png").put("books", books));
            }
            outSupers.put(new JSONObject().put("rankSuperName", supers.getJSONObject(i).getString("superName")).put("ranks", outRanks));
        }
        JSONArray hot = new JSONArray();
        for (JSONObject o : sorted("clicks")) {
            hot.put(brief(o, base).put("rankHotName", o.getString("bookName"))
                    .put("bookinfo", new JSONObject().put("id", o.getString("bookId")).put("bookName", o.getString("bookName"))));
        }
        JSONObject out = new JSONObject().put("rankList", outSupers).put("rankHotList", hot);
        return new JSONObject().put("pub", pub("0", "")).put("pri", out);
    }

    /** 书单上的书，热门在前（榜单按榜单的次序）；不认识的书单为 null */
    private List<JSONObject> bookList(String kind, String key) throws JSONException {
        List<JSONObject> list = new ArrayList<JSONObject>();
        if ("rank".equals(kind)) {
            JSONArray supers = catalogue.getJSONArray("ranks");
            for (int i = 0; i < supers.length(); i++) {
                JSONArray ranks = supers.getJSONObject(i).getJSONArray("ranks");
                for (int j = 0; j < ranks.length(); j++) {
                    if (ranks.getJSONObject(j).getString("rankName").equals(key)) return sorted(ranks.getJSONObject(j).getString("sortBy"));
                }
            }
            return list;
        }
        if (!java.util.Arrays.asList("free", "own", "serial", "type", "super").contains(kind)) return null;
        for (JSONObject o : sorted("clicks")) {
            boolean paid = !"0".equals(o.getString("price"));
            if ("free".equals(kind) ? !paid
                    : "own".equals(kind) ? paid && "1".equals(o.optString("payType"))
                    : "serial".equals(kind) ? "2".equals(o.getString("status"))
                    : "type".equals(kind) ? typeName(o.getString("typeId")).equals(key)
                    : superName(o.getString("typeId")).equals(key)) {
                list.add(o);
            }
        }
        return list;
    }

    private String superName(String typeId) throws JSONException {
        JSONArray supers = catalogue.getJSONArray("categories");
        for (int i = 0; i < supers.length(); i++) {
            JSONArray types = supers.getJSONObject(i).getJSONArray("types");
            for (int j = 0; j < types.length(); j++) {
                if (types.getJSONObject(j).getString("typeId").equals(typeId)) return supers.getJSONObject(i).getString("superName");
            }
        }
        return "";
    }

    private JSONObject book(String id) throws JSONException {
        JSONArray books = catalogue.getJSONArray("books");
        for (int i = 0; i < books.length(); i++) {
            if (books.getJSONObject(i).getString("bookId").equals(id)) return books.getJSONObject(i);
        }
        return null;
    }

    private JSONObject chapter(JSONObject b, String chapterId) throws JSONException {
        int i = b == null ? -1 : position(b, chapterId);
        return i < 0 ? null : b.getJSONArray("chapters").getJSONObject(i);
    }

    private int position(JSONObject b, String chapterId) throws JSONException {
        JSONArray chs = b.getJSONArray("chapters");
        for (int i = 0; i < chs.length(); i++) {
            if (chs.getJSONObject(i).getString("chapterId").equals(chapterId)) return i;
        }
        return -1;
    }

    private String typeName(String typeId) throws JSONException {
        JSONArray supers = catalogue.getJSONArray("categories");
        for (int i = 0; i < supers.length(); i++) {
            JSONArray types = supers.getJSONObject(i).getJSONArray("types");
            for (int j = 0; j < types.length(); j++) {
                if (types.getJSONObject(j).getString("typeId").equals(typeId)) return types.getJSONObject(j).getString("typeName");
            }
        }
        return "";
    }

    /** Books by the given key, largest first ("chapters" counts them). */
    private List<JSONObject> sorted(final String by) throws JSONException {
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray books = catalogue.getJSONArray("books");
        for (int i = 0; i < books.length(); i++) list.add(books.getJSONObject(i));
        Collections.sort(list, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                if ("chapters".equals(by)) return b.optJSONArray(by).length() - a.optJSONArray(by).length();
                if ("clicks".equals(by)) return b.optInt(by) - a.optInt(by);
                return b.optString(by).compareTo(a.optString(by));
            }
        });
        return list;
    }

    private JSONObject brief(JSONObject b, String base) throws JSONException {
        return new JSONObject().put("bookId", b.getString("bookId")).put("bookName", b.getString("bookName"))
                .put("author", b.getString("author")).put("introduction", b.getString("introduction"))
                .put("status", b.getString("status")).put("price", b.getString("price")).put("marketStatus", b.optInt("marketStatus"))
                .put("coverWap", base + "/files/covers/" + b.getString("bookId") + ".png");
    }

    private JSONArray chapters(JSONObject b, int from, int count, String base) throws JSONException {
        JSONArray chs = b.getJSONArray("chapters"), out = new JSONArray();
        for (int i = from; i < Math.min(chs.length(), from + count); i++) {
            JSONObject c = chs.getJSONObject(i);
            String url = base + "/chapter/" + b.getString("bookId") + "/" + c.getString("chapterId");
            out.put(new JSONObject(c.toString()).put("url", url).put("payUrl", "1".equals(c.getString("isCharge")) ? url + "?pay=1" : ""));
        }
        return out;
    }

    private static int compareVersion(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i].replaceAll("\\D.*", "")) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    private static JSONObject pub(String status, String msg) throws JSONException {
        return new JSONObject().put("status", status).put("msg", msg);
    }

    private static JSONObject fail(String status, String msg) throws JSONException {
        return new JSONObject().put("pub", pub(status, msg));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.size() == 0 ? "{}" : out.toString("UTF-8");
    }

    private void sendFile(HttpExchange ex, File f) throws IOException {
        if (!f.getCanonicalPath().startsWith(dataDir.getCanonicalPath()) || !f.isFile()) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            sendBytes(ex, f.getName(), Files.readAllBytes(f.toPath()));
        }
    }

    private static void sendBytes(HttpExchange ex, String name, byte[] body) throws IOException {
        // "Range: bytes=<from>-" answers the rest of the file, so a paused download resumes
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = range != null && range.startsWith("bytes=") && range.endsWith("-")
                ? Integer.parseInt(range.substring(6, range.length() - 1)) : 0;
        boolean partial = from > 0 && from < body.length;
        if (partial) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
            body = java.util.Arrays.copyOfRange(body, from, body.length);
        }
        send(ex, partial ? 206 : 200, name.endsWith(".png") ? "image/png" : name.endsWith(".txt") ? "text/plain; charset=utf-8"
                : "application/octet-stream", body);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }
}

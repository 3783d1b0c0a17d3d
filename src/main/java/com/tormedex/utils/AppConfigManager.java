/*
 * Wraps one private SharedPreferences file with typed getters and setters for app, account, reader
 * and per-book settings. Every write goes through an editor commit, which writes to disk on the
 * calling thread before returning. The singleton is rebuilt whenever a different application
 * context is seen, and each getter supplies its own default for a missing key. Per-book values and
 * closed activities use keys made by appending the book id or image URL to a fixed prefix.
 */
package com.tormedex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 应用的设置，保存在 SharedPreferences 中
 */
public class AppConfigManager {

    /**
     * Name of the preferences file; every stored setting lives under it.
     */
    private static final String SP_NAME = "app_config";
    private static final String NIGHT_MODE_STATE = "night.mode.state";

    /**
     * 阅读字号 (dp)，按 getFontSizeIndex 取
     */
    public static final int[] FONT_SIZES = {12, 14, 16, 18, 20, 22, 24, 26, 28};
    /**
     * Index 3 in FONT_SIZES, which is 18 dp, is used until the user picks a size.
     */
    private static final int DEFAULT_FONT_SIZE_INDEX = 3;

    /**
     * Replaced rather than reused when getInstance is called with a different application context.
     */
    private static AppConfigManager instance;

    /**
     * Kept so getInstance can compare it with the context it is given.
     */
    private final Context appContext;
    private final SharedPreferences sp;

    private AppConfigManager(Context appContext) {
        this.appContext = appContext;
        sp = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 每个 Application 一个实例
     */
    public static synchronized AppConfigManager getInstance(Context context) {
        // Normalizing to the application context lets all activity contexts share one instance,
        // and no activity is held by the static field.
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            instance = new AppConfigManager(appContext);
        }
        return instance;
    }

    // ---------------- 通用 ----------------

    public String getString(String key) {
        // A missing key reads as an empty string, so callers check for emptiness rather than null.
        return sp.getString(key, "");
    }

    public String getString(String key, String def) {
        return sp.getString(key, def);
    }

    public void setString(String key, String value) {
        // commit writes to disk on the calling thread before returning.
        sp.edit().putString(key, value).commit();
    }

    public void putString(String key, String value) {
        // Alias of setString with the same synchronous commit.
        setString(key, value);
    }

    public int getInt(String key, int def) {
        return sp.getInt(key, def);
    }

    public void putInt(String key, int value) {
        sp.edit().putInt(key, value).commit();
    }

    public long getLong(String key, long def) {
        return sp.getLong(key, def);
    }

    public void setLong(String key, long value) {
        sp.edit().putLong(key, value).commit();
    }

    public boolean getBoolean(String key, boolean def) {
        return sp.getBoolean(key, def);
    }

    public void setBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).commit();
    }

    /**
     * 一次性的标记，设置后一直有效
     */
    public boolean isMarked(String key) {
        // A missing key reads as false; a mark is only undone by writing false through setBoolean.
        return getBoolean(key, false);
    }

    public void mark(String key) {
        setBoolean(key, true);
    }

    /**
     * 当天的标记 (签到、抽奖等)，第二天失效
     */
    public boolean isMarkedToday(String key) {
        // The stored value is a date string and the match is exact, so a key never set (empty) or
        // written on any other day reads as not marked. For example, a mark written on one day no
        // longer equals today() from the next local day on.
        return today().equals(sp.getString(key, ""));
    }

    public void markToday(String key) {
        setString(key, today());
    }

    private static String today() {
        // yyyyMMdd with Locale.US keeps the digits ASCII whatever the device language; the date
        // uses the default time zone, so the day changes at local midnight.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    // ---------------- 应用 ----------------

    /**
     * @return 1 夜间，其他为日间
     */
    public int getNightModeState() {
        // 0 when never set, which counts as day mode.
        return sp.getInt(NIGHT_MODE_STATE, 0);
    }

    public void setNightModeState(int state) {
        putInt(NIGHT_MODE_STATE, state);
    }

    public void setAppStarted(boolean started) {
        setBoolean("app.started", started);
    }

    public void setReleaseMode(boolean release) {
        setBoolean("release.mode", release);
    }

    public void setDebugDialogHidden(boolean hidden) {
        setBoolean("debug.dialog.hidden", hidden);
    }

    public void setFirstLaunchDone(boolean done) {
        setBoolean("first.launch.done", done);
    }

    public void setAppInitialized(boolean initialized) {
        // This key is camel case, unlike the dotted keys; anything reading it must use this exact
        // string.
        setBoolean("isAppInitialized", initialized);
    }

    /**
     * @return 启动次数，AppInitUtils.init 每次启动加一
     */
    public int getLaunchCount() {
        // 0 before the first counted launch.
        return getInt("launch.count", 0);
    }

    public void setLaunchCount(int count) {
        putInt("launch.count", count);
    }

    /**
     * @return 安装时的时刻 (AppInitUtils.init 首次启动时记下)
     */
    public String getInstallHour() {
        return getString("install.hour");
    }

    public void setInstallHour(String hour) {
        setString("install.hour", hour);
    }

    public String getServerMode() {
        // Empty string when never set.
        return getString("server.mode");
    }

    public boolean isGxbPending() {
        return getBoolean("gxb.pending", false);
    }

    public void setGxbPending(boolean pending) {
        setBoolean("gxb.pending", pending);
    }

    public boolean isBackFinishDirectly() {
        return getBoolean("back.finish.directly", false);
    }

    public int getHelpType() {
        return getInt("help.type", 0);
    }

    public boolean isShowTopTitle() {
        // Defaults to true, so the title shows unless turned off.
        return getBoolean("show.top.title", true);
    }

    public boolean isHideSearchIcon() {
        return getBoolean("hide.search.icon", false);
    }

    public int getBottomPadding() {
        return getInt("bottom.padding", 0);
    }

    public boolean isUpdateCheckEnabled() {
        // Defaults to true: update checks run unless turned off.
        return getBoolean("update.check.enabled", true);
    }

    /**
     * @return 用户是否关掉了这个活动 (按活动图片地址)
     */
    public boolean isActivityClosed(String url) {
        // The key is the prefix plus the full URL, so the same image at another URL counts as a
        // different activity.
        return getBoolean("activity.closed." + url, false);
    }

    public String getActivityLastModify() {
        return getString("activity.last.modify");
    }

    public void setActivityLastModify(String value) {
        setString("activity.last.modify", value);
    }

    // ---------------- 用户与支付 ----------------

    /**
     * @return 用户 id，没有时为 ""
     */
    public String getUserId() {
        return getString("user.id");
    }

    public void setUserId(String userId, String accountType) {
        // Both values go into one commit, so they are stored together.
        sp.edit().putString("user.id", userId).putString("user.account.type", accountType).commit();
    }

    public void setUserIdAndBasicUrl(String userId, String basicUrl) {
        // Shares the user.id key with setUserId, so whichever runs last decides the stored id.
        sp.edit().putString("user.id", userId).putString("basic.url", basicUrl).commit();
    }

    public int getPayWay() {
        return getInt("pay.way", 0);
    }

    public void setPayWay(int payWay) {
        putInt("pay.way", payWay);
    }

    public int getRechargeRecordType() {
        return getInt("recharge.record.type", 0);
    }

    public String getBillId() {
        return getString("bill.id");
    }

    public String getLevelName() {
        return getString("level.name");
    }

    public void setLevelName(String name) {
        setString("level.name", name);
    }

    public void setLevelNo(String no) {
        setString("level.no", no);
    }

    public String getRemainSum() {
        return getString("remain.sum");
    }

    public String getPriceUnit() {
        return getString("price.unit");
    }

    /**
     * 余额及其单位
     */
    public void setRemainSum(String remainSum, String priceUnit) {
        // Amount and unit go into one commit, so a reader never sees one updated without the
        // other.
        sp.edit().putString("remain.sum", remainSum).putString("price.unit", priceUnit).commit();
    }

    public String getChannelFee() {
        return getString("channel.fee");
    }

    public void setChannelFee(String fee) {
        setString("channel.fee", fee);
    }

    public void setReloadNumM(String num) {
        setString("reload.num.m", num);
    }

    public void setReloadNumS(String num) {
        setString("reload.num.s", num);
    }

    // ---------------- 阅读 ----------------

    public int getStyle() {
        return getInt("reader.style", 0);
    }

    public int getOrientation() {
        return getInt("reader.orientation", 0);
    }

    public int getAnimStyle() {
        return getInt("reader.anim.style", 0);
    }

    public void setAnimStyle(int style) {
        putInt("reader.anim.style", style);
    }

    public int getFontSizeIndex() {
        // Returns an index into FONT_SIZES, not a size; values are stored as given, so callers
        // keep them within 0..8 for that lookup.
        return getInt("reader.font.size.index", DEFAULT_FONT_SIZE_INDEX);
    }

    public void setFontSizeIndex(int index) {
        putInt("reader.font.size.index", index);
    }

    /**
     * 页眉、页脚、音量键翻页：1 为开
     */
    public int getHeaderMode() {
        // Default 1, so the header, footer and volume-key paging are all on until changed.
        return getInt("reader.header.mode", 1);
    }

    public int getFooterMode() {
        return getInt("reader.footer.mode", 1);
    }

    public int getVolumeKeyMode() {
        return getInt("reader.volume.key.mode", 1);
    }

    /**
     * @param state 1 首次阅读，4 自动阅读开，3 自动阅读关
     */
    public void setReadState(int state) {
        putInt("reader.read.state", state);
    }

    /**
     * @return 2 为勾选了阅读提醒的“不再提醒”，1 为照常提醒
     */
    public int getReadRemind() {
        return getInt("reader.read.remind", 1);
    }

    public void setReadRemind(int remind) {
        putInt("reader.read.remind", remind);
    }

    public void setScreenOffTime(int index) {
        putInt("reader.screen.off.time", index);
    }

    /**
     * @return 累计阅读时长 (毫秒)
     */
    public long getReadTime() {
        // 0 when nothing has been recorded.
        return getLong("reader.read.time", 0L);
    }

    public void setReadTime(long time) {
        setLong("reader.read.time", time);
    }

    public void setBatchBuyStatus(String status) {
        setString("batch.buy.status", status);
    }

    public void setBatchBuyUrl(String url) {
        setString("batch.buy.url", url);
    }

    // ---------------- 每本书 ----------------

    /**
     * @return 本地书目录上次扫描的时间，0 为没扫过
     */
    public long getCatelogUpdateTime(String bookId) {
        // Each book has its own key, for example the prefix followed by the book id.
        return getLong("catelog.update.time." + bookId, 0L);
    }

    public void setCatelogUpdateTime(String bookId, long time) {
        setLong("catelog.update.time." + bookId, time);
    }

    /**
     * @return 目录扫描到的位置，-1 为扫描完成
     */
    public long getCatelogScanIndex(String bookId) {
        // 0 when never stored, which starts the scan at the beginning.
        return getLong("catelog.scan.index." + bookId, 0L);
    }

    public void setCatelogScanIndex(String bookId, long index) {
        setLong("catelog.scan.index." + bookId, index);
    }

    /**
     * 删除书时清掉它的目录扫描记录
     */
    public void removeBookConfig(String bookId) {
        // Only the update time is removed; the scan position needs removeBookReadConfig, so both
        // calls are needed to clear a book fully.
        sp.edit().remove("catelog.update.time." + bookId).commit();
    }

    public void removeBookReadConfig(String bookId) {
        // Removing the scan position makes a later read return 0, so scanning restarts from the
        // beginning.
        sp.edit().remove("catelog.scan.index." + bookId).commit();
    }

    // ---------------- 阅读器（阅读界面用） ----------------

    public void setStyle(int style) {
        putInt("reader.style", style);
    }

    /**
     * @return 息屏时间：0 5分钟，1 10分钟，2 15分钟，3 跟随系统
     */
    public int getScreenOffTime() {
        // Defaults to 3, following the system timeout.
        return getInt("reader.screen.off.time", 3);
    }

    public int getReadState() {
        // 0 when never set, which is none of the states documented for setReadState.
        return getInt("reader.read.state", 0);
    }

    /**
     * @return 阅读亮度 0..255，-1 跟随系统
     */
    public int getBrightness() {
        // Defaults to -1, following the system brightness.
        return getInt("reader.brightness", -1);
    }

    public void setBrightness(int brightness) {
        putInt("reader.brightness", brightness);
    }

    /**
     * 用户关掉了这个活动（按活动图片地址），见 isActivityClosed
     */
    public void setActivityClosed(String url) {
        // Uses the same key as isActivityClosed, so once written that check returns true for the
        // URL.
        setBoolean("activity.closed." + url, true);
    }
}

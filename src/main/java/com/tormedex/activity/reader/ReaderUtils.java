/*
 * Decides whether a reader chapter may be opened without a payment prompt, and launches the reader
 * activity for a downloaded chapter. allowReadChapter first tries allowOpenDirect on the chapter's
 * pay flags. It then falls back to the book's pay settings and to readMask, which compares local
 * unpaid-chapter counts against a limit chosen by getCatelogsUnpayLimit from the SIM operator type
 * and the UtilDzpay configuration. getValue supplies a fallback when a configuration key yields
 * null, and dialogOrToast consumes the shared AppContext.pendingDialogTip.
 */
package com.tormedex.activity.reader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import cn.event.bus.BusHelper;
import cn.event.bus.MessageHelper;

import com.tormedex.AppContext;
import com.tormedex.ak440622831.R;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.dialog.TipDialog;
import com.tormedex.utils.BookDbUtil;
import com.tormedex.utils.ChannelUtils;
import com.tormedex.utils.LogUtil;
import com.tormedex.pay.mapping.UtilDzpay;
import com.tormedex.reader.core.DocInfo;
import com.iss.view.common.ToastUtil;

import java.io.File;

public class ReaderUtils {

    /**
     * True only for an available chapter that has ispay other than "0", or isalreadypay equal to
     * "0", or belongs to a book with bookstatus 1 and limit confirm status 2. For example, ispay
     * "0" with isalreadypay "1" and bookstatus 0 gives false, so allowReadChapter moves on to its
     * other checks.
     */
    public static boolean allowOpenDirect(BookInfo bookInfo, CatelogInfo catelogInfo) {
        return catelogInfo != null && catelogInfo.isAvailable() && ((!"0".equals(catelogInfo.ispay) || "0".equals(catelogInfo.isalreadypay)) || (bookInfo != null && 1 == bookInfo.bookstatus && bookInfo.getLimitConfirmStatus() == 2));
    }
    /**
     * A null or unavailable chapter gives false. With payWay 2, reading is allowed unless limit
     * confirm status or payRemind is 1. With any other payWay, it is allowed unless limit confirm
     * status is 1 or readMask reports the limit reached. Thanks to short-circuiting, readMask and
     * its database counts run only in that last case.
     */
    public static boolean allowReadChapter(Context context, BookInfo book, CatelogInfo catelog) {
        boolean allow = false;
        if (catelog != null && catelog.isAvailable()) {
            if (allowOpenDirect(book, catelog)) {
                allow = true;
            } else {
                if (2 == book.payWay) {
                    if (!(1 == book.getLimitConfirmStatus() || 1 == book.payRemind)) {
                        allow = true;
                    }
                } else if (!(1 == book.getLimitConfirmStatus() || readMask(context, book.bookid))) {
                    allow = true;
                }
            }
        }
        return allow;
    }

    /**
     * 有待显示的提示时弹出对话框，否则弹出 Toast
     */
    public static void dialogOrToast(Activity activity, String msg) {
        // The dialog path needs a non-null activity and a non-empty pending tip. The preload pay
        // canceled message always goes to a toast, even when a tip is pending.
        if (activity != null && !TextUtils.isEmpty(AppContext.pendingDialogTip)
                && !TextUtils.equals(msg, activity.getString(R.string.preload_pay_canceled))) {
            TipDialog.show(activity, AppContext.pendingDialogTip);
            // Clearing the shared tip makes it appear once; later calls without a new tip show a
            // toast.
            AppContext.pendingDialogTip = "";
        } else {
            ToastUtil.show(activity, msg, Toast.LENGTH_LONG);
        }
    }

    /**
     * 能读多少章提示化处理
     *
     * @param context  context
     * @param bookId   bookId
     * @return boolean
     */
    public static boolean readMask(Context context, String bookId) {

        // 未购买的章节数
        int catelogsUnpayed = BookDbUtil.countUnpaidChapters(context, bookId);

        int catelogsUnpayLimit = getCatelogsUnpayLimit(context);

        // Example: with a limit of 5, 7 unpaid chapters pass this check, while 4 unpaid return
        // false at once without reading the pay configuration.
        if (catelogsUnpayed >= catelogsUnpayLimit) {

            UtilDzpay dzpay = UtilDzpay.getDefault(context);

            // 未购买且提示过的章节数
            int unpayedTipedSize = BookDbUtil.countChapters(context, bookId, "85");

            // The first test needs at least one chapter counted with status "85" and a count
            // reaching the configured threshold, which defaults to getCmccDef when the key is
            // absent. Otherwise the unpaid count minus that count must still reach the limit: 7
            // unpaid with 3 counted leaves 4, which stays under a limit of 5, so the result is
            // false.
            if (unpayedTipedSize > 0
                    && unpayedTipedSize >= getValue(dzpay.confGetInt(context, "contants_value_ex", "unpay_limit_err_funds_low"), getCmccDef())) {
                return true;
            } else if (catelogsUnpayed - unpayedTipedSize >= catelogsUnpayLimit) {
                return true;
            }

        }
        return false;
    }

    /**
     * 获取 50 章连续阅读提醒开关
     */
    public static boolean getIsContinueRead50ChapterTips(Context context) {
        boolean flag = false;
        // Each switch getter in this group logs any exception from the configuration lookup and
        // reports false, so a failed read turns the feature off.
        try {
            flag = UtilDzpay.getDefault(context).confGetBoolean(context, "contants_value", "continue_read_50_chapter_tips");
        } catch (Exception e) {
            LogUtil.logException(e);
        }
        return flag;
    }

    /**
     * 进入app时校验支付开关
     */
    public static boolean getIsEnterAppCheckPay(Context context) {
        boolean flag = false;
        try {
            flag = UtilDzpay.getDefault(context).confGetBoolean(context, "contants_value", "enter_app_check_pay");
        } catch (Exception e) {
            LogUtil.logException(e);
        }
        return flag;
    }

    /**
     * 进入app订阅提醒开关
     */
    public static boolean getIsEnterOrderTips(Context context) {
        boolean flag = false;
        try {
            flag = UtilDzpay.getDefault(context).confGetBoolean(context, "contants_value", "enter_order_tips");
        } catch (Exception e) {
            LogUtil.logException(e);
        }
        return flag;
    }

    /**
     * 显示付费记录开关
     */
    public static boolean getIsShowPayRecord(Context context) {
        boolean flag = false;
        try {
            flag = UtilDzpay.getDefault(context).confGetBoolean(context, "contants_value", "show_pay_record");
        } catch (Exception e) {
            LogUtil.logException(e);
        }
        return flag;
    }

    /**
     * Returns false without launching when the chapter, its path, the file on disk or the stored
     * book record is missing. The first requestCodes element is used as a request code only when
     * it is an Integer and the context is an Activity; otherwise startActivity is used.
     */
    public static boolean openBook(Context context, CatelogInfo catelogInfo, long startIndex, Object... requestCodes) {
        if (catelogInfo == null || catelogInfo.path == null) {
            return false;
        }

        File file = new File(catelogInfo.path);
        if (!file.exists()) {
            return false;
        }
        BookInfo bookInfo = BookDbUtil.getBookInfo(context, catelogInfo.bookid);
        if (bookInfo == null) {
            return false;
        }
        try {
            // The reader class is resolved by name, so failing to load or start it lands in the
            // catch block instead of propagating.
            Class<?> clazz = Class.forName("com.tormedex.activity.reader.ReaderActivity");
            Intent intent = new Intent(context, clazz);

            DocInfo docInfo = new DocInfo();
            docInfo.bookId = catelogInfo.bookid;
            docInfo.bookName = bookInfo.bookname;
            docInfo.chapterId = catelogInfo.catelogid;
            docInfo.chapterName = catelogInfo.catelogname;
            docInfo.path = catelogInfo.path;
            docInfo.startPosition = startIndex;
            docInfo.isNetBook = (2 != bookInfo.bookfrom);

            intent.putExtra("docInfo", docInfo);
            if (requestCodes != null && requestCodes.length > 0 && requestCodes[0] instanceof Integer && context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, (Integer) requestCodes[0]);
            } else {
                context.startActivity(intent);
            }
            return true;
        } catch (Exception e) {
            try {
                // Fallback when the reader cannot start: if an event bus exists, the book is
                // flagged with isAddBook 2 and saved, then given the chapter id and posted as
                // message type 3, and the method still reports true. An error here is swallowed
                // and false is returned.
                if (BusHelper.getInstance() != null) {
                    //阅读器界面启动失败，改为发消息
                    bookInfo.isAddBook = 2;
                    BookDbUtil.updateBook(context, bookInfo);
                    bookInfo.currentCatelogId = catelogInfo.catelogid;
                    BusHelper.getInstance().post(3, MessageHelper.obtain(bookInfo));
                    return true;
                }
            } catch (Exception er) {
            }
        }
        return false;
    }


    /**
     * 获取未付费章节数上限，按 SIM 卡运营商区分
     *
     * @param context context
     * @return int
     */
    private static int getCatelogsUnpayLimit(Context context) {
        int catelogsUnpayLimit;
        int result_sim = ChannelUtils.getOperatorType(context);
        UtilDzpay dzpay = UtilDzpay.getDefault(context);
        // Operator type 2 and other types with a SIM id fall back to getCmccDef. Types 1 and 3
        // fall back to 5. Other types with an empty SIM id fall back to 3.
        switch (result_sim) {

            case 2: // CMCC
                catelogsUnpayLimit = getValue(dzpay.confGetInt(context, "contants_value_ex",
                        "unpay_limit_cmcc"), getCmccDef());
                break;

            case 1: // UNICOM
                catelogsUnpayLimit = getValue(dzpay.confGetInt(context, "contants_value_ex",
                        "unpay_limit_unicom"), 5);
                break;
            case 3: // TELECOM:
                catelogsUnpayLimit = getValue(dzpay.confGetInt(context, "contants_value_ex",
                        "unpay_limit_telecom"), 5);
                break;
            default:
                if (!TextUtils.isEmpty(ChannelUtils.getSimId(context))) { // 有 SIM 卡
                    catelogsUnpayLimit = getValue(dzpay.confGetInt(context, "contants_value_ex",
                            "unpay_limit_other"), getCmccDef());
                } else { // 无 SIM 卡
                    catelogsUnpayLimit = getValue(dzpay.confGetInt(context, "contants_value_ex",
                            "unpay_limit_nosim"), 3);
                }
                break;

        }
        return catelogsUnpayLimit;
    }

    /**
     * Unboxes a configuration value, using def when the lookup returned null.
     */
    private static int getValue(Integer value, int def) {
        return value != null ? value : def;
    }

    private static int getCmccDef() {
        // A zero AppContext.defaultUnpayLimit is treated as unset and gives 200; any other value,
        // such as 50, is returned as is.
        return AppContext.defaultUnpayLimit == 0 ? 200
                : AppContext.defaultUnpayLimit;
    }


}

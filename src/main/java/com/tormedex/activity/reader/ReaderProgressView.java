/*
 * Shows reading progress inside the reader menu: a seek bar, a percent label and the chapter name,
 * plus previous-chapter, next-chapter, back and auto-read controls, all driven through the owning
 * ReaderActivity. Construction captures the current document and percent, which the back control
 * later restores. Dragging the bar applies each new position at once and refreshes the labels from
 * the activity's document; releasing it applies the final position again. Chapter buttons either
 * open the neighbouring catalog entry directly or hand it to the activity's service to load, and
 * every jump path posts a delayed message that marks a chapter change for the back control.
 */
package com.tormedex.activity.reader;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tormedex.ak440622831.R;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.utils.BookDbUtil;
import com.tormedex.utils.LogUtil;
import com.tormedex.reader.core.DocInfo;
import com.tormedex.service.ChapterLoadTask;
import com.tormedex.service.PerpareDataService;
import com.iss.view.common.ToastUtil;

/**
 * 阅读器显示进度的容器
 *
 */
public class ReaderProgressView extends LinearLayout implements View.OnClickListener {
    /**
     * Seek bar range. The document percent is multiplied by 100 to fill it, so 0 to 10000 covers 0
     * to 100 in hundredths: a percent of 37.5 becomes progress 3750.
     */
    private final int PRG_MAX = 10000;
    /**
     * Owning activity; document, reader, service and menu calls in this class all go through it.
     */
    ReaderActivity mContext;
    /**
     * 进度
     */
    private float mPercent;
    /**
     * 当前页面位置
     */
    private DocInfo mDoc;
    /**
     * Set by the handler 100 ms after a chapter jump and cleared after a back tap, so back after
     * a jump reopens mDoc instead of applying mPercent in the other chapter.
     */
    private boolean chapterChange; //章节发生跳转
    /**
     * 章节边界提示(第一章,最后一章)
     */
    private final String FIRT_PAGE = "已经是第一章";
    private final String LAST_PAGE = "已经是最后一章";

    /**
     * 章节名称
     */
    private TextView textView_chapterName;
    /**
     * 百分比
     */
    TextView textView_percent;
    private SeekBar seekBar_readProgress;
    private LinearLayout ll_auto_read;
    /**
     * Handler 更新
     */
    private final int REFRESH_DELAY_TIME = 100;
    /**
     * Code 1 follows a chapter jump and sets chapterChange; code 0 follows a back tap and clears it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            chapterChange = msg.what == 1;
        }
    };
    private View rootView;
    /**
     * Last value handed to setProgress by refresh; starting at 0 means a first refresh that
     * computes 0 leaves the bar untouched.
     */
    int lastSetPercent = 0;

    /**
     * Order matters: initView finds the widgets that initData fills and setListener wires, so it
     * must run first.
     */
    public ReaderProgressView(ReaderActivity context) {
        super(context);
        initView(context);
        initData();
        setListener();
    }

    private void initView(ReaderActivity context) {
        this.mContext = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and then added as the only child, so the layout's root
        // parameters are replaced by the ones passed to addView.
        rootView = inflater.inflate(R.layout.a_dialog_reader_progress, null);

        textView_chapterName = (TextView) rootView.findViewById(R.id.textView_chapterName);
        textView_percent = (TextView) rootView.findViewById(R.id.textView_precent);
        seekBar_readProgress = (SeekBar) rootView.findViewById(R.id.seekBar_readProgress);
        ll_auto_read = (LinearLayout) rootView.findViewById(R.id.ll_auto_read);
        // 菜单加入时不另给布局参数：面板占满菜单的宽度，进度条才有长度
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Sets the bar's maximum before refresh, since a SeekBar defaults to a maximum of 100 and
     * would clamp a progress such as 3750. Being public, a later call captures a fresh mDoc and
     * mPercent, moving the position that back returns to.
     */
    public void initData() {
        seekBar_readProgress.setMax(PRG_MAX);
        mDoc = mContext.getDoc();
        mPercent = mContext.getReader().getPercent();
        refresh();
    }

    @Override
    public void onClick(View v) {
        // The live document decides the neighbouring chapter, which can differ from mDoc once a
        // jump has happened.
        DocInfo doc = mContext.getDoc();
        final int id = v.getId();
        if (id == R.id.textView_preChapter) {
            // A book with no stored record (a file opened directly) goes the local way.
            BookInfo bookInfo = BookDbUtil.getBookInfo(mContext, doc.bookId);
            CatelogInfo preCatalog = BookDbUtil.getPrevCatelogInfo(mContext, doc.bookId, doc.chapterId);
            // For a book with bookfrom 1: an available chapter whose ispay is anything but "0"
            // opens at once; with "0" it opens at once only when the limit confirm status is not 1
            // and readMask returns false. Every other case, including an unavailable chapter,
            // falls through to a manual load through the service.
            if (bookInfo != null && bookInfo.bookfrom == 1) {
                if (preCatalog != null) {
                    if (preCatalog.isAvailable()) {
                        if (!"0".equals(preCatalog.ispay)) {
                            mContext.intoReaderTurnNext(preCatalog);
                            // Posted here because the return skips the shared post after the
                            // branches.
                            handler.sendEmptyMessageDelayed(1, REFRESH_DELAY_TIME);
                            return;
                        } else {
                            if (bookInfo.getLimitConfirmStatus() != 1) {
                                if (!ReaderUtils.readMask(mContext, mDoc.bookId)) {
                                    mContext.intoReaderTurnNext(preCatalog);
                                    handler.sendEmptyMessageDelayed(1, REFRESH_DELAY_TIME);
                                    return;
                                }
                            }
                        }
                    }
                    // The previous-chapter load passes "2" where the next-chapter load passes "1";
                    // manual is set before the load starts.
                    ChapterLoadTask loadTask = new ChapterLoadTask("2", bookInfo);
                    loadTask.manual = true;
                    mContext.mService.startChapterLoad(bookInfo, preCatalog, loadTask,
                            new OnChapterLoadListener(PerpareDataService.LoadCallback.GO_READER, mContext, preCatalog) {
                                @Override
                                public void onSuccess(DocInfo doc) {
                                    doc.leaveLastChapter = 0;
                                    mContext.applyChangeChapter(doc);
                                }
                            });
                } else {
                    ToastUtil.showToast(mContext, FIRT_PAGE, Toast.LENGTH_SHORT);
                }
            } else {
                // Other books open the entry by its catelogid parsed as a long; a non-numeric id
                // is logged and shows the first-chapter toast, the same as having no earlier
                // entry.
                if (preCatalog != null && preCatalog.isAvailable()) {
                    try {
                        mContext.intoReader(preCatalog, Long.valueOf(preCatalog.catelogid).longValue());
                    } catch (NumberFormatException e) {
                        LogUtil.printException(e);
                        ToastUtil.showToast(mContext, FIRT_PAGE, Toast.LENGTH_SHORT);
                    }
                } else {
                    ToastUtil.showToast(mContext, FIRT_PAGE, Toast.LENGTH_SHORT);
                }
            }
            // Reached after the load, local and toast paths alike, so chapterChange becomes true
            // about 100 ms later even when only a toast was shown.
            handler.sendEmptyMessageDelayed(1, REFRESH_DELAY_TIME);
        } else if (id == R.id.textView_nextChapter) {
            // Mirrors the previous-chapter branch with the next catalog entry and the last-chapter
            // toast.
            BookInfo bookInfo = BookDbUtil.getBookInfo(mContext, mDoc.bookId);
            CatelogInfo nextCatalog = BookDbUtil.getNextCatalog(mContext, doc.bookId, doc.chapterId);
            if (bookInfo != null && bookInfo.bookfrom == 1) {
                if (nextCatalog != null) {
                    if (nextCatalog.isAvailable()) {
                        if (!"0".equals(nextCatalog.ispay)) {
                            mContext.intoReaderTurnNext(nextCatalog);
                            handler.sendEmptyMessageDelayed(1, REFRESH_DELAY_TIME);
                            return;
                        } else {
                            if (bookInfo.getLimitConfirmStatus() != 1) {
                                if (!ReaderUtils.readMask(mContext, mDoc.bookId)) {
                                    mContext.intoReaderTurnNext(nextCatalog);
                                    handler.sendEmptyMessageDelayed(1, REFRESH_DELAY_TIME);
                                    return;
                                }
                            }
                        }
                    }

                    ChapterLoadTask loadTask = new ChapterLoadTask("1", bookInfo);
                    loadTask.manual = true;
                    mContext.mService.startChapterLoad(bookInfo, nextCatalog, loadTask,
                            new OnChapterLoadListener(PerpareDataService.LoadCallback.GO_READER, mContext, nextCatalog) {
                                @Override
                                public void onSuccess(DocInfo doc) {
                                    doc.leaveLastChapter = 0;
                                    mContext.applyChangeChapter(doc);
                                }
                            });
                } else {
                    ToastUtil.showToast(mContext, LAST_PAGE, Toast.LENGTH_SHORT);
                }
            } else {
                if (nextCatalog != null && nextCatalog.isAvailable()) {
                    try {
                        mContext.intoReader(nextCatalog, Long.valueOf(nextCatalog.catelogid).longValue());
                    } catch (NumberFormatException e) {
                        LogUtil.printException(e);
                        ToastUtil.showToast(mContext, LAST_PAGE, Toast.LENGTH_SHORT);
                    }
                } else {
                    ToastUtil.showToast(mContext, LAST_PAGE, Toast.LENGTH_SHORT);
                }
            }
            handler.sendEmptyMessageDelayed(1, REFRESH_DELAY_TIME);
        } else {
            // Back restores the position held when this view was built: the whole document if a
            // chapter jump happened, otherwise the saved percent.
            if (id == R.id.layout_progressBack) {
                // The flag is set only when the delayed handler message runs, so a back tap within
                // 100 ms of a jump still takes the percent path.
                if (chapterChange) {
                    mContext.getReader().openDoc(mDoc);
                } else {
                    mContext.applyProgress(mPercent);
                }
                handler.sendEmptyMessageDelayed(0, REFRESH_DELAY_TIME);
            } else {
                if (id == R.id.ll_auto_read) {
                    mContext.startAutoRead();
                    mContext.closeMenu(true);
                }
            }
        }
    }

    /**
     * 按当前文档刷新进度条、百分比和章节名称
     */
    public void refresh() {
        // doc.percent is read fresh each time, so the bar follows the activity's current document
        // rather than mDoc; anything above 100 clamps to PRG_MAX.
        int changePercentInt = (int) (mContext.getDoc().percent * 100);
        changePercentInt = changePercentInt > PRG_MAX ? PRG_MAX : changePercentInt;
        // setProgress is called only when the value differs from the last one set here; a change
        // made this way also reaches onProgressChanged, which calls refresh again with the
        // document's new percent.
        if (lastSetPercent != changePercentInt) {
            seekBar_readProgress.setProgress(changePercentInt);
            lastSetPercent = changePercentInt;
        }
        // The label is built from the clamped integer, so 3750 becomes the fraction 0.375 for
        // getPercentStr.
        String perecntStr = mContext.getPercentStr((float) changePercentInt / (float) PRG_MAX);
        textView_percent.setText(perecntStr);
        // Falls back to the book name when the chapter name is empty; with both empty the previous
        // text stays.
        if (!TextUtils.isEmpty(mContext.getDoc().chapterName)) {
            textView_chapterName.setText(mContext.getDoc().chapterName);
        } else if (!TextUtils.isEmpty(mContext.getDoc().bookName)) {
            textView_chapterName.setText(mContext.getDoc().bookName);
        }

    }

    protected void setListener() {
        rootView.findViewById(R.id.textView_preChapter).setOnClickListener(this);
        rootView.findViewById(R.id.textView_nextChapter).setOnClickListener(this);
        rootView.findViewById(R.id.layout_progressBack).setOnClickListener(this);
        ll_auto_read.setOnClickListener(this);
        seekBar_readProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Releasing the bar at exactly 10000 skips this call and keeps the position set
                // while dragging (the last page).
                if (seekBar.getProgress() != PRG_MAX) {
                    // Progress is converted back to the document's percent scale: 3750 becomes
                    // 37.5f.
                    mContext.applyProgress(seekBar.getProgress() / 100f);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for drags and for setProgress calls alike, since fromUser is not checked;
                // each position is applied with false as the second argument and the labels are
                // refreshed.
                mContext.applyProgress(progress, false);
                refresh();
            }
        });
    }
}

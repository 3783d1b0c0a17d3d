/*
 * Runs the bookstore search screen, which has two modes. The main page shows hot-search books, a
 * keyword flow fed with hot keys, a rotating search hint and three shortcut tiles. Search mode
 * shows live suggestions and a paged result list. initData runs an empty task; when it finishes it
 * posts nextRunnable, which runs GetSearchPageDataTask to fill the hot list, keyword flow and hint
 * carousel. Typing fires the TextWatcher, which switches the layout into search mode and runs
 * PopWindowBookListTask. searchBook and load-more both run SearchBookListTask, which shares
 * strPage, labelList and specialTopic with the header builders, while backCommonCode returns to
 * the main page.
 */
package com.tormedex.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.tormedex.activity.BookDetailActivity;
import com.tormedex.activity.BookshelfShakeBookActivity;
import com.tormedex.activity.BookstoreMoreActivity;
import com.tormedex.activity.BookstoreSearchMoreActivity;
import com.tormedex.activity.SpecialsActivity;
import com.tormedex.adapter.AutoSearchAdapter;
import com.tormedex.adapter.HotSearchBookAdapter;
import com.tormedex.adapter.SearchBookAdapter;
import com.tormedex.ak440622831.R;
import com.tormedex.bean.AutoSearchLenovoBeanInfo;
import com.tormedex.bean.BookstoreSearchBeanInfo;
import com.tormedex.bean.BookstoreSearchResultBeanInfo;
import com.tormedex.net.BookDetailInfoTask;
import com.tormedex.net.NetApi;
import com.tormedex.net.NetAsyncTask;
import com.tormedex.common.ActionStatistics;
import com.tormedex.utils.AppConfigManager;
import com.tormedex.utils.ChannelUtils;
import com.tormedex.utils.DensityUtil;
import com.tormedex.utils.LogUtil;
import com.tormedex.utils.NetworkUtils;
import com.tormedex.utils.PageStatistics;
import com.tormedex.utils.SpanStringBuilder;
import com.tormedex.view.CustomerListView;
import com.tormedex.view.KeywordsFlow;
import com.tormedex.view.ShakeListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.iss.view.common.ToastUtil;
import com.iss.view.pulltorefresh.PullRefreshListView;

import java.io.Serializable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Fragment that is also the click listener for key_words_flow items, through onClick below; every
 * other view gets its own anonymous listener in setListener.
 */
public class BookstoreSearchFragment extends BaseFragment implements OnClickListener {
    private static final String TAG = "BookstoreSearchFragment: ";

    RelativeLayout layout_bookstore_search;
    TextView textview_header_show_lable;
    CustomerListView layout_listview_bookstore_fuzzy_query;
    private Button button_online_error_retry;
    LinearLayout linear_load_retry;

    /**
     * Sent as the third argument of every searchBooks request, after the page number held in
     * strPage.
     */
    private String strTotalNum = "20";
    private ImageLoader imageLoader = ImageLoader.getInstance();
    
    /**
     * List headers inflated in initView: labalheader shows up to three label books and
     * activityheader shows the special-topic image; SearchBookListTask attaches at most one of
     * them per fresh result.
     */
    private View labalheader, activityheader;

    private CustomerListView listview_bookstore_search;
    private ImageView imageview_label_book1, imageview_label_book2, imageview_label_book3;
    private TextView textview_label_book_name1, textview_label_book_name2, textview_label_book_name3;
    private Button button_look;
    ImageView imageView_activity;
    private DisplayImageOptions options;
    /**
     * 搜索页面全局变量
     */
    LinearLayout linearLayout_search;
    ScrollView scrollview_bookstoreSearch;
    
    private TextView layout_textview_like_this;
    /**
     * Label books from the last fresh search, filled by SearchBookListTask; the header click
     * handlers read indexes 0 to 2 from it and cast each element to SearchBookBean.
     */
    List labelList;
    /**
     * Special topic from the last fresh search; while it is null, taps on imageView_activity show
     * a failure toast instead.
     */
    BookstoreSearchResultBeanInfo.SpecialTopic specialTopic;
    
    PullRefreshListView layout_pullrefresh_bookstore_search_list;
    LinearLayout layout_linearLayout_search_list;
    
    GetSearchPageDataTask getSearchPageTask;
    BookDetailInfoTask getBookDetaiInfoDataTask;
    
    EditText edittext_search;
    
    RelativeLayout relative_progressBar;
    ImageView imageview_delContent;
    private ImageView imageview_search;
    KeywordsFlow key_words_flow;
    
    private TextView layout_textview_show_no_search_book;
    
    SearchBookListTask searchBookListTask;
    private SearchBookAdapter searchListAdapter;
    HotSearchBookAdapter searchAdapter;
    
    PopWindowBookListTask popWindowBookListTask;
    private AutoSearchAdapter bookstoreFuzzyQueryAdapter;

    /**------------搜索页面-----------------**/
    
    private RelativeLayout relative_free, relative_a_book, relative_serial;
    private Button button_for_a_change;
    private Vibrator mVibrator; // 声明一个振动器对象
    private ShakeListener customShake;

    /**
     * Page number kept as a string: searchBook resets it to "1", onLoadMore parses and increments
     * it, and SearchBookListTask.doInBackground reads it at the moment the request runs.
     */
    String strPage = "1";
    //是否页面刷新了。
    public boolean blnFlag2 = false;
    // 是否是点击了自动联想
    boolean blnIsAutoShowItemClick = false;
    //判断是否获得焦点
    boolean isEditText_focus = false;
    //判断搜索框内容改变是否自动搜索
    boolean isStopAfterTextChange = false;
    /**
     * Timer and task of the hint carousel; searchDefaultKeyCarousel replaces both on each call,
     * and onDestroyView and onDestroy cancel and null them. blnFlag2 above, when true, makes
     * nextRunnable reload without the progress bar and makes GetSearchPageDataTask skip its error
     * toasts and retry layout. isEditText_focus, kept by the focus listener, stops the carousel
     * from being scheduled while the box has focus.
     */
    Timer timer = null;
    TimerTask task = null;

    /** 默认搜索关键词 **/
    // 改变搜索默认关键词的信号
    private final int CHANGE_SEARCH_DEFAULT_KEY = 5;
    /**
     * Next index into the hot-key list for feedKeywordsFlow; it survives between calls so each
     * feed continues where the last one stopped, and onDestroyView resets it to 0.
     */
    private int keyWordIndex = 0;

    /** ----------------联想词-------------- **/
    public boolean isSearch;
    /**
     * Time of the last accepted recommended-book tap, used to drop further taps within 1000 ms of
     * it.
     */
    long lastDetailTime = 0;
    Button button_back;
    /**
     * Status bar height read in initView; on KitKat and later it becomes the top padding of
     * linearLayout_search in both main and search modes.
     */
    int statusBarHeight = 0;

    /**
     * Wires every listener; it dereferences views found in initView, so those fields must already
     * be set when this runs.
     */
    @Override
    protected void setListener() {
        button_online_error_retry.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Reloads the main page with the progress bar; the task's constructor hides the
                // retry layout again before the request starts.
                getSearchPageTask = new GetSearchPageDataTask(activity, true, true, true, true);
                getSearchPageTask.executeNew();
            }
        });
        // 点击给我换一个
        button_for_a_change.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getSearchPageTask = new GetSearchPageDataTask(activity, true, true, true, true);
                getSearchPageTask.executeNew();
            }
        });

        // A long press searches with the first hot key without looking at the typed text; with no
        // hot keys the key is empty and searchBook stops after its toast.
        imageview_search.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                String key = "";
                if (searchHotKeys != null && searchHotKeys.size() > 0) {
                    key = searchHotKeys.get(0).toString();
                }
                searchBook("" + key);
                
                return true;
            }
        });

        // 标签书籍
        imageview_label_book1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each cover opens the detail page for its own index, so it needs at least index +
                // 1 label books; with fewer, a failure toast is shown.
                if (labelList != null && labelList.size() >= 1) {
                    BookstoreSearchResultBeanInfo.SearchBookBean bean = (BookstoreSearchResultBeanInfo.SearchBookBean) (labelList.get(0));
                    
                    Intent intent = new Intent(activity, BookDetailActivity.class);
                    intent.putExtra("mBookItem", bean);
                    startActivity(intent);
                } else {
                    ToastUtil.showToast(activity, R.string.request_data_failed, Toast.LENGTH_SHORT);
                }
            }
        });

        imageview_label_book2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (labelList != null && labelList.size() >= 2) {
                    BookstoreSearchResultBeanInfo.SearchBookBean bean = (BookstoreSearchResultBeanInfo.SearchBookBean) (labelList.get(1));
                    
                    Intent intent = new Intent(activity, BookDetailActivity.class);
                    intent.putExtra("mBookItem", bean);
                    startActivity(intent);
                } else {
                    ToastUtil.showToast(activity, R.string.request_data_failed, Toast.LENGTH_SHORT);
                }
            }
        });

        imageview_label_book3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (labelList != null && labelList.size() >= 3) {
                    BookstoreSearchResultBeanInfo.SearchBookBean bean = (BookstoreSearchResultBeanInfo.SearchBookBean) (labelList.get(2));
                    
                    Intent intent = new Intent(activity, BookDetailActivity.class);
                    intent.putExtra("mBookItem", bean);
                    startActivity(intent);
                } else {
                    ToastUtil.showToast(activity, R.string.request_data_failed, Toast.LENGTH_SHORT);
                }
            }
        });

        button_look.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs three label books, the same threshold at which initLabelHeaderData shows
                // this button. The whole label list goes out as a SearchBookBean array, with the
                // current trimmed text as the key.
                if (labelList != null && labelList.size() >= 3) {
                    String key = edittext_search.getText().toString().trim();
                    
                    Intent intent_search = new Intent(activity, BookstoreSearchMoreActivity.class);
                    intent_search.putExtra("search_book_list", (BookstoreSearchResultBeanInfo.SearchBookBean[]) (labelList.toArray(new BookstoreSearchResultBeanInfo.SearchBookBean[labelList.size()])));
                    intent_search.putExtra("key", key);
                    startActivity(intent_search);
                }
            }
        });

        imageView_activity.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Web link and tag URL come from the topic of the last fresh search.
                if (specialTopic != null) {
                    Intent intent_search = new Intent(activity, SpecialsActivity.class);
                    intent_search.putExtra("webLink", specialTopic.getWebLink());
                    intent_search.putExtra("tagUrl", specialTopic.getTagUrl());
                    activity.startActivity(intent_search);
                } else {
                    ToastUtil.showToast(activity, R.string.request_data_failed, Toast.LENGTH_SHORT);
                }
            }
        });

        //默认关键词点击事件
        key_words_flow.setOnItemClickListener(this);
        
        // 免费
        relative_free.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three tiles open the same activity and differ only in the moretype extra:
                // free, own and serial.
                Intent intent_more = new Intent(activity, BookstoreMoreActivity.class);
                intent_more.putExtra("moretype", BookstoreMoreActivity.MORE_TYPE_FREE);
                activity.startActivity(intent_more);
            }
        });

        // 单本
        relative_a_book.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent_more = new Intent(activity, BookstoreMoreActivity.class);
                intent_more.putExtra("moretype", BookstoreMoreActivity.MORE_TYPE_OWN);
                activity.startActivity(intent_more);
            }
        });

        // 连载
        relative_serial.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent_more = new Intent(activity, BookstoreMoreActivity.class);
                intent_more.putExtra("moretype", BookstoreMoreActivity.MORE_TYPE_SERIAL);
                activity.startActivity(intent_more);
            }
        });

        // 删除输入内容
        imageview_delContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                edittext_search.setText("");
            }
        });

        // 摇一摇（晃动手机监听）
        customShake.setOnShakeListener(new ShakeListener.OnShakeListener() {
            @Override
            public void onShake() {
                // Each detected shake vibrates and then opens the shake-book page; shakes are
                // reported only between onStart and onStop, where customShake is started and
                // stopped.
                startVibrato();    // 开始 震动
                
                Intent intent_shake_book = new Intent(activity, BookshelfShakeBookActivity.class);
                startActivity(intent_shake_book);
            }
        });

        // 点击推荐书到详情页
        listview_bookstore_search.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps within 1000 ms of the previous accepted tap are dropped, and only accepted
                // taps move lastDetailTime forward.
                long current = System.currentTimeMillis();
                if (current - lastDetailTime < 1000) { //避免重复打开详情页
                    return;
                }
                lastDetailTime = current;
                
                // ListView positions count header views, so the header count is subtracted to get
                // the adapter index: with one header, tapping the first book gives position 1 and
                // item 0. Items that are not Serializable cannot go into the intent extra and are
                // ignored.
                Object item = searchAdapter.getItem(position - listview_bookstore_search.getHeaderViewsCount());
                if (item instanceof Serializable) {
                    Intent intent_item = new Intent(activity, BookDetailActivity.class);
                    intent_item.putExtra("mBookItem", (Serializable) item);
                    activity.startActivity(intent_item);
                }
            }
        });
        
        // 搜索框焦点改变效果
        edittext_search.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Tracks focus for searchDefaultKeyCarousel, which schedules the hint timer only
                // while the box is unfocused.
                if (hasFocus) {
                    isEditText_focus = true;
                } else {
                    isEditText_focus = false;
                }
            }
        });

        // 输入框内容改变
        edittext_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When isStopAfterTextChange is set, every change, empty or not, returns here.
                // When it is not set, an empty box whose window soft input mode is always-hidden
                // shows the result list and then continues below.
                if ((s != null && s.length() > 0) || isStopAfterTextChange) {
                    if (isStopAfterTextChange) {
                        return;
                    }
                } else if (s == null || s.length() <= 0) {

                	if (activity.getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN) {
                    	layout_linearLayout_search_list.setVisibility(View.VISIBLE);
                    }
                }

                //单个字符不上传服务器
                String key = edittext_search.getText().toString().trim();
                // One character never reaches the server: typing "a" returns here, while typing
                // "ab" goes on to request suggestions for "ab". A single blank character trims to
                // empty, so the keyboard and the suggestion panel are also put away.
                if (s == null) {
                    return;
                } else if (s.length() == 1) {
                    if (TextUtils.isEmpty(key)) {    // 当长度为0的时候收回键盘
                        hideKeyboard(activity, edittext_search);
                        layout_bookstore_search.setVisibility(View.GONE);
                    }
                    return;
                }
                // 判断是否是点击item
                if (blnIsAutoShowItemClick) {
                    // Text set right after a suggestion-list or keyword-flow tap arrives with
                    // blnIsAutoShowItemClick set; the panel is hidden and the flag cleared, so no
                    // suggestion request follows for that text.
                    layout_bookstore_search.setVisibility(View.GONE);
                    blnIsAutoShowItemClick = false;
                    return;
                }
                // An empty key hides both search panels and clears isSearch. Any other key enters
                // search mode: the back button appears, the 15dp left padding of the main page
                // drops to zero, and the suggestion panel is shown.
                if ("".equals(key)) {
                    isSearch = false;
                    layout_bookstore_search.setVisibility(View.GONE);
                    layout_linearLayout_search_list.setVisibility(View.GONE);
                } else {
                    button_back.setVisibility(View.VISIBLE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    	linearLayout_search.setPadding(0, statusBarHeight, 0, 0);
                    } else {
                    	linearLayout_search.setPadding(0, 0, 0, 0);
                    }
                    
                    layout_bookstore_search.setVisibility(View.VISIBLE);
                }
                // The previous suggestion task is cancelled before a new one starts, so
                // popWindowBookListTask refers to the request for the latest text; the empty-key
                // case also reaches this point.
                if (popWindowBookListTask != null) {
                    popWindowBookListTask.cancel(true);
                }
                popWindowBookListTask = new PopWindowBookListTask(activity, true, false);
                popWindowBookListTask.executeNew(key);
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable editable) {}
        });
        
        //输入框的键盘监听
        edittext_search.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the Enter key is consumed. It searches with the typed text or, when the box
				// is blank, with the first hot key; every other key returns false so the EditText
				// handles it normally.
				switch (keyCode) {
    			case KeyEvent.KEYCODE_ENTER:
    				String key = edittext_search.getText().toString().trim();
                    if (!"".equals(key) && key != null) {
                        searchBook(key);
                    } else {
                        key = searchHotKeys.get(0).toString();
                        searchBook(key);
                    }
    				return true;
    			default:
    				break;
    			}
				return false;
			}
        	
        });

        imageview_search.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same rule as Enter, except that the fallback first checks that hot keys exist
                // and takes the key from getTags() rather than toString().
                String key = edittext_search.getText().toString().trim();
                if (!"".equals(key)) {
                    searchBook(key);
                } else if (searchHotKeys != null && searchHotKeys.size() > 0) {
                    key = ((BookstoreSearchBeanInfo.BookstoreSearchKeyBean) searchHotKeys.get(0)).getTags();
                    searchBook(key);
                }
            }
        });

        // 上拉加载
        layout_pullrefresh_bookstore_search_list.setListViewListener(new PullRefreshListView.ListViewListener() {
            // Pull-down refresh is turned off in initView, so only the load-more callback does any
            // work.
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // Moves strPage to the next page before the request, for example "1" to "2". If
                // strPage does not parse, strPage is left unchanged and the request sends it as it
                // is.
                String key = edittext_search.getText().toString().trim();
                int page = 1;
                try {
                    page = Integer.parseInt(strPage);
                    page = page + 1;
                    strPage = "" + page;
                } catch (NumberFormatException e) {
                    LogUtil.printException(e);
                }
                // With a network, the previous search task is cancelled and a non-refreshing task
                // fetches the next page without the progress flag. Without one, the footer loading
                // is stopped at once so the list does not stay in its loading state.
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    if (searchBookListTask != null) {
                        searchBookListTask.cancel(true);
                    }
                    searchBookListTask = new SearchBookListTask(activity, relative_progressBar, false, false, key);
                    searchBookListTask.executeNew(key);
                } else {
                    ToastUtil.showToast(activity, R.string.net_work_notuse, Toast.LENGTH_LONG);
                    layout_pullrefresh_bookstore_search_list.stopLoading();
                }
            }
        });


        //----------------输入框-----------------------------
        //返回按钮
        button_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	backCommonCode();            	
            }
        });

        //输入框下拉框点击事件        
        layout_listview_bookstore_fuzzy_query.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	//设置文字
                String text = layout_listview_bookstore_fuzzy_query.getItemAtPosition(position).toString().trim();
                // The tapped suggestion's trimmed string form becomes the search key; blank
                // entries are ignored.
                if (TextUtils.isEmpty(text)) {
                	return;
                }		
                //设置光标移到结尾
                blnIsAutoShowItemClick = true;
                // The flag set just above makes the setText inside searchBook hide the suggestion
                // panel instead of requesting suggestions for the chosen text; the result list is
                // then shown.
                searchBook(text);
                layout_linearLayout_search_list.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 返回搜索主页的公用代码
     */
    final void backCommonCode(){
    	// Clearing focus first lets the focus listener mark the box unfocused. Clearing the text
    	// then runs the text watcher's empty-key path, which hides both search panels. After that,
    	// the main-page padding is restored, 15dp on the left plus the status bar on KitKat and
    	// later, and the keyboard is closed.
    	edittext_search.clearFocus();
    	edittext_search.setText("");
        button_back.setVisibility(View.GONE);
        layout_bookstore_search.setVisibility(View.GONE);
        relative_progressBar.setVisibility(View.GONE);
        scrollview_bookstoreSearch.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        	linearLayout_search.setPadding((int)DensityUtil.dip2px(activity, 15), statusBarHeight, 0, 0);
        } else {
        	linearLayout_search.setPadding((int)DensityUtil.dip2px(activity, 15), 0, 0, 0);
        }
        //收起键盘
        hideKeyboard(activity, edittext_search);
    }
    
    /**
     * 显示默认关键词
     * @param flow
     * @param hots
     */
    final void feedKeywordsFlow(KeywordsFlow flow, List hots) {

        // Feeds ten keywords, wrapping round the list from keyWordIndex. With four hot keys and
        // index 0 it feeds 0, 1, 2, 3, 0, 1, 2, 3, 0, 1 and leaves keyWordIndex at 2; a null or
        // empty list feeds nothing.
        for (int i = 0; i < 10; i++) {
            if (hots != null && hots.size() > 0) {
                if (keyWordIndex == hots.size()) {
                    keyWordIndex = 0;
                }
                flow.feedKeyword((BookstoreSearchBeanInfo.BookstoreSearchKeyBean) (hots.get(keyWordIndex)));
                keyWordIndex++;
            }
        }
    }

    /**
     * 关键词游走搜索
     */
    final void searchDefaultKeyCarousel(List keyList) {
        // A cancelled Timer or TimerTask cannot be scheduled again, so any earlier pair is
        // cancelled here and a fresh pair is built on each call.
        try {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }

            if (task != null) {
                task.cancel();
                task = null;
            }

            // task is null at this point, so a new task is built. Its own index cycles through
            // keyList, and each run hands the next key to the handler, because the Timer thread
            // must not touch the EditText itself.
            if (task == null) {
                task = new TimerTask() {
                    private int index = 0;

                    @Override
                    public void run() {
                        if (keyList == null || keyList.size() <= 0) {
                            return;
                        }
                        if (index >= keyList.size()) {
                            index = 0;
                        }
                        Message msg = handler.obtainMessage(CHANGE_SEARCH_DEFAULT_KEY, keyList.get(index));
                        index++;
                        handler.sendMessage(msg);
                    }
                };
            }
            // Two or more keys rotate: the first hint appears after 10 ms and the next every 6000
            // ms, so three keys show k0, k1, k2, k0 and so on. Nothing is scheduled while the box
            // has focus. A single key with non-empty tags becomes a fixed hint, and an empty list
            // only stops the previous rotation.
            if (keyList != null && keyList.size() >= 2) {
                if (!isEditText_focus) {
                    if (timer == null) {
                        timer = new Timer();
                    }

                    if (timer != null && task != null) {
                        timer.schedule(task, 10, 6000);
                    }
                }
            } else {
                if (keyList != null && keyList.size() == 1) {
                    if (keyList.get(0) != null && !TextUtils.isEmpty(((BookstoreSearchBeanInfo.BookstoreSearchKeyBean) (keyList.get(0))).getTags())) {
                        edittext_search.setHint("" + ((BookstoreSearchBeanInfo.BookstoreSearchKeyBean) (keyList.get(0))).getTags());
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.printException(e);
        }
    }

    /**
     * Bound to the looper of the thread that constructs the fragment. It applies each key posted
     * by the carousel task as the search hint, and it also runs nextRunnable for initData.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CHANGE_SEARCH_DEFAULT_KEY:
                    //关键词改变了
                    if (msg.obj instanceof BookstoreSearchBeanInfo.BookstoreSearchKeyBean) {
                        edittext_search.setHint("" + ((BookstoreSearchBeanInfo.BookstoreSearchKeyBean) msg.obj).getTags());
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 初始化后获取搜索页数据
     */
    Runnable nextRunnable = new Runnable() {

		// On a return to the page (blnFlag2), the running page task is cancelled and the reload
		// skips the progress bar; otherwise the load shows it. If the fragment is not visible to
		// the user at this point, readyShowDropDown is set, and setUserVisibleHint clears it once
		// the page becomes visible.
		@Override
		public void run() {
			if (blnFlag2) { // 返回页面时
                if (getSearchPageTask != null) {
                    getSearchPageTask.cancel(true);
                }
                getSearchPageTask = new GetSearchPageDataTask(activity, true, true, true, false);
                getSearchPageTask.executeNew();
            } else {
                getSearchPageTask = new GetSearchPageDataTask(activity, true, true, true, true);
                getSearchPageTask.executeNew();
            }
            if (!getUserVisibleHint()) {
                readyShowDropDown = true;
            }
		}
    	
    };
    
    /**
     * Inflates with a null parent, which the lint suppression covers, and caches every view that
     * the listeners and tasks use; the two list headers come from their own layouts.
     * statusBarHeight is read first because the padding at the end depends on it.
     */
    @SuppressLint("InflateParams")
    @Override
    protected View initView(LayoutInflater inflater) {
    	//获取状态栏高度
    	statusBarHeight = ChannelUtils.getStatusBarHeight(getActivity());
    	
    	View view = inflater.inflate(R.layout.ac_bookstore_search, null);
        // 返回按钮
        button_back = (Button) view.findViewById(R.id.button_back);
        //重新加载
        button_online_error_retry = (Button) view.findViewById(R.id.button_online_error_retry);
        linear_load_retry = (LinearLayout) view.findViewById(R.id.linear_load_retry);

        //listview
        listview_bookstore_search = (CustomerListView) view.findViewById(R.id.listview_bookstore_search);
        listview_bookstore_search.setFocusable(false);
        
        layout_pullrefresh_bookstore_search_list = (PullRefreshListView) view.findViewById(R.id.layout_pullrefresh_bookstore_search_list);
        layout_linearLayout_search_list = (LinearLayout) view.findViewById(R.id.layout_linearLayout_search_list);
        linearLayout_search = (LinearLayout) view.findViewById(R.id.linearLayout_search);
        scrollview_bookstoreSearch = (ScrollView) view.findViewById(R.id.scrollview_bookstoreSearch);
        edittext_search = (EditText) view.findViewById(R.id.edittext_search);

        key_words_flow = (KeywordsFlow) view.findViewById(R.id.key_words_flow);
        relative_progressBar = (RelativeLayout) view.findViewById(R.id.relative_progressBar);
        imageview_delContent = (ImageView) view.findViewById(R.id.imageview_delContent);
        imageview_search = (ImageView) view.findViewById(R.id.imageview_search);

        relative_free = (RelativeLayout) view.findViewById(R.id.relative_free);
        relative_a_book = (RelativeLayout) view.findViewById(R.id.relative_a_book);
        relative_serial = (RelativeLayout) view.findViewById(R.id.relative_serial);

        button_for_a_change = (Button) view.findViewById(R.id.button_for_a_change);

        layout_textview_show_no_search_book = (TextView) view.findViewById(R.id.layout_textview_show_no_search_book);
        layout_textview_like_this = (TextView) view.findViewById(R.id.layout_textview_like_this);

        //标签的listView Header
        labalheader = inflater.inflate(R.layout.item_search_lable_books, null);

        // 搜索结果顶部txt
        textview_header_show_lable = (TextView) labalheader.findViewById(R.id.textview_header_show_lable);
        button_look = (Button) labalheader.findViewById(R.id.button_look);
        imageview_label_book1 = (ImageView) labalheader.findViewById(R.id.imageview_label_book1);
        imageview_label_book2 = (ImageView) labalheader.findViewById(R.id.imageview_label_book2);
        imageview_label_book3 = (ImageView) labalheader.findViewById(R.id.imageview_label_book3);

        textview_label_book_name1 = (TextView) labalheader.findViewById(R.id.textview_label_book_name1);
        textview_label_book_name2 = (TextView) labalheader.findViewById(R.id.textview_label_book_name2);
        textview_label_book_name3 = (TextView) labalheader.findViewById(R.id.textview_label_book_name3);

        //重磅活动listview Header
        activityheader = inflater.inflate(R.layout.item_search_activity, null);
        imageView_activity = (ImageView) activityheader.findViewById(R.id.imageView_activity);
        
        layout_bookstore_search = (RelativeLayout) view.findViewById(R.id.layout_bookstore_search);
        layout_listview_bookstore_fuzzy_query = (CustomerListView) view.findViewById(R.id.layout_listview_bookstore_fuzzy_query);

        // The suggestion panel starts hidden; the text watcher shows it once a non-empty key is
        // typed.
        layout_bookstore_search.setVisibility(View.GONE);

        // Clears both headers from the result list before any search; SearchBookListTask removes
        // them the same way before adding one on each fresh result.
        try {
            if (layout_pullrefresh_bookstore_search_list != null) {
                layout_pullrefresh_bookstore_search_list.removeHeaderView(labalheader);
                layout_pullrefresh_bookstore_search_list.removeHeaderView(activityheader);
            }
        } catch (Exception e) {
            LogUtil.printException(e);
        }

        //摇一摇
        mVibrator = (Vibrator) activity.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        // customShake is created here but only listens between onStart and onStop.
        customShake = new ShakeListener(activity);//实例化震动
        // The top title bar is hidden when the app config says so.
        if(!AppConfigManager.getInstance(activity).isShowTopTitle()){
        	view.findViewById(R.id.include_top_title_item).setVisibility(View.GONE);
        }
        // Only pull-up loading is enabled; pull-down refresh is turned off.
        layout_pullrefresh_bookstore_search_list.setPullLoadEnable( true);
        
        layout_pullrefresh_bookstore_search_list.setPullRefreshEnable( false);
        edittext_search.setText("");
        layout_linearLayout_search_list.setVisibility(View.GONE);
        // Image options for the label covers and the topic image. The default icon is shown while
        // loading, for empty URIs and on failure. Results are cached in memory and on disk, and
        // decoding uses RGB_565 through getOptions, which takes half the memory of ARGB_8888.
        options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).showImageOnLoading(R.drawable.aa_default_icon).showImageForEmptyUri(R.drawable.aa_default_icon).showImageOnFail(R.drawable.aa_default_icon).cacheInMemory(true).decodingOptions(getOptions()).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true)
                .build();
        // 搜索推荐书adapter
        searchAdapter = new HotSearchBookAdapter(activity);
        // Hot-search books on the main page; GetSearchPageDataTask fills this adapter and the
        // item-click handler reads from it.
        listview_bookstore_search.setAdapter(searchAdapter);

        //输入框下拉框adapter
        bookstoreFuzzyQueryAdapter = new AutoSearchAdapter(activity);
        // Suggestions shown under the search box; PopWindowBookListTask fills this adapter.
        layout_listview_bookstore_fuzzy_query.setAdapter(bookstoreFuzzyQueryAdapter);

        key_words_flow.setDuration(600l);
        //设置padding
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        	// On KitKat and later the search bar starts with the main-page padding: 15dp on the
        	// left and the status bar height on top, the same values backCommonCode restores.
        	linearLayout_search.setPadding((int)DensityUtil.dip2px(activity, 15), statusBarHeight, 0, 0);
        }
        return view;
    }
    /**
     * Decode options for the image loader: RGB_565 uses two bytes per pixel, and the purgeable and
     * input-shareable flags let the system reclaim decoded pixels on platforms that honour them.
     */
    public BitmapFactory.Options getOptions() {
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inPreferredConfig = Bitmap.Config.RGB_565;
        option.inPurgeable = true; //设置图片可以被回收
        option.inInputShareable = true;
        return option;
    }

    /**
     * Handles taps on keyword-flow items. Taps within 1000 ms of BookstoreFragment.timeResume are
     * ignored, and only TextView items are handled. Their trimmed text goes into the box with the
     * cursor at the end, and blnIsAutoShowItemClick stops the text watcher from requesting
     * suggestions for it. The view then switches to search mode with the same padding and panel
     * that typing uses.
     */
    @Override
    public void onClick(View v) {
        long current = System.currentTimeMillis();
        if (current - BookstoreFragment.timeResume < 1000 || v == null) {
            return;
        }
        
        if (v instanceof TextView) {
            String text = ((TextView) v).getText().toString().trim();
            blnIsAutoShowItemClick = true;
            edittext_search.setText("" + text);
            edittext_search.setSelection(text.length());
            button_back.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            	linearLayout_search.setPadding(0, statusBarHeight, 0, 0);
            } else {
            	linearLayout_search.setPadding(0, 0, 0, 0);
            }
            layout_bookstore_search.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Set by nextRunnable when data loads while the page is hidden; pause, resume and becoming
     * visible clear it.
     */
    boolean readyShowDropDown = false;
    @Override
    public void onPause() {
        readyShowDropDown  = false;
        super.onPause();
        // Page-end and page-start statistics are paired across onPause and onResume.
        PageStatistics.onPageEnd(activity, "BookstoreSearchFragment");
    }

    @Override
    public void onResume() {
        readyShowDropDown  = false;
        super.onResume();
        PageStatistics.onPageStart(activity, "BookstoreSearchFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Cleared only when a pending flag meets a page that has become visible; a hidden page
        // keeps it.
        if (readyShowDropDown) {
            if (isVisibleToUser) {
                readyShowDropDown = false;
            }
        }
    }
    @Override
    public void onShow(){
        PageStatistics.onPageShow(getActivity(), "");
    }
    /**
     * 点击开始 震动
     */
    public void startVibrato() {
        // The pattern waits 500 ms and then vibrates for 200 ms; the repeat index of -1 plays it
        // once.
        mVibrator.vibrate(new long[]{500, 200}, -1);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Null-checked because customShake is only created in initView.
        if (customShake != null) {
            customShake.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (customShake != null) {
            customShake.stop();
        }
    }
    
    @Override
    public void onDestroyView() {
    	super.onDestroyView();
    	// Resets the keyword position and cancels the three request tasks and the hint timer, so
    	// none of them keeps working against the views that initView built once that view is gone.
    	keyWordIndex = 0;
    	if(getSearchPageTask != null){
    		getSearchPageTask.cancel(true);
    	}
    	if(searchBookListTask != null){
    		searchBookListTask.cancel(true);
    	}
    	if(popWindowBookListTask != null){
    		popWindowBookListTask.cancel(true);
    	}
    	try {
			if (timer != null) {
			    timer.cancel();
			    timer = null;
			}
			
			if (task != null) {
			    task.cancel();
			    task = null;
			}
		} catch (Exception e) {
			LogUtil.printException(e);
		}
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
			// The timer cleanup is repeated here; both fields are nulled after cancelling, so
			// running it again after onDestroyView does nothing more.
			if (timer != null) {
			    timer.cancel();
			    timer = null;
			}
			
			if (task != null) {
			    task.cancel();
			    task = null;
			}
		} catch (Exception e) {
			LogUtil.printException(e);
		}
    }

    /**
     * Returns true when it consumed a back press. In search mode (back button visible) it returns
     * to the main page; otherwise, when the soft input mode is unspecified, it only hides the
     * keyboard. Any other case returns false so the caller handles back itself.
     */
    public boolean backToMainSearch() {
        if (button_back.getVisibility() == View.VISIBLE) {
            backCommonCode();
        } else if (activity.getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
            hideKeyboard(activity, edittext_search);
        } else {
            return false;
        }
        return true;
    }
    
    /**
     * 搜索图书
     */
    public void searchBook(String key) {
    	// isSearch is set even for an empty key, which only shows a toast and returns.
    	isSearch = true;
        if (TextUtils.isEmpty(key)) {
            ToastUtil.showToastText(activity, "", Toast.LENGTH_SHORT);
            return;
        } else {
            // Putting the key in the box runs the text watcher, and the cursor then moves to the
            // end. The page resets to "1" before the new task is created, because its
            // doInBackground reads strPage when it runs.
            edittext_search.setText(key);
            //设置光标移到结尾
            edittext_search.setSelection(key.length());
            if (searchBookListTask != null) {
                searchBookListTask.cancel(true);
            }
            //点击搜索的时候初始化页码
            strPage = "1";
            // The task is refreshing, so its constructor clears the old results, and its dialog
            // argument shows the progress layout; load-more passes false for both.
            searchBookListTask = new SearchBookListTask(activity, relative_progressBar, true, true, key);
            searchBookListTask.executeNew(key);
        }
    }

    /**
     * Loads the main page data in one request: hot keys for the keyword flow, default keys for the
     * hint carousel, and hot-search books. Its constructor hides the retry layout, and
     * onPostExecute shows it again on failure unless blnFlag2 is set.
     */
    class GetSearchPageDataTask extends NetAsyncTask<String, Void, BookstoreSearchBeanInfo> {
        private boolean refresh;
        
        
        public GetSearchPageDataTask(Activity activity, boolean dialog, boolean cancel, boolean isRefresh, boolean addProgressBar) {
            super(activity, dialog, cancel, relative_progressBar,addProgressBar);
            this.refresh = isRefresh;

            linear_load_retry.setVisibility(View.GONE);
        }
        
        @Override
        protected BookstoreSearchBeanInfo doInBackground(String... params) {
            BookstoreSearchBeanInfo bookstoreSearchBeanInfo = null;
            try {
                // Any exception leaves the result null and stores its message in exception, which
                // onPostExecute checks before anything else.
                bookstoreSearchBeanInfo = NetApi.getInstance(activity).getSearchPageData();
            } catch (Exception e) {
                exception = e.getMessage();
                LogUtil.printException(e);
            }
            
            return bookstoreSearchBeanInfo;
        }
        
        @Override
        protected void onPostExecute(BookstoreSearchBeanInfo info) {
			// On an error, only a load with blnFlag2 false shows the retry layout and a toast. The
			// message is then cleared, and the parent's onPostExecute still runs, as it does on
			// every other path.
			if(exception != null){
				LogUtil.logError(TAG + exception);
				if (!blnFlag2) {
					linear_load_retry.setVisibility(View.VISIBLE);
					ToastUtil.showToast(activity, R.string.net_work_notcool, Toast.LENGTH_LONG);
				}
				exception = null;
				super.onPostExecute(info);
				return;
			}
			
		    // A reply counts as successful only with status "0"; a missing reply, public bean or
		    // status is handled the same way as any other status.
		    if (info!=null&&info.getPublicBean()!=null&&!TextUtils.isEmpty(info.getPublicBean().getStatus())) {
		        if ("0".equals(info.getPublicBean().getStatus())) {
		            List searchList = info.getSearchHotList();
		            // 搜索默认关键词
		            if (info.getSearchHotKeys() != null && info.getSearchHotKeys().size() > 0) {
		                // Hot keys replace searchHotKeys on every success, but the keyword flow is
		                // fed and shown only when the list was empty before. So
		                // button_for_a_change reloads the hot books without refeeding the flow.
		                if (searchHotKeys != null && searchHotKeys.size() > 0) {
		                    searchHotKeys = info.getSearchHotKeys();
		                } else {
		                    searchHotKeys = info.getSearchHotKeys();
		                    feedKeywordsFlow(key_words_flow, searchHotKeys);
		                    key_words_flow.showKeywords(1);
		                }
		            }

		            //非 常用搜索默认 关键词查询
		            if (info.getSearchDefaltKeyBeans() != null && info.getSearchDefaltKeyBeans().size() > 0) {
		                // Default keys restart the hint carousel; searchDefaultKeyCarousel cancels
		                // any earlier rotation first.
		                searchDefaultKeyCarousel(info.getSearchDefaltKeyBeans());
		            }
		            // 搜索热门图书列表
		            if (searchList != null && searchList.size() > 0) {
		                // A non-empty hot list is passed to the adapter with refresh true; an
		                // empty or missing one leaves the previous books in place.
		                searchAdapter.setData(searchList, true);
		            }
		        } else {
		            if (!blnFlag2) {
		                ToastUtil.showToast(activity, R.string.request_data_failed, Toast.LENGTH_SHORT);
		                linear_load_retry.setVisibility(View.VISIBLE);
		            }
		        }
		    } else {
		        if (!blnFlag2) {
		            ToastUtil.showToast(activity, R.string.request_data_failed, Toast.LENGTH_SHORT);
		            linear_load_retry.setVisibility(View.VISIBLE);
		        }
		    }
        	
        	super.onPostExecute(info);
        }
    }

    /**
     * Runs one search request for a key and page. A refreshing task handles a new search: its
     * constructor clears the old results, and on success it rebuilds the adapter and headers,
     * showing a no-result message with recommendations when nothing matches. A non-refreshing task
     * only hands its page to the current adapter.
     */
    class SearchBookListTask extends NetAsyncTask<String, Void, BookstoreSearchResultBeanInfo> {
        private boolean refresh;
        private String searchString;
        
        public SearchBookListTask(Activity activity, RelativeLayout layout, boolean dialog, boolean isRefresh, String key) {
            // The dialog argument goes into the fifth NetAsyncTask slot, the one
            // GetSearchPageDataTask fills with addProgressBar, while the second and third slots
            // are fixed at true and false.
            super(activity, true, false, layout, dialog);
            
            this.refresh = isRefresh;
            this.searchString = key;
            if (refresh && searchListAdapter != null) {
                searchListAdapter.setData(null, true);
            }
        }
        
        @Override
        protected BookstoreSearchResultBeanInfo doInBackground(String... params) {
            BookstoreSearchResultBeanInfo result = null;
            try {
                // params[0] is the key; strPage and strTotalNum are read from the fragment at the
                // moment the request runs.
                result = NetApi.getInstance(activity).searchBooks(params[0], strPage, strTotalNum);
            } catch (Exception e) {
                exception = e.getMessage();
                LogUtil.printException(e);
            }
            return result;
        }
        
        @Override
        protected void onPostExecute(BookstoreSearchResultBeanInfo result) {
            // On an exception the footer loading is stopped here too, since this path returns
            // before the common stopLoading at the end.
            if (exception != null) {
                LogUtil.logError(TAG + exception);
                ToastUtil.showToast(activity, R.string.net_work_notcool, Toast.LENGTH_LONG);
                exception = null;
                //关闭刷新
                layout_pullrefresh_bookstore_search_list.stopLoading();
                super.onPostExecute(result);
                return;
            }
            
            if (result != null) {
                // Status "0" is required. labelList and specialTopic are replaced only on a
                // refreshing result, so load-more pages keep the headers of the first page.
                if (result.getPublicBean() != null && !TextUtils.isEmpty(result.getPublicBean().getStatus()) && "0".equals(result.getPublicBean().getStatus())) {
                    if (refresh) {
                        labelList = result.getLabelList();
                        
                        //获取推荐图书的数据
                        List recomList = result.getRecomList();
                        
                        // 活动数据
                        specialTopic = result.getSpecialTopic();
                        List searchList = result.getSearchBookBeans();
                        // A new adapter is made for each fresh search, but it is attached to the
                        // list only when results or recommendations exist.
                        searchListAdapter = new SearchBookAdapter(activity);
                        if (searchList != null && searchList.size() > 0) {
                            try {
                                // Both headers come off before one is added, so repeated searches
                                // never stack them. Label books take precedence, and the topic
                                // header appears only when there are none.
                                if (layout_pullrefresh_bookstore_search_list != null) {
                                	layout_pullrefresh_bookstore_search_list.removeHeaderView(labalheader);
                                	layout_pullrefresh_bookstore_search_list.removeHeaderView(activityheader);
                                }
                            } catch (Exception e) {
                                LogUtil.printException(e);
                            }
                            
                            // 标签搜索
                            if (labelList != null && labelList.size() > 0) {
                                
                                try {
                                    if (layout_pullrefresh_bookstore_search_list != null) {
                                    	layout_pullrefresh_bookstore_search_list.addHeaderView(labalheader);
                                    }
                                } catch (Exception e) {
                                    LogUtil.printException(e);
                                }
                                // false keeps the header line with the highlighted key visible.
                                initLabelHeaderData(labelList, searchString, false);
                            } else {
                                if (specialTopic != null) {
                                    try {
                                        if (layout_pullrefresh_bookstore_search_list != null) {
                                        	layout_pullrefresh_bookstore_search_list.addHeaderView(activityheader);
                                        }
                                    } catch (Exception e) {
                                        LogUtil.printException(e);
                                    }
                                    initSpecialTopic(specialTopic);
                                }
                            }
                            searchListAdapter.setData(searchList, refresh);
                            layout_pullrefresh_bookstore_search_list.setAdapter(searchListAdapter);
                            
                            // Real results hide the no-result message and its label.
                            layout_textview_show_no_search_book.setVisibility(View.GONE);
                            layout_textview_like_this.setVisibility(View.GONE);
                            
                        } else if (recomList != null && recomList.size() > 0) {//如果没有搜索到的情况
                        	
                            try {
                                if (layout_pullrefresh_bookstore_search_list != null) {
                                	layout_pullrefresh_bookstore_search_list.removeHeaderView(labalheader);
                                	layout_pullrefresh_bookstore_search_list.removeHeaderView(activityheader);
                                }
                            } catch (Exception e) {
                                LogUtil.printException(e);
                            }
                            
                            searchListAdapter.setData(recomList, refresh);
                            layout_pullrefresh_bookstore_search_list.setAdapter(searchListAdapter);
                            // The no-result message is the fixed prefix followed by the key. The
                            // span runs from the end of the prefix to the end of the key, so only
                            // the key is coloured: for a prefix of length n and the key "abc", the
                            // span covers n to n + 3.
                            SpannableString spanString = new SpannableString("很抱歉没有找到关于" + searchString + "");
                            ForegroundColorSpan span = new ForegroundColorSpan(0xfffb8634);
                            spanString.setSpan(span, "很抱歉没有找到关于".length(), ("很抱歉没有找到关于" + searchString).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            layout_textview_show_no_search_book.setText(spanString);
                            layout_textview_show_no_search_book.setVisibility(View.VISIBLE);
                            layout_textview_like_this.setVisibility(View.VISIBLE);

                            //当没有搜索到推荐标签
                            try {
                                if (layout_pullrefresh_bookstore_search_list != null) {
                                	layout_pullrefresh_bookstore_search_list.removeHeaderView(labalheader);
                                	layout_pullrefresh_bookstore_search_list.removeHeaderView(activityheader);
                                }
                            } catch (Exception e) {
                                LogUtil.printException(e);
                            }
                            if (labelList != null && labelList.size() > 0) {
                                try {
                                    if (layout_pullrefresh_bookstore_search_list != null) {
                                    	layout_pullrefresh_bookstore_search_list.addHeaderView(labalheader);
                                    }
                                } catch (Exception e) {
                                    LogUtil.printException(e);
                                }
                                // true hides the header line, since the no-result message above
                                // already names the key.
                                initLabelHeaderData(labelList, searchString, true);
                            } else {
                                if (specialTopic != null) {
                                    try {
                                        if (layout_pullrefresh_bookstore_search_list != null) {
                                        	layout_pullrefresh_bookstore_search_list.addHeaderView(activityheader);
                                        }
                                    } catch (Exception e) {
                                        LogUtil.printException(e);
                                    }
                                    initSpecialTopic(specialTopic);
                                }
                            }
                        }
                    } else {
                        // Load-more path: a non-empty page goes to the adapter with refresh false,
                        // and an adapter is created and attached first if none exists. An empty
                        // page shows the no-more-data toast whether or not recommendations came
                        // back.
                        List searchList = result.getSearchBookBeans();
                        List recomList = result.getRecomList();
                        if (searchList != null && searchList.size() > 0) {
                            // 搜索框数据填充
                            if (searchListAdapter == null) {
                                searchListAdapter = new SearchBookAdapter(activity);
                                layout_pullrefresh_bookstore_search_list.setAdapter(searchListAdapter);
                            }
                            searchListAdapter.setData(searchList, refresh);
                        } else {
                            if (recomList != null && recomList.size() > 0) {
                                ToastUtil.showToast(activity, R.string.no_more_data, Toast.LENGTH_SHORT);
                            } else {
                                ToastUtil.showToast(activity, R.string.no_more_data, Toast.LENGTH_SHORT);
                            }
                        }
                    }
                    // After any successful reply, whichever branch ran, the keyboard is hidden
                    // unless the activity is finishing.
                    try {
                        if (activity != null && !activity.isFinishing()) {
                            hideKeyboard(activity, edittext_search);
                        }
                    } catch (Exception e) {
                        LogUtil.printException(e);
                    }
                    layout_linearLayout_search_list.setVisibility(View.VISIBLE);//在加载框加载完后再显示
                    
                } else {
                    // A reply without status "0", or with no reply at all, only shows the failure
                    // toast and leaves the current list as it is.
                    ToastUtil.showToast(activity, R.string.request_data_failed, Toast.LENGTH_SHORT);
                }
            } else {
                ToastUtil.showToast(activity, R.string.request_data_failed, Toast.LENGTH_SHORT);
            }
            // 关闭刷新
            layout_pullrefresh_bookstore_search_list.stopLoading();
            // 统计
            ActionStatistics.logAction(getActivity(), "4");
            // Reached by every non-exception path after the footer loading has stopped and the
            // action has been logged.
            super.onPostExecute(result);
        }
    }

    /**
     * 绑定界面书籍标签
     */
    private void initLabelHeaderData(List labelList, String searchString, boolean blnHideHerader) {
        // Needs a non-empty labelList, since index 0 is read without a size check; both callers
        // check size > 0 first. blnHideHerader hides the header line instead of filling it with
        // the coloured key.
        if (blnHideHerader) {
            textview_header_show_lable.setVisibility(View.GONE);
        } else {
            //颜色部分设置
            textview_header_show_lable.setVisibility(View.VISIBLE);
            SpanStringBuilder builder = new SpanStringBuilder();
            builder.appendColor("" + searchString + "", getResources().getColor(R.color.common_text_color_pressed));
            builder.append("");
            textview_header_show_lable.setText(builder);
        }

        // Slots 2 and 3 and the look button are first made visible and then hidden if the list is
        // too short, so views hidden by an earlier, shorter result come back. With two label
        // books, slots 1 and 2 are filled while slot 3 and the button are hidden.
        imageview_label_book2.setVisibility(View.VISIBLE);
        textview_label_book_name2.setVisibility(View.VISIBLE);
        imageview_label_book3.setVisibility(View.VISIBLE);
        textview_label_book_name3.setVisibility(View.VISIBLE);

        // 查看更多按钮显示
        button_look.setVisibility(View.VISIBLE);
        if (labelList.size() < 3) {
            button_look.setVisibility(View.GONE);
        }

        // A null first element leaves slot 1 showing whatever it held before.
        if (labelList.get(0) != null) {
            BookstoreSearchResultBeanInfo.SearchBookBean bean = (BookstoreSearchResultBeanInfo.SearchBookBean) labelList.get(0);
            imageLoader.displayImage(bean.getCoverWap(), imageview_label_book1, options);
            textview_label_book_name1.setText("" + bean.getBookName());
        }

        if (labelList.size() >= 2 && labelList.get(1) != null) {
            BookstoreSearchResultBeanInfo.SearchBookBean bean = (BookstoreSearchResultBeanInfo.SearchBookBean) labelList.get(1);
            imageLoader.displayImage(bean.getCoverWap(), imageview_label_book2, options);
            textview_label_book_name2.setText("" + bean.getBookName());
        } else {
            imageview_label_book2.setVisibility(View.GONE);
            textview_label_book_name2.setVisibility(View.GONE);
        }

        if (labelList.size() >= 3 && labelList.get(2) != null) {
            BookstoreSearchResultBeanInfo.SearchBookBean bean = (BookstoreSearchResultBeanInfo.SearchBookBean) labelList.get(2);
            imageLoader.displayImage(bean.getCoverWap(), imageview_label_book3, options);
            textview_label_book_name3.setText("" + bean.getBookName());
        } else {
            imageview_label_book3.setVisibility(View.GONE);
            textview_label_book_name3.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定重磅活动数据
     */
    private void initSpecialTopic(BookstoreSearchResultBeanInfo.SpecialTopic topic) {
        // The topic cover loads asynchronously; on completion it is scaled to the screen width
        // with getBitmap and set on imageView_activity. Failures and cancellations do nothing, and
        // a null bitmap is passed to the empty failure callback.
        if (topic != null) {
            imageLoader.loadImage(topic.getCoverWap(), options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (loadedImage != null) {
                        if (imageView_activity != null) {
                            Bitmap bitmap = getBitmap(loadedImage, activity.getResources().getDisplayMetrics().widthPixels);
                            imageView_activity.setImageBitmap(bitmap);
                        }
                    } else {
                        onLoadingFailed(imageUri, view, null);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        }
    }

    /*** 根据固定宽度调整大小 */
    public static Bitmap getBitmap(Bitmap bm, final int width) {
        // 得到图片的宽，高
        int w = bm.getWidth();
        int h = bm.getHeight();

        // 计算缩放
        Matrix matrix = new Matrix();
        // A single scale factor for both axes keeps the aspect ratio: a 540x270 bitmap with width
        // 1080 gives a scale of 2.0 and a 1080x540 result. Filtering is on, so the scaled pixels
        // are smoothed.
        float scale =  ((float) width / (float) w);
        matrix.postScale(scale, scale);
        
        // 得到新的图片
        bm = Bitmap.createBitmap(bm, 0, 0, w, h, matrix, true);
        return bm;
    }

    /**
     * Fetches suggestions for one key. It uses the three-argument NetAsyncTask constructor,
     * without the progress layout, and on errors it only logs, so typing never triggers a toast
     * from here.
     */
    class PopWindowBookListTask extends NetAsyncTask<String, Void, AutoSearchLenovoBeanInfo> {
        public PopWindowBookListTask(Activity activity, boolean dialog, boolean cancel) {
            super(activity, dialog, cancel);
        }
        @Override
        protected AutoSearchLenovoBeanInfo doInBackground(String... params) {
            AutoSearchLenovoBeanInfo result = null;
            try {
                result = NetApi.getInstance(activity).getSearchSuggestions(params[0]);
            } catch (Exception e) {
            	exception = e.getMessage();
                LogUtil.printException(e);
            }
            return result;
        }
        @Override
        protected void onPostExecute(AutoSearchLenovoBeanInfo result) {
			if(exception!=null){
				LogUtil.logError(TAG + exception);
				exception=null;
				super.onPostExecute(result);
				return;
			}
            
            // Only status "0" with a non-empty list updates the panel; an empty list or a failed
            // reply keeps the previous suggestions and visibility.
            if (result != null && result != null && result.getPublicBean() != null && !TextUtils.isEmpty(result.getPublicBean().getStatus())) {
                if ("0".equals(result.getPublicBean().getStatus())) {
                    List list_bookstore_fuzzy_query = result.getLenovoBeanList();
                    if (list_bookstore_fuzzy_query != null && list_bookstore_fuzzy_query.size() > 0) {
                        bookstoreFuzzyQueryAdapter.setData(list_bookstore_fuzzy_query, true);
                        layout_listview_bookstore_fuzzy_query.setVisibility(View.VISIBLE);
                    }
                }
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Sets the list's layout height to the sum of all row heights plus the dividers between rows;
     * a list without an adapter or without rows keeps its height.
     */
    public void setListViewHightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        if (listAdapter.getCount() <= 0) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            // Each row is built fresh with a null convertView and measured with zero specs, which
            // is MeasureSpec UNSPECIFIED, so it reports its natural height.
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows: three rows of 100 px with 2 px dividers give 300 + 2 × 2
        // = 304.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    //输入框-----------------------------------------------------------------------------

    /** 猜你想搜索到的关键词 **/
    List searchHotKeys;

    /* 隐藏键盘 */
    private void hideKeyboard(Activity activity, View view) {
        ((InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Runs an empty background task only to show the progress layout, and posts nextRunnable 100
     * ms after it finishes, which starts the real page request. isSearch is cleared at the same
     * time.
     */
    @Override
    public void initData() {
        new NetAsyncTask<Void, Void, Object>(activity, true, false, relative_progressBar, true){

            @Override
            protected Object doInBackground(Void... params) {
                return null;
            }

			@Override
			protected void onPostExecute(Object result) {
				
				super.onPostExecute(result);
				
				// 加载结束后再获取搜索页数据
				handler.postDelayed(nextRunnable, 100);
			
			}

        }.executeNew();
        isSearch  = false;
    }

	/**
	 * Scrolls the main page back to its top.
	 */
	public void setViewToTop() {
		LogUtil.logDebug("");
		scrollview_bookstoreSearch.scrollTo(0, 0);
	}
}

/*
 * Builds the home screen's left slide-out menu. It inflates its layout once and binds the menu
 * rows, then sends each tap to the host MainActivity: starting another screen, opening or closing
 * shelf management on the shelf fragment, switching day/night mode, or showing the quit dialog.
 * setListener and onResume both use the views that initView looks up, so initView has to run
 * before them. Red dots on the sign-in, lucky-draw and activity rows are cleared through
 * AppConfigManager's per-day marks, and the host's menu dot is hidden only once all three are
 * gone. Each resume refreshes the avatar, user label, reading-mode button and those dots.
 */
package com.tormedex.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tormedex.AppContext;
import com.tormedex.AppSettings;
import com.tormedex.activity.CenterActivity;
import com.tormedex.activity.CenterDetailActivity;
import com.tormedex.activity.HelpActivity;
import com.tormedex.activity.MainActivity;
import com.tormedex.activity.MyBookActivity;
import com.tormedex.activity.PersonActivity;
import com.tormedex.activity.SettingActivity;
import com.tormedex.activity.SpecialOfferBookActivity;
import com.tormedex.activity.UpLoadActivity;
import com.tormedex.ak440622831.R;
import com.tormedex.dialog.BookShelfQuitDialog;
import com.tormedex.net.NetConfigUtils;
import com.tormedex.utils.AppConfigManager;
import com.tormedex.utils.ChannelUtils;
import com.tormedex.utils.PageStatistics;
import com.tormedex.view.CircleImageView;
import com.tormedex.view.ComLeftMenuItemViewHorizontalWithLine;
import com.tormedex.view.ComLeftMenuItemViewVertical;
import com.tormedex.view.NightLayer;
import com.iss.app.IssActivity;
import com.iss.view.common.ToastUtil;

import java.io.File;
import java.util.HashMap;

public class HomeSlidMenuFragment extends BaseFragment {
    /**
     * Static handle to the most recent instance, set in initData; it stays null until that runs.
     */
    public static HomeSlidMenuFragment instance = null;
    private boolean isExsistUpdate;
    /**
     * Host activity, cast in onAttach; a host that is not a MainActivity makes that cast throw
     * ClassCastException.
     */
    MainActivity activity;
    /**
     * Horizontal rows, each passing its tap to a MyClickListener as a view id.
     */
    private ComLeftMenuItemViewHorizontalWithLine relative_manager,//书架管理
            relative_upload,// 书籍上传
            relative_mybook,// 我的本地书籍
            relative_help,//帮助中心
            relative_activity,// 活动
            relative_today_free, //今日免费
            relative_exit;// 退出
    private LinearLayout linearlayout_left_menu_head, relative_reader_mode;

    /**
     * Vertical rows whose red dots are among the three that disappearMenuRedDot checks.
     */
    private ComLeftMenuItemViewVertical relative_sign,
            relative_luck_draw;

    private LinearLayout relative_set;
    private ImageView imageview_reader_mode;
    private TextView textview_reader_mode;
    private CircleImageView imageView_icon_menu_left;
    private Button btn_person_center;

    /**
     * Created in onAttach; onResume and changeViewMode switch it between day and night.
     */
    private NightLayer nightLayer;

    /**
     * Kept between calls so the layout is inflated only once and later calls reuse the same tree.
     */
    private View viewRoot;

    public HomeSlidMenuFragment() {
    }

    @Override
    protected void initData() {
        instance = this;
    }

    @Override
    protected View initView(LayoutInflater inflater) {
        if (null == viewRoot) {
            // Inflated with no parent, so the layout's root layout params are not applied against
            // a container.
            viewRoot = inflater.inflate(R.layout.menu_left_list1, null);
        }
        linearlayout_left_menu_head = (LinearLayout) viewRoot.findViewById(R.id.linearlayout_left_menu_head);
        imageView_icon_menu_left = (CircleImageView) viewRoot.findViewById(R.id.imageView_icon_menu_left);
        relative_sign = (ComLeftMenuItemViewVertical) viewRoot.findViewById(R.id.relative_sign);
        relative_luck_draw = (ComLeftMenuItemViewVertical) viewRoot.findViewById(R.id.relative_luck_draw);
        relative_manager = (ComLeftMenuItemViewHorizontalWithLine) viewRoot.findViewById(R.id.relative_manager);
        relative_upload = (ComLeftMenuItemViewHorizontalWithLine) viewRoot.findViewById(R.id.relative_upload);
        relative_set = (LinearLayout) viewRoot.findViewById(R.id.relative_set);
        relative_help = (ComLeftMenuItemViewHorizontalWithLine) viewRoot.findViewById(R.id.relative_help);
        relative_mybook = (ComLeftMenuItemViewHorizontalWithLine) viewRoot.findViewById(R.id.relative_mybook);
        relative_activity = (ComLeftMenuItemViewHorizontalWithLine) viewRoot.findViewById(R.id.relative_activity);
        relative_exit = (ComLeftMenuItemViewHorizontalWithLine) viewRoot.findViewById(R.id.relative_exit);
        relative_today_free = (ComLeftMenuItemViewHorizontalWithLine) viewRoot.findViewById(R.id.relative_today_free);
        relative_reader_mode = (LinearLayout) viewRoot.findViewById(R.id.relative_reader_mode);

        texview_user_id = (TextView) viewRoot.findViewById(R.id.texview_user_id);
        btn_person_center = (Button) viewRoot.findViewById(R.id.btn_person_center);
        imageview_reader_mode = (ImageView) viewRoot.findViewById(R.id.imageview_reader_mode);
        textview_reader_mode = (TextView) viewRoot.findViewById(R.id.textview_reader_mode);

        // The button shows the mode a tap would switch to: day mode offers night ("夜间"), night
        // mode offers day ("白天").
        if (!AppSettings.isNightMode()) {
            imageview_reader_mode.setBackgroundResource(R.drawable.ab_shelf_leftmenu_readmode_night);
            textview_reader_mode.setText("夜间");
        } else {
            imageview_reader_mode.setBackgroundResource(R.drawable.ab_shelf_leftmenu_readmode_day);
            textview_reader_mode.setText("白天");
        }

        // 4.4及以上为状态栏留出顶部间距
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Reads the height from the attached activity, so this needs the fragment to be
            // attached already.
            int h = ChannelUtils.getStatusBarHeight(getActivity());
            linearlayout_left_menu_head.setPadding(0, h, 0, 0);
        }
        return viewRoot;
    }

    /**
     * 管理书架按钮
     */
    public void mgrClick() {
        // Inverts the shelf fragment's current state: if management is open this closes it,
        // otherwise it opens it.
        boolean isOpen = !activity.getShelfFragment().isOpenManager();
        toManageShelf(isOpen);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (MainActivity) activity;
        // A new layer is built on every attach, bound to the activity just attached.
        nightLayer = new NightLayer(activity);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the page timing that onResume starts under the same page name.
        PageStatistics.onPageEnd(activity, "HomeSlidMenuFragment");
    }

    @Override
    public void onResume() {
        // Brings the night layer in line with the stored setting before the rest of the refresh
        // runs.
        if (!AppSettings.isNightMode()) {
            nightLayer.changeToDay();
        } else {
            nightLayer.changeToNight();
        }
        super.onResume();
        initIcon();
        updateUserMessage();
        PageStatistics.onPageStart(activity, "HomeSlidMenuFragment");

        // Same rule as in initView, repeated because the mode may have changed while the menu was
        // paused.
        if (!AppSettings.isNightMode()) {
            imageview_reader_mode.setBackgroundResource(R.drawable.ab_shelf_leftmenu_readmode_night);
            textview_reader_mode.setText("夜间");
        } else {
            imageview_reader_mode.setBackgroundResource(R.drawable.ab_shelf_leftmenu_readmode_day);
            textview_reader_mode.setText("白天");
        }

        AppConfigManager spUtil = AppConfigManager.getInstance(getActivity());
        // 签到
        if (spUtil.isMarkedToday("user.today.sign")) {
            setSignRedDot(false);
            disappearMenuRedDot();
        }

        // 抽奖
        if (spUtil.isMarkedToday("user.today.luck.draw")) {
            setLuckDrawRedDot(false);
            disappearMenuRedDot();
        }
    }

    /**
     * 初始化头像
     */
    private void initIcon() {
        // A saved head image takes priority; if the file exists but decodes to null, the current
        // image is left as it is.
        File imageFile = new File(AppContext.HEAD_IMAGE_PATH);
        if (imageFile.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(AppContext.HEAD_IMAGE_PATH);
            if (null != bitmap) {
                imageView_icon_menu_left.setImageBitmap(bitmap);
            }
        } else {
            // With no saved image, the avatar is chosen by user id parity: "1234" gives 0 and
            // icon_1, "77" gives 1 and icon_2; an empty id leaves the image unchanged.
            String userId = AppConfigManager.getInstance(activity).getUserId().trim();
            if (!"".equals(userId)) {
                switch (Integer.parseInt(userId) % 2) {
                    case 0:
                        imageView_icon_menu_left.setImageResource(R.drawable.icon_1);
                        break;
                    case 1:
                        imageView_icon_menu_left.setImageResource(R.drawable.icon_2);
                        break;
                }
            }
        }
    }

    @Override
    public void onShow() {
        // Records an event every time the menu is shown.
        PageStatistics.onEvent(getActivity(), "c201");
    }

    public void setActivityRedDot(boolean isVisibility) {
        relative_activity.setRedDotVisibility(isVisibility);
    }

    /**
     * 打开或关闭管理书架
     *
     * @param isOpen 是否打开
     */
    final void toManageShelf(boolean isOpen) {
        // Opening goes through slidMenuOpenManager, and closing goes through closeManager.
        HomeShelfFragment shelfFragment = activity.getShelfFragment();
        if (isOpen) {
            shelfFragment.slidMenuOpenManager();
        } else {
            shelfFragment.closeManager();
        }
    }

    private void toggle() {
        activity.toggle();
    }

    @Override
    protected void setListener() {
        relative_mybook.setOnMyClickListener(new MyClickListener());
        relative_upload.setOnMyClickListener(new MyClickListener());
        relative_manager.setOnMyClickListener(new MyClickListener());

        relative_set.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, SettingActivity.class);
                // Closes shelf management before the settings screen is started.
                HomeSlidMenuFragment.this.toManageShelf(false);
                startActivity(intent);
                IssActivity.showActivity(activity);
            }
        });

        relative_sign.setOnMyClickListener(new MyClickListener());
        relative_luck_draw.setOnMyClickListener(new MyClickListener());
        relative_today_free.setOnMyClickListener(new MyClickListener());
        relative_help.setOnMyClickListener(new MyClickListener());
        relative_activity.setOnMyClickListener(new MyClickListener());
        relative_exit.setOnMyClickListener(new MyClickListener());
        relative_reader_mode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // isNightMode is the target mode. From day mode it is true, so
                // changeViewMode(false) shows the day option, stores state 1 and darkens the
                // layer; then the setting is saved and the host gets changeNightMode(true).
                final boolean isNightMode = !AppSettings.isNightMode();
                changeViewMode(!isNightMode);
                AppSettings.setNightMode(isNightMode);
                if (!isNightMode) {
                    activity.changeNightMode(false);
                } else {
                    activity.changeNightMode(true);
                }
            }
        });

        imageView_icon_menu_left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows a toast and does nothing more when storage is missing.
                if (ChannelUtils.isSdCardMissing(activity)) {
                    ToastUtil.showToast(activity, "没有检测到存储卡！", Toast.LENGTH_SHORT);
                    return;
                }
            }
        });

        btn_person_center.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same storage check as the avatar, done before anything is recorded or started.
                if (ChannelUtils.isSdCardMissing(activity)) {
                    ToastUtil.showToast(activity, "没有检测到存储卡！", Toast.LENGTH_SHORT);
                    return;
                }
                // A button with empty text ignores the tap; otherwise today is marked for
                // "user.image.show" before the person screen opens.
                if (TextUtils.isEmpty(btn_person_center.getText())) return;
                AppConfigManager.getInstance(getActivity()).markToday("user.image.show");
                Intent intent = new Intent(activity, PersonActivity.class);
                startActivity(intent);
                IssActivity.showActivity(HomeSlidMenuFragment.this.activity);
            }
        });
    }

    //切换阅读模式
    final void changeViewMode(boolean isNightMode) {
        // The argument is the mode being left. False (leaving day) shows the day option, stores
        // state 1 and turns the layer to night; true shows the night option, stores state 0 and
        // turns it to day.
        if (!isNightMode) {
            imageview_reader_mode.setBackgroundResource(R.drawable.ab_shelf_leftmenu_readmode_day);
            textview_reader_mode.setText("白天");
            AppConfigManager.getInstance(activity).setNightModeState(1);
            nightLayer.changeToNight();
        } else {
            imageview_reader_mode.setBackgroundResource(R.drawable.ab_shelf_leftmenu_readmode_night);
            textview_reader_mode.setText("夜间");
            AppConfigManager.getInstance(activity).setNightModeState(0);
            nightLayer.changeToDay();
        }
    }

    /**
     * One class serves every row and dispatches on view id. Only branches that build an Intent
     * start a screen, and showActivity runs after every branch except a login failure, which
     * returns early.
     */
    private class MyClickListener implements OnMyClickListener {
        @Override
        public void onClick(int id) {
            Intent itnet = null;
            if (id == R.id.relative_sign) {
                PageStatistics.onEventWithLabel(getActivity(), "c202", "签到", 1);
                // Login is required: an empty id shows a toast and returns before any dot or mark
                // changes.
                String userId = AppConfigManager.getInstance(activity).getUserId();
                if (TextUtils.isEmpty(userId)) {
                    ToastUtil.showToast(activity, "您还没登录，请先登录", Toast.LENGTH_LONG);
                    return;
                }
                itnet = new Intent(getActivity(), CenterDetailActivity.class);//打开签到活动
                // The detail screen gets the sign-in URL, a title, and a map carrying the phone
                // number under "phoneNum".
                itnet.putExtra("url", NetConfigUtils.getSignUrl());
                itnet.putExtra("notiTitle", "签到");
                HashMap<String, String> map = new HashMap<>();
                map.put("phoneNum", ChannelUtils.getPhoneNum(getActivity()));
                itnet.putExtra("priMap", map);
                // Hides the dot and marks today, so later onResume calls find isMarkedToday true
                // and keep it hidden.
                setSignRedDot(false);
                AppConfigManager.getInstance(getActivity()).markToday("user.today.sign");
                disappearMenuRedDot();
            } else if (id == R.id.relative_luck_draw) {
                // Mirrors the sign-in branch with the lucky-draw URL, title, dot and day mark.
                PageStatistics.onEventWithLabel(getActivity(), "c202", "抽奖", 1);
                String userId = AppConfigManager.getInstance(activity).getUserId();
                if (TextUtils.isEmpty(userId)) {
                    ToastUtil.showToast(activity, "您还没登录，请先登录", Toast.LENGTH_LONG);
                    return;
                }
                itnet = new Intent(getActivity(), CenterDetailActivity.class);//打开抽奖活动
                itnet.putExtra("url", NetConfigUtils.getLuckDrawUrl());
                itnet.putExtra("notiTitle", "抽奖");
                HashMap<String, String> map = new HashMap<>();
                map.put("phoneNum", ChannelUtils.getPhoneNum(getActivity()));
                itnet.putExtra("priMap", map);
                setLuckDrawRedDot(false);
                AppConfigManager.getInstance(getActivity()).markToday("user.today.luck.draw");
                disappearMenuRedDot();
            } else if (id == R.id.relative_manager) {
                PageStatistics.onEventWithLabel(getActivity(), "c202", "管理书架", 1);
                // Flips shelf management through mgrClick and then calls the host's toggle; no
                // screen is started.
                mgrClick();
                toggle();

            } else if (id == R.id.relative_today_free) {// 今日免费
                // Starts the special-offer screen without changing shelf management.
                PageStatistics.onEventWithLabel(getActivity(), "c202", "今日免费", 1);
                itnet = new Intent(activity,
                        SpecialOfferBookActivity.class);

            } else if (id == R.id.relative_upload) {// 上传
                // Upload and local-book rows start their screens directly, with no statistics
                // event and no change to shelf management.
                itnet = new Intent(activity,
                        UpLoadActivity.class);

            } else if (id == R.id.relative_mybook) {// 我的本地书
                itnet = new Intent(activity,
                        MyBookActivity.class);

            } else if (id == R.id.relative_help) {
                // The help and activity rows close shelf management before their screens start.
                PageStatistics.onEventWithLabel(getActivity(), "c202", "新手帮助", 1);
                itnet = new Intent(activity,
                        HelpActivity.class);// 跳转到帮助
                toManageShelf(false);

            } else if (id == R.id.relative_activity) {// 活动
                PageStatistics.onEventWithLabel(getActivity(), "c202", "活动中心", 1);
                itnet = new Intent(activity,
                        CenterActivity.class);// 跳转到活动
                toManageShelf(false);
                // Opening the activity center clears its dot for now, but sets no day mark, so
                // onResume does not hide it again later.
                setActivityRedDot(false);
                disappearMenuRedDot();

            } else if (id == R.id.relative_exit) {// 退出
                PageStatistics.onEventWithLabel(getActivity(), "c202", "退出", 1);
                // Shows the quit dialog and builds no Intent, so no screen is started here.
                new BookShelfQuitDialog(activity).show();
            }
            // itnet stays null for the manager and exit rows.
            if (itnet != null) {
                startActivity(itnet);
            }
            // Runs even when nothing was started, such as after the manager or exit rows.
            IssActivity.showActivity(activity);
        }
    }

    /**
     * 当三个子条目红点全部消失了，首页的侧边栏的红点也要跟着消失
     */
    private void disappearMenuRedDot() {
        // The host's menu dot goes only when the activity, sign-in and lucky-draw dots are all
        // hidden; if any one still shows, nothing happens.
        if (!relative_activity.getRedDotVisibility()
                && !relative_sign.getRedDotVisibility()
                && !relative_luck_draw.getRedDotVisibility()) {
            activity.disappearRedDot(); //此时才让侧滑红点消失
        }
    }

    /**
     * 设置侧滑栏中签到是否显示红点
     *
     * @param isVisibility 是否需要显示红点
     */
    public void setSignRedDot(boolean isVisibility) {
        // Hiding a dot here does not update the host's dot; callers follow up with
        // disappearMenuRedDot.
        relative_sign.setRedDotVisibility(isVisibility);
    }

    /**
     * 设置侧滑栏中抽奖是否显示红点
     *
     * @param isVisibility 是否需要显示红点
     */
    public void setLuckDrawRedDot(boolean isVisibility) {
        relative_luck_draw.setRedDotVisibility(isVisibility);
    }

    /**
     * Menu row views report taps through this, passing the row's view id.
     */
    public interface OnMyClickListener {
        void onClick(int viewId);
    }

    /**
     * User-id label, looked up in initView and filled in by updateUserMessage.
     */
    TextView texview_user_id;

    //更新用户信息
    public void updateUserMessage() {
        // Signed out, the label reads "未登录" and the button text is not changed. Signed in, id
        // "1234" gives "用户：K1234" and the button reads "个人中心".
        String userId = AppConfigManager.getInstance(activity).getUserId();
        if (TextUtils.isEmpty(userId)) {
            texview_user_id.setText("未登录");
        } else {
            btn_person_center.setText("个人中心");
            String label = "用户：";
            String userIdText = label + "K" + userId;
            texview_user_id.setText(userIdText);
            // Half a second later the id is read again, and the button shows "登录" if it has become
            // empty or "个人中心" if not.
            texview_user_id.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(AppConfigManager.getInstance(activity).getUserId())) {
                        btn_person_center.setText("登录");
                    } else {
                        btn_person_center.setText("个人中心");
                    }
                }
            }, 500);
        }
    }
}

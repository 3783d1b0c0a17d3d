/*
 * Builds a banner in code: an image filling the width, with a close mark in its top-right corner.
 * setNotification loads the notice's image and wires both taps, and either tap removes the banner
 * from its parent. Tapping the image opens CenterDetailActivity with the notice's title, url and a
 * map of phone number and notice id. Tapping the close mark records the image url with
 * AppConfigManager before removing the banner.
 */
package com.tormedex.view;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tormedex.activity.CenterDetailActivity;
import com.tormedex.bean.ShelfNotificationBean.ShelfNotification;
import com.tormedex.utils.AppConfigManager;
import com.tormedex.utils.ChannelUtils;

import java.util.HashMap;

/**
 * 书架底部的活动横幅：点图片打开活动页，点“×”关掉，这个活动以后不再显示
 */
public class ShelfActivityView extends FrameLayout {

    private final ImageView imageView;
    private final TextView closeView;

    public ShelfActivityView(Context context) {
        super(context);
        imageView = new ImageView(context);
        // Together with the WRAP_CONTENT height, this keeps the image's aspect ratio, so the
        // banner's height follows the picture.
        imageView.setAdjustViewBounds(true);
        addView(imageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        closeView = new TextView(context);
        closeView.setText("×");
        // The padding is in raw pixels, not dp.
        closeView.setPadding(16, 8, 16, 8);
        addView(closeView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
    }

    /**
     * The notification is used at once and again inside both listeners, so a null argument throws
     * here.
     */
    public void setNotification(final ShelfNotification notification) {
        ImageLoader.getInstance().displayImage(notification.getImageUrl(), imageView);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), CenterDetailActivity.class);
                intent.putExtra("notiTitle", notification.getStrTitle());
                intent.putExtra("windowType", "1");
                intent.putExtra("url", notification.getUrl());
                // HashMap is Serializable, which lets the whole map travel as one extra.
                HashMap<String, String> priMap = new HashMap<String, String>();
                priMap.put("phoneNum", ChannelUtils.getPhoneNum(getContext()));
                priMap.put("strId", notification.getStrId());
                intent.putExtra("priMap", priMap);
                getContext().startActivity(intent);
                // The banner is removed as soon as the activity starts; unlike the close tap,
                // nothing is recorded.
                remove();
            }
        });
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image url is the key stored for the closed notice.
                AppConfigManager.getInstance(getContext()).setActivityClosed(notification.getImageUrl());
                remove();
            }
        });
    }

    /**
     * Has no effect once the banner is detached, so a second tap does nothing.
     */
    private void remove() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}

/*
 * Base for the callbacks a reading engine makes into its host. Subclasses read and save the
 * document position and draw the header and footer, and draw dispatches between the two. Battery
 * questions are answered from the sticky battery broadcast, using the context remembered from the
 * most recent draw call.
 */
package com.tormedex.activity.reader;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.os.BatteryManager;

import com.tormedex.reader.core.DocInfo;

/**
 * 阅读引擎的宿主回调：保存和读取阅读位置，绘制页眉页脚，并提供电量。
 */
public abstract class AbsAkBookOnCustomer {

    /**
     * Set only by draw. Until the first draw it is null, and the battery methods report level 100
     * and not charging.
     */
    private Context context;

    public abstract DocInfo readDocument(boolean isEffect);

    public abstract int saveDocument(DocInfo doc, boolean isEffect);

    protected abstract void drawTop(Canvas canvas, int width, int height, float percent);

    protected abstract void drawBottom(Canvas canvas, int width, int height, float percent);

    /** 引擎绘制每页时调用：top 为 true 画页眉，否则画页脚 */
    public final void draw(Context context, Canvas canvas, int width, int height, float percent, boolean top) {
        this.context = context;
        if (top) {
            drawTop(canvas, width, height, percent);
        } else {
            drawBottom(canvas, width, height, percent);
        }
    }

    private Intent battery() {
        // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast just returns
        // the last battery intent, with no lasting registration.
        return context == null ? null
                : context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /** 电量 0..100，未知时为 100 */
    public int getBatteryLevel() {
        Intent i = battery();
        int level = i == null ? -1 : i.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = i == null ? -1 : i.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // For example, level 45 with scale 50 gives 90. A missing level or a non-positive scale
        // gives 100.
        return level < 0 || scale <= 0 ? 100 : level * 100 / scale;
    }

    public boolean getBatteryIsCharging() {
        Intent i = battery();
        int status = i == null ? -1 : i.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // A full battery also counts as charging.
        return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
    }
}

/*
 * Stand-in for the in-house library's toast helper (com.iss.view.common.ToastUtil); the app's
 * ToastUtils and ToastAlone callers point here too. Only the members the app calls.
 * One toast at a time: a new text replaces the one showing. Safe to call from any thread.
 */
package com.iss.view.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static Toast current;

    public static void show(Context context, CharSequence text, int duration) {
        showAt(context, -1, text, duration);
    }

    public static void show(Context context, int resId, int duration) {
        show(context, context.getString(resId), duration);
    }

    public static void show(Context context, int gravity, CharSequence text, int duration) {
        showAt(context, gravity, text, duration);
    }

    public static void showToast(Context context, CharSequence text, int duration) {
        show(context, text, duration);
    }

    public static void showToast(Context context, int resId, int duration) {
        show(context, resId, duration);
    }

    public static void showToastText(Context context, CharSequence text, int duration) {
        show(context, text, duration);
    }

    public static void showText(Context context, CharSequence text, int duration) {
        show(context, text, duration);
    }

    public static void showTextRes(Context context, int resId, int duration) {
        show(context, resId, duration);
    }

    public static void showRes(Context context, int resId, int duration) {
        show(context, resId, duration);
    }

    public static void showMessage(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    /**
     * gravity -1 keeps the system's position; duration 0 is short, anything else long.
     */
    public static void showAt(Context context, final int gravity, final CharSequence text, int duration) {
        if (context == null) {
            return;
        }
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        final int length = duration == Toast.LENGTH_SHORT ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (current != null) {
                    current.cancel();
                }
                current = Toast.makeText(app, text, length);
                if (gravity != -1) {
                    current.setGravity(gravity, 0, 0);
                }
                current.show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MAIN.post(task);
        }
    }
}

package com.tormedex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormedex.activity.GuideActivity;
import com.tormedex.activity.LogoActivity;
import com.tormedex.activity.MainActivity;
import com.tormedex.ak440622831.R;
import com.tormedex.net.NetConfigUtils;
import com.tormedex.utils.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.BookServer;

/**
 * The start: runs the app in Robolectric as a device would (mvn -q test -Dtest=Start).
 * It starts the stand-in book server, points the app at it, gives the package the project's own
 * certificate as an installed APK has one, launches LogoActivity with the launcher intent and
 * follows the screens it starts: GuideActivity on a first run (left through its last page's
 * button, as a user does), then MainActivity. Each screen's view tree is printed and a PNG of it
 * is saved under target/ (start-1-logo.png, start-2-guide.png, start-3-main.png, and each dialog
 * shown over the main screen, the signature check's among them, as start-3-main-dialog-N.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // Port 0 lets the server pick a free port.
        BookServer server = BookServer.start(0);
        try {
            run(server);
        } finally {
            server.stop();
        }
    }

    private void run(BookServer server) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Storage is mounted before anything reads from it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // a device's storage has room (1 GB, half of it free)
        ShadowStatFs.registerStats(StorageUtils.getStorageRoot(), 262144, 131072, 131072);
        NetConfigUtils.setServerIp(app, "127.0.0.1:" + server.getPort());
        // Installed before the first screen starts, so the signature check sees the certificate.
        TestSignature.install();
        // Bound before any activity is built, so its bindService connects.
        TestServices.bindPrepareService();
        System.out.println("book server stand-in on http://127.0.0.1:" + server.getPort());

        // the launcher's intent
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, LogoActivity.class.getName());
        // setup takes the activity through create, start and resume and makes it visible.
        ActivityController<LogoActivity> logo = Robolectric.buildActivity(LogoActivity.class, launch).setup();
        settle();
        show(logo.get(), "1-logo");

        Intent next = follow(logo.get());
        // The guide appears only on a first run. Otherwise the splash goes straight on to the main
        // screen.
        if (next != null && GuideActivity.class.getName().equals(next.getComponent().getClassName())) {
            // The splash is paused before the next screen is set up and stopped after it, the
            // order used when one activity replaces another.
            logo.pause();
            ActivityController<GuideActivity> guide = Robolectric.buildActivity(GuideActivity.class, next).setup();
            logo.stop();
            settle();
            show(guide.get(), "2-guide");

            // the user pages to the guide's last page and taps its button
            ViewPager pager = (ViewPager) guide.get().findViewById(R.id.pager);
            // Jumps to the last page without animation, so no scroll is left to settle.
            pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
            settle();
            System.out.println("tap: " + text(guide.get().findViewById(R.id.button_vEnter)));
            guide.get().findViewById(R.id.button_vEnter).performClick();
            settle();
            System.out.println("guide finishing: " + guide.get().isFinishing());
            // The guide is taken down fully and the splash is brought back in the order used on
            // returning to it. The splash is then followed again for its next screen.
            guide.pause().stop().destroy();
            logo.restart().start().resume();
            next = follow(logo.get());
        }
        // The run fails, showing the intent, if the splash ends anywhere but MainActivity.
        if (next == null || !MainActivity.class.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("the splash started no main screen: " + next);
        }
        logo.pause();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        // The splash is destroyed only if it finished itself. Otherwise it is left paused.
        if (logo.get().isFinishing()) {
            logo.stop().destroy();
        }
        settle();
        show(main.get(), "3-main");
        // dialogs over the main screen (the signature check's among them), each in its own window
        int n = 0;
        // The shown-dialogs list also keeps dismissed ones. Only those still showing are saved,
        // numbered from 1.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("== dialog over the main screen:");
                save(dialog.getWindow().getDecorView(), "3-main-dialog-" + (++n));
            }
        }
    }

    /** lets the splash's delay pass and returns the screen it started */
    private static Intent follow(Activity activity) throws Exception {
        settle();
        // Three seconds of looper time pass the splash's delay. The settle calls around it let
        // network replies arrive before and after.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        settle();
        // This takes the intent off the started queue, so a second call returns the next one or
        // null.
        Intent next = shadowOf(activity).getNextStartedActivity();
        System.out.println("started: " + (next == null ? "nothing" : next.getComponent().getClassName()));
        return next;
    }

    /** lets the app's background requests come back to the main thread */
    private static void settle() throws InterruptedException {
        // 15 rounds of 100 ms give background threads 1.5 s of real time, with the main looper
        // drained after each round.
        for (int i = 0; i < 15; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void show(Activity activity, String name) throws Exception {
        System.out.println("== " + name + ": " + activity.getClass().getName());
        save(activity.getWindow().getDecorView(), name);
    }

    private static void save(View root, String name) throws Exception {
        print(root, "");
        if (root.getWidth() == 0) {
            // a dialog's window is not laid out by the host: lay it out at its own size on the screen
            android.util.DisplayMetrics dm = root.getResources().getDisplayMetrics();
            // AT_MOST lets the dialog wrap its content, up to the screen's size.
            root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        // At least 1 pixel each way, since createBitmap rejects a zero size.
        int w = Math.max(root.getWidth(), 1);
        int h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Transparent areas come out white in the PNG.
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        // The path is relative to the working directory.
        File file = new File("target", "start-" + name + ".png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("saved " + file.getPath() + " (" + w + "x" + h + ")");
    }

    private static void print(View view, String indent) {
        // GONE views and their subtrees are left out. INVISIBLE ones are printed and marked.
        if (view.getVisibility() == View.GONE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        // Views without an id (-1) get no id part.
        if (view.getId() > 0) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Exception e) {
                line.append(" #").append(view.getId());
            }
        }
        if (view.getVisibility() == View.INVISIBLE) {
            line.append(" (invisible)");
        }
        String text = text(view);
        if (text.length() > 0) {
            // Newlines are replaced so that each view stays on one line.
            line.append(" \"").append(text.replace('\n', ' ')).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    private static String text(View view) {
        // Views that are not TextViews give an empty string, so no text is printed for them.
        return view instanceof TextView ? String.valueOf(((TextView) view).getText()) : "";
    }
}

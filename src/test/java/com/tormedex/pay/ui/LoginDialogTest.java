/*
 * Starts one-tap sign-in through UtilDzpay and drives LoginDialogActivity from the intent the
 * caller launched. One test taps the button and expects result 401 with the screen finishing. The
 * other feeds LoginObserver 401 results with different detail codes: 9 keeps the page for a retry,
 * 78 keeps it and shows the SMS view, and 2 closes it and passes the 401 on. Results collects what
 * reaches the listener.
 */
package com.tormedex.pay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.dzpay.bean.Action;
import com.dzpay.bean.MsgResult;
import com.tormedex.TestServices;
import com.tormedex.ak440622831.R;
import com.tormedex.pay.Observer;
import com.tormedex.pay.mapping.UtilDzpay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * One-tap sign-in as a caller starts it through UtilDzpay, and the 401 details the screen tells apart.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest {

    private final Results results = new Results();

    /**
     * Binds the prepare service before starting the flow, then returns the intent the caller
     * launched, or null if none was started.
     */
    private Intent start(Action action, HashMap params) {
        TestServices.bindPrepareService();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        UtilDzpay.getDefault(caller).executeByCode(caller, params, action.actionCode(), new Observer(caller, results, action));
        return shadowOf(caller).getNextStartedActivity();
    }

    /**
     * Polls for up to 4 s (200 rounds of 20 ms) until the screen finishes, idling the main looper
     * each round.
     */
    private static void idleUntil(Activity activity) throws InterruptedException {
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void oneTapSignInEndsNotSignedIn() throws Exception {
        LoginDialogActivity screen = Robolectric.buildActivity(LoginDialogActivity.class,
                start(Action.ONEKEY, new HashMap())).setup().get();
        // the button ignores taps in the first 300 ms of the clock
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        screen.findViewById(R.id.btn_onekey_login_in).performClick();
        idleUntil(screen);
        assertEquals(1, results.got.size());
        assertEquals(401, results.got.get(0).what);
        assertEquals("登录失败，未登录", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    /**
     * Builds a 401 result whose error code carries the given detail. Its errdes text also includes
     * the detail, so the toast shows which refusal arrived.
     */
    private MsgResult refused(int detail) {
        MsgResult result = new MsgResult();
        result.what = 401;
        result.errType.setErrCode(Action.ONEKEY.actionCode(), detail);
        result.map.put("errdes", "未登录" + detail);
        return result;
    }

    @Test
    public void the401DetailDecidesWhetherTheSignInScreenCloses() {
        LoginDialogActivity screen = Robolectric.buildActivity(LoginDialogActivity.class,
                start(Action.ONEKEY, new HashMap())).setup().get();
        // LoginObserver is an inner class, so each instance is created from the screen it updates.
        screen.new LoginObserver(screen, results, Action.ONEKEY).update(refused(9));
        assertFalse("another detail: the page is rebuilt for a retry", screen.isFinishing());
        assertEquals("未登录9", ShadowToast.getTextOfLatestToast());
        // The rebuilt button label ends with the retry count in brackets.
        assertTrue(((Button) screen.findViewById(R.id.btn_onekey_login_in)).getText().toString().endsWith("( 1 )"));

        screen.new LoginObserver(screen, results, Action.ONEKEY).update(refused(78));
        assertFalse("78: forced SMS, the page stays", screen.isFinishing());
        assertTrue(screen.findViewById(R.id.view_sms_bottom).isShown());

        screen.new LoginObserver(screen, results, Action.ONEKEY).update(refused(2));
        assertTrue("1, 2, 3 close the page", screen.isFinishing());
        // Only the closing refusal is checked on the listener, as its latest result.
        assertEquals(401, results.got.get(results.got.size() - 1).what);
    }
}

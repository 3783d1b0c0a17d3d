/*
 * Opens MoreLoginActivity through UtilDzpay with a login_type of 0 or 1 and drives sign-in and
 * registration against a service that refuses them. Phone sign-in first rejects a malformed number
 * without any result, then reports a failed sign-in. A registration result handed back to the
 * screen fills in the user name and signs in with it. LoginObserver keeps a locked account (detail
 * 86) on screen until it finishes, while other refusals close the screen with result 400.
 * UtilSecurity.isMobileNO returns 0, 1 or 2 for valid, empty and malformed numbers.
 */
package com.tormedex.pay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.dzpay.bean.Action;
import com.dzpay.bean.MsgResult;
import com.tormedex.ak440622831.R;
import com.tormedex.pay.Observer;
import com.tormedex.pay.mapping.UtilDzpay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/**
 * Sign-in and registration as a caller starts them through UtilDzpay: the stand-in answers not signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private final Results results = new Results();

    /**
     * The caller must start MoreLoginActivity; the screen is then built from that same intent so
     * it sees the login_type extra.
     */
    private MoreLoginActivity open(int loginType) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        HashMap params = new HashMap();
        params.put("login_type", loginType);
        UtilDzpay.getDefault(caller).executeByCode(caller, params, Action.ONEKEY.actionCode(),
                new Observer(caller, results, Action.ONEKEY));
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(MoreLoginActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MoreLoginActivity.class, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void phoneSignInRefusesAMalformedNumberThenEndsNotSignedIn() {
        MoreLoginActivity screen = open(0);
        // Ten digits fail the phone check: a toast is shown and nothing reaches the listener.
        type(screen, R.id.input_name, "1380013800");
        screen.findViewById(R.id.btn_login).performClick();
        idle();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertTrue(results.got.isEmpty());

        type(screen, R.id.input_name, "13800138000");
        screen.findViewById(R.id.btn_login).performClick();
        idle();
        assertEquals(1, results.got.size());
        // Only failure is asserted here, not which code was returned.
        assertFalse(results.got.get(0).what == MsgResult.SUCCESS);
        assertEquals("登录失败，未登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registrationIsRefusedAndItsResultSignsTheNewAccountIn() {
        MoreLoginActivity screen = open(1);
        screen.findViewById(R.id.btn_register).performClick();
        // Registration is started for a result with REQ_CODE, and that request code is used when
        // the account is handed back.
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(RegisterActivity.REQ_CODE, started.requestCode);

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, started.intent).setup().get();
        idle();
        type(register, R.id.edittext_username, "reader02");
        type(register, R.id.edittext_password, "secret2");
        type(register, R.id.edittext_verrynum, "1234");
        register.findViewById(R.id.btn_onekey_register).performClick();
        idle();
        assertEquals("账号服务不可用，未登录", ShadowToast.getTextOfLatestToast());
        // A refused registration keeps the register screen open so the user can try again.
        assertFalse(register.isFinishing());

        // a registration that succeeded hands its account back, and the sign-in screen logs in with it
        Intent data = new Intent().putExtra("uname", "reader02").putExtra("pwd", "secret2");
        // Delivers a successful registration result to the sign-in screen, as if RegisterActivity
        // had finished with that account.
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, data);
        idle();
        assertEquals("reader02", ((EditText) screen.findViewById(R.id.input_name)).getText().toString());
        assertEquals(1, results.got.size());
        // Signing in with the handed-back account is refused as well, and the listener gets 400.
        assertEquals(400, results.got.get(0).what);
    }

    @Test
    public void aLockedAccountKeepsTheScreenForTheUnlockOtherRefusalsCloseIt() throws Exception {
        MoreLoginActivity screen = open(1);
        MsgResult locked = new MsgResult();
        locked.what = 401;
        locked.errType.setErrCode(Action.ONEKEY.actionCode(), 86);
        // Detail 86 holds back the result until the unlock attempt ends, so the listener is still
        // empty right after update.
        screen.new LoginObserver(screen, results, Action.ONEKEY).update(locked);
        assertTrue("the refusal is kept while it unlocks", results.got.isEmpty());
        // Polls for up to 2 s until the screen finishes, then idles once more so the last toast is
        // shown.
        for (int i = 0; i < 100 && !screen.isFinishing(); i++) {
            Thread.sleep(20);
            idle();
        }
        idle();
        assertTrue(ShadowToast.showedToast("您的账号已被锁定,正在给您自动解锁请稍后再试"));
        assertTrue(ShadowToast.showedToast("请第二天再进行登陆"));
        assertTrue(screen.isFinishing());

        MoreLoginActivity other = open(1);
        MsgResult refused = new MsgResult();
        refused.what = 401;
        refused.errType.setErrCode(Action.ONEKEY.actionCode(), 3);
        other.new LoginObserver(other, results, Action.ONEKEY).update(refused);
        // Detail 3 closes the screen at once. The listener gets 400 rather than the 401 it was
        // handed, and it is the first result because the locked case added none.
        assertEquals(400, results.got.get(0).what);
        assertTrue(other.isFinishing());
    }

    @Test
    public void aPhoneNumberIsElevenDigitsStartingWithOneAndThreeToNine() {
        assertEquals(0, UtilSecurity.isMobileNO("13800138000"));
        // Surrounding spaces are trimmed before the check.
        assertEquals(0, UtilSecurity.isMobileNO(" 19912345678 "));
        assertEquals(1, UtilSecurity.isMobileNO(""));
        // A second digit of 2, a twelfth digit, or a letter each return 2.
        assertEquals(2, UtilSecurity.isMobileNO("12800138000"));
        assertEquals(2, UtilSecurity.isMobileNO("138001380001"));
        assertEquals(2, UtilSecurity.isMobileNO("1380013800a"));
    }
}

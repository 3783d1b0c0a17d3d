package com.tormedex.pay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.tormedex.TestServices;
import com.tormedex.ak440622831.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/**
 * Phone recharge as a caller starts it through UtilDzpay: code request and payment get the unpaid answer.
 */
@RunWith(RobolectricTestRunner.class)
public class RechargeRDOTest {

    @Test
    public void phoneRechargeCodeRequestAndPaymentGetTheUnpaidAnswer() {
        TestServices.bindPrepareService();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        HashMap params = new HashMap();
        params.put("url", "http://127.0.0.1/rdo");
        assertTrue(RechargeRDOActivity.toRecharge(caller, params));
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(RechargeRDOActivity.class.getName(), intent.getComponent().getClassName());
        RechargeRDOActivity screen = Robolectric.buildActivity(RechargeRDOActivity.class, intent).setup().get();

        ((EditText) screen.findViewById(R.id.edittext_phonenum)).setText("13800138000");
        screen.findViewById(R.id.button_identy).performClick();
        assertFalse("locked while the code is requested", screen.findViewById(R.id.button_identy).isEnabled());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the refused request unlocks it at once", screen.findViewById(R.id.button_identy).isEnabled());

        ((EditText) screen.findViewById(R.id.edittext_identy)).setText("123456");
        screen.findViewById(R.id.button_ensurePay).performClick();
        assertFalse(screen.findViewById(R.id.button_ensurePay).isEnabled());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the refused payment gives the button back", screen.findViewById(R.id.button_ensurePay).isEnabled());
        assertFalse(screen.dialogLoading.isShowing());
    }
}

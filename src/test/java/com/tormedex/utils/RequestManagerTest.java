/*
 * Checks that RequestManager.login, called from an activity, starts no other screen and instead
 * answers its observer with a Bundle whose action is actionTymCallback and whose bundle entry is
 * JSON carrying the recharge fail result code. The test idles the main looper before looking, so
 * anything that login posts there has run.
 */
package com.tormedex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.dzpay.recharge.bean.RechargeMsgResult;
import com.tormedex.fragment.LiveDataBus;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {

    @Test
    public void loginOpensNoScreenAndAnswersNotSignedIn() throws Exception {
        Activity centre = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the anonymous observer hand its value out to the test method.
        final Object[] got = new Object[1];
        RequestManager.getInstance().login(centre, new LiveDataBus.LiveDataObserver<Object>() {
            @Override
            public void onChanged(Object obj) {
                got[0] = obj;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(centre).getNextStartedActivity());
        // The observer's value is a Bundle, and the JSON sits in it as a string under the "bundle"
        // key.
        Bundle bundle = (Bundle) got[0];
        assertEquals("actionTymCallback", bundle.getString("actionTym"));
        JSONObject answer = new JSONObject(bundle.getString("bundle"));
        assertEquals(RechargeMsgResult.RECHARGE_RETURN_FAIL, answer.getString("resultCode"));
    }
}

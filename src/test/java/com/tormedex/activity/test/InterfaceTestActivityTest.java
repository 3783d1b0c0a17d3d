/*
 * Checks that InterfaceTestActivity lists 25 interface codes, each row labelled code:description,
 * and that a tap on a row answers with a not-yet-open toast.
 */
package com.tormedex.activity.test;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.tormedex.TestServices;
import com.tormedex.ak440622831.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InterfaceTestActivityTest {

    @Before
    public void bindService() {
        // The prepare service is bound before the activity is built, as in the other activity
        // tests.
        TestServices.bindPrepareService();
    }

    @Test
    public void listsTheTwentyFiveCodesAndATapAnswersNotYetOpen() {
        InterfaceTestActivity activity = Robolectric.buildActivity(InterfaceTestActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_interface_test);
        assertEquals(25, list.getAdapter().getCount());
        // Rows are built through the adapter directly, so the test does not depend on the ListView
        // laying out its children.
        TextView first = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_interface_test);
        assertEquals("101:注册+软件升级+计费配置文件", first.getText().toString());
        TextView last = (TextView) list.getAdapter().getView(24, null, list).findViewById(R.id.tv_interface_test);
        // The last row's code, the text before the first colon, is 205.
        assertEquals(205, Integer.parseInt(last.getText().toString().split(":")[0]));
        // A tap on the first row is expected to answer only with this toast.
        list.performItemClick(first, 0, 0);
        assertEquals("功能暂未开放", ShadowToast.getTextOfLatestToast());
    }
}

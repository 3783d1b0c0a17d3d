/*
 * Checks PayRecordAdapter in two ways: a month header row is a pinned section while record rows
 * are not, and a record's book name carries a colour span over its full list number.
 */
package com.tormedex.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.tormedex.bean.PayRecordBeanInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.tormedex.ak440622831.R;

@RunWith(RobolectricTestRunner.class)
public class AccountAdaptersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void payRecordsPinTheMonthHeaderAndColourTheWholeNumber() {
        List<PayRecordBeanInfo> rows = new ArrayList<PayRecordBeanInfo>();
        // Row 0 is the header built with the one-argument constructor.
        rows.add(new PayRecordBeanInfo("2026年05"));
        for (int i = 1; i <= 10; i++) {
            // Ten records fill rows 1 to 10. The day digit i % 9 + 1 stays between 1 and 9, so the
            // date string keeps its two-digit day; for example, i = 9 gives 1.
            rows.add(new PayRecordBeanInfo("书" + i, "1", 0, "2026-05-0" + (i % 9 + 1)));
        }
        PayRecordAdapter adapter = new PayRecordAdapter(context, R.layout.item_pay_record, rows);
        assertTrue(adapter.isPinnedSection(0));
        assertTrue(!adapter.isPinnedSection(1));

        // Row 10 holds the tenth record, whose number has two digits.
        View row = adapter.getView(10, null, new FrameLayout(context));
        Spanned name = (Spanned) ((TextView) row.findViewById(R.id.textview_book_name)).getText();
        ForegroundColorSpan span = name.getSpans(0, name.length(), ForegroundColorSpan.class)[0];
        // The first foreground span covers exactly "10、", so both digits and the separator are
        // coloured, not only the first digit.
        assertEquals("10、", name.subSequence(name.getSpanStart(span), name.getSpanEnd(span)).toString());
    }
}

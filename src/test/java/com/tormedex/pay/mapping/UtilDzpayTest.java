/*
 * Checks the order tips UtilDzpay.parseOrderTips builds. The tip names what is bought and adds a
 * price only when the order page text contains one. A null or empty page gives no price.
 */
package com.tormedex.pay.mapping;

import static org.junit.Assert.assertEquals;

import com.dzpay.bean.Action;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilDzpayTest {

    /**
     * With a count of 5, the ten-chapter tip names five chapters; with a count of 1, it keeps the
     * action's own ten.
     */
    private String tips(Action action, String page, int count) {
        return UtilDzpay.getDefault(RuntimeEnvironment.getApplication())
                .parseOrderTips(RuntimeEnvironment.getApplication(), action.ordinal(), page, "1", count);
    }

    @Test
    public void orderTipsNameWhatIsBoughtAndThePriceFoundOnTheOrderPage() {
        assertEquals("您将订购本章，资费0.12元。", tips(Action.SINGLECHAPTER, "<p>本章价格 0.12 元</p>", 1));
        assertEquals("您将订购后续5章，资费40看点。", tips(Action.TENCHAPTERS, "共40看点", 5));
        assertEquals("您将订购后续10章。", tips(Action.TENCHAPTERS, null, 1));
        assertEquals("您将订购后续20章。", tips(Action.TWEENTYCHAPTERS, "", 1));
        assertEquals("您将订购整本图书，资费3元。", tips(Action.SINGLEBOOK, "全本3元，第2章", 1));
    }
}

/*
 * Holds one server purchase record: book name, unit hint, order time, price and price unit.
 */
package com.tormedex.bean;

import java.io.Serializable;

/**
 * 服务器的消费记录：一次订购
 */
public class PayRecordBean {

    public static class PayRecordInfoBean implements Serializable {
        private String bookName, unitTips, orderTime, payPrice, payUnit;

        public String getBookName() {
            return bookName;
        }

        public String getUnitTips() {
            return unitTips;
        }

        /** yyyy-MM-dd HH:mm */
        public String getOrderTime() {
            return orderTime;
        }

        public String getPayPrice() {
            return payPrice;
        }

        public String getPayUnit() {
            return payUnit;
        }
    }
}

/*
 * Stand-in for the pay SDK's request kinds (com.dzpay.bean.Action): the SDK can't be had.
 * Each kind has a two-digit code; an error code is that code followed by a detail number.
 */
package com.dzpay.bean;

public enum Action {
    SINGLECHAPTER(20), SINGLEBOOK(21), TENCHAPTERS(22), TWEENTYCHAPTERS(23),
    ONEKEY(11), OSLOGIN(12), IMPLICIT(13), ONEKEY_SEND_VERIFY(10),
    USER_NAME_IMMEDIATELY_UNLOCK(14), USER_NAME_REGIST_GET_VERIFY(15), USER_NAME_REGIST_COMMIT(16),
    RECHARGE_RDO(30), RECHARGE_RDO_GET_SMSVERIFI(31), RECHARGE_RDO_ENSURE_COMMIT(32);

    private final int code;

    Action(int code) {
        this.code = code;
    }

    public int actionCode() {
        return code;
    }

    /**
     * @return the kind with this ordinal, the first one when out of range
     */
    public static Action getByOrdinal(int ordinal) {
        Action[] all = values();
        return ordinal >= 0 && ordinal < all.length ? all[ordinal] : all[0];
    }

    /**
     * @return the kind with this code, or null
     */
    public static Action getByCode(int code) {
        for (Action a : values()) {
            if (a.code == code) {
                return a;
            }
        }
        return null;
    }
}

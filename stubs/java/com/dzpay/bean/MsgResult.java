/*
 * Stand-in for the pay SDK's result (com.dzpay.bean.MsgResult): the SDK can't be had.
 * what: SUCCESS, or 400 (failed/cancelled), 401 (sign-in failed, see errType), 402/403 (retry).
 */
package com.dzpay.bean;

import java.util.HashMap;

public class MsgResult {

    public static final int SUCCESS = 1;

    public int what;
    public ErrType errType = new ErrType();
    public HashMap map = new HashMap();

    public static class ErrType {
        private String errCode = "";
        private String errDes = "";

        /**
         * The code is the action's two digits followed by the detail, e.g. (11, 1) gives "111".
         */
        public void setErrCode(int actionCode, int detail) {
            errCode = String.valueOf(actionCode) + detail;
        }

        public String getErrCode() {
            return errCode;
        }

        public void setErrDes(String des) {
            errDes = des;
        }

        public String getErrDes() {
            return errDes;
        }
    }
}

/*
 * Stand-in for the recharge SDK's result (com.dzpay.recharge.bean.RechargeMsgResult): the SDK can't
 * be had. It is a MsgResult with the recharge fields; the keys name entries of the request params.
 */
package com.dzpay.recharge.bean;

import com.dzpay.bean.MsgResult;

public class RechargeMsgResult extends MsgResult {

    public static final String RECHARGE_RETURN_SUCCESS = "0";
    public static final String RECHARGE_RETURN_FAIL = "1";
    public static final String RECHARGE_RETURN_CANCEL = "2";

    public static final String USER_ID = "user_id";
    public static final String CHANNEL_CODE = "channel_code";
    public static final String RECHARGE_WAY = "recharge_way";
    public static final String RECHARGE_MONEY_ID = "recharge_money_id";
    public static final String PHONE_NUM = "phone_num";
    public static final String CHANNEL_FEE = "channel_fee";
    public static final String APP_CODE = "app_code";
    public static final String MODEL = "model";
    public static final String IMSI = "imsi";
    public static final String IMEI = "imei";
    public static final String SCREEN = "screen";
    public static final String OS = "os";
    public static final String PNAME = "pname";
    public static final String CLIENT_AGENT = "client_agent";

    private String resultCode = RECHARGE_RETURN_FAIL;
    private String payStatus = "";
    private String userId = "";
    private double payNum = 0;

    public RechargeMsgResult(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultCode() {
        return resultCode;
    }

    /**
     * @return "2" when the recharge completes later (asynchronously)
     */
    public String getPayStatus() {
        return payStatus;
    }

    public String getUserId() {
        return userId;
    }

    public double getPayNum() {
        return payNum;
    }
}

/*
 * Checks a phone number against an 11-digit pattern that starts with 1 followed by 3 to 9, after
 * trimming surrounding spaces.
 */
package com.tormedex.pay.ui;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 输入检查
 */
public class UtilSecurity {

    private static final Pattern MOBILE = Pattern.compile("1[3-9]\\d{9}");

    /**
     * @return 0 是 11 位手机号码，1 为空，2 格式不对
     */
    public static int isMobileNO(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return 1;
        }
        // " 13812345678 " matches after trim and gives 0; "12812345678" gives 2.
        return MOBILE.matcher(phone.trim()).matches() ? 0 : 2;
    }
}

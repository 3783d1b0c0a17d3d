/*
 * Collects the device identifier, model and SDK level for the registration request, and toJSON
 * writes them under the keys imei, model and sdk.
 */
package com.tormedex.bean;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.tormedex.net.NetConfigUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册（101 接口）的参数：本机的标识与型号
 */
public class RegisterParameter {

    public String imei;
    public String model;
    public String sdk;

    public RegisterParameter(Context context) {
        imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // When the secure Android ID is null or empty, the token from NetConfigUtils is used
        // instead, after init is called with the same context.
        if (TextUtils.isEmpty(imei)) {
            NetConfigUtils.init(context);
            imei = NetConfigUtils.getToken();
        }
        model = Build.MODEL;
        sdk = String.valueOf(Build.VERSION.SDK_INT);
    }

    public JSONObject toJSON() throws JSONException {
        return new JSONObject().put("imei", imei).put("model", model).put("sdk", sdk);
    }
}

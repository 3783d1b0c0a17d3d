package com.tormedex.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的设置，保存在 SharedPreferences 中
 */
public class AppConfigManager {

    private static final String SP_NAME = "app_config";
    private static final String NIGHT_MODE_STATE = "night.mode.state";

    private static AppConfigManager instance;

    private final SharedPreferences sp;

    private AppConfigManager(Context context) {
        sp = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized AppConfigManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppConfigManager(context);
        }
        return instance;
    }

    /**
     * @return 1 夜间，其他为日间
     */
    public int getNightModeState() {
        return sp.getInt(NIGHT_MODE_STATE, 0);
    }

    /**
     * @return 用户 id，没有时为 ""
     */
    public String getUserId() {
        return sp.getString("user.id", "");
    }
}

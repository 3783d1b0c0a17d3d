package com.tormedex.bean;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 回复 bean 的基类：解析 pub 部分，交出 pri 部分
 */
public class BaseBean implements Serializable {

    public PublicBean publicBean;

    public PublicBean getPublicBean() {
        return publicBean;
    }

    /**
     * @return 回复的 pri 部分，没有时为空对象
     */
    protected JSONObject parsePub(JSONObject root) {
        // publicBean is replaced on every call.
        publicBean = new PublicBean().parseJSON(root.optJSONObject("pub"));
        JSONObject pri = root.optJSONObject("pri");
        // An empty object lets callers use the opt methods without a null check.
        return pri == null ? new JSONObject() : pri;
    }
}

package com.tormedex.bean;

import org.json.JSONObject;

/**
 * 上传推送 client id 的回复（"5016" 表示已上传过）
 */
public class GeXinResBeanInfo extends BaseBean {

    public GeXinResBeanInfo parseJSON(JSONObject root) {
        // Nothing beyond the common part is read from this reply.
        parsePub(root);
        return this;
    }
}

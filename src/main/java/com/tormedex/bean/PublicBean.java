/*
 * Reads the status field from the common part of a reply.
 */
package com.tormedex.bean;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 每个回复的公共部分：status 为 "0" 表示成功
 */
public class PublicBean implements Serializable {

    private String status;

    public PublicBean parseJSON(JSONObject pub) {
        // A null part leaves status null, so callers see no status instead of an exception.
        if (pub != null) {
            status = pub.optString("status");
        }
        return this;
    }

    public String getStatus() {
        return status;
    }
}

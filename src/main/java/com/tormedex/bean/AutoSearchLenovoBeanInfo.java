/*
 * Parses the reply's pri "keys" array into one bean per string, appending them to a list created
 * together with the object.
 */
package com.tormedex.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索联想词（166 接口）的回复
 */
public class AutoSearchLenovoBeanInfo extends BaseBean {

    private List<AutoSearchLenovoBean> lenovoBeanList = new ArrayList<AutoSearchLenovoBean>();

    public AutoSearchLenovoBeanInfo parseJSON(JSONObject root) {
        // A missing keys array leaves the list empty rather than null.
        JSONArray keys = parsePub(root).optJSONArray("keys");
        // Calling parseJSON a second time appends again instead of replacing.
        for (int i = 0; keys != null && i < keys.length(); i++) {
            AutoSearchLenovoBean b = new AutoSearchLenovoBean();
            b.lenovoKey = keys.optString(i);
            lenovoBeanList.add(b);
        }
        return this;
    }

    public List<AutoSearchLenovoBean> getLenovoBeanList() {
        return lenovoBeanList;
    }

    public static class AutoSearchLenovoBean implements Serializable {
        private String lenovoKey;

        public String getLenovoKey() {
            return lenovoKey;
        }

        /** 点选联想词时用 toString 搜索 */
        @Override
        public String toString() {
            // Returns the key itself, which may be null for a bean never filled by parseJSON.
            return lenovoKey;
        }
    }
}

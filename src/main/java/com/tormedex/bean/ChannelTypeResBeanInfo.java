package com.tormedex.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 频道类型（105 接口）的回复
 */
public class ChannelTypeResBeanInfo extends BaseBean {

    private List<Channel> list = new ArrayList<Channel>();

    public ChannelTypeResBeanInfo parseJSON(JSONObject root) {
        JSONArray arr = parsePub(root).optJSONArray("channels");
        for (int i = 0; arr != null && i < arr.length(); i++) {
            JSONObject o = arr.optJSONObject(i);
            Channel b = new Channel();
            b.channelTypeId = o.optString("channelTypeId");
            b.channelTypeName = o.optString("channelTypeName");
            list.add(b);
        }
        return this;
    }

    public List<Channel> getList() {
        return list;
    }

    public static class Channel implements Serializable {
        private String channelTypeId, channelTypeName;

        public String getChannelTypeId() {
            return channelTypeId;
        }

        public String getChannelTypeName() {
            return channelTypeName;
        }
    }
}

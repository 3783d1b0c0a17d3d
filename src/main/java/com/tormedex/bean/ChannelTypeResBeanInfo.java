/*
 * Wraps a single channel type name in a serializable Channel bean.
 */
package com.tormedex.bean;

import java.io.Serializable;

/**
 * 频道类型的回复
 */
public class ChannelTypeResBeanInfo {

    public static class Channel implements Serializable {
        private String channelTypeName;

        public String getChannelTypeName() {
            return channelTypeName;
        }
    }
}

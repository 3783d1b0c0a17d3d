/*
 * Parses the user-info reply into a UserPublicBean that replaces publicBean, so getPublicBean can
 * return it with a cast. The root's "pub" object is parsed into this subclass. A non-empty body
 * attaches a UserInfoRespBean with the batch-buy fields.
 */
package com.tormedex.bean;

import org.json.JSONObject;

/**
 * 用户信息（134 接口）的回复；公共部分带着用户信息
 */
public class UserInfoBeanInfo extends BaseBean {

    public UserInfoBeanInfo parseJSON(JSONObject root) {
        JSONObject pri = parsePub(root);
        UserPublicBean pub = new UserPublicBean();
        pub.parseJSON(root.optJSONObject("pub"));
        // An empty body leaves respbody null, which makes isOnline return false.
        if (pri.length() > 0) {
            pub.respbody = new UserInfoRespBean();
            pub.respbody.batchBuyStatus = pri.optString("batchBuyStatus");
            pub.respbody.batchBuyUrl = pri.optString("batchBuyUrl");
        }
        publicBean = pub;
        return this;
    }

    @Override
    public UserPublicBean getPublicBean() {
        return (UserPublicBean) publicBean;
    }

    public static class UserPublicBean extends PublicBean {
        private UserInfoRespBean respbody;

        /** 已登录：成功且带着用户信息 */
        public boolean isOnline() {
            return "0".equals(getStatus()) && respbody != null;
        }

        public UserInfoRespBean getRespbody() {
            return respbody;
        }
    }
}

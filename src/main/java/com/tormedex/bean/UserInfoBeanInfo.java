package com.tormedex.bean;

/**
 * 用户信息的回复；公共部分带着用户信息
 */
public class UserInfoBeanInfo extends BaseBean {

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

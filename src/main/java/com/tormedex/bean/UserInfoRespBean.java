/*
 * Carries the batch-buy status and URL that UserInfoBeanInfo fills from a non-empty reply body.
 */
package com.tormedex.bean;

import java.io.Serializable;

/**
 * 用户信息的内容：批量购买的开关与地址
 */
public class UserInfoRespBean implements Serializable {

    public String batchBuyStatus;
    public String batchBuyUrl;
}

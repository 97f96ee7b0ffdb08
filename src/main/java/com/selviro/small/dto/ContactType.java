package com.selviro.small.dto;

/**
 *
 * 联系人标识类型
 */
public enum ContactType {
    /**
     * 活动
     */
    ACT_USER,
    /**
     * 群聊
     */
    GRP_USER,
    /**
     * 好友
     */
    FRD_USER
}

/*
 * Lists the kinds of push notification, each built with its own name as a string. returnNotify
 * turns an incoming type string back into a constant, falling back to ITS.
 */
package com.selviro.small.dto;

/**
 * 通知消息
 */
public enum NotifyType {
    /**
     * 好友添加
     */
    FRD_ADD("FRD_ADD"),
    /**
     * 用户邀请加入私人活动
     */
    ACT_INVITE("ACT_INVITE"),
    /**
     * 活动结束提醒
     */
    ACT_REMIND("ACT_REMIND"),
    /**
     * 活动取消提醒
     */
    ACT_CANCEL("ACT_CANCEL"),
    /**
     * 活动退出
     */
    ACT_QUIT("ACT_QUIT"),
    /**
     * 赞评
     */
    MOM_LIKE("MOM_LIKE"),
    /**
     * 评论
     */
    MOM_COMMENT("MOM_COMMENT"),
    /**
     * 收藏
     */
    MOM_FAVORITE("MOM_FAVORITE"),
    /**
     * 其它类型
     */
    ITS("ITS");

    private String _type;

    private NotifyType(String type) {
        this._type = type;
    }

    /**
     * Only "FRD_ADD" maps to its own constant; every other string gives ITS. A null string throws
     * NullPointerException from the switch.
     */
    public static NotifyType returnNotify(String str) {
        NotifyType type = ITS;
        switch (str) {
            case "FRD_ADD":
                type = FRD_ADD;
                break;

            default:
                break;
        }

        return type;

    }

}

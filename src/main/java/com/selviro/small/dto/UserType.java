package com.selviro.small.dto;

/**
 * 用户类型
 *
 */
public enum UserType {
    /**
     * 普通用户
     */
    NORMAL,
    /**
     * 超级管理员
     */
    SUPERADMIN,
    /**
     * 一般管理员
     */
    ADMIN,
    /**
     * 商户用户
     */
    MERCHANT
}

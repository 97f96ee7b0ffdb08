/*
 * Kinds of object an attachment can belong to: an activity or an essay.
 */
package com.selviro.small.dto;

public enum AttachType {
    /**
     * 活动
     */
    ACTIVITY,
    /**
     * 随笔
     */
    ESSAY
}

package com.selviro.small.enums;

/**
 * 通用网络访问请求状态
 * 
 */
public enum NetreqState {
	/**
	 * 点赞
	 */
	ZAN,
	/**
	 * 评论
	 */
	COMMENT,
	/**
	 * 收藏
	 */
	COLLECT,
	/**
	 * 参加活动
	 */
	JOINACTIVITY,
	/**
	 * 退出活动
	 */
	EXITACTIVITY,
	/**
	 * 取消活动
	 */
	CANCLEACTIVITY

}

/*
 * Moment categories used for push messages. toString is overridden to return the stored string
 * rather than relying on the enum name. getType parses such a string back.
 */
package com.selviro.small.enums;

/**
 * 推动专用:活动，圈子，综合新闻，随笔
 * 
 */
public enum MomentType {
	/**
	 * 活动
	 */
	ACTIVITY("ACTIVITY"),
	/**
	 * 圈子
	 */
	ARTICLE("ARTICLE"),
	/**
	 * 新闻
	 */
	NEWS("NEWS"),
	/**
	 * 随笔
	 */
	ESSAY("ESSAY"),
	/**
	 * 砸酒
	 */
	GRADEVIN("GRADEVIN"),
	/**
	 * 品酒
	 * */
	WINE("WINE"),
	/**
	 * 无类型
	 */
	NONE("NONE");

	private String momentType;

	private MomentType(String momentStr) {
		this.momentType = momentStr;
	}

	public String toString() {
		return momentType;
	}

	/**
	 * Every branch assigns state, so null is never returned. Unknown strings and "NONE" itself
	 * both land in default and give NONE, but a null argument throws NullPointerException.
	 */
	public static MomentType getType(String type) {
		MomentType state = null;
		switch (type) {
		case "ACTIVITY":
			state = MomentType.ACTIVITY;
			break;

		case "ARTICLE":
			state = MomentType.ARTICLE;
			break;
		case "NEWS":
			state = MomentType.NEWS;
			break;
		case "ESSAY":
			state = MomentType.ESSAY;
			break;
		case "GRADEVIN":
			state = MomentType.GRADEVIN;
			break;
		case "WINE":
			state = MomentType.WINE;
			break;
		default:
			state = MomentType.NONE;
			break;
		}
		return state;
	}
}

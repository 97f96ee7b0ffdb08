/*
 * Record statuses for review, removal and the end of an activity, each storing its name as a
 * string. getString returns that string, and getStatu parses one back.
 */
package com.selviro.small.enums;

/**
 * 状态
 * 
 */
public enum StatuType {

	/**
	 * 正常,
	 */
	NORMAL("NORMAL"),
	/**
	 * 审核中,
	 */
	REVIEW("REVIEW"),
	/**
	 * 审核被拒绝,
	 */
	REJECT("REJECT"),
	/**
	 * 删除,
	 */
	REMOVE("REMOVE"),
	/**
	 * 禁用
	 */
	DISABLE("DISABLE"),
	/**
	 * 完成,活动
	 */
	FINISH("FINISH"),
	/**
	 * 取消,活动
	 */
	CANCEL("CANCEL");

	private String _statu;

	private StatuType(String s) {
		this._statu = s;
	}

	public String getString() {
		return this._statu;
	}

	/**
	 * Any unrecognised string leaves the NORMAL default; a null string throws NullPointerException
	 * from the switch.
	 */
	public static StatuType getStatu(String str) {
		StatuType type = StatuType.NORMAL;
		switch (str) {
		case "NORMAL":
			type = StatuType.NORMAL;
			break;

		case "REVIEW":
			type = StatuType.REVIEW;
			break;

		case "REJECT":
			type = StatuType.REJECT;
			break;
		case "REMOVE":
			type = StatuType.REMOVE;
			break;
		case "DISABLE":
			type = StatuType.DISABLE;

			break;
		case "FINISH":
			type = StatuType.FINISH;
			break;

		case "CANCEL":
			type = StatuType.CANCEL;
			break;

		default:
			break;
		}

		return type;

	}

}

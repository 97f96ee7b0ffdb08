/*
 * Activity categories, each carrying its name as a string. getString returns that string and
 * returnA parses one back.
 */
package com.selviro.small.enums;

/**
 * 活动类型，一般活动，派对活动，酒店活动
 * 
 */
public enum ActivityType {
	NORMAL("NORMAL"), PARTY("PARTY"), HOTEL("HOTEL");

	private String type;

	private ActivityType(String type) {
		this.type = type;
	}

	public String getString() {
		return this.type;
	}

	/**
	 * Unknown strings fall back to NORMAL; a null string throws NullPointerException from the
	 * switch.
	 */
	public static ActivityType returnA(String type) {
		ActivityType t = ActivityType.NORMAL;
		switch (type) {
		case "NORMAL":
			t = ActivityType.NORMAL;
			break;

		case "PARTY":
			t = ActivityType.PARTY;
			break;

		case "HOTEL":
			t = ActivityType.HOTEL;
			break;
		}
		return t;

	}
}

/*
 * Gender choices whose getString returns the same text as each constant's name.
 */
package com.selviro.small.enums;

public enum GenderType {
	BOY("BOY"), GIRL("GIRL"), ALL("ALL");

	private String _sex;

	GenderType(String s) {
		this._sex = s;
	}

	public String getString() {
		return this._sex;
	}

	
}

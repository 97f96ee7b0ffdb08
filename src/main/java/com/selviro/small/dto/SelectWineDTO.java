/*
 * Extends LocalDTO with a vintage year and a queried flag for one row of a wine label recognition
 * result. Both fields have plain getters and setters.
 */
package com.selviro.small.dto;

/**
 * 酒标识别结果的一行(本地)
 */
public class SelectWineDTO extends LocalDTO {
	/** 年份 */
	private String year;
	/** 是否已查询 */
	private boolean setGoneType;

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public boolean isSetGoneType() {
		return setGoneType;
	}

	public void setSetGoneType(boolean setGoneType) {
		this.setGoneType = setGoneType;
	}
}

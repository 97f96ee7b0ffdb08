/*
 * Stores one address string as a local database row in the column _address. The row id comes from
 * EntityBase.
 */
package com.selviro.small.entity;

import com.lidroid.xutils.db.annotation.Column;

/**
 * 本地保存的地址
 */
public class LocalAdressEntity extends EntityBase {
	@Column(column = "_address")
	private String address;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}

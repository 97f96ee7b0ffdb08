/*
 * Maps one received push notification to a local table through xUtils @Column annotations. It
 * stores two integer user fields, the notification type and related type as strings, and the
 * related object's id. It inherits the rest from EntityBase.
 */
package com.selviro.small.entity;

import com.lidroid.xutils.db.annotation.Column;

public class JpushEntity extends EntityBase{
	@Column(column = "_userId")
	private int userId;
	
	@Column(column = "_usrid")
	private int usrid;
	
	@Column(column = "_notifyType")
	private String notifyType;

	
	@Column(column = "_relType")
	private String relType;
	
	@Column(column = "_relId")
	private int relId;

	
	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getUsrid() {
		return usrid;
	}

	public void setUsrid(int usrid) {
		this.usrid = usrid;
	}

	public String getNotifyType() {
		return notifyType;
	}

	public void setNotifyType(String notifyType) {
		this.notifyType = notifyType;
	}

	public String getRelType() {
		return relType;
	}

	public void setRelType(String relType) {
		this.relType = relType;
	}

	public int getRelId() {
		return relId;
	}

	public void setRelId(int relId) {
		this.relId = relId;
	}

	/**
	 * Returns 0 for every pair, so any sort over these entities treats them all as equal.
	 */
	@Override
	public int compareTo(EntityBase another) {
		return 0;
	}

}

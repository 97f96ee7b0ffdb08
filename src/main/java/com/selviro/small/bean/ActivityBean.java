/*
 * Holds the details of an activity to be created as a serializable value object. The constructor
 * sets every field and setters replace them one at a time. Nothing is validated, parsed or
 * converted, so dates, locations and the wine and friend lists stay in whatever string form the
 * caller passes.
 */
package com.selviro.small.bean;

import com.selviro.small.enums.ActivityType;
import com.selviro.small.enums.GenderType;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape and any field
 * change alters it.
 */
public class ActivityBean implements Serializable{

	/**
	 * Dates and geo are plain strings; nothing here checks their format.
	 */
	private String subject,content,startDate,stopDate,addr,detailAddr,geo;
	/**
	 * Being boxed Integers, amount and quantity may be null, and unboxing a null getter result
	 * into an int throws NullPointerException.
	 */
	private Integer amount,quantity;
	/**
	 * The enum fields accept null as well.
	 */
	private GenderType gender;
	private ActivityType activityType;
	private String wines,wineIds,friends;
	
	/**   
	 * @Description 创建一个活动
	 */
	
	public ActivityBean(String subject, String content, String startDate,
			String stopDate, String addr, String detailAddr, String geo,
			Integer amount, GenderType gender, ActivityType activityType,
			Integer quantity, String wines, String wineIds, String friends) {
		super();
		// Argument order differs from field order: quantity is the eleventh parameter, after
		// gender and activityType, not next to amount.
		this.subject = subject;
		this.content = content;
		this.startDate = startDate;
		this.stopDate = stopDate;
		this.addr = addr;
		this.detailAddr = detailAddr;
		this.geo = geo;
		this.amount = amount;
		this.gender = gender;
		this.activityType = activityType;
		this.quantity = quantity;
		// wines, wineIds and friends are stored as the strings given, without splitting.
		this.wines = wines;
		this.wineIds = wineIds;
		this.friends = friends;
	}

	public String getSubject() {
		return subject;
	}

	public String getContent() {
		return content;
	}

	public String getStartDate() {
		return startDate;
	}

	public String getStopDate() {
		return stopDate;
	}

	public String getAddr() {
		return addr;
	}

	public String getDetailAddr() {
		return detailAddr;
	}

	public String getGeo() {
		return geo;
	}

	public Integer getAmount() {
		return amount;
	}

	public GenderType getGender() {
		return gender;
	}

	public Integer getQuantity() {
		return quantity;
	}

	public String getWines() {
		return wines;
	}

	public String getWineIds() {
		return wineIds;
	}

	public String getFriends() {
		return friends;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public void setStopDate(String stopDate) {
		this.stopDate = stopDate;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public void setDetailAddr(String detailAddr) {
		this.detailAddr = detailAddr;
	}

	public void setGeo(String geo) {
		this.geo = geo;
	}

	public void setAmount(Integer amount) {
		this.amount = amount;
	}

	public void setGender(GenderType gender) {
		this.gender = gender;
	}

	public void setQuantity(Integer quantity) {
		this.quantity = quantity;
	}

	public void setWines(String wines) {
		this.wines = wines;
	}

	public void setWineIds(String wineIds) {
		this.wineIds = wineIds;
	}

	public void setFriends(String friends) {
		this.friends = friends;
	}

	public ActivityType getActivityType() {
		return activityType;
	}

	public void setActivityType(ActivityType activityType) {
		this.activityType = activityType;
	}
	
}

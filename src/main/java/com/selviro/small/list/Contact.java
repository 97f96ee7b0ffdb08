/*
 * Holds a phone contact's name, number and sort letter, and can write them to a Parcel and read
 * them back. writeToParcel and CREATOR must keep the same field order: name, then number, then
 * sortLetters.
 */
package com.selviro.small.list;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 手机通讯录里的联系人。Parcelable, because ContactActivity hands the list read on its worker
 * thread to the UI thread in a Bundle.
 */
public class Contact implements Parcelable {

	private String userName;
	private String number;
	/** 显示数据拼音的首字母 */
	private String sortLetters;

	public Contact(String userName, String number) {
		this.userName = userName;
		this.number = number;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written to the parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(userName);
		dest.writeString(number);
		dest.writeString(sortLetters);
	}

	/**
	 * Android looks this field up by the exact name CREATOR, and it must be public static.
	 */
	public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>() {
		@Override
		public Contact createFromParcel(Parcel source) {
			// Java evaluates arguments left to right, so the first readString gives the name and
			// the second the number, matching writeToParcel.
			Contact contact = new Contact(source.readString(), source.readString());
			contact.setSortLetters(source.readString());
			return contact;
		}

		@Override
		public Contact[] newArray(int size) {
			return new Contact[size];
		}
	};
}

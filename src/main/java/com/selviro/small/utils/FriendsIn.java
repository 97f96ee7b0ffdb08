/*
 * Holds one shared instance carrying a user's friends: a list of UserDTO, a map from string keys
 * to UserDTO, and a list of friend strings. The list and map getters replace a null stored by a
 * setter with a new empty collection, so they never return null. friendslist has no such default
 * and stays null until set. Setters keep the caller's reference, so the caller's later changes
 * show here.
 */
package com.selviro.small.utils;

import com.selviro.small.dto.UserDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FriendsIn {
	/**
	 * Created eagerly when the class loads, so getInstance normally returns this same object.
	 */
	private static FriendsIn friendsIn = new FriendsIn();
	private List<UserDTO> userDtoList = new ArrayList<UserDTO>();
	private HashMap<String, UserDTO> map = new HashMap<String, UserDTO>();
	/** 用户好友 **/
	private List<String> friendslist;

	public static FriendsIn getInstance() {
		if (friendsIn == null)
			friendsIn = new FriendsIn();
		return friendsIn;
	}

	public HashMap<String, UserDTO> getMap() {
		if (map == null)
			map = new HashMap<String, UserDTO>();
		return map;
	}

	public void setMap(HashMap<String, UserDTO> map) {
		this.map = map;
	}

	public List<String> getFriendslist() {
		return friendslist;
	}

	public void setFriendslist(List<String> friendslist) {
		this.friendslist = friendslist;
	}

	public List<UserDTO> getUserDtoList() {
		if (userDtoList == null)
			userDtoList = new ArrayList<UserDTO>();
		return userDtoList;
	}

	public void setUserDtoList(List<UserDTO> userDtoList) {
		this.userDtoList = userDtoList;
	}

}

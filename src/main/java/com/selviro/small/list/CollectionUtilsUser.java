/*
 * Converts UserDTO objects between a list and a map keyed by user name, in either direction. Each
 * method builds a new collection and only reads its input.
 */
package com.selviro.small.list;

import com.selviro.small.dto.UserDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectionUtilsUser {
	public static Map<String, UserDTO> list2map(List<UserDTO> users) {
		Map<String, UserDTO> friends = new HashMap<String, UserDTO>();
		for (UserDTO user : users) {
			// A repeated user name replaces the earlier entry, so with duplicates the map is
			// smaller than the list and keeps the last one.
			friends.put(user.getUserName(), user);
		}
		return friends;
	}
	public static List<UserDTO> map2list(Map<String, UserDTO> maps) {
		List<UserDTO> users = new ArrayList<UserDTO>();
		for (Map.Entry<String, UserDTO> entry : maps.entrySet()) {
			// The output order is the map's iteration order, which for a HashMap is not the order
			// the users were added.
			users.add(entry.getValue());
		}
		return users;
	}
}

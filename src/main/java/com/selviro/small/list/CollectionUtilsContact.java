/*
 * Converts contacts between a list and a map keyed by user name, in either direction. Each method
 * builds a new collection and only reads its input.
 */
package com.selviro.small.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectionUtilsContact {
	public static Map<String, Contact> list2map(List<Contact> contacts) {
		Map<String, Contact> friends = new HashMap<String, Contact>();
		for (Contact contact : contacts) {
			// Duplicate user names overwrite, so the later contact in the list wins and the map
			// can hold fewer entries than the list had.
			friends.put(contact.getUserName(), contact);
		}
		return friends;
	}
	public static List<Contact> map2list(Map<String, Contact> maps) {
		List<Contact> contacts = new ArrayList<Contact>();
		for (Map.Entry<String, Contact> entry : maps.entrySet()) {
			// The order follows the map's own iteration order; for a HashMap from list2map that is
			// not the original list order.
			contacts.add(entry.getValue());
		}
		return contacts;
	}
}

// Small working replacement of the chat SDK's contact manager: the friendships of every user, held in this process.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EMContactManager {

	private static final EMContactManager instance = new EMContactManager();

	private final Map<String, Set<String>> contacts = new HashMap<String, Set<String>>();

	public static EMContactManager getInstance() {
		return instance;
	}

	/** The logged-in user's contacts. */
	public synchronized List<String> getContactUserNames() throws EaseMobException {
		String user = EMChatManager.getInstance().getCurrentUser();
		if (user == null) {
			throw new EaseMobException("未登录");
		}
		return new ArrayList<String>(contactsOf(user));
	}

	/**
	 * The chat service's own side, for whoever keeps friendships (the app server's replacement, or
	 * a test): a and b become each other's contacts.
	 */
	public synchronized void addFriendship(String a, String b) {
		contactsOf(a).add(b);
		contactsOf(b).add(a);
	}

	/** The chat service's own side: a and b are no longer each other's contacts. */
	public synchronized void removeFriendship(String a, String b) {
		contactsOf(a).remove(b);
		contactsOf(b).remove(a);
	}

	private Set<String> contactsOf(String user) {
		Set<String> set = contacts.get(user);
		if (set == null) {
			set = new LinkedHashSet<String>();
			contacts.put(user, set);
		}
		return set;
	}
}

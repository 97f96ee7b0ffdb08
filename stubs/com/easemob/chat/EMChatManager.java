// Small working replacement of the chat SDK's chat manager: login of one user at a time and the conversations of every user, held in this process.
package com.easemob.chat;

import com.easemob.EMCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class EMChatManager {

	private static final EMChatManager instance = new EMChatManager();

	private final EMChatOptions options = new EMChatOptions();
	/** Conversations by owner's user name, then by the other user's name or the group id. */
	private final Map<String, Hashtable<String, EMConversation>> conversations = new HashMap<String, Hashtable<String, EMConversation>>();
	private volatile String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	/**
	 * The app server keeps the accounts and hands the chat name and password to the app after its
	 * own login, so the in-process chat only asks that both are given.
	 */
	public void login(String userName, String password, EMCallBack callback) {
		if (userName == null || userName.length() == 0 || password == null || password.length() == 0) {
			callback.onError(-1, "用户名或密码为空");
			return;
		}
		currentUser = userName;
		callback.onSuccess();
	}

	public void logout(EMCallBack callback) {
		currentUser = null;
		callback.onSuccess();
	}

	/** The user name logged in now, or null. */
	public String getCurrentUser() {
		return currentUser;
	}

	public EMChatOptions getChatOptions() {
		return options;
	}

	public synchronized Hashtable<String, EMConversation> getAllConversations() {
		return new Hashtable<String, EMConversation>(conversationsOf(currentUser));
	}

	public EMConversation getConversation(String id) {
		return getConversation(id, EMGroupManager.getInstance().isGroup(id));
	}

	/** The logged-in user's conversation with a user or, with group true, in a group. */
	public synchronized EMConversation getConversation(String id, boolean group) {
		return conversationOf(currentUser, id, group);
	}

	public synchronized void clearConversation(String id) {
		getConversation(id).clear();
	}

	/**
	 * Delivers a message: it lands in the sender's conversation, read, and as unread in the
	 * receiver's one, or in every other member's one for a group.
	 */
	public void sendMessage(EMMessage message) {
		List<String> receivers = new ArrayList<String>();
		if (message.isGroup()) {
			receivers.addAll(EMGroupManager.getInstance().membersOf(message.getTo()));
		} else {
			receivers.add(message.getTo());
		}
		synchronized (this) {
			conversationOf(message.getFrom(), message.getTo(), message.isGroup()).addMessage(message, false);
			for (String receiver : receivers) {
				if (!receiver.equals(message.getFrom())) {
					String id = message.isGroup() ? message.getTo() : message.getFrom();
					conversationOf(receiver, id, message.isGroup()).addMessage(message, true);
				}
			}
		}
	}

	private Hashtable<String, EMConversation> conversationsOf(String owner) {
		Hashtable<String, EMConversation> table = conversations.get(owner);
		if (table == null) {
			table = new Hashtable<String, EMConversation>();
			conversations.put(owner, table);
		}
		return table;
	}

	private EMConversation conversationOf(String owner, String id, boolean group) {
		Hashtable<String, EMConversation> table = conversationsOf(owner);
		EMConversation conversation = table.get(id);
		if (conversation == null) {
			conversation = new EMConversation(group);
			table.put(id, conversation);
		}
		return conversation;
	}
}

// Small working replacement of a chat SDK conversation: the messages one user has with a user or a group, and how many are unread.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

	private final boolean group;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	private int unread;

	EMConversation(boolean group) {
		this.group = group;
	}

	public boolean getIsGroup() {
		return group;
	}

	public synchronized int getUnreadMsgCount() {
		return unread;
	}

	public synchronized void markAllMessagesAsRead() {
		unread = 0;
	}

	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(messages);
	}

	synchronized void addMessage(EMMessage message, boolean isUnread) {
		messages.add(message);
		if (isUnread) {
			unread++;
		}
	}

	synchronized void clear() {
		messages.clear();
		unread = 0;
	}
}

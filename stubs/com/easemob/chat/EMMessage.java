// Small working replacement of a chat SDK text message: sender, receiver (a user name or a group id) and text.
package com.easemob.chat;

public class EMMessage {

	private final String from;
	private final String to;
	private final String text;
	private final boolean group;

	public EMMessage(String from, String to, String text, boolean group) {
		this.from = from;
		this.to = to;
		this.text = text;
		this.group = group;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public String getText() {
		return text;
	}

	public boolean isGroup() {
		return group;
	}
}

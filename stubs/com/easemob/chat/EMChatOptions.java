// Small working replacement of the chat SDK's options holder: keeps the settings the app makes.
package com.easemob.chat;

public class EMChatOptions {

	private boolean useRoster;

	public void setUseRoster(boolean useRoster) {
		this.useRoster = useRoster;
	}
}

// Small working replacement of the chat SDK's checked exception, thrown by the group calls of the in-process chat.
package com.easemob.exceptions;

public class EaseMobException extends Exception {

	public EaseMobException(String message) {
		super(message);
	}
}

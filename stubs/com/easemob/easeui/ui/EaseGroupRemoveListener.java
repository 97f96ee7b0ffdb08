// Small working replacement of the chat UI's group listener: told when the logged-in user leaves a group against his will.
package com.easemob.easeui.ui;

public abstract class EaseGroupRemoveListener {

	/** The logged-in user was removed from the group by someone else. */
	public abstract void onUserRemoved(String groupId, String groupName);

	/** The group was dissolved while the logged-in user was a member. */
	public abstract void onGroupDestroy(String groupId, String groupName);
}

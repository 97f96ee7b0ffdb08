// Small working replacement of a chat SDK group: id, name, owner and members.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMGroup {

	private final String groupId;
	private volatile String groupName;
	private final String owner;
	final List<String> members = new CopyOnWriteArrayList<String>();

	EMGroup(String groupId, String groupName, String owner) {
		this.groupId = groupId;
		this.groupName = groupName;
		this.owner = owner;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getOwner() {
		return owner;
	}

	/** The members, owner included. */
	public List<String> getMembers() {
		return new ArrayList<String>(members);
	}
}

// Small working replacement of the chat SDK's group manager: the groups and their members, held in this process, and the listeners told of removals.
package com.easemob.chat;

import android.os.Handler;
import android.os.Looper;

import com.easemob.EMValueCallBack;
import com.easemob.easeui.ui.EaseGroupRemoveListener;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMGroupManager {

	private static final EMGroupManager instance = new EMGroupManager();

	private final Map<String, EMGroup> groups = new LinkedHashMap<String, EMGroup>();
	private final List<EaseGroupRemoveListener> listeners = new CopyOnWriteArrayList<EaseGroupRemoveListener>();

	public static EMGroupManager getInstance() {
		return instance;
	}

	/** The groups are already held in this process: nothing to load. */
	public void loadAllGroups() {
	}

	public void addGroupChangeListener(EaseGroupRemoveListener listener) {
		listeners.add(listener);
	}

	public void removeGroupChangeListener(EaseGroupRemoveListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Answers the groups the logged-in user belongs to, as a reply from the chat server comes: after the
	 * caller's current work on the main thread (an activity's start, say) is done.
	 */
	public void asyncGetGroupsFromServer(final EMValueCallBack<List<EMGroup>> callback) {
		String user = EMChatManager.getInstance().getCurrentUser();
		final List<EMGroup> mine = new ArrayList<EMGroup>();
		synchronized (this) {
			for (EMGroup group : groups.values()) {
				if (group.members.contains(user)) {
					mine.add(group);
				}
			}
		}
		new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(mine));
	}

	public synchronized EMGroup getGroupFromServer(String groupId) throws EaseMobException {
		EMGroup group = groups.get(groupId);
		if (group == null) {
			throw new EaseMobException("群组不存在: " + groupId);
		}
		return group;
	}

	public void changeGroupName(String groupId, String groupName) throws EaseMobException {
		getGroupFromServer(groupId).setGroupName(groupName);
	}

	public void addUsersToGroup(String groupId, String[] users) throws EaseMobException {
		EMGroup group = getGroupFromServer(groupId);
		for (String user : users) {
			if (!group.members.contains(user)) {
				group.members.add(user);
			}
		}
	}

	/** Removing the logged-in user tells the listeners. */
	public void removeUserFromGroup(String groupId, String userName) throws EaseMobException {
		EMGroup group = getGroupFromServer(groupId);
		if (!group.members.remove(userName)) {
			throw new EaseMobException(userName + " 不是群成员");
		}
		if (userName.equals(EMChatManager.getInstance().getCurrentUser())) {
			for (EaseGroupRemoveListener listener : listeners) {
				listener.onUserRemoved(groupId, group.getGroupName());
			}
		}
	}

	public void exitFromGroup(String groupId) throws EaseMobException {
		String user = EMChatManager.getInstance().getCurrentUser();
		if (!getGroupFromServer(groupId).members.remove(user)) {
			throw new EaseMobException(user + " 不是群成员");
		}
	}

	/**
	 * The chat service's own side, for whoever opens group chats (the app server's replacement
	 * for a gathering, or a test): makes the group with its owner as the first member.
	 */
	public synchronized EMGroup createGroup(String groupId, String groupName, String owner, List<String> members) {
		EMGroup group = new EMGroup(groupId, groupName, owner);
		group.members.add(owner);
		for (String member : members) {
			if (!group.members.contains(member)) {
				group.members.add(member);
			}
		}
		groups.put(groupId, group);
		return group;
	}

	/** The chat service's own side: dissolves the group; a logged-in member's listeners are told. */
	public void destroyGroup(String groupId) {
		EMGroup group;
		synchronized (this) {
			group = groups.remove(groupId);
		}
		if (group != null && group.members.contains(EMChatManager.getInstance().getCurrentUser())) {
			for (EaseGroupRemoveListener listener : listeners) {
				listener.onGroupDestroy(groupId, group.getGroupName());
			}
		}
	}

	synchronized boolean isGroup(String groupId) {
		return groups.containsKey(groupId);
	}

	public synchronized List<String> membersOf(String groupId) {
		EMGroup group = groups.get(groupId);
		return group == null ? Collections.<String>emptyList() : group.getMembers();
	}
}

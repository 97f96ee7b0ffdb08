// The replacement server's join to the app's process, as the real backend feeds the chat service and the cloud place
// store: it tells the chat replacement (com.easemob) of friendships and of the gatherings' chat groups and members, and
// keeps the place store stand-in (com.baidu.mapapi.cloud) in step with the gatherings, with the columns the map reads.
// The server installs it itself; one started apart (StubServer.main) has no app beside it and leaves it out.
package server;

import com.baidu.mapapi.cloud.CloudManager;
import com.baidu.mapapi.cloud.CloudPoiInfo;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

final class AppLink {

	void friends(String a, String b, boolean made) {
		if (made) {
			EMContactManager.getInstance().addFriendship(a, b);
		} else {
			EMContactManager.getInstance().removeFriendship(a, b);
		}
	}

	/** members is null when the group is dissolved. */
	void group(String id, String name, String owner, List<String> members) {
		if (members == null) {
			EMGroupManager.getInstance().destroyGroup(id);
		} else {
			EMGroupManager.getInstance().createGroup(id, name, owner, members);
		}
	}

	/**
	 * A member who quits is taken out of the chat group only while it exists and holds them: in the app, leaving the
	 * group (or being removed from it by its owner) and quitting the gathering are apart.
	 */
	void member(String id, String user, boolean joined) {
		try {
			if (joined) {
				EMGroupManager.getInstance().addUsersToGroup(id, new String[] { user });
			} else if (EMGroupManager.getInstance().membersOf(id).contains(user)) {
				EMGroupManager.getInstance().removeUserFromGroup(id, user);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * A published gathering enters the place store at its geo ("longitude,latitude"), one without a geo has no place;
	 * a cancelled or removed one leaves it.
	 */
	void place(Map<String, Object> a, boolean shown) {
		CloudPoiInfo poi = null;
		if (shown && a.get("geo") != null) {
			String[] lngLat = ((String) a.get("geo")).split(",");
			poi = new CloudPoiInfo();
			poi.title = (String) a.get("subject");
			poi.longitude = Double.parseDouble(lngLat[0]);
			poi.latitude = Double.parseDouble(lngLat[1]);
			for (String f : new String[] { "usrid", "amount", "actType" }) {
				poi.extras.put(f, a.get(f));
			}
			poi.extras.put("actid", a.get("id"));
			poi.extras.put("startDate", millis(a.get("startDate")));
			poi.extras.put("stopDate", millis(a.get("stopDate")));
		}
		CloudManager.putPoi(a.get("id"), poi);
	}

	private static long millis(Object date) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse((String) date).getTime();
		} catch (ParseException e) {
			throw new IllegalArgumentException(e);
		}
	}
}

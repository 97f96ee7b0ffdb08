// The small working replacement of the app's backend server (see StubServer): the common endpoints (/comm/...):
// the wine-culture home (carousel and channels, a WineHomeDTO), a member's messages (NewMessageDTO), feedback,
// crash logs and the current app version (UpdateAppDTO).
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static server.StubServer.*;

final class Comm {
	private final StubServer s;

	Comm(StubServer s) {
		this.s = s;
		s.on("/comm/channel", this::home);
		s.on("/comm/message", this::messages);
		s.on("/comm/delMessage", this::delMessage);
		s.on("/comm/suggest", this::suggest);
		s.on("/comm/log", this::log);
		s.on("/comm/curApp", r -> map("returnCode", SUCCEE, "curVersion", s.app.get("curVersion"), "downloadUrl",
				r.base + s.app.get("downloadPath")));
	}

	private Map<String, Object> home(Req r) {
		List<Map<String, Object>> index = new ArrayList<Map<String, Object>>(), channels = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : s.table("carousel")) {
			// the seed names its image, which the server serves under /seed/
			Object img = c.get("img") == null ? null : r.base + "/seed/" + c.get("img");
			index.add(map("img", img, "type", c.get("type"), "link", c.get("link")));
		}
		for (Map<String, Object> c : s.table("channels")) {
			channels.add(map("id", c.get("id"), "name", c.get("name")));
		}
		return map("returnCode", SUCCEE, "index", index, "channel", channels);
	}

	/** The member's messages, newest first; notifyTypes (a comma list) keeps those types only. */
	private Map<String, Object> messages(Req r) {
		Map<String, Object> me = s.me(r);
		List<String> types = r.items("notifyTypes");
		List<Map<String, Object>> views = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> m : s.where("messages", "to", me.get("id"))) {
			if (types.isEmpty() || types.contains(m.get("notifyType"))) {
				Map<String, Object> v = s.author(map("id", m.get("id")), m.get("usrid"));
				for (String f : new String[] { "title", "content", "notifyType", "relType", "relId", "createdDate" }) {
					v.put(f, m.get(f));
				}
				views.add(v);
			}
		}
		return page(views, r);
	}

	/** Deletes the listed messages (id, a comma list), all of which must be the member's. */
	private Map<String, Object> delMessage(Req r) {
		Map<String, Object> me = s.me(r);
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (String id : r.items("id")) {
			Map<String, Object> m = s.byId("messages", id);
			if (m == null || !me.get("id").equals(m.get("to"))) {
				throw new Answer(NOTEXIST);
			}
			found.add(m);
		}
		if (found.isEmpty()) {
			throw new Answer(FAIL);
		}
		s.table("messages").removeAll(found);
		return ok();
	}

	private Map<String, Object> suggest(Req r) {
		Map<String, Object> me = s.me(r);
		s.add("suggestions", map("usrid", me.get("id"), "suggest", r.need("suggest")));
		return ok();
	}

	/** A crash log the app uploads, kept with the member when a token comes with it. */
	private Map<String, Object> log(Req r) {
		Map<String, Object> m = s.viewer(r);
		s.add("logs", map("usrid", m == null ? null : m.get("id"), "log", r.need("log")));
		return ok();
	}
}

// The small working replacement of the app's backend server (see StubServer): gatherings (/activity/...), with
// their photos, members and chat group. Replies take the shape of ActivityDTO or MessageDTO<ActivityDTO>.
package server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static server.StubServer.*;

final class Gatherings {
	private final StubServer s;

	Gatherings(StubServer s) {
		this.s = s;
		s.on("/activity/publish", this::publish);
		s.on("/activity/list", this::list);
		s.on("/activity/get", this::get);
		s.on("/activity/addUser", this::join);
		s.on("/activity/cancel", this::cancel);
		s.on("/activity/del", this::del);
		s.on("/activity/delGroup", this::delGroup);
	}

	@SuppressWarnings("unchecked")
	private static List<Integer> members(Map<String, Object> act) {
		return (List<Integer>) act.get("members");
	}

	private Map<String, Object> activity(Map<String, Object> a, Map<String, Object> viewer) {
		Map<String, Object> v = s.author(map("actid", a.get("id")), a.get("usrid"));
		v.put("autograph", s.byId("members", a.get("usrid")).get("autograph"));
		for (String f : new String[] { "subject", "content", "createdDate", "startDate", "stopDate", "addr",
				"detailAddr", "amount", "quantity", "gender", "actType", "wines", "status", "groupId" }) {
			v.put(f, a.get(f));
		}
		v.put("invitedNum", members(a).size());
		v.put("invited", viewer != null && members(a).contains(viewer.get("id")));
		v.put("list", a.get("photos"));
		return Moments.counts(s, v, "activities", a, viewer);
	}

	/** Publishes a gathering with its chat group; the invited friends (ids in friends) are told. */
	private Map<String, Object> publish(Req r) {
		Map<String, Object> me = s.me(r);
		Map<String, Object> a = map("usrid", me.get("id"));
		for (String f : new String[] { "subject", "content", "startDate", "stopDate", "addr", "detailAddr", "gender",
				"actType" }) {
			a.put(f, r.need(f));
		}
		if (!Arrays.asList("BOY", "GIRL", "ALL").contains(a.get("gender"))) {
			throw new Answer(FAIL);
		}
		a.put("geo", r.get("geo"));
		a.put("amount", r.opt("amount"));
		a.put("quantity", r.opt("quantity"));
		a.put("wines", r.get("wines"));
		a.put("wineIds", r.get("wineIds"));
		a.put("friends", r.get("friends"));
		a.put("photos", s.photos(r, "fstream"));
		a.put("status", "NORMAL");
		a.put("members", new ArrayList<Integer>());
		s.add("activities", a);
		a.put("groupId", "" + (100000 + id(a)));
		if (s.link != null) {
			s.link.group((String) a.get("groupId"), (String) a.get("subject"), (String) me.get("userName"),
					new ArrayList<String>(Arrays.asList((String) me.get("userName"))));
			s.link.place(a, true);
		}
		for (String friend : r.items("friends")) {
			Map<String, Object> m = s.byId("members", friend);
			s.notify(m == null ? null : m.get("id"), me, "ACT_INVITE", "ACTIVITY", a.get("id"), "活动邀请",
					" 邀请你参加活动: " + a.get("subject"));
		}
		return map("returnCode", SUCCEE, "data", a.get("id"));
	}

	/** my=true: the gatherings the member launched; false: those they joined. */
	private Map<String, Object> list(Req r) {
		Map<String, Object> me = s.me(r);
		List<Map<String, Object>> views = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> a : s.where("activities", null, null)) {
			boolean mine = me.get("id").equals(a.get("usrid"));
			if (!Moments.removed(a) && (r.flag("my") ? mine : members(a).contains(me.get("id")))) {
				views.add(activity(a, me));
			}
		}
		return page(views, r);
	}

	/** The gathering of actid, or of the chat group groupId. */
	private Map<String, Object> find(Req r, String groupIdField) {
		return r.get(groupIdField) != null ? s.find("activities", "groupId", r.get(groupIdField))
				: s.byId("activities", r.opt("actid"));
	}

	private Map<String, Object> get(Req r) {
		Map<String, Object> a = find(r, "groupId");
		if (a == null) {
			throw new Answer(FAIL);
		}
		return ok(activity(a, s.viewer(r)));
	}

	private Map<String, Object> join(Req r) {
		Map<String, Object> me = s.me(r);
		Map<String, Object> a = find(r, "groupId");
		if (a == null) {
			throw new Answer(NOTEXIST);
		}
		if (me.get("id").equals(a.get("usrid")) || members(a).contains(me.get("id"))) {
			throw new Answer(EXIST);
		}
		Integer quantity = (Integer) a.get("quantity");
		boolean full = quantity != null && quantity > 0 && members(a).size() >= quantity;
		boolean genderFits = me.get("gender") == null || "ALL".equals(a.get("gender")) || a.get("gender").equals(me.get("gender"));
		if (!"NORMAL".equals(a.get("status")) || full || !genderFits) {
			throw new Answer(FAIL);
		}
		members(a).add((Integer) me.get("id"));
		if (s.link != null && a.get("groupId") != null) {
			s.link.member((String) a.get("groupId"), (String) me.get("userName"), true);
		}
		return ok();
	}

	/**
	 * For each of actids (or of the chat groups groupIds): its creator cancels it (and with delGroup=true
	 * dissolves its group), a member leaves it.
	 */
	private Map<String, Object> cancel(Req r) {
		Map<String, Object> me = s.me(r);
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (String id : r.items("actids")) {
			found.add(s.byId("activities", id));
		}
		for (String g : r.items("groupIds")) {
			found.add(s.find("activities", "groupId", g));
		}
		if (found.isEmpty()) {
			throw new Answer(FAIL);
		}
		for (Map<String, Object> a : found) {
			if (a == null || !me.get("id").equals(a.get("usrid")) && !members(a).contains(me.get("id"))) {
				throw new Answer(NOTEXIST);
			}
		}
		for (Map<String, Object> a : found) {
			String group = (String) a.get("groupId");
			if (me.get("id").equals(a.get("usrid"))) {
				a.put("status", "CANCEL");
				if (s.link != null) {
					s.link.place(a, false);
				}
				for (Integer m : members(a)) {
					s.notify(m, me, "ACT_CANCEL", "ACTIVITY", a.get("id"), "活动取消", " 取消了活动: " + a.get("subject"));
				}
				if (r.flag("delGroup") && group != null) {
					a.remove("groupId");
					if (s.link != null) {
						s.link.group(group, (String) a.get("subject"), (String) me.get("userName"), null);
					}
				}
			} else {
				members(a).remove(me.get("id"));
				s.notify(a.get("usrid"), me, "ACT_QUIT", "ACTIVITY", a.get("id"), "退出活动", " 退出了活动: " + a.get("subject"));
				if (s.link != null && group != null) {
					s.link.member(group, (String) me.get("userName"), false);
				}
			}
		}
		return ok();
	}

	/** Deletes the listed gatherings (id, a comma list), all of which must be the member's own. */
	private Map<String, Object> del(Req r) {
		Map<String, Object> me = s.me(r);
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (String id : r.items("id")) {
			Map<String, Object> a = s.byId("activities", id);
			if (Moments.removed(a) || !me.get("id").equals(a.get("usrid"))) {
				throw new Answer(FAIL);
			}
			found.add(a);
		}
		if (found.isEmpty()) {
			throw new Answer(FAIL);
		}
		for (Map<String, Object> a : found) {
			a.put("status", "REMOVE");
			if (s.link != null) {
				s.link.place(a, false);
			}
		}
		return ok();
	}

	/** The creator dissolves the gathering's chat group. */
	private Map<String, Object> delGroup(Req r) {
		Map<String, Object> me = s.me(r);
		Map<String, Object> a = s.find("activities", "groupId", r.need("groupId"));
		if (a == null) {
			throw new Answer(NOTEXIST);
		}
		if (!me.get("id").equals(a.get("usrid"))) {
			throw new Answer(FAIL);
		}
		a.remove("groupId");
		if (s.link != null) {
			s.link.group(r.get("groupId"), (String) a.get("subject"), (String) me.get("userName"), null);
		}
		return ok();
	}
}

// The small working replacement of the app's backend server (see StubServer): essays (/essay/...) and what any
// item takes (/moment/...: the home feed, comments, likes, favorites). An item is named by its type (ESSAY,
// ACTIVITY, ARTICLE or NEWS, WINE or GRADEVIN) and id. Replies: EssayDTO, MomentDTO and CommentDTO shapes.
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static server.StubServer.*;

final class Moments {
	private final StubServer s;

	Moments(StubServer s) {
		this.s = s;
		s.on("/essay/publish", this::publish);
		s.on("/essay/list", this::essayList);
		s.on("/essay/get", this::getEssay);
		s.on("/essay/remove", this::remove);
		s.on("/moment/list", this::list);
		s.on("/moment/comment", this::comments);
		s.on("/moment/comment/add", this::addComment);
		s.on("/moment/liked", this::liked);
		s.on("/moment/favorite", this::favorite);
		s.on("/moment/favorite/list", this::favorites);
	}

	/** The kind of records an item type names. */
	static String kind(String type) {
		switch (type == null ? "" : type) {
		case "ESSAY":
			return "essays";
		case "ACTIVITY":
			return "activities";
		case "ARTICLE":
		case "NEWS":
			return "articles";
		case "WINE":
		case "GRADEVIN":
			return "wines";
		default:
			throw new Answer(FAIL);
		}
	}

	static boolean removed(Map<String, Object> rec) {
		return rec == null || "REMOVE".equals(rec.get("status"));
	}

	private Map<String, Object> target(String type, Object id) {
		Map<String, Object> rec = s.byId(kind(type), id);
		if (removed(rec)) {
			throw new Answer(NOTEXIST);
		}
		return rec;
	}

	/** The marks (likes or favorites) of an item, or one member's mark when usrid is given. */
	static List<Map<String, Object>> marks(StubServer s, String marks, String kind, Object relId, Object usrid) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> m : s.where(marks, "relId", relId)) {
			if (kind.equals(m.get("kind")) && (usrid == null || usrid.equals(m.get("usrid")))) {
				out.add(m);
			}
		}
		return out;
	}

	/** Puts the item's like and comment counts, and whether the viewer liked and favorited it. */
	static Map<String, Object> counts(StubServer s, Map<String, Object> view, String kind, Map<String, Object> rec,
			Map<String, Object> viewer) {
		Object id = rec.get("id"), me = viewer == null ? -1 : viewer.get("id");
		view.put("likeCount", marks(s, "likes", kind, id, null).size());
		view.put("commentCount", marks(s, "comments", kind, id, null).size());
		view.put("liked", !marks(s, "likes", kind, id, me).isEmpty());
		view.put("favorited", !marks(s, "favorites", kind, id, me).isEmpty());
		return view;
	}

	/** Any item as a MomentDTO: its author, summary, place, photos and counts. */
	static Map<String, Object> moment(StubServer s, String kind, Map<String, Object> rec, Map<String, Object> viewer) {
		Map<String, Object> v = s.author(map("relId", rec.get("id")), rec.get("usrid"));
		List<Object> photos = new ArrayList<Object>();
		switch (kind) {
		case "essays":
			v.put("relType", "ESSAY");
			v.put("summary", rec.get("content"));
			break;
		case "activities":
			v.put("relType", "ACTIVITY");
			v.put("summary", rec.get("subject"));
			break;
		case "articles":
			v.put("relType", "ARTICLE");
			v.put("summary", rec.get("subject"));
			photos.add(rec.get("imgUrl"));
			break;
		default:
			v.put("relType", "WINE");
			v.put("summary", rec.get("name"));
			photos.add(rec.get("defImageId"));
		}
		if (rec.get("photos") != null) {
			photos = new ArrayList<Object>((List<?>) rec.get("photos"));
		}
		photos.remove(null);
		v.put("addr", rec.get("addr"));
		v.put("createdDate", rec.get("createdDate"));
		v.put("list", photos);
		return counts(s, v, kind, rec, viewer);
	}

	private Map<String, Object> essay(Map<String, Object> e, Map<String, Object> viewer) {
		Map<String, Object> v = s.author(map("essayId", e.get("id")), e.get("usrid"));
		for (String f : new String[] { "content", "addr", "createdDate" }) {
			v.put(f, e.get(f));
		}
		v.put("list", e.get("photos"));
		return counts(s, v, "essays", e, viewer);
	}

	private Map<String, Object> publish(Req r) {
		Map<String, Object> me = s.me(r);
		String content = r.need("content");
		s.add("essays", map("usrid", me.get("id"), "content", content, "addr", r.get("addr"), "geo", r.get("geo"),
				"photos", s.photos(r, "fstream"), "status", "NORMAL"));
		return ok();
	}

	/** The essays of usrid, or without it the viewer's own. */
	private Map<String, Object> essayList(Req r) {
		Map<String, Object> viewer = s.viewer(r);
		Object usrid = r.opt("usrid") != null ? r.opt("usrid") : s.me(r).get("id");
		List<Map<String, Object>> views = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> e : s.where("essays", "usrid", usrid)) {
			if (!removed(e)) {
				views.add(essay(e, viewer));
			}
		}
		return page(views, r);
	}

	private Map<String, Object> getEssay(Req r) {
		Map<String, Object> e = s.byId("essays", r.opt("id"));
		if (removed(e)) {
			throw new Answer(FAIL);
		}
		return ok(essay(e, s.viewer(r)));
	}

	/** Removes the listed essays, all of which must be the member's own. */
	private Map<String, Object> remove(Req r) {
		Map<String, Object> me = s.me(r);
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (String id : r.items("ids")) {
			Map<String, Object> e = s.byId("essays", id);
			if (removed(e) || !me.get("id").equals(e.get("usrid"))) {
				throw new Answer(FAIL);
			}
			found.add(e);
		}
		if (found.isEmpty()) {
			throw new Answer(FAIL);
		}
		for (Map<String, Object> e : found) {
			e.put("status", "REMOVE");
		}
		return ok();
	}

	/** The home feed: essays, gatherings and the recommended wines, newest first. */
	private Map<String, Object> list(Req r) {
		Map<String, Object> viewer = s.viewer(r);
		List<Object[]> items = new ArrayList<Object[]>();
		for (String kind : new String[] { "essays", "activities", "wines" }) {
			for (Map<String, Object> rec : s.table(kind)) {
				if (!removed(rec) && (!kind.equals("wines") || Boolean.TRUE.equals(rec.get("recommend")))) {
					items.add(new Object[] { kind, rec });
				}
			}
		}
		Collections.sort(items, (a, b) -> id(recordOf(b)) - id(recordOf(a)));
		List<Map<String, Object>> views = new ArrayList<Map<String, Object>>();
		for (Object[] item : items) {
			views.add(moment(s, (String) item[0], recordOf(item), viewer));
		}
		return page(views, r);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> recordOf(Object[] item) {
		return (Map<String, Object>) item[1];
	}

	/** An item's comments, newest first. */
	private Map<String, Object> comments(Req r) {
		String kind = kind(r.get("type"));
		Map<String, Object> rec = target(r.get("type"), r.opt("id"));
		List<Map<String, Object>> views = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : marks(s, "comments", kind, rec.get("id"), null)) {
			Map<String, Object> v = s.author(map(), c.get("usrid"));
			v.put("content", c.get("content"));
			v.put("createdDate", c.get("createdDate"));
			views.add(v);
		}
		return page(views, r);
	}

	private Map<String, Object> addComment(Req r) {
		Map<String, Object> me = s.me(r);
		String kind = kind(r.get("type"));
		Map<String, Object> rec = target(r.get("type"), r.opt("id"));
		String content = r.need("content");
		s.add("comments", map("usrid", me.get("id"), "kind", kind, "relId", rec.get("id"), "content", content,
				"replyUsrid", r.opt("replyUsrid")));
		String type = (String) moment(s, kind, rec, null).get("relType");
		s.notify(rec.get("usrid"), me, "MOM_COMMENT", type, rec.get("id"), "评论", " 评论了你: " + content);
		if (r.opt("replyUsrid") != null) {
			s.notify(r.opt("replyUsrid"), me, "MOM_COMMENT", type, rec.get("id"), "回复", " 回复了你: " + content);
		}
		return ok();
	}

	/** Likes the item, or with unliked=true takes the member's like back. */
	private Map<String, Object> liked(Req r) {
		Map<String, Object> me = s.me(r);
		String kind = kind(r.get("type"));
		Map<String, Object> rec = target(r.get("type"), r.opt("id"));
		List<Map<String, Object>> mine = marks(s, "likes", kind, rec.get("id"), me.get("id"));
		if (r.flag("unliked")) {
			if (mine.isEmpty()) {
				throw new Answer(NOTEXIST);
			}
			s.table("likes").remove(mine.get(0));
		} else {
			if (!mine.isEmpty()) {
				throw new Answer(EXIST);
			}
			s.add("likes", map("usrid", me.get("id"), "kind", kind, "relId", rec.get("id")));
			s.notify(rec.get("usrid"), me, "MOM_LIKE", (String) moment(s, kind, rec, null).get("relType"),
					rec.get("id"), "赞", " 赞了你");
		}
		return ok();
	}

	/**
	 * Favorites the items of id (a comma list, with the types in the same order in type), or with
	 * unfavorite=true removes them from the member's favorites.
	 */
	private Map<String, Object> favorite(Req r) {
		Map<String, Object> me = s.me(r);
		List<String> ids = r.items("id"), types = r.items("type");
		if (ids.isEmpty() || types.isEmpty()) {
			throw new Answer(FAIL);
		}
		boolean unfavorite = r.flag("unfavorite");
		List<Object[]> todo = new ArrayList<Object[]>();
		for (int i = 0; i < ids.size(); i++) {
			String type = types.get(Math.min(i, types.size() - 1)), kind = kind(type);
			Map<String, Object> rec = unfavorite ? null : target(type, ids.get(i));
			List<Map<String, Object>> mine = marks(s, "favorites", kind, unfavorite ? ids.get(i) : rec.get("id"),
					me.get("id"));
			if (unfavorite == mine.isEmpty()) {
				throw new Answer(unfavorite ? NOTEXIST : EXIST);
			}
			todo.add(new Object[] { kind, rec, mine });
		}
		for (Object[] item : todo) {
			if (unfavorite) {
				s.table("favorites").removeAll((List<?>) item[2]);
			} else {
				Map<String, Object> rec = recordOf(item);
				s.add("favorites", map("usrid", me.get("id"), "kind", item[0], "relId", rec.get("id")));
				s.notify(rec.get("usrid"), me, "MOM_FAVORITE", (String) moment(s, (String) item[0], rec, null)
						.get("relType"), rec.get("id"), "收藏", " 收藏了你的内容");
			}
		}
		return ok();
	}

	/** The member's favorites still there, newest favorite first. */
	private Map<String, Object> favorites(Req r) {
		Map<String, Object> me = s.me(r);
		List<Map<String, Object>> views = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> f : s.where("favorites", "usrid", me.get("id"))) {
			Map<String, Object> rec = s.byId((String) f.get("kind"), f.get("relId"));
			if (!removed(rec)) {
				views.add(moment(s, (String) f.get("kind"), rec, me));
			}
		}
		return page(views, r);
	}
}

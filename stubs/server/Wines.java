// The small working replacement of the app's backend server (see StubServer): the wine-culture articles
// (/article/..., with each article's page at /article/page/{id}) and the wine cabinets (/wine/...). Replies take
// the shape of ArticleDTO, WineDTO, or MomentDTO for the daily post.
package server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static server.StubServer.*;

final class Wines {
	private final StubServer s;

	Wines(StubServer s) {
		this.s = s;
		s.on("/article/list", this::articles);
		s.on("/article/getSimple", this::article);
		s.on("/article/listIndex", this::index);
		s.on("/article/page/", this::pageOf);
		s.on("/wine/list", this::cabinet);
		s.on("/wine/get", this::wine);
		s.on("/wine/del", this::del);
		s.on("/wine/errWine", this::errWine);
	}

	private Map<String, Object> article(Map<String, Object> a, Map<String, Object> viewer) {
		Map<String, Object> v = s.author(map("artid", a.get("id")), a.get("usrid"));
		v.put("usrType", s.byId("members", a.get("usrid")).get("usrType"));
		for (String f : new String[] { "channel", "subject", "imgUrl", "createdDate", "clickCount" }) {
			v.put(f, a.get(f));
		}
		// the list shows the text without its tags as the summary; getSimple answers the page's HTML
		v.put("content", String.valueOf(a.get("content")).replaceAll("<[^>]*>", ""));
		return Moments.counts(s, v, "articles", a, viewer);
	}

	private List<Map<String, Object>> inChannel(String channel) {
		return s.where("articles", channel == null ? null : "channel", channel);
	}

	/** The articles of a channel (and of an author, usrid), newest first. */
	private Map<String, Object> articles(Req r) {
		Map<String, Object> viewer = s.viewer(r);
		List<Map<String, Object>> views = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> a : inChannel(r.get("channel"))) {
			if (r.opt("usrid") == null || r.opt("usrid").equals(a.get("usrid"))) {
				views.add(article(a, viewer));
			}
		}
		return page(views, r);
	}

	/** One article with its text; each read counts a click. */
	private Map<String, Object> article(Req r) {
		Map<String, Object> a = s.byId("articles", r.opt("id"));
		if (a == null) {
			throw new Answer(FAIL);
		}
		a.put("clickCount", (a.get("clickCount") == null ? 0 : (Integer) a.get("clickCount")) + 1);
		Map<String, Object> v = ok(article(a, s.viewer(r)));
		v.put("content", a.get("content"));
		return v;
	}

	/** The posts of a channel (the daily post) as feed items, newest first. */
	private Map<String, Object> index(Req r) {
		Map<String, Object> viewer = s.viewer(r);
		List<Map<String, Object>> views = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> a : inChannel(r.need("channel"))) {
			views.add(Moments.moment(s, "articles", a, viewer));
		}
		return map("returnCode", SUCCEE, "list", views, "next", false);
	}

	/** The page the app shows for an article (Config.WINE_URL + id). */
	private Map<String, Object> pageOf(Req r) {
		Map<String, Object> a = s.byId("articles", r.path.substring("/article/page/".length()));
		String body = a == null ? "<p>文章不存在</p>" : "<h2>" + esc(a.get("subject")) + "</h2>" + a.get("content");
		return map("html", "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><meta name=\"viewport\""
				+ " content=\"width=device-width\"></head><body>" + body + "</body></html>");
	}

	private static String esc(Object text) {
		return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private Map<String, Object> wine(Map<String, Object> w, Map<String, Object> viewer) {
		Map<String, Object> v = s.author(map("wineId", w.get("id")), w.get("usrid"));
		for (String f : new String[] { "defImageId", "name", "enName", "winery", "region", "country", "grape",
				"classify", "food", "occasion", "price", "score", "year", "status", "createdDate" }) {
			v.put(f, w.get(f));
		}
		v.put("list", w.get("defImageId") == null ? Collections.emptyList() : Arrays.asList(w.get("defImageId")));
		return Moments.counts(s, v, "wines", w, viewer);
	}

	/** The cabinet of usrid (without it the member's own), by order: createdDate (newest first), winery, country or region. */
	private Map<String, Object> cabinet(Req r) {
		Map<String, Object> viewer = s.viewer(r);
		Object usrid = r.opt("usrid") != null ? r.opt("usrid") : s.me(r).get("id");
		List<Map<String, Object>> wines = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> w : s.where("wines", "usrid", usrid)) {
			if (!Moments.removed(w)) {
				wines.add(w);
			}
		}
		String order = r.get("order") == null ? "createdDate" : r.get("order");
		if (!Arrays.asList("createdDate", "winery", "country", "region").contains(order)) {
			throw new Answer(FAIL);
		}
		if (!order.equals("createdDate")) {
			Collections.sort(wines, (a, b) -> a.get(order) == null ? (b.get(order) == null ? 0 : 1)
					: b.get(order) == null ? -1 : ((String) a.get(order)).compareTo((String) b.get(order)));
		}
		List<Map<String, Object>> views = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> w : wines) {
			views.add(wine(w, viewer));
		}
		return page(views, r);
	}

	private Map<String, Object> wine(Req r) {
		Map<String, Object> w = s.byId("wines", r.opt("wineId"));
		if (Moments.removed(w)) {
			throw new Answer(FAIL);
		}
		return ok(wine(w, s.viewer(r)));
	}

	/** Takes the listed wines (wineId, a comma list) out of the member's own cabinet. */
	private Map<String, Object> del(Req r) {
		Map<String, Object> me = s.me(r);
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (String id : r.items("wineId")) {
			Map<String, Object> w = s.byId("wines", id);
			if (Moments.removed(w) || !me.get("id").equals(w.get("usrid"))) {
				throw new Answer(FAIL);
			}
			found.add(w);
		}
		if (found.isEmpty()) {
			throw new Answer(FAIL);
		}
		for (Map<String, Object> w : found) {
			w.put("status", "REMOVE");
		}
		return ok();
	}

	/**
	 * A label photo the scan did not match: kept as a report, and put in the member's cabinet as a wine still
	 * being identified (status PROCESS).
	 */
	private Map<String, Object> errWine(Req r) {
		Map<String, Object> me = s.me(r);
		String photo = s.photo(r, r.need("fstream"));
		s.add("reports", map("usrid", me.get("id"), "photo", photo));
		s.add("wines", map("usrid", me.get("id"), "defImageId", photo, "status", "PROCESS"));
		return ok();
	}
}

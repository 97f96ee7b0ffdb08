// The small working replacement of the app's backend server, written from the app's requests (the paths of
// net/URLContent.java and /user/{field}/modify, with the form fields of net/OxBixNetEnginClient.java) and from the
// DTOs its callers parse the JSON replies into. It keeps its state in memory across calls and computes every reply
// from that state and the request; the content that no screen of the app creates (channels, articles and their
// pages, carousel, the wines of a merchant) comes from seed.json beside it. Run: server.StubServer [port].
package server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {
	/** The return codes of the app's ReturnCodeType. */
	static final int FAIL = 0, SUCCEE = 1, TOKEN = 2, PSWDERROR = 3, RECOIDERROR = 4, NOTEXIST = 5, EXIST = 6;

	/** Thrown by a check: the request is answered with this return code alone. */
	static final class Answer extends RuntimeException {
		final int code;

		Answer(int code) {
			super(null, null, false, false);
			this.code = code;
		}
	}

	interface Api {
		Map<String, Object> answer(Req r);
	}

	private final Map<String, Api> routes = new HashMap<String, Api>();
	private final Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<String, List<Map<String, Object>>>();
	final Map<String, String> vcodes = new HashMap<String, String>();
	Map<String, Object> app;
	/** The join to the chat replacement and the place store of the app's process; null in a server started apart. */
	AppLink link = new AppLink();
	private final Gson gson = new Gson();
	private final File uploads;
	private int nextId = 1;
	private HttpServer http;
	private ExecutorService pool;

	public StubServer() {
		for (String t : ("members essays activities comments likes favorites messages wines articles channels carousel"
				+ " reports suggestions logs").split(" ")) {
			tables.put(t, new ArrayList<Map<String, Object>>());
		}
		try {
			uploads = File.createTempFile("stubserver", "");
			uploads.delete();
			uploads.mkdirs();
			uploads.deleteOnExit();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		seed();
		new Users(this);
		new Moments(this);
		new Gatherings(this);
		new Wines(this);
		new Comm(this);
	}

	public static void main(String[] args) throws IOException {
		StubServer server = new StubServer();
		server.link = null;
		int port = server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8086);
		System.out.println("StubServer listening on http://127.0.0.1:" + port);
	}

	/** Listens on loopback (port 0 picks a free one) and answers the bound port. */
	public synchronized int start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::serve);
		pool = Executors.newCachedThreadPool();
		http.setExecutor(pool);
		http.start();
		return http.getAddress().getPort();
	}

	public synchronized void stop() {
		if (http != null) {
			http.stop(0);
			pool.shutdownNow();
			http = null;
		}
	}

	// ---- for tests: what the server holds ----

	/** The last verification code sent to the phone and not used yet, or null. */
	public synchronized String lastVcode(String phone) {
		return vcodes.get(phone);
	}

	/**
	 * Copies of the records of a kind: members, essays, activities, comments, likes, favorites, messages,
	 * wines, articles, channels, carousel, reports, suggestions, logs. Each has its "id"; others point to a
	 * member by "usrid".
	 */
	public synchronized List<Map<String, Object>> records(String kind) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> rec : tables.get(kind)) {
			out.add(new LinkedHashMap<String, Object>(rec));
		}
		return out;
	}

	// ---- HTTP ----

	void on(String path, Api api) {
		routes.put(path, api);
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/upload/")) {
				File f = new File(uploads, new File(path).getName());
				send(ex, f.isFile() ? 200 : 404, "image/jpeg", f.isFile() ? read(f) : new byte[0]);
				return;
			}
			if (path.matches("/seed/[\\w-]+\\.png")) {
				// the seed's images (the carousel's), beside seed.json on the class path
				try (InputStream in = StubServer.class.getResourceAsStream("/server" + path.substring(5))) {
					send(ex, in != null ? 200 : 404, "image/png", in != null ? in.readAllBytes() : new byte[0]);
				}
				return;
			}
			Api api = routes.get(path.startsWith("/article/page/") ? "/article/page/"
					: path.matches("/user/[^/]+/modify") ? "/user/*/modify" : path);
			if (api == null) {
				send(ex, 404, "text/plain", "no such path".getBytes(StandardCharsets.UTF_8));
				return;
			}
			Req r = new Req(ex);
			Map<String, Object> reply;
			synchronized (this) {
				try {
					reply = api.answer(r);
				} catch (Answer a) {
					reply = reply(a.code);
				}
			}
			if (reply.containsKey("html")) {
				send(ex, 200, "text/html;charset=UTF-8", ((String) reply.get("html")).getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, "application/json;charset=UTF-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	private static byte[] read(File f) throws IOException {
		byte[] data = new byte[(int) f.length()];
		FileInputStream in = new FileInputStream(f);
		try {
			int off = 0;
			for (int n; off < data.length && (n = in.read(data, off, data.length - off)) > 0;) {
				off += n;
			}
		} finally {
			in.close();
		}
		return data;
	}

	// ---- seed ----

	private void seed() {
		Map<String, List<Map<String, Object>>> seed;
		try (InputStreamReader in = new InputStreamReader(StubServer.class.getResourceAsStream("/server/seed.json"),
				StandardCharsets.UTF_8)) {
			seed = gson.fromJson(in, new TypeToken<Map<String, List<Map<String, Object>>>>() {
			}.getType());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		for (Map.Entry<String, List<Map<String, Object>>> e : seed.entrySet()) {
			for (Map<String, Object> rec : e.getValue()) {
				for (Map.Entry<String, Object> f : rec.entrySet()) {
					if (f.getValue() instanceof Double && (Double) f.getValue() % 1 == 0) {
						f.setValue(((Double) f.getValue()).intValue());
					}
				}
				if (rec.containsKey("id")) {
					nextId = Math.max(nextId, id(rec) + 1);
				}
			}
		}
		app = seed.get("app").get(0);
		for (Map<String, Object> m : seed.get("members")) {
			add("members", m);
		}
		for (String kind : new String[] { "channels", "carousel", "articles", "wines" }) {
			for (Map<String, Object> rec : seed.get(kind)) {
				if (rec.containsKey("member")) {
					rec.put("usrid", find("members", "loginName", rec.remove("member")).get("id"));
				}
				if (!rec.containsKey("id")) {
					rec.put("id", nextId++);
				}
				tables.get(kind).add(rec);
			}
		}
	}

	// ---- records ----

	List<Map<String, Object>> table(String kind) {
		return tables.get(kind);
	}

	/** Adds a record with a new id and the creation time. */
	Map<String, Object> add(String kind, Map<String, Object> rec) {
		rec.put("id", nextId++);
		if (!rec.containsKey("createdDate")) {
			rec.put("createdDate", now());
		}
		tables.get(kind).add(rec);
		return rec;
	}

	Map<String, Object> find(String kind, String key, Object value) {
		for (Map<String, Object> rec : tables.get(kind)) {
			if (value != null && rec.get(key) != null && value.toString().equals(rec.get(key).toString())) {
				return rec;
			}
		}
		return null;
	}

	Map<String, Object> byId(String kind, Object id) {
		return find(kind, "id", id);
	}

	/** The records of a kind whose key holds the value, newest first. */
	List<Map<String, Object>> where(String kind, String key, Object value) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> rec : tables.get(kind)) {
			if (value == null || rec.get(key) != null && value.toString().equals(rec.get(key).toString())) {
				out.add(rec);
			}
		}
		newestFirst(out);
		return out;
	}

	static void newestFirst(List<Map<String, Object>> list) {
		Collections.sort(list, (a, b) -> id(b) - id(a));
	}

	static int id(Map<String, Object> rec) {
		return ((Number) rec.get("id")).intValue();
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	static Map<String, Object> reply(int code) {
		return map("returnCode", code);
	}

	/** A SUCCEE reply; with a view, the view's fields at its top (a reply parsed straight into one DTO). */
	static Map<String, Object> ok(Map<String, Object> view) {
		Map<String, Object> m = reply(SUCCEE);
		m.putAll(view);
		return m;
	}

	static Map<String, Object> ok() {
		return reply(SUCCEE);
	}

	/** A list reply: the page from the request's start and limit, and whether another follows. */
	static Map<String, Object> page(List<Map<String, Object>> views, Req r) {
		int start = Math.max(0, r.num("start", 0)), limit = r.num("limit", 15);
		int end = Math.min(views.size(), start + Math.max(0, limit));
		Map<String, Object> m = ok();
		m.put("list", new ArrayList<Map<String, Object>>(views.subList(Math.min(start, end), end)));
		m.put("next", end < views.size());
		return m;
	}

	// ---- members ----

	/** The member whose token the request carries, or null (a visitor). */
	Map<String, Object> viewer(Req r) {
		String token = r.get("token");
		return token == null || token.isEmpty() ? null : find("members", "token", token);
	}

	/** The member whose token the request carries; a wrong or unknown token answers TOKEN. */
	Map<String, Object> me(Req r) {
		Map<String, Object> m = viewer(r);
		if (m == null) {
			throw new Answer(TOKEN);
		}
		return m;
	}

	/** The member's activity: essays, gatherings and comments published. */
	int points(Map<String, Object> m) {
		int n = 0;
		for (String kind : new String[] { "essays", "activities", "comments" }) {
			n += where(kind, "usrid", m.get("id")).size();
		}
		return n;
	}

	/** Puts the author's id, avatar, nickname and level into a view. */
	Map<String, Object> author(Map<String, Object> view, Object usrid) {
		Map<String, Object> m = byId("members", usrid);
		view.put("usrid", usrid);
		if (m != null) {
			view.put("avatar", m.get("avatar"));
			view.put("nickName", m.get("nickName"));
			view.put("level", "Lv" + (1 + points(m) / 10));
		}
		return view;
	}

	/** Stores a message for a member, from the member who caused it. */
	void notify(Object to, Map<String, Object> from, String notifyType, String relType, Object relId, String title,
			String content) {
		if (to != null && !to.equals(from.get("id"))) {
			add("messages", map("to", to, "usrid", from.get("id"), "notifyType", notifyType, "relType", relType,
					"relId", relId, "title", title, "content", from.get("nickName") + content));
		}
	}

	// ---- photos ----

	/** Saves the photos sent under the name (Base64 text fields or file parts) and answers their URLs. */
	List<String> photos(Req r, String name) {
		List<String> urls = new ArrayList<String>();
		for (String b64 : r.all(name)) {
			urls.add(photo(r, b64));
		}
		for (byte[] data : r.files(name)) {
			urls.add(save(r, data));
		}
		return urls;
	}

	/** Saves one Base64-encoded photo; text that decodes to nothing answers FAIL. */
	String photo(Req r, String b64) {
		byte[] data;
		try {
			data = Base64.getMimeDecoder().decode(b64);
		} catch (IllegalArgumentException e) {
			data = new byte[0];
		}
		if (data.length == 0) {
			throw new Answer(FAIL);
		}
		return save(r, data);
	}

	private String save(Req r, byte[] data) {
		String name = UUID.randomUUID().toString().replace("-", "") + ".jpg";
		File f = new File(uploads, name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(data);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		f.deleteOnExit();
		return r.base + "/upload/" + name;
	}
}

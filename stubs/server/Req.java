// The small working replacement of the app's backend server (see StubServer): one request's form fields, read
// from the query string and from the body, URL-encoded or multipart/form-data, as the app's HTTP client sends them.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Req {
	final String path;
	/** http://host:port the client reached, for the URLs of uploaded photos. */
	final String base;
	private final Map<String, List<String>> fields = new HashMap<String, List<String>>();
	private final Map<String, List<byte[]>> files = new HashMap<String, List<byte[]>>();

	Req(HttpExchange ex) throws IOException {
		path = ex.getRequestURI().getPath();
		String host = ex.getRequestHeaders().getFirst("Host");
		base = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
		form(ex.getRequestURI().getRawQuery());
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
		} else {
			form(new String(body, StandardCharsets.UTF_8));
		}
	}

	private void form(String s) throws UnsupportedEncodingException {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			add(fields, name, URLDecoder.decode(eq < 0 ? "" : pair.substring(eq + 1), "UTF-8"));
		}
	}

	/** Parts split at the boundary; a part with a filename is a file, any other a text field. */
	private void multipart(byte[] body, String boundary) {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0 || !part.endsWith("\r\n")) {
				continue;
			}
			String headers = part.substring(0, head);
			byte[] data = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			String name = attr(headers, "name");
			if (attr(headers, "filename") != null) {
				add(files, name, data);
			} else {
				add(fields, name, new String(data, StandardCharsets.UTF_8));
			}
		}
	}

	private static String attr(String headers, String key) {
		int i = headers.indexOf("; " + key + "=\"");
		return i < 0 ? null : headers.substring(i + key.length() + 4, headers.indexOf('"', i + key.length() + 4));
	}

	private static <T> void add(Map<String, List<T>> map, String name, T value) {
		List<T> list = map.get(name);
		if (list == null) {
			map.put(name, list = new ArrayList<T>());
		}
		list.add(value);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** The field's first value, or null. */
	String get(String name) {
		List<String> list = fields.get(name);
		return list == null ? null : list.get(0);
	}

	/** A required field: missing or blank answers FAIL. */
	String need(String name) {
		String v = get(name);
		if (v == null || v.trim().isEmpty() || "null".equals(v)) {
			throw new StubServer.Answer(StubServer.FAIL);
		}
		return v.trim();
	}

	int num(String name, int def) {
		try {
			return Integer.parseInt(get(name).trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	/** An optional number: null when missing or not a number. */
	Integer opt(String name) {
		int v = num(name, Integer.MIN_VALUE);
		return v == Integer.MIN_VALUE ? null : v;
	}

	boolean flag(String name) {
		return "true".equals(get(name));
	}

	/** Every value sent under the name. */
	List<String> all(String name) {
		List<String> list = fields.get(name);
		return list == null ? Collections.<String>emptyList() : list;
	}

	/** The non-empty items of a comma-separated field ("4,9"). */
	List<String> items(String name) {
		List<String> out = new ArrayList<String>();
		String v = get(name);
		if (v != null) {
			for (String s : v.split(",")) {
				if (!s.trim().isEmpty()) {
					out.add(s.trim());
				}
			}
		}
		return out;
	}

	List<byte[]> files(String name) {
		List<byte[]> list = files.get(name);
		return list == null ? Collections.<byte[]>emptyList() : list;
	}
}

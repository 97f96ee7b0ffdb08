// Small working replacement of xUtils 2's RequestParams, written from this app's calls: form fields of a request, sent URL-encoded.
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
	// Pairs in the order added; a name may repeat (one "fstream" per photo).
	private final List<String[]> fields = new ArrayList<String[]>();

	public void addBodyParameter(String name, String value) {
		fields.add(new String[] { name, value });
	}

	/** name=value&... in UTF-8; a field whose value is null is left out. */
	String encode() {
		StringBuilder sb = new StringBuilder();
		try {
			for (String[] field : fields) {
				if (field[1] == null) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(field[0], "UTF-8")).append('=')
						.append(URLEncoder.encode(field[1], "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}

// Small working replacement of xUtils 2's HttpHandler, written from this app's calls: runs one request off the main thread and can be cancelled.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpHandler<T> implements Runnable {
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
		Thread thread = new Thread(r, "xutils-http");
		thread.setDaemon(true);
		return thread;
	});

	private final Handler main = new Handler(Looper.getMainLooper());
	private final HttpMethod method;
	private final String url;
	private final RequestParams params;
	private final RequestCallBack<T> callBack;
	private final int timeout;
	private final int retries;
	private volatile boolean cancelled;
	private volatile HttpURLConnection connection;

	/** Starts the request at once; its events come through callBack on the main thread. */
	public HttpHandler(HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack,
			int timeout, int retries) {
		this.method = method;
		this.url = url;
		this.params = params;
		this.callBack = callBack;
		this.timeout = timeout;
		this.retries = retries;
		EXECUTOR.execute(this);
	}

	/** No more events reach the callback but onCancelled. */
	public void cancel() {
		if (cancelled) {
			return;
		}
		cancelled = true;
		HttpURLConnection c = connection;
		if (c != null) {
			c.disconnect();
		}
		main.post(callBack::onCancelled);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void run() {
		post(callBack::onStart);
		HttpException error = null;
		// An I/O failure is tried again, up to retries more times; a refused status is not.
		for (int i = 0; i <= retries && !cancelled; i++) {
			try {
				final String body = request();
				// Every successful body is read as UTF-8 text and handed over cast to T, so there
				// is no File result such as xUtils gives for downloads saved to a file.
				post(() -> callBack.onSuccess(new ResponseInfo<T>((T) body)));
				return;
			} catch (IOException e) {
				error = new HttpException(e);
			} catch (HttpException e) {
				error = e;
				break;
			}
		}
		final HttpException failure = error;
		post(() -> callBack.onFailure(failure, failure.getMessage()));
	}

	private String request() throws IOException, HttpException {
		String form = params == null ? "" : params.encode();
		boolean get = method == HttpMethod.GET;
		String target = get && !form.isEmpty() ? url + (url.contains("?") ? "&" : "?") + form : url;
		HttpURLConnection c = (HttpURLConnection) new URL(target).openConnection();
		connection = c;
		try {
			c.setConnectTimeout(timeout);
			c.setReadTimeout(timeout);
			c.setRequestMethod(method.name());
			if (!get) {
				byte[] data = form.getBytes("UTF-8");
				c.setDoOutput(true);
				c.setFixedLengthStreamingMode(data.length);
				c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = c.getOutputStream();
				out.write(data);
				out.close();
			}
			int code = c.getResponseCode();
			if (code >= 300) {
				throw new HttpException(code, c.getResponseMessage());
			}
			final long total = c.getContentLength();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = c.getInputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
				final long current = body.size();
				// Only download progress is reported, always with isUploading false, while xUtils
				// also reports the upload of a request body with isUploading true.
				post(() -> callBack.onLoading(total, current, false));
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			c.disconnect();
		}
	}

	private void post(final Runnable event) {
		main.post(() -> {
			if (!cancelled) {
				event.run();
			}
		});
	}
}

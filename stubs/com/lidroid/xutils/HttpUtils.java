// Small working replacement of xUtils 2's HttpUtils, written from this app's calls: real HTTP off the main thread, with timeout and retries.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

public class HttpUtils {
	private int timeout = 15 * 1000;
	private int retryCount = 3;

	/** Connect and read timeout, in milliseconds. */
	public void configTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void configRequestRetryCount(int count) {
		this.retryCount = count;
	}

	public <T> HttpHandler<T> send(HttpMethod method, String url, RequestParams params,
			RequestCallBack<T> callBack) {
		return new HttpHandler<T>(method, url, params, callBack, timeout, retryCount);
	}
}

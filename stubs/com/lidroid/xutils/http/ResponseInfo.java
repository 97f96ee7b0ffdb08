// Small working replacement of xUtils 2's ResponseInfo, written from this app's calls: the body of a successful reply.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}

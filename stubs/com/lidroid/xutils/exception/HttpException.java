// Small working replacement of xUtils 2's HttpException, written from this app's calls: a failed HttpUtils request.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;

	public HttpException(Throwable cause) {
		super(cause);
	}

	/** A reply whose status is not a success. */
	public HttpException(int code, String reason) {
		super(code + " " + reason);
	}
}

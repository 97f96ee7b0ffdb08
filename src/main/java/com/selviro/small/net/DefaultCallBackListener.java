/*
 * Implements every request-listener event by writing a single error-level log line and doing
 * nothing else. An override can therefore replace just the events it cares about.
 */
package com.selviro.small.net;

import com.lidroid.xutils.util.LogUtils;
import com.selviro.small.dto.MessageDTO;

public class DefaultCallBackListener<T> implements SelviroRequestCallBack.RquestCallBackListener<T>{

	@Override
	public void onStart() {
		LogUtils.e("onStart");
	}

	@Override
	public void onSuccess(MessageDTO<T> rp) {
		LogUtils.e("onSuccess");
	}

	@Override
	public void onFailure(Exception ex) {
		// String concatenation logs only the exception's toString, not its stack trace.
		LogUtils.e("onFailure"+ex);
	}

	@Override
	public void onCancelled() {
		LogUtils.e("onCancelled");
	}

	@Override
	public void onLoading(long total, long current, boolean isUploading) {
		// The progress values total and current are not logged; only the event name is.
		LogUtils.e("onLoading");
	}

}

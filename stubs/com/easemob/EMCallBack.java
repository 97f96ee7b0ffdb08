// Small working replacement of the chat SDK's callback for login and logout, written from the app's calls.
package com.easemob;

public interface EMCallBack {

	void onSuccess();

	void onError(int code, String error);

	void onProgress(int progress, String status);
}

// Plain stand-in for a share and sign-in service's platform: showUser and share answer the listener with what a caller set on ShareSDK (a user, an error, or nothing: cancelled).
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {

	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;
	public static final int SHARE_WEBPAGE = 4;

	private static final PlatformDb NOBODY = new PlatformDb(null, null, null, null, null);

	private final String name;
	private PlatformDb db = NOBODY;
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public boolean isAuthValid() {
		return db.getToken() != null;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void SSOSetting(boolean disabled) {
	}

	/** Signs in and reads the user: the user set with ShareSDK.setTestAnswer becomes this platform's. */
	public void showUser(String account) {
		PlatformDb user = ShareSDK.testAnswer;
		if (ShareSDK.testError == null && user != null) {
			db = user;
		}
		answer(ACTION_USER_INFOR);
	}

	public void share(ShareParams params) {
		ShareSDK.lastShared = params;
		ShareSDK.lastSharedPlatform = name;
		answer(ACTION_SHARE);
	}

	public void removeAccount() {
		db = NOBODY;
	}

	private void answer(int action) {
		Throwable error = ShareSDK.testError;
		PlatformDb user = ShareSDK.testAnswer;
		if (error != null) {
			listener.onError(this, action, error);
		} else if (user != null) {
			HashMap<String, Object> res = new HashMap<String, Object>();
			res.put("id", user.getUserId());
			res.put("nickname", user.getUserName());
			res.put("icon", user.getUserIcon());
			res.put("gender", user.getUserGender());
			listener.onComplete(this, action, res);
		} else {
			listener.onCancel(this, action);
		}
	}

	/** What is shared; a test reads it back with get. */
	public static class ShareParams {

		private final HashMap<String, Object> values = new HashMap<String, Object>();

		public Object get(String key) {
			return values.get(key);
		}

		public void setTitle(String title) {
			values.put("title", title);
		}

		public void setText(String text) {
			values.put("text", text);
		}

		public void setImagePath(String imagePath) {
			values.put("imagePath", imagePath);
		}

		public void setUrl(String url) {
			values.put("url", url);
		}

		public void setTitleUrl(String titleUrl) {
			values.put("titleUrl", titleUrl);
		}

		public void setSite(String site) {
			values.put("site", site);
		}

		public void setSiteUrl(String siteUrl) {
			values.put("siteUrl", siteUrl);
		}

		public void setShareType(int shareType) {
			values.put("shareType", shareType);
		}
	}
}

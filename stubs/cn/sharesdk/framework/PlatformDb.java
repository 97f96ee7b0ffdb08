// Plain stand-in for a share and sign-in service's record of the signed-in user: id, name, icon, gender and token.
package cn.sharesdk.framework;

public class PlatformDb {

	private final String userId;
	private final String userName;
	private final String userIcon;
	private final String userGender;
	private final String token;

	public PlatformDb(String userId, String userName, String userIcon, String userGender, String token) {
		this.userId = userId;
		this.userName = userName;
		this.userIcon = userIcon;
		this.userGender = userGender;
		this.token = token;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public String getUserGender() {
		return userGender;
	}

	public String getToken() {
		return token;
	}
}

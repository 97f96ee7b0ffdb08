// Plain stand-in for a share and sign-in service's platform: its name, under which ShareSDK.getPlatform hands out the platform.
package cn.sharesdk.wechat.friends;

public class Wechat {

	public static final String NAME = "Wechat";
}

// Plain stand-in for a share and sign-in service's platform: its name, under which ShareSDK.getPlatform hands out the platform.
package cn.sharesdk.wechat.moments;

public class WechatMoments {

	public static final String NAME = "WechatMoments";
}

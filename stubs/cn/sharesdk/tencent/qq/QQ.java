// Plain stand-in for a share and sign-in service's platform: its name, under which ShareSDK.getPlatform hands out the platform.
package cn.sharesdk.tencent.qq;

public class QQ {

	public static final String NAME = "QQ";
}

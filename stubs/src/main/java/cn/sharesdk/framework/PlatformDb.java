// Plain stand-in for ShareSDK's stored authorization of a platform (not available here).
package cn.sharesdk.framework;

/**
 * 平台授权信息
 */
public class PlatformDb {

	String userId;
	String userName;

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}
}

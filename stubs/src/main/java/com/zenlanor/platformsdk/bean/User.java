// Plain stand-in for the passport SDK's user bean (the SDK is not available here).
package com.zenlanor.platformsdk.bean;

/**
 * 通行证用户
 */
public class User {

	private final String mUid;

	public User(String uid) {
		mUid = uid;
	}

	public String getUid() {
		return mUid;
	}
}

// Plain stand-in for the passport SDK's account state callback (the SDK is not available here).
package com.zenlanor.platformsdk.callback;

import com.zenlanor.platformsdk.bean.User;

/**
 * 通行证账号状态检查结果
 */
public interface AccountStateCallback {
	/** 其他应用登录了通行证 */
	void onOtherAppLogedIn(User user);

	void onNeedLogin(String msg);

	void onLoggedIn(User user);
}

// Plain stand-in for the passport SDK's login screen callback (the SDK is not available here).
package com.zenlanor.platformsdk.callback;

import com.zenlanor.platformsdk.PassportActivity;

/**
 * 通行证登录界面的结果
 */
public interface AuthCallback {
	void onRegisterSuccess();

	void onRegisterFailed(String msg);

	void onLoginFailed(String msg);

	void onCancel();

	void onAutoLoginSuccess(String username, String uid);

	void onLoginSuccess(String username, String uid, String ppinf, String ppmdig, String pprdig);

	/** 第三方登录：platformId 1 QQ，2 微博，3 微信 */
	void onOtherLogin(int platformId, PassportActivity activity);
}

// Plain stand-in for the passport SDK's third-party login callback (the SDK is not available here).
package com.zenlanor.platformsdk.callback;

/**
 * 第三方账号换取通行证的结果
 */
public interface OtherLoginCallBack {
	void onSuccess(String username, String uid, String ppinf, String ppmdig, String pprdig);

	void onFailed(String error);
}

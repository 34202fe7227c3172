// Plain stand-in for the passport SDK's token refresh callback (the SDK is not available here).
package com.zenlanor.platformsdk.callback;

/**
 * 刷新通行证令牌的结果
 */
public interface RefreshTokenCallback {
	void onSuccess(String ppinf, String ppmdig, String pprdig);

	void onFail(String msg);
}

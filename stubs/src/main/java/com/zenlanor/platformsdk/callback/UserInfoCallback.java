// Plain stand-in for the passport SDK's user info callback (the SDK is not available here).
package com.zenlanor.platformsdk.callback;

import com.zenlanor.platformsdk.bean.User;

/**
 * 查询通行证用户信息的结果
 */
public interface UserInfoCallback {
	void onSuccess(User user);

	void onFail(String error);
}

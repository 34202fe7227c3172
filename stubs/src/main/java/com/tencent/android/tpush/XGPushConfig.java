// Plain stand-in for the Tencent XG push SDK's config (push service, not available here): a stable
// device token kept locally.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 推送设置
 */
public class XGPushConfig {

	/** 本机推送令牌：第一次生成后保存在本地 */
	public static String getToken(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("xg_push", Context.MODE_PRIVATE);
		String token = prefs.getString("token", null);
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("token", token).apply();
		}
		return token;
	}
}

// Plain stand-in for the passport SDK's UI entry (not available here): opens the plain login screen,
// or, when the passport session is still signed in on the device, signs in at once (onAutoLoginSuccess).
package com.zenlanor.platformsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zenlanor.platformsdk.callback.AuthCallback;

/**
 * 打开通行证登录界面，结果交给 AuthCallback
 */
public class PassportUILib {

	/** 正在打开的登录界面的回调 */
	static AuthCallback sCallback;

	public static void auth(Context context, AuthCallback callback) {
		String name = PassportLib.currentName();
		if (name != null) {
			callback.onAutoLoginSuccess(name, PassportLib.session(name)[1]);
			return;
		}
		sCallback = callback;
		Intent intent = new Intent(context, PassportActivity.class);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}

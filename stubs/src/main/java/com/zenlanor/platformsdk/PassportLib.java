// Plain stand-in for the passport SDK (sign-in service, not available here): the passport session is the
// signed-in user name kept on the device; its tokens are made from the name ("pp_", "md_", "rd_" +
// name), which the show server stand-in accepts; uid is a stable number derived from the name.
package com.zenlanor.platformsdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenlanor.mobileshow.ShowMainApplication;
import com.zenlanor.platformsdk.bean.User;
import com.zenlanor.platformsdk.callback.AccountStateCallback;
import com.zenlanor.platformsdk.callback.OtherLoginCallBack;
import com.zenlanor.platformsdk.callback.RefreshTokenCallback;
import com.zenlanor.platformsdk.callback.UserInfoCallback;

/**
 * 通行证会话：检查账号状态、刷新令牌、查询用户、第三方登录、退出
 */
public class PassportLib {

	private static final String KEY_NAME = "username";
	private static final String[] PLATFORMS = { "", "qq", "weibo", "wechat" };

	private static SharedPreferences prefs() {
		return ShowMainApplication.context.getSharedPreferences("passport", Context.MODE_PRIVATE);
	}

	/** 当前登录的用户名，未登录为 null */
	static String currentName() {
		return prefs().getString(KEY_NAME, null);
	}

	/** 用户名对应的 {username, uid, ppinf, ppmdig, pprdig} */
	static String[] session(String name) {
		return new String[] { name, String.valueOf(Math.abs(name.hashCode())), "pp_" + name, "md_" + name, "rd_" + name };
	}

	/** 登录：保存会话，返回 {username, uid, ppinf, ppmdig, pprdig} */
	static String[] signIn(String name) {
		prefs().edit().putString(KEY_NAME, name).apply();
		return session(name);
	}

	public static void checkAccountState(AccountStateCallback callback) {
		String name = currentName();
		if (name == null) {
			callback.onNeedLogin("未登录");
		} else {
			callback.onLoggedIn(new User(session(name)[1]));
		}
	}

	public static void refreshToken(RefreshTokenCallback callback) {
		String name = currentName();
		if (name == null) {
			callback.onFail("未登录");
		} else {
			String[] s = session(name);
			callback.onSuccess(s[2], s[3], s[4]);
		}
	}

	public static void getUserInfo(String uid, UserInfoCallback callback) {
		String name = currentName();
		if (name != null && session(name)[1].equals(uid)) {
			callback.onSuccess(new User(uid));
		} else {
			callback.onFail("用户不存在");
		}
	}

	/** 第三方账号（platformId 1 QQ，2 微博，3 微信）登录为 "平台_账号id"，并关闭登录界面 */
	public static void otherLogin(PassportActivity activity, String platId, int platformId, String nickName,
			OtherLoginCallBack callback) {
		String[] s = signIn(PLATFORMS[platformId] + "_" + platId);
		activity.finish();
		callback.onSuccess(s[0], s[1], s[2], s[3], s[4]);
	}

	/** 退出通行证 */
	public static void exit() {
		prefs().edit().remove(KEY_NAME).apply();
	}
}

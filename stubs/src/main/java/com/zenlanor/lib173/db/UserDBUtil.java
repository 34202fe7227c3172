// Working replacement for the zenlanor lib173 user store: the logged-in passport user and show user,
// kept on the device in SharedPreferences.
package com.zenlanor.lib173.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenlanor.mobileshow.ShowMainApplication;
import com.zenlanor.mobileshow.bean.PPUserBean;
import com.zenlanor.mobileshow.bean.ShowUserBean;

/**
 * 本地保存登录的通行证用户（PPUserBean）和秀场用户（ShowUserBean），退出登录时清除
 */
public class UserDBUtil {

	private static SharedPreferences prefs() {
		return ShowMainApplication.context.getSharedPreferences("user_db", Context.MODE_PRIVATE);
	}

	/** 保存（替换）登录的通行证用户 */
	public static void addUser(PPUserBean user) {
		prefs().edit().putString("pp_uid", user.getUid()).putString("pp_username", user.getUsername())
				.putString("pp_ppinf", user.getPpinf()).putString("pp_ppmdig", user.getPpmdig())
				.putString("pp_pprdig", user.getPprdig()).apply();
	}

	/** 已登录的通行证用户，未登录为 null */
	public static PPUserBean getLoginedUser() {
		SharedPreferences p = prefs();
		if (!p.contains("pp_uid")) {
			return null;
		}
		PPUserBean user = new PPUserBean();
		user.setUid(p.getString("pp_uid", null));
		user.setUsername(p.getString("pp_username", null));
		user.setPpinf(p.getString("pp_ppinf", null));
		user.setPpmdig(p.getString("pp_ppmdig", null));
		user.setPprdig(p.getString("pp_pprdig", null));
		user.setIslogin("1");
		return user;
	}

	/** 本地已登录且 uid 相同的用户，否则 null */
	public static PPUserBean getLoginedUserByUid(String uid) {
		PPUserBean user = getLoginedUser();
		return user != null && user.getUid().equals(uid) ? user : null;
	}

	public static void addShowUser(ShowUserBean user) {
		addOrReplaceShowUser(user);
	}

	/** 保存（替换）秀场用户 */
	public static void addOrReplaceShowUser(ShowUserBean user) {
		prefs().edit().putString("show_userId", user.getUserId()).putString("show_userName", user.getUserName())
				.putString("show_masterNo", user.getMasterNo()).putString("show_jinbi", user.getJinbi())
				.putString("show_jindou", user.getJindou()).putString("show_fanLevel", user.getFanLevel())
				.putString("show_masterLevel", user.getMasterLevel()).putString("show_icon", user.getIcon()).apply();
	}

	/** 已登录用户的秀场信息，未登录为 null */
	public static ShowUserBean getLoginShowUser() {
		SharedPreferences p = prefs();
		if (!p.contains("pp_uid") || !p.contains("show_userId")) {
			return null;
		}
		ShowUserBean user = new ShowUserBean();
		user.setUserId(p.getString("show_userId", null));
		user.setUserName(p.getString("show_userName", null));
		user.setMasterNo(p.getString("show_masterNo", null));
		user.setJinbi(p.getString("show_jinbi", null));
		user.setJindou(p.getString("show_jindou", null));
		user.setFanLevel(p.getString("show_fanLevel", null));
		user.setMasterLevel(p.getString("show_masterLevel", null));
		user.setIcon(p.getString("show_icon", null));
		return user;
	}

	/** 退出登录：清除两个用户 */
	public static void logoutUser() {
		prefs().edit().clear().apply();
	}
}

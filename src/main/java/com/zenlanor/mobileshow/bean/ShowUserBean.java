/*
 * Show-site user profile. fromJson copies each field from one JSON object, and the setters let
 * callers update values such as the coin balances later.
 */
package com.zenlanor.mobileshow.bean;

import org.json.JSONObject;

/**
 * 秀场用户信息：用户id、昵称、靓号、乐币(jinbi)、乐豆(jindou)、粉丝等级、主播等级、头像
 */
public class ShowUserBean {
	private String userId;
	private String userName;
	private String masterNo;
	private String jinbi;
	private String jindou;
	/**
	 * Levels are strings here, unlike User, where fanLevel and masterLevel are ints.
	 */
	private String fanLevel;
	private String masterLevel;
	private String icon;

	/**
	 * 由服务器返回的用户 JSON 创建
	 */
	public static ShowUserBean fromJson(JSONObject json) {
		ShowUserBean bean = new ShowUserBean();
		// Every field is read with optString, so missing keys give empty strings and numeric
		// values arrive as text; e.g. a jinbi of 120 becomes "120".
		bean.userId = json.optString("userId");
		bean.userName = json.optString("userName");
		bean.masterNo = json.optString("masterNo");
		bean.jinbi = json.optString("jinbi");
		bean.jindou = json.optString("jindou");
		bean.fanLevel = json.optString("fanLevel");
		bean.masterLevel = json.optString("masterLevel");
		bean.icon = json.optString("icon");
		return bean;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getMasterNo() {
		return masterNo;
	}

	public void setMasterNo(String masterNo) {
		this.masterNo = masterNo;
	}

	public String getJinbi() {
		return jinbi;
	}

	/**
	 * Balances stay strings, so convert them before comparing or adding.
	 */
	public void setJinbi(String jinbi) {
		this.jinbi = jinbi;
	}

	public String getJindou() {
		return jindou;
	}

	public void setJindou(String jindou) {
		this.jindou = jindou;
	}

	public String getFanLevel() {
		return fanLevel;
	}

	public void setFanLevel(String fanLevel) {
		this.fanLevel = fanLevel;
	}

	public String getMasterLevel() {
		return masterLevel;
	}

	public void setMasterLevel(String masterLevel) {
		this.masterLevel = masterLevel;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}

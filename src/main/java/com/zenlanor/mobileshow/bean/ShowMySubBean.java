/*
 * Followed-anchor holder filled from one JSON object; any absent key becomes an empty string
 * rather than null.
 */
package com.zenlanor.mobileshow.bean;

import org.json.JSONObject;

/**
 * 关注的主播：主播id、房间号、昵称、头像
 */
public class ShowMySubBean {
	public String masterId;
	public String roomId;
	public String nickName;
	public String picUrl;

	public ShowMySubBean(JSONObject json) {
		masterId = json.optString("masterId");
		roomId = json.optString("roomId");
		nickName = json.optString("nickName");
		picUrl = json.optString("picUrl");
	}
}

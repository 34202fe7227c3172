/*
 * Row of any rank board, parsed from JSON in the constructor. Which fields carry data depends on
 * the board, and the unused ones hold their defaults.
 */
package com.zenlanor.mobileshow.bean;

import org.json.JSONObject;

/**
 * 排行榜一行：主播/用户（头像、昵称、靓号、等级、房间、人气）或礼物周星（礼物名、数量）
 */
public class ShowRankBean {
	private String roomId;
	private String user_num;
	private String image;
	private String name;
	private String fanLevel;
	private String giftName;
	private String giftNum;
	private String attractive;

	public ShowRankBean(JSONObject json) {
		roomId = json.optString("roomId");
		user_num = json.optString("user_num");
		// image alone defaults to null when missing, so callers must null-check it before loading
		// a picture.
		image = json.optString("image", null);
		name = json.optString("name");
		// fanLevel defaults to "0", so a missing level still reads as a number.
		fanLevel = json.optString("fanLevel", "0");
		giftName = json.optString("giftName");
		giftNum = json.optString("giftNum");
		attractive = json.optString("attractive");
	}

	public String getRoomId() {
		return roomId;
	}

	public String getUser_num() {
		return user_num;
	}

	public String getImage() {
		return image;
	}

	public String getName() {
		return name;
	}

	public String getFanLevel() {
		return fanLevel;
	}

	public String getGiftName() {
		return giftName;
	}

	public String getGiftNum() {
		return giftNum;
	}

	public String getAttractive() {
		return attractive;
	}
}

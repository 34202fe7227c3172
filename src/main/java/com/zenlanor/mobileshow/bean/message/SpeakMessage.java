package com.zenlanor.mobileshow.bean.message;

import com.zenlanor.mobileshow.bean.User;

import org.json.JSONObject;

/** 发言：user 对 toUser 说 content；type 12 为私聊（JSON 的 subType） */
public class SpeakMessage extends RoomMessage {
	public int type;
	public User userInfo, toUserInfo;

	SpeakMessage(JSONObject o) {
		super(o);
		type = o.optInt("subType");
		userInfo = user;
		toUserInfo = toUser;
	}
}

/*
 * Kick message; toUserInfo is the same object as toUser, so it is never null.
 */
package com.zenlanor.mobileshow.bean.message;

import com.zenlanor.mobileshow.bean.User;

import org.json.JSONObject;

/** 踢人：user 把 toUserInfo（即 toUser）踢出房间 */
public class ForceExitMessage extends RoomMessage {
	public User toUserInfo;

	ForceExitMessage(JSONObject o) {
		super(o);
		toUserInfo = toUser;
	}
}

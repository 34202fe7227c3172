/*
 * Rename message that reads userId and name from top-level keys rather than from the user object.
 */
package com.zenlanor.mobileshow.bean.message;

import org.json.JSONObject;

/** 用户改名：userId 的新名字 name */
public class ChangeNameMessage extends RoomMessage {
	public String userId, name;

	ChangeNameMessage(JSONObject o) {
		super(o);
		userId = o.optString("userId");
		name = o.optString("name");
	}
}

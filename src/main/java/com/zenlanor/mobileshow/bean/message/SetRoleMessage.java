package com.zenlanor.mobileshow.bean.message;

import org.json.JSONObject;

/** user 变更 toUser 的房间角色 */
public class SetRoleMessage extends RoomMessage {
	SetRoleMessage(JSONObject o) {
		super(o);
	}
}

/*
 * Site-wide broadcast; adds only the target roomId, which is empty when absent.
 */
package com.zenlanor.mobileshow.bean.message;

import org.json.JSONObject;

/** 全站广播：user 发的 content，点击可进入 roomId 房间 */
public class BroadcastMessage extends RoomMessage {
	public String roomId;

	BroadcastMessage(JSONObject o) {
		super(o);
		roomId = o.optString("roomId");
	}
}

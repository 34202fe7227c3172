/*
 * Holds a site-wide notice read from one chat JSON object, after the base constructor has read the
 * shared fields.
 */
package com.zenlanor.mobileshow.bean.message;

import org.json.JSONObject;

/** 全站通知：type 1（JSON 的 subType）为礼物跑道，userName 在 roomId 房间送给 toUserName giftCount 个 giftName */
public class ServerNoticeMessage extends RoomMessage {
	public int type, giftCount;
	public String timestamp, userName, toUserName, giftName, roomId;

	ServerNoticeMessage(JSONObject o) {
		super(o);
		// Read from subType; a missing key yields 0, as optInt does.
		type = o.optInt("subType");
		giftCount = o.optInt("giftCount");
		timestamp = o.optString("timestamp");
		userName = o.optString("userName");
		toUserName = o.optString("toUserName");
		giftName = o.optString("giftName");
		roomId = o.optString("roomId");
	}
}

/*
 * Tells viewers to move to another room; roomId is empty when the key is missing.
 */
package com.zenlanor.mobileshow.bean.message;

import org.json.JSONObject;

/** 观众转移到 roomId 房间 */
public class TransferAudienceMessage extends RoomMessage {
	public String roomId;

	TransferAudienceMessage(JSONObject o) {
		super(o);
		roomId = o.optString("roomId");
	}
}

/*
 * Room-size correction; the count defaults to 0 when the key is missing.
 */
package com.zenlanor.mobileshow.bean.message;

import org.json.JSONObject;

/** 房间人数校正 */
public class CorrectionMessage extends RoomMessage {
	public int currentRoomUserCount;

	CorrectionMessage(JSONObject o) {
		super(o);
		currentRoomUserCount = o.optInt("currentRoomUserCount");
	}
}

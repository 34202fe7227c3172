package com.zenlanor.mobileshow.bean.message;

import org.json.JSONObject;

/** user 进出房间：type 21 进入（JSON 的 subType）；enterEffect 为 "1" 时播放 enterEffectPath 的进场特效 */
public class EnterOrExitRoomMessage extends RoomMessage {
	public int type;
	public String enterEffect, enterEffectPath;

	EnterOrExitRoomMessage(JSONObject o) {
		super(o);
		type = o.optInt("subType");
		enterEffect = o.optString("enterEffect");
		enterEffectPath = o.optString("enterEffectPath");
	}
}

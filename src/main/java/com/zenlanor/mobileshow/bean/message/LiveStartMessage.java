/*
 * Live-start message carrying the new stream URL and live id, each an empty string when missing.
 */
package com.zenlanor.mobileshow.bean.message;

import org.json.JSONObject;

/** 开播：新的流地址和直播 id */
public class LiveStartMessage extends RoomMessage {
	public String urlRTMP, liveId;

	LiveStartMessage(JSONObject o) {
		super(o);
		urlRTMP = o.optString("urlRTMP");
		liveId = o.optString("liveId");
	}
}

/*
 * Microphone state message; isMute defaults to 0, so a missing key reads as not muted.
 */
package com.zenlanor.mobileshow.bean.message;

import org.json.JSONObject;

/** 主播麦克风：isMute 1 为静音 */
public class OpenOrClosMmicrophoneMessage extends RoomMessage {
	public int isMute;

	OpenOrClosMmicrophoneMessage(JSONObject o) {
		super(o);
		isMute = o.optInt("isMute");
	}
}

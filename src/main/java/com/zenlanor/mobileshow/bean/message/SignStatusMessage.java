/*
 * Carries the current user's sign-in status; a missing status key reads as false.
 */
package com.zenlanor.mobileshow.bean.message;

import org.json.JSONObject;

/** 本人签到状态 */
public class SignStatusMessage extends RoomMessage {
	public boolean status;

	SignStatusMessage(JSONObject o) {
		super(o);
		status = o.optBoolean("status");
	}
}

/*
 * Carries today's sign-in count as a string; a missing key leaves it empty.
 */
package com.zenlanor.mobileshow.bean.message;

import org.json.JSONObject;

/** 今日签到人数 */
public class SignCountMessage extends RoomMessage {
	public String usercount;

	SignCountMessage(JSONObject o) {
		super(o);
		usercount = o.optString("usercount");
	}
}

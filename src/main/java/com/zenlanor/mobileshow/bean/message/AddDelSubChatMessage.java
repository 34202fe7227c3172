/*
 * Follow-count update message.
 */
package com.zenlanor.mobileshow.bean.message;

import org.json.JSONObject;

/** 关注人数变化：masterId 为被关注的主播（取自 JSON 的 masterId），count 为其关注数 */
public class AddDelSubChatMessage extends RoomMessage {
	public int count;

	AddDelSubChatMessage(JSONObject o) {
		super(o);
		// Overwrites the masterId that the base constructor copied from user with the top-level
		// key.
		masterId = o.optString("masterId");
		count = o.optInt("count");
	}
}

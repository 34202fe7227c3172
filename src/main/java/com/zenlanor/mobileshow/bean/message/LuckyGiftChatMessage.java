/*
 * Lucky-gift win chat line; adds only the winner's userId, read from a top-level key.
 */
package com.zenlanor.mobileshow.bean.message;

import org.json.JSONObject;

/** 幸运礼物中奖的聊天行（content），userId 为中奖人 */
public class LuckyGiftChatMessage extends RoomMessage {
	public String userId;

	LuckyGiftChatMessage(JSONObject o) {
		super(o);
		userId = o.optString("userId");
	}
}

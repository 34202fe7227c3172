/*
 * Gift message whose details sit in a nested gift object.
 */
package com.zenlanor.mobileshow.bean.message;

import org.json.JSONException;
import org.json.JSONObject;

/** 送礼：JSON 的 gift 对象 */
public class GiftMessage extends RoomMessage {
	/** userName 送给 toUserName giftCount 个 giftName */
	public static class Gift {
		public String userId, userName, toUserId, toUserName, giftName;
		public int giftCount;
	}

	public Gift gift = new Gift();

	GiftMessage(JSONObject o) throws JSONException {
		super(o);
		// getJSONObject throws when gift is missing, so parse fails for such a line; inner keys
		// default to empty strings and the count to 0.
		JSONObject g = o.getJSONObject("gift");
		gift.userId = g.optString("userId");
		gift.userName = g.optString("userName");
		gift.toUserId = g.optString("toUserId");
		gift.toUserName = g.optString("toUserName");
		gift.giftName = g.optString("giftName");
		gift.giftCount = g.optInt("giftCount");
	}
}

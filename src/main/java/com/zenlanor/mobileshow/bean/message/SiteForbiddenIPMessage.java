/*
 * An IP ban notice; besides the shared fields it reads targetUserId, empty when missing.
 */
package com.zenlanor.mobileshow.bean.message;

import org.json.JSONObject;

/** 封 IP：targetUserId（即 toUser）的 IP 被封 */
public class SiteForbiddenIPMessage extends RoomMessage {
	public String targetUserId;

	SiteForbiddenIPMessage(JSONObject o) {
		super(o);
		targetUserId = o.optString("targetUserId");
	}
}

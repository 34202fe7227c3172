/*
 * Announces a user level-up; userId is read beside the shared fields, empty if missing.
 */
package com.zenlanor.mobileshow.bean.message;

import org.json.JSONObject;

/** userId（即 user）升级 */
public class UserUpgradeMessage extends RoomMessage {
	public String userId;

	UserUpgradeMessage(JSONObject o) {
		super(o);
		userId = o.optString("userId");
	}
}

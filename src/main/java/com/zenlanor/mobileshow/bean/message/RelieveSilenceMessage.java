package com.zenlanor.mobileshow.bean.message;

import org.json.JSONObject;

/** user 解除 toUser 的禁言 */
public class RelieveSilenceMessage extends RoomMessage {
	RelieveSilenceMessage(JSONObject o) {
		super(o);
	}
}

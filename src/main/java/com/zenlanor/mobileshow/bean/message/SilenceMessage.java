/*
 * A silence event adds no fields; its constructor only calls the base constructor.
 */
package com.zenlanor.mobileshow.bean.message;

import org.json.JSONObject;

/** user 禁言 toUser */
public class SilenceMessage extends RoomMessage {
	SilenceMessage(JSONObject o) {
		super(o);
	}
}

/*
 * Room notice; adds nothing to the base fields, and its text is content.
 */
package com.zenlanor.mobileshow.bean.message;

import org.json.JSONObject;

/** 房间公告，文字为 content（toString） */
public class RoomNoticeMessage extends RoomMessage {
	RoomNoticeMessage(JSONObject o) {
		super(o);
	}
}

/*
 * Holds one audience-list page: ucount is the room total, users the parsed entries in array order.
 */
package com.zenlanor.mobileshow.bean.message;

import com.zenlanor.mobileshow.bean.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/** 观众列表的一页 users，ucount 为房间总人数 */
public class UserListMessage extends RoomMessage {
	public int ucount;
	public ArrayList<User> users = new ArrayList<User>();

	UserListMessage(JSONObject o) throws JSONException {
		super(o);
		ucount = o.optInt("ucount");
		// getJSONArray throws when users is missing, so a message without it fails to construct.
		JSONArray items = o.getJSONArray("users");
		for (int i = 0; i < items.length(); i++) {
			users.add(parseUser(items.getJSONObject(i)));
		}
	}
}

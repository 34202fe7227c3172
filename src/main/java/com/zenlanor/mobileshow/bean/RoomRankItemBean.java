/*
 * Rank row whose fields can be set only by createFromJsonObject; afterwards they are exposed
 * read-only through getters.
 */
package com.zenlanor.mobileshow.bean;

import org.json.JSONObject;

/**
 * 房间排行榜一行：送礼用户的头像、昵称、送出乐币
 */
public class RoomRankItemBean {
	private String image;
	private String name;
	private String sum;

	public static RoomRankItemBean createFromJsonObject(JSONObject json) {
		RoomRankItemBean bean = new RoomRankItemBean();
		// optString yields an empty string for a missing key, so these getters never return null.
		bean.image = json.optString("image");
		bean.name = json.optString("name");
		bean.sum = json.optString("sum");
		return bean;
	}

	public String getImage() {
		return image;
	}

	public String getName() {
		return name;
	}

	public String getSum() {
		return sum;
	}
}

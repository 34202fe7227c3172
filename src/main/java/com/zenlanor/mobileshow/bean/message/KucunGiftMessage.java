/*
 * Inventory update message that turns the gifts array into KucunGiftBean items, keeping their
 * order.
 */
package com.zenlanor.mobileshow.bean.message;

import com.zenlanor.mobileshow.bean.KucunGiftBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** 本人库存礼物数量的变化：每项 giftId 剩 number 个 */
public class KucunGiftMessage extends RoomMessage {
	public List<KucunGiftBean> gifts = new ArrayList<KucunGiftBean>();

	KucunGiftMessage(JSONObject o) throws JSONException {
		super(o);
		// A missing gifts array, or an element that is not an object, throws JSONException out of
		// parse; an empty array gives an empty list.
		JSONArray items = o.getJSONArray("gifts");
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			KucunGiftBean bean = new KucunGiftBean();
			bean.setGiftId(item.optString("giftId"));
			bean.setNumber(item.optInt("number"));
			gifts.add(bean);
		}
	}
}

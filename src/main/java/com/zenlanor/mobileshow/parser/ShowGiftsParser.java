/*
 * Builds gift and gift-type lists from the envelope's obj after the base parse; each list stays
 * null when obj is not an object or its array is missing.
 */
package com.zenlanor.mobileshow.parser;

import com.zenlanor.mobileshow.bean.GiftType;
import com.zenlanor.mobileshow.bean.ShowGiftBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼物列表：obj = {"types":[礼物类型], "gifts":[手机端可送的礼物]}
 */
public class ShowGiftsParser extends ShowCommonParser {
	public List<ShowGiftBean> noWebGiftBeans;
	public List<GiftType> types;

	public ShowGiftsParser(String content) {
		super(content);
		// A missing obj, or one that is an array, leaves both lists null rather than empty.
		if (!(obj instanceof JSONObject)) {
			return;
		}
		JSONArray gifts = ((JSONObject) obj).optJSONArray("gifts");
		if (gifts != null) {
			noWebGiftBeans = new ArrayList<ShowGiftBean>();
			for (int i = 0; i < gifts.length(); i++) {
				// Built with false, where the stock-gift parser passes true.
				noWebGiftBeans.add(new ShowGiftBean(gifts.optJSONObject(i), false));
			}
		}
		JSONArray typeArray = ((JSONObject) obj).optJSONArray("types");
		if (typeArray != null) {
			types = new ArrayList<GiftType>();
			for (int i = 0; i < typeArray.length(); i++) {
				JSONObject json = typeArray.optJSONObject(i);
				GiftType type = new GiftType();
				type.typeId = json.optString("typeId");
				type.typeName = json.optString("typeName");
				type.isShow = json.optString("isShow");
				// sort defaults to 0 when missing; the string fields default to empty.
				type.sort = json.optInt("sort");
				types.add(type);
			}
		}
	}
}

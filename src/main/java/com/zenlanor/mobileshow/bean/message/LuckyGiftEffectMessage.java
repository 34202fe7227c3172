/*
 * Lucky-gift effect message that copies each entry of the lists array into a LuckyGiftEffectBean,
 * keeping their order.
 */
package com.zenlanor.mobileshow.bean.message;

import com.zenlanor.mobileshow.bean.LuckyGiftEffectBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** 幸运礼物特效：每项 giftNum 倍的奖励出现 count 次 */
public class LuckyGiftEffectMessage extends RoomMessage {
	public List<LuckyGiftEffectBean> lists = new ArrayList<LuckyGiftEffectBean>();

	LuckyGiftEffectMessage(JSONObject o) throws JSONException {
		super(o);
		// getJSONArray throws when lists is missing, so parse fails; entries lacking count or
		// giftNum get 0.
		JSONArray items = o.getJSONArray("lists");
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			LuckyGiftEffectBean bean = new LuckyGiftEffectBean();
			bean.count = item.optInt("count");
			bean.giftNum = item.optInt("giftNum");
			lists.add(bean);
		}
	}
}

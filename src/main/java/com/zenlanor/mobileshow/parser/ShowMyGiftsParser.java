/*
 * Fills stock gifts from an obj array; the list starts empty and stays so when obj is anything
 * else.
 */
package com.zenlanor.mobileshow.parser;

import com.zenlanor.mobileshow.bean.ShowGiftBean;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 库存礼物：obj = [库存礼物（带数量 giftNumber）]
 */
public class ShowMyGiftsParser extends ShowCommonParser {
	public List<ShowGiftBean> beans = new ArrayList<ShowGiftBean>();

	public ShowMyGiftsParser(String content) {
		super(content);
		// Success is not checked; only obj's type decides.
		if (obj instanceof JSONArray) {
			JSONArray array = (JSONArray) obj;
			for (int i = 0; i < array.length(); i++) {
				beans.add(new ShowGiftBean(array.optJSONObject(i), true));
			}
		}
	}
}

/*
 * Turns the envelope's obj array into subscribed-master entries, or null on failure.
 */
package com.zenlanor.mobileshow.parser;

import com.zenlanor.mobileshow.bean.ShowMySubBean;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * 关注的主播：obj = [关注的主播]
 */
public class ShowMySubListParser {

	/**
	 * 失败或不是 JSON 时返回 null
	 */
	public static ArrayList<ShowMySubBean> parseToData(String content) {
		ShowCommonParser parser = new ShowCommonParser(content);
		// A successful reply with an empty array gives an empty list, not null.
		if (!parser.isSucc() || !(parser.obj instanceof JSONArray)) {
			return null;
		}
		JSONArray array = (JSONArray) parser.obj;
		ArrayList<ShowMySubBean> list = new ArrayList<ShowMySubBean>();
		for (int i = 0; i < array.length(); i++) {
			// Non-object entries are passed on as null.
			list.add(new ShowMySubBean(array.optJSONObject(i)));
		}
		return list;
	}
}

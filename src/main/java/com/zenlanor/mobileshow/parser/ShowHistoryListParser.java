/*
 * Turns the envelope's obj array into viewing-history records, or null.
 */
package com.zenlanor.mobileshow.parser;

import com.zenlanor.mobileshow.bean.ShowHistory;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * 服务器的观看历史：obj = [观看记录]
 */
public class ShowHistoryListParser {

	/**
	 * 失败或不是 JSON 时返回 null
	 */
	public static ArrayList<ShowHistory> parseToData(String content) {
		ShowCommonParser parser = new ShowCommonParser(content);
		// An unsuccessful reply or a non-array obj gives null rather than an empty list.
		if (!parser.isSucc() || !(parser.obj instanceof JSONArray)) {
			return null;
		}
		JSONArray array = (JSONArray) parser.obj;
		ArrayList<ShowHistory> list = new ArrayList<ShowHistory>();
		try {
			for (int i = 0; i < array.length(); i++) {
				list.add(ShowHistory.createFromJsonObject(array.getJSONObject(i)));
			}
		} catch (JSONException e) {
			// One entry that is not an object fails the whole list, returning null.
			return null;
		}
		return list;
	}
}

/*
 * Turns the envelope's obj array into version entries in server order, or null.
 */
package com.zenlanor.mobileshow.parser;

import com.zenlanor.mobileshow.bean.VersionInfo;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * 版本列表：obj = [{url, info, ver}, {type, freq, ver}]
 */
public class VersionInfoParser {

	/**
	 * 失败或不是 JSON 时返回 null
	 */
	public static ArrayList<VersionInfo> parseToObjectList(String content) {
		ShowCommonParser parser = new ShowCommonParser(content);
		// A failed reply or an obj that is not an array returns null; an empty array returns an
		// empty list.
		if (!parser.isSucc() || !(parser.obj instanceof JSONArray)) {
			return null;
		}
		JSONArray array = (JSONArray) parser.obj;
		ArrayList<VersionInfo> list = new ArrayList<VersionInfo>();
		for (int i = 0; i < array.length(); i++) {
			list.add(new VersionInfo(array.optJSONObject(i)));
		}
		return list;
	}
}

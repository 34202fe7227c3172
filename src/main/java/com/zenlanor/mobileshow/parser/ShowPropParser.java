/*
 * Fills the yellow and purple VIP price lists from obj after the base parse; both start empty and
 * stay so when obj is not an object.
 */
package com.zenlanor.mobileshow.parser;

import com.zenlanor.mobileshow.bean.ShowPropItemBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * VIP 价格表：obj = {"yellowVip":[价格], "purpleVip":[价格]}
 */
public class ShowPropParser extends ShowCommonParser {
	public ArrayList<ShowPropItemBean> yellowVipList = new ArrayList<ShowPropItemBean>();
	public ArrayList<ShowPropItemBean> purpleVipList = new ArrayList<ShowPropItemBean>();

	public ShowPropParser(String content) {
		super(content);
		if (obj instanceof JSONObject) {
			fill(((JSONObject) obj).optJSONArray("yellowVip"), yellowVipList);
			fill(((JSONObject) obj).optJSONArray("purpleVip"), purpleVipList);
		}
	}

	private static void fill(JSONArray array, ArrayList<ShowPropItemBean> list) {
		// The null check sits in the loop condition, so a missing array adds nothing.
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(new ShowPropItemBean(array.optJSONObject(i)));
		}
	}
}

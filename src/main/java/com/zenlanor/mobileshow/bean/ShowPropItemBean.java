/*
 * Read-only VIP price entry, parsed once from JSON into final string fields.
 */
package com.zenlanor.mobileshow.bean;

import org.json.JSONObject;

/**
 * VIP 价格表的一项：id、道具id、名称（如"1个月"）、价格(乐币)、赠送乐币
 */
public class ShowPropItemBean {
	private final String id;
	private final String propId;
	private final String propName;
	private final String price;
	private final String presentMoney;

	public ShowPropItemBean(JSONObject json) {
		id = json.optString("id");
		propId = json.optString("propId");
		propName = json.optString("propName");
		// A missing price or bonus reads as "0" rather than as an empty string, while the other
		// fields default to empty strings.
		price = json.optString("price", "0");
		presentMoney = json.optString("presentMoney", "0");
	}

	public String getId() {
		return id;
	}

	public String getPropId() {
		return propId;
	}

	public String getPropName() {
		return propName;
	}

	public String getPrice() {
		return price;
	}

	public String getPresentMoney() {
		return presentMoney;
	}
}

/*
 * Gift picker cell. The JSON constructor fills a real gift and records whether it comes from
 * inventory, while the no-arg constructor leaves every field at its default, marking a blank
 * filler cell. After construction only giftNumber and the selection flag can change.
 */
package com.zenlanor.mobileshow.bean;

import org.json.JSONObject;

/**
 * 礼物：普通礼物带价格(乐币)，库存礼物(kucun)带数量；无 giftId 的为空白格
 */
public class ShowGiftBean {
	private String giftId;
	private String giftName;
	private String giftIcon;
	private String giftPrice;
	private int giftNumber;
	/** 礼物类型，对应 GiftType.typeId */
	private String mgiftType;
	private boolean kucun;
	private boolean selected;

	/** 空白格 */
	public ShowGiftBean() {
	}

	public ShowGiftBean(JSONObject json, boolean kucun) {
		// Missing keys become empty strings, so a parsed gift has an empty giftId, never a null
		// one; only the blank-cell constructor leaves giftId null.
		giftId = json.optString("giftId");
		giftName = json.optString("giftName");
		giftIcon = json.optString("giftIcon");
		giftPrice = json.optString("giftPrice");
		// optInt gives 0 when the key is missing or not numeric.
		giftNumber = json.optInt("giftNumber");
		mgiftType = json.optString("mgiftType");
		this.kucun = kucun;
	}

	public String getGiftId() {
		return giftId;
	}

	public String getGiftName() {
		return giftName;
	}

	public String getGiftIcon() {
		return giftIcon;
	}

	public String getGiftPrice() {
		return giftPrice;
	}

	public int getGiftNumber() {
		return giftNumber;
	}

	public void setGiftNumber(int giftNumber) {
		this.giftNumber = giftNumber;
	}

	public String getMgiftType() {
		return mgiftType;
	}

	public boolean isKucun() {
		return kucun;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}

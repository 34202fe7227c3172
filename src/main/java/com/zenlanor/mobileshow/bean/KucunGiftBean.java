/*
 * Mutable holder for one inventory gift count, filled through its setters by KucunGiftMessage.
 */
package com.zenlanor.mobileshow.bean;

/**
 * 库存礼物数量变化：礼物 giftId 剩 number 个
 */
public class KucunGiftBean {
	private String giftId;
	private int number;

	public String getGiftId() {
		return giftId;
	}

	public void setGiftId(String giftId) {
		this.giftId = giftId;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}
}

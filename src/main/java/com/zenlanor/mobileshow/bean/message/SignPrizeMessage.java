/*
 * Carries a sign-in reward notice; name, rank and coin stay strings, empty when their keys are
 * missing.
 */
package com.zenlanor.mobileshow.bean.message;

import org.json.JSONObject;

/** 签到奖励：name 是今天第 rank 个签到的，奖励 coin 乐币 */
public class SignPrizeMessage extends RoomMessage {
	public String name, rank, coin;

	SignPrizeMessage(JSONObject o) {
		super(o);
		name = o.optString("name");
		rank = o.optString("rank");
		coin = o.optString("coin");
	}
}

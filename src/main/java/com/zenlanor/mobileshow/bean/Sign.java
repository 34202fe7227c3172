/*
 * Sign-in record built by createFromJsonObject. continueDay is the only numeric field and defaults
 * to 0 when missing; the other fields are strings that default to empty.
 */
package com.zenlanor.mobileshow.bean;

import org.json.JSONObject;

/**
 * 签到记录：今日第几个签到、签到序号、连续签到天数、任务签到、签到时间
 */
public class Sign {
	public String sequence;
	public String index;
	public int continueDay;
	public String tasksign;
	public String datetime;

	public static Sign createFromJsonObject(JSONObject json) {
		Sign sign = new Sign();
		sign.sequence = json.optString("sequence");
		sign.index = json.optString("index");
		sign.continueDay = json.optInt("continueDay");
		sign.tasksign = json.optString("tasksign");
		sign.datetime = json.optString("datetime");
		return sign;
	}
}

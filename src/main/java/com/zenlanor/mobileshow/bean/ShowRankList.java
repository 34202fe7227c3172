/*
 * Response holder: a fixed code plus a mutable map from board number to that board's rows, which
 * the caller fills after construction.
 */
package com.zenlanor.mobileshow.bean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 排行榜数据：返回码和各榜单。键 1-4 明星日/周/月/超级榜，5-8 富豪榜，9-12 人气榜，
 * 13、14 幸运礼物周星本周/上周
 */
public class ShowRankList {
	private final String code;
	public Map<Integer, List<ShowRankBean>> rankList = new HashMap<Integer, List<ShowRankBean>>();

	public ShowRankList(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}

/*
 * Builds the rank boards from the envelope; only an empty code, as from non-JSON or a missing code
 * key, yields null.
 */
package com.zenlanor.mobileshow.parser;

import com.zenlanor.mobileshow.bean.ShowRankBean;
import com.zenlanor.mobileshow.bean.ShowRankList;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜：obj = {"1":[行], ..., "14":[行]}，键见 ShowRankList
 */
public class ShowRankParser {

	/**
	 * 不是 JSON 时返回 null
	 */
	public static ShowRankList parseListToData(String content) {
		ShowCommonParser parser = new ShowCommonParser(content);
		// Success is not required: any non-empty code, even a failure one, still gives a result
		// carrying that code.
		if ("".equals(parser.getCode())) {
			return null;
		}
		ShowRankList result = new ShowRankList(parser.getCode());
		if (parser.obj instanceof JSONObject) {
			// Boards are keyed 1 to 14; a missing key leaves that board out of rankList.
			for (int board = 1; board <= 14; board++) {
				JSONArray rows = ((JSONObject) parser.obj).optJSONArray(String.valueOf(board));
				if (rows != null) {
					List<ShowRankBean> list = new ArrayList<ShowRankBean>();
					for (int i = 0; i < rows.length(); i++) {
						list.add(new ShowRankBean(rows.optJSONObject(i)));
					}
					result.rankList.put(board, list);
				}
			}
		}
		return result;
	}
}

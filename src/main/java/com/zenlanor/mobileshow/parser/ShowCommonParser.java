/*
 * Parses the common reply envelope once in its constructor, keeping code, message and raw obj for
 * subclasses and the static parsers to read further.
 */
package com.zenlanor.mobileshow.parser;

import com.zenlanor.mobileshow.bean.ShowUserBean;
import com.zenlanor.mobileshow.util.L;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 秀场服务器通用返回 {"code":"000000","msg":"...","obj":...}。不是 JSON 时 code 为空串。
 * obj 是带 userId 的对象时即当前用户信息（如送礼后返回的用户）。
 */
public class ShowCommonParser {
	/**
	 * Starts empty so a non-JSON body leaves isSucc false and getCode empty.
	 */
	private String code = "";
	private String msg = "";
	/** 返回的 obj：JSONObject、JSONArray 或 null */
	protected Object obj;
	public ShowUserBean showUserBean;

	public ShowCommonParser(String content) {
		try {
			JSONObject json = new JSONObject(content);
			code = json.optString("code");
			msg = json.optString("msg");
			obj = json.opt("obj");
		} catch (JSONException e) {
			L.e("ShowCommonParser", e.getMessage());
		}
		// Runs even after a parse error; obj stays null then, so no user is built.
		if (obj instanceof JSONObject && ((JSONObject) obj).has("userId")) {
			showUserBean = ShowUserBean.fromJson((JSONObject) obj);
		}
	}

	public boolean isSucc() {
		return "000000".equals(code);
	}

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}
}

/*
 * Immutable version-list entry. One class serves both list items, so each object has only its own
 * item's fields filled and the rest left as empty strings.
 */
package com.zenlanor.mobileshow.bean;

import org.json.JSONObject;

/**
 * 版本列表的一项：第 0 项为最新版本(url, info, ver)，第 1 项为当前版本的更新方式(type, freq, ver)
 */
public class VersionInfo {
	private final String url;
	private final String info;
	private final String ver;
	private final String type;
	private final String freq;

	/**
	 * optString leaves a missing key as an empty string instead of throwing.
	 */
	public VersionInfo(JSONObject json) {
		url = json.optString("url");
		info = json.optString("info");
		ver = json.optString("ver");
		type = json.optString("type");
		freq = json.optString("freq");
	}

	public String getUrl() {
		return url;
	}

	public String getInfo() {
		return info;
	}

	public String getVer() {
		return ver;
	}

	public String getType() {
		return type;
	}

	public String getFreq() {
		return freq;
	}
}

// Working replacement for the zenlanor net library's request: a URL and its form parameters.
package com.zenlanor.lib.net;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一次请求：地址和表单参数（按加入顺序，以 HTTP POST 表单发送）
 */
public class Request {

	private final String mUrl;
	private final Map<String, String> mParams = new LinkedHashMap<String, String>();

	public Request(String url) {
		mUrl = url;
	}

	public Request addParam(String key, String value) {
		mParams.put(key, value);
		return this;
	}

	public String getUrl() {
		return mUrl;
	}

	public Map<String, String> getParams() {
		return mParams;
	}
}

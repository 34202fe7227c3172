// Working replacement for the zenlanor net library's request manager, on java.net.HttpURLConnection.
package com.zenlanor.lib.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.zenlanor.mobileshow.ShowMainApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在后台线程发送 POST 表单请求，结果在主线程回调。
 * 缓存模式：504 只走网络；503 先回调缓存（onCacheLoaded）再走网络（onSuccess）；
 * 501 同 503，且没有缓存时第一次的网络结果也回调 onCacheLoaded。缓存存在应用的 SharedPreferences 中，按地址+参数区分。
 */
public class RequestManager {

	public interface DataLoadListener {
		void onCacheLoaded(String result);

		void onSuccess(int responseCode, String result);

		void onFailure(Throwable error, String content);
	}

	/** 请求线程（守护线程，不阻止进程退出） */
	static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "request");
		t.setDaemon(true);
		return t;
	});

	public static void requestData(Request request, DataLoadListener listener) {
		requestData(request, listener, 504);
	}

	public static void requestData(final Request request, final DataLoadListener listener, final int mode) {
		final String key = request.getUrl() + request.getParams();
		final SharedPreferences cache = ShowMainApplication.context.getSharedPreferences("request_cache", Context.MODE_PRIVATE);
		final String cached = mode == 504 ? null : cache.getString(key, null);
		if (cached != null) {
			post(() -> listener.onCacheLoaded(cached));
		}
		EXECUTOR.execute(() -> {
			try {
				HttpURLConnection conn = connect(request.getUrl(), form(request.getParams()));
				final int code = conn.getResponseCode();
				final String result = read(conn.getInputStream());
				if (mode != 504) {
					cache.edit().putString(key, result).apply();
				}
				post(() -> {
					if (mode == 501 && cached == null) {
						listener.onCacheLoaded(result);
					}
					listener.onSuccess(code, result);
				});
			} catch (Exception e) {
				post(() -> listener.onFailure(e, e.getMessage()));
			}
		});
	}

	/** 打开连接（form 不为 null 时以 POST 表单发送），应答码不是 2xx 时失败 */
	static HttpURLConnection connect(String url, String form) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		if (form != null) {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
		}
		int code = conn.getResponseCode();
		if (code / 100 != 2) {
			throw new IOException("HTTP " + code);
		}
		return conn;
	}

	/** 在主线程执行 */
	static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	private static String form(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> p : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
		}
		return sb.toString();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1;) {
			bytes.write(buf, 0, n);
		}
		in.close();
		return new String(bytes.toByteArray(), "UTF-8");
	}
}

// Working replacement for the zenlanor net library's file download (GET), on java.net.HttpURLConnection.
package com.zenlanor.lib.net;

import com.loopj.android.http.DownloadHttpResponseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * 下载文件到处理器的目标文件：进度、成功、失败都在主线程回调，最后一次进度 current == total，之后 onSuccess。
 */
public class RequestHttpClient {

	public static void requestGet(final String url, final DownloadHttpResponseHandler handler) {
		RequestManager.EXECUTOR.execute(() -> {
			final File file = handler.getTargetFile();
			try {
				HttpURLConnection conn = RequestManager.connect(url, null);
				final int code = conn.getResponseCode();
				final long total = conn.getContentLengthLong();
				long current = 0;
				long reported = 0;
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buf = new byte[64 * 1024];
					for (int n; (n = in.read(buf)) != -1;) {
						out.write(buf, 0, n);
						current += n;
						// 每满 1% 报告一次进度
						if (current < total && current - reported >= total / 100) {
							reported = current;
							progress(handler, total, current);
						}
					}
				} finally {
					in.close();
					out.close();
				}
				progress(handler, current, current);
				RequestManager.post(() -> handler.onSuccess(code, file.getPath()));
			} catch (Exception e) {
				RequestManager.post(() -> handler.onFailure(e, e.getMessage()));
			}
		});
	}

	private static void progress(final DownloadHttpResponseHandler handler, final long total, final long current) {
		RequestManager.post(() -> handler.onProgressUpdate(total, current));
	}
}

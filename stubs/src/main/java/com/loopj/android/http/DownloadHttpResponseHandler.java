// Working replacement for the download handler of the app's android-async-http copy (not in the
// published library): receives a download into a file; RequestHttpClient.requestGet drives it.
package com.loopj.android.http;

import java.io.File;

/**
 * 文件下载回调（主线程）：onProgressUpdate(total, current)，最后一次 current == total，然后 onSuccess；出错时 onFailure。
 */
public abstract class DownloadHttpResponseHandler {

	private final File mFile;

	public DownloadHttpResponseHandler(File file) {
		mFile = file;
	}

	public File getTargetFile() {
		return mFile;
	}

	public abstract void onProgressUpdate(long totalSize, long currentSize);

	/** 下载完成，content 为文件路径 */
	public void onSuccess(int statusCode, String content) {
	}

	/** 下载失败：删除不完整的文件 */
	public void onFailure(Throwable error, String content) {
		mFile.delete();
	}
}

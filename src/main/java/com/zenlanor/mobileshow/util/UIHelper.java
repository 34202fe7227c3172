/*
 * Shows short toasts, either directly on the main thread or from any thread through the main
 * looper, and posts or updates the app-download notification. Repeated calls to
 * showNotificationAppDownload with the same notifyId replace the same notification. A downloader
 * can therefore call it at each progress step, then once more with the finished file so that
 * tapping the notification opens the installer.
 */
package com.zenlanor.mobileshow.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import java.io.File;

/**
 * 提示与通知
 */
public class UIHelper {

	private static final String CHANNEL_DOWNLOAD = "mshow_download";

	public static void toast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void toast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 网络请求失败的提示
	 */
	public static void toast(Context context, Throwable error) {
		toast(context, "网络不给力，请稍后重试");
	}

	/**
	 * 可在任意线程调用，提示在主线程显示
	 */
	public static void toastAsync(final Context context, final String msg) {
		// A toast needs a thread with a Looper. Posting to the main looper lets background threads
		// show one, after a short delay until the main thread runs the post.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				toast(context, msg);
			}
		});
	}

	/**
	 * 应用下载通知
	 *
	 * @param total   总字节数，小于0时进度不定
	 * @param current 已下载字节数，未到 total 时显示进度条
	 * @param apk     下载完成的安装包，非空时点通知安装
	 * @param alert   false 时更新通知不再响铃震动
	 */
	public static void showNotificationAppDownload(Context context, String title, String text, String ticker,
			int icon, int notifyId, long total, long current, File apk, boolean alert) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Channels are required from Android O onward. Calling createNotificationChannel again
			// with an existing ID does not add a second channel, and low importance means the
			// channel makes no sound.
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_DOWNLOAD, "下载", NotificationManager.IMPORTANCE_LOW));
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_DOWNLOAD).setSmallIcon(icon)
				.setContentTitle(title).setContentText(text).setTicker(ticker).setOnlyAlertOnce(!alert).setAutoCancel(true);
		if (total < 0) {
			builder.setProgress(0, 0, true);
		} else if (current < total) {
			builder.setProgress(100, (int) (current * 100 / total), false);
		}
		if (apk != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(PhoneUtils.getApkUri(context, apk),
					"application/vnd.android.package-archive")
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// FLAG_IMMUTABLE means whoever sends this PendingIntent cannot change the intent's
			// contents.
			builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
		}
		nm.notify(notifyId, builder.build());
	}
}

/*
 * Holds phone and app helpers: reading and comparing version names, wrapping a downloaded APK file
 * in a content URI for the installer, and leaving a screen that may be the last one in its task.
 */
package com.zenlanor.mobileshow.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.zenlanor.mobileshow.act.ShowHomePageActivity;

import java.io.File;

/**
 * 应用与手机相关的工具
 */
public class PhoneUtils {

	/**
	 * 当前应用的版本名，取不到时返回 null
	 */
	public static String getCurrentAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * 逐段比较两个版本号（缺少的段按 0 算），a 较新时大于 0；某段不是数字时抛 NumberFormatException
	 */
	public static int compareVersion(String a, String b) {
		String[] as = a.split("\\."), bs = b.split("\\.");
		// Segments are compared as numbers, not as text. "1.2" against "1.10" gives 2 - 10 = -8,
		// so b is newer. "1.0" against "1" pads the missing segment with 0 and returns 0. Only the
		// sign of the result matters, because it is just the first non-zero difference.
		for (int i = 0; i < Math.max(as.length, bs.length); i++) {
			int diff = Integer.parseInt(i < as.length ? as[i] : "0") - Integer.parseInt(i < bs.length ? bs[i] : "0");
			if (diff != 0) {
				return diff;
			}
		}
		return 0;
	}

	/**
	 * 应用文件目录中安装包的 content URI，交给安装程序读取
	 */
	public static Uri getApkUri(Context context, File apk) {
		// The authority must equal the FileProvider declared for this package. FileProvider throws
		// IllegalArgumentException if the file lies outside its configured paths.
		return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
	}

	/**
	 * 从推送打开的页面返回：应用没有别的页面时先打开首页，再关闭当前页
	 */
	public static void goBackOperate(Activity activity) {
		// isTaskRoot is true when this activity is at the bottom of its task, so finishing it
		// alone would leave the app. The home page is started first for that case.
		if (activity.isTaskRoot()) {
			activity.startActivity(new Intent(activity, ShowHomePageActivity.class));
		}
		activity.finish();
	}
}

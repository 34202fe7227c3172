package com.zenlanor.mobileshow.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.zenlanor.mobileshow.act.ShowHomePageActivity;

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
	 * 从推送打开的页面返回：应用没有别的页面时先打开首页，再关闭当前页
	 */
	public static void goBackOperate(Activity activity) {
		if (activity.isTaskRoot()) {
			activity.startActivity(new Intent(activity, ShowHomePageActivity.class));
		}
		activity.finish();
	}
}

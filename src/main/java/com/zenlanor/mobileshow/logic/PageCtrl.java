/*
 * Starts activities through explicit intents; the generic start method assembles extras and flags,
 * and the recharge shortcut hands off to the recharge page.
 */
package com.zenlanor.mobileshow.logic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zenlanor.mobileshow.act.ShowRechargeActivity;

/**
 * 页面跳转
 */
public class PageCtrl {

	/**
	 * 打开页面
	 *
	 * @param finish 打开后关闭来源页(来源是 Activity 时)
	 * @param extras 传给新页面的参数，可为 null
	 * @param flags  Intent 标志，可为 null
	 */
	public static void start(Context from, Class<?> to, boolean finish, Bundle extras, Integer flags) {
		Intent intent = new Intent(from, to);
		if (extras != null) {
			intent.putExtras(extras);
		}
		if (flags != null) {
			intent.addFlags(flags);
		}
		// Starting from a non-activity context needs a new task, so that flag is added whenever
		// from is not an Activity.
		if (!(from instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		from.startActivity(intent);
		if (finish && from instanceof Activity) {
			((Activity) from).finish();
		}
	}

	/**
	 * 打开充值页
	 */
	public static void startShowRechargeActivity(Context context) {
		ShowRechargeActivity.startPage(context, false);
	}
}

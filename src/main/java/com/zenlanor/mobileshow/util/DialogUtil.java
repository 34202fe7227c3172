/*
 * Builds Android dialogs: a two-button dialog, a one-button dialog, a text-only dialog and a
 * waiting spinner. The three AlertDialog variants share the private builder helper, which sets the
 * title and message only when they are non-empty. Each variant then attaches its buttons and
 * creates the dialog without showing it, so callers must call show() themselves.
 */
package com.zenlanor.mobileshow.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

/**
 * 对话框工具
 */
public class DialogUtil {

	/** 两个按钮对话框的回调 */
	public interface CustomDialogCallBack {
		void OkClick();

		void CancelClick();
	}

	/** 单按钮对话框的回调 */
	public interface OneButtonCallBack {
		void click();
	}

	/**
	 * 确定/取消对话框；标题为空时不显示标题
	 *
	 * @param okText     确定按钮文字
	 * @param cancelText 取消按钮文字
	 */
	public static Dialog createCommonDialog(Context context, final CustomDialogCallBack callBack, String title,
			String content, String okText, String cancelText) {
		// Each button forwards to the matching callback method, and the AlertDialog dismisses
		// itself after a button click, so the callbacks need not close it. A null callBack is not
		// checked and throws NullPointerException only when a button is pressed.
		return builder(context, title, content).setPositiveButton(okText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				callBack.OkClick();
			}
		}).setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				callBack.CancelClick();
			}
		}).create();
	}

	public static Dialog createOneButtonDialog(Context context, String title, String content, String buttonText,
			final OneButtonCallBack callBack) {
		return builder(context, title, content).setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				callBack.click();
			}
		}).create();
	}

	/**
	 * 只有文字的提示框，点外面关闭
	 */
	public static Dialog createNoButtonDialog(Context context, String title, String content) {
		Dialog dialog = builder(context, title, content).create();
		// With no buttons, an outside touch is the only way to close it from inside the dialog;
		// the back key still cancels because cancelable stays at its default.
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	/**
	 * 请求进行中的等待框
	 */
	public static Dialog createProgressDialog(Context context) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage("请稍候...");
		// Only outside touches are blocked here; cancelable is left at its default, so the back
		// key can still dismiss the spinner.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	private static AlertDialog.Builder builder(Context context, String title, String content) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// TextUtils.isEmpty treats null and "" alike, so either one leaves out the title area or
		// the message entirely instead of showing a blank one.
		if (!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}
		if (!TextUtils.isEmpty(content)) {
			builder.setMessage(content);
		}
		return builder;
	}
}

/*
 * Shows a custom-layout prompt for a version update. Callers construct it with a theme and a
 * callback, set the four texts, then show it. onCreate inflates the layout and copies the stored
 * texts into the views. Either button dismisses the dialog and then reports which button was
 * pressed.
 */
package com.zenlanor.mobileshow.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenlanor.mobileshow.R;

/**
 * 版本更新提示框：标题、更新说明、取消和确定两个按钮，按下任一按钮关闭并回调
 */
public class UpdateApkDialog extends Dialog implements View.OnClickListener {

	public interface UpadateDialogButtonCallback {
		void positiveButton();

		void negativeButton();
	}

	private final UpadateDialogButtonCallback mCallback;
	/**
	 * These are held until onCreate runs, which happens once on the first show; setting them
	 * afterwards does not update views that already exist.
	 */
	private CharSequence mTitle, mText, mCancelText, mSureText;

	public UpdateApkDialog(Context context, int theme, UpadateDialogButtonCallback callback) {
		super(context, theme);
		mCallback = callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mshow_update_apk_dialog);
		((TextView) findViewById(R.id.update_title)).setText(mTitle);
		((TextView) findViewById(R.id.update_text)).setText(mText);
		Button cancel = (Button) findViewById(R.id.update_cancel);
		cancel.setText(mCancelText);
		cancel.setOnClickListener(this);
		Button sure = (Button) findViewById(R.id.update_sure);
		sure.setText(mSureText);
		sure.setOnClickListener(this);
	}

	public void setShowTitleText(String title) {
		mTitle = title;
	}

	public void setShowText(String text) {
		mText = text;
	}

	public void setShowCancelText(String text) {
		mCancelText = text;
	}

	public void setShowSureText(String text) {
		mSureText = text;
	}

	@Override
	public void onClick(View v) {
		// Dismissal comes first, so the dialog is already closing when the callback runs. Any view
		// other than the sure button is reported as cancel, and a null callback throws here.
		dismiss();
		if (v.getId() == R.id.update_sure) {
			mCallback.positiveButton();
		} else {
			mCallback.negativeButton();
		}
	}
}

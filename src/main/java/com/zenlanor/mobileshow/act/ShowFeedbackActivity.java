/*
 * Collects feedback text, rejects it when it is empty after trimming, and otherwise posts it to
 * the server behind a progress dialog. The dialog is dismissed on both success and failure before
 * any toast is shown. The page finishes only when the response parses as a success, so the text
 * stays in place for another try otherwise.
 */
package com.zenlanor.mobileshow.act;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zenlanor.lib.net.RequestManager;
import com.zenlanor.mobileshow.R;
import com.zenlanor.mobileshow.parser.ShowCommonParser;
import com.zenlanor.mobileshow.request.RequestBuilder;
import com.zenlanor.mobileshow.util.DialogUtil;
import com.zenlanor.mobileshow.util.EventReporter2;
import com.zenlanor.mobileshow.util.UIHelper;

/**
 * 意见反馈：填写内容提交到服务器，内容为空不提交。
 */
public class ShowFeedbackActivity extends CornerMenuBaseActivity {

	private EditText mEditFeedback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mshow_activity_feedback);
		showCornerMenu();
		mEditFeedback = (EditText) findViewById(R.id.edit_feedback);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		EventReporter2.onPageStart(this, EventReporter2.act_feedbackactivity, null);
	}

	private void submit() {
		// Trimming first means input made only of spaces counts as empty and is rejected without a
		// request.
		String content = mEditFeedback.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			UIHelper.toast(mContext, "反馈内容不能为空");
			return;
		}
		// A new dialog is created for each submission and captured by this listener, so each
		// request dismisses its own dialog.
		final Dialog progress = DialogUtil.createProgressDialog(mContext);
		progress.show();
		RequestManager.requestData(RequestBuilder.getFeedbackRequest(content), new RequestManager.DataLoadListener() {
			@Override
			public void onSuccess(int statusCode, String result) {
				progress.dismiss();
				ShowCommonParser parser = new ShowCommonParser(result);
				// Success closes the page. A rejection keeps it open and shows the server's
				// message, so the user can edit and submit again.
				if (parser.isSucc()) {
					UIHelper.toast(mContext, "提交成功，感谢您的反馈");
					finish();
				} else {
					UIHelper.toast(mContext, "提交失败：" + parser.getMsg());
				}
			}

			@Override
			public void onFailure(Throwable error, String errMsg) {
				progress.dismiss();
				UIHelper.toast(mContext, error);
			}

			@Override
			public void onCacheLoaded(String result) {
			}
		}, 504);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back) {
			finish();
		} else if (id == R.id.btn_submit) {
			submit();
		}
	}
}

/*
 * Displays five sign-in fields passed in as string extras. Each one is formatted into its own
 * string resource and set on its own TextView, and the page closes when the OK button is tapped.
 */
package com.zenlanor.mobileshow.act;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenlanor.mobileshow.R;

/**
 * 签到结果页：显示房间签到成功后传来的签到记录。
 */
public class SignActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mshow_activity_sign);
		// Each extra key must match the one put into the intent. A missing extra gives null as the
		// format argument.
		setLine(R.id.tv_sign_queue, R.string.acts_sign_queue, "SIGNQUEUE");
		setLine(R.id.tv_sign_index, R.string.acts_sign_index, "SIGNINDEX");
		setLine(R.id.tv_sign_continue, R.string.acts_sign_continue, "SIGNCONTINUE");
		setLine(R.id.tv_sign_tasksign, R.string.acts_sign_tasksign, "SIGNTASKSIGN");
		setLine(R.id.tv_sign_time, R.string.acts_sign_time, "SIGNTIME");
		findViewById(R.id.btn_sign_ok).setOnClickListener(this);
	}

	/** 房间传来的各项都是字符串 */
	private void setLine(int viewId, int formatId, String extraKey) {
		((TextView) findViewById(viewId)).setText(getString(formatId, getIntent().getStringExtra(extraKey)));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_sign_ok) {
			finish();
		}
	}
}

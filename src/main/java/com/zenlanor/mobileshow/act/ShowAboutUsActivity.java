/*
 * Shows the app label from the package manager and the current version name formatted into a
 * string resource. It reports the page start on each resume and closes on the back button.
 */
package com.zenlanor.mobileshow.act;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenlanor.mobileshow.R;
import com.zenlanor.mobileshow.util.EventReporter2;
import com.zenlanor.mobileshow.util.PhoneUtils;

/**
 * 关于我们：应用名称和版本号。
 */
public class ShowAboutUsActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mshow_activity_about_us);
		findViewById(R.id.btn_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_app_name)).setText(getApplicationInfo().loadLabel(getPackageManager()));
		((TextView) findViewById(R.id.tv_app_version)).setText(getString(R.string.acts_about_version,
				PhoneUtils.getCurrentAppVersionName(getApplicationContext())));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reporting in onResume rather than onCreate counts each return to this page as a new
		// view.
		EventReporter2.onPageStart(this, "秀场关于我们", null);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}
}

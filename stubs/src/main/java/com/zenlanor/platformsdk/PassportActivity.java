// Plain stand-in for the passport SDK's login screen (not available here): a plain screen built in code
// with user name, password, 登录 / 取消 and the QQ / 微博 / 微信 buttons; any password is accepted.
package com.zenlanor.platformsdk;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlanor.platformsdk.callback.AuthCallback;

/**
 * 通行证登录界面
 */
public class PassportActivity extends Activity {

	private AuthCallback mCallback;
	private EditText mNameEdit;
	private EditText mPasswordEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCallback = PassportUILib.sCallback;
		if (mCallback == null) {
			finish();
			return;
		}
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);
		TextView title = new TextView(this);
		title.setText("通行证登录");
		title.setTextSize(20);
		root.addView(title);
		mNameEdit = new EditText(this);
		mNameEdit.setHint("用户名");
		mNameEdit.setSingleLine();
		root.addView(mNameEdit);
		mPasswordEdit = new EditText(this);
		mPasswordEdit.setHint("密码");
		mPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		root.addView(mPasswordEdit);
		root.addView(button("登录", v -> login()));
		root.addView(button("取消", v -> onBackPressed()));
		LinearLayout others = new LinearLayout(this);
		String[] names = { "QQ", "微博", "微信" };
		for (int i = 0; i < names.length; i++) {
			final int platformId = i + 1;
			others.addView(button(names[i], v -> mCallback.onOtherLogin(platformId, this)),
					new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		}
		root.addView(others);
		setContentView(root);
	}

	private Button button(String label, View.OnClickListener listener) {
		Button btn = new Button(this);
		btn.setText(label);
		btn.setOnClickListener(listener);
		return btn;
	}

	private void login() {
		String name = mNameEdit.getText().toString().trim();
		if (name.isEmpty() || mPasswordEdit.length() == 0) {
			Toast.makeText(this, "请输入用户名和密码", Toast.LENGTH_SHORT).show();
			return;
		}
		String[] s = PassportLib.signIn(name);
		finish();
		mCallback.onLoginSuccess(s[0], s[1], s[2], s[3], s[4]);
	}

	@Override
	public void onBackPressed() {
		finish();
		mCallback.onCancel();
	}
}

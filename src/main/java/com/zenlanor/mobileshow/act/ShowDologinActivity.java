/*
 * Provides a bare screen with login and logout buttons. onCreate runs getExtras, findViews,
 * bindEvent and bindData in that order, so the views exist before listeners are attached. Login
 * opens the PPUtil login dialog only when no user is logged in, and otherwise just reports that
 * one is. Logout calls PPUtil.logout and reports success. startPage opens this screen through
 * PageCtrl.
 */
package com.zenlanor.mobileshow.act;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenlanor.mobileshow.R;
import com.zenlanor.mobileshow.logic.PageCtrl;
import com.zenlanor.mobileshow.util.PPUtil;
import com.zenlanor.mobileshow.util.UIHelper;

public class ShowDologinActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "ShowDologinActivity";

	public Handler mHandler = null;
	protected Context mContext = null;

	private TextView tv_userinfo;
	private Button bt_dologin, bt_dologout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mshow_activity_login);
		mContext = this;
		mHandler = bindHandler();

		getExtras();
		findViews();
		bindEvent();
		bindData();
	}

	/* 接收intent传递过来的参数目的是为了获取参数然后在findViews、bindEvent、bindData方法中使用 */
	void getExtras() {

	}

	/* 在此方法中进行findViewById */
	void findViews() {
		tv_userinfo = (TextView) findViewById(R.id.tv_userinfo);
		bt_dologin = (Button) findViewById(R.id.bt_dologin);
		bt_dologout = (Button) findViewById(R.id.bt_dologout);
	}

	/* 此方法中对findViews方法中的实例进行数据填充和绑定 */
	void bindData() {

	}

	/* 此方法中对findViews方法中的实例绑定事件 */
	void bindEvent() {
		bt_dologin.setOnClickListener(this);
		bt_dologout.setOnClickListener(this);
	}

	Handler bindHandler() {
		return mHandler;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Both buttons share this handler and are told apart by view ID.
		if (id == R.id.bt_dologin) {
			if(PPUtil.isLogined()){
				UIHelper.toast(mContext, "已经登录过了");
			}else{
				PPUtil.showLoginDialog(mContext);
			}
		} else if (id == R.id.bt_dologout) {
			PPUtil.logout();
			// The success toast is shown without checking whether anyone was logged in.
			UIHelper.toast(mContext, "注销成功");
		}
	}

	public static void startPage(Context from, boolean finish) {
		// The finish flag is passed straight to PageCtrl.start, with null for the two trailing
		// arguments.
		PageCtrl.start(from, ShowDologinActivity.class, finish, null, null);
	}
}

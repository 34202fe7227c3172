/*
 * Exchanges ledou for lebi. The page shows the owned ledou from the locally stored show user,
 * refreshes that user from the server when logged in, and checks the typed amount before posting
 * the exchange. Empty input, zero, and amounts above the stored balance are rejected. After a
 * successful exchange the field is cleared and the user is fetched again, so the owned count
 * updates.
 */
package com.zenlanor.mobileshow.act;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlanor.lib.net.RequestManager;
import com.zenlanor.lib173.db.UserDBUtil;
import com.zenlanor.mobileshow.R;
import com.zenlanor.mobileshow.bean.ShowUserBean;
import com.zenlanor.mobileshow.parser.ShowCommonParser;
import com.zenlanor.mobileshow.parser.ShowGetUserInfoParser;
import com.zenlanor.mobileshow.request.RequestBuilder;
import com.zenlanor.mobileshow.util.DialogUtil;
import com.zenlanor.mobileshow.util.EventReporter2;
import com.zenlanor.mobileshow.util.PPUtil;
import com.zenlanor.mobileshow.util.UIHelper;

import java.math.BigInteger;

/**
 * 乐豆兑换乐币：输入乐豆数量提交到服务器；为空、为0、多于已有乐豆都不提交。
 */
public class ShowLeDouRechargeActivity extends Activity implements View.OnClickListener {

	private TextView mOwned;
	private EditText mEditLedou;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mshow_activity_ledou_recharge);
		mOwned = (TextView) findViewById(R.id.tv_ledou_owned);
		mEditLedou = (EditText) findViewById(R.id.edit_ledou);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_exchange).setOnClickListener(this);
		bindOwned();
		if (PPUtil.isLogined()) {
			refreshUser();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		EventReporter2.onPageStart(this, "秀场乐豆兑换", null);
	}

	/** 本机保存的登录用户的乐豆，未登录为0 */
	private long ownedLedou() {
		// This reads the local copy, so the figure can lag behind the server until refreshUser
		// stores a newer user.
		ShowUserBean user = UserDBUtil.getLoginShowUser();
		if (user == null || TextUtils.isEmpty(user.getJindou())) {
			return 0;
		}
		return Long.parseLong(user.getJindou());
	}

	private void bindOwned() {
		// Called once with the stored value at creation and again after each refresh, so the text
		// first shows the cached count.
		mOwned.setText(getString(R.string.acts_ledou_owned, String.valueOf(ownedLedou())));
	}

	/** 从服务器取用户信息(乐豆、乐币)存到本机，并刷新显示 */
	private void refreshUser() {
		RequestManager.requestData(RequestBuilder.getShowI_infoRequest(), new RequestManager.DataLoadListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				ShowGetUserInfoParser parser = new ShowGetUserInfoParser(content);
				// A response without a user bean leaves both the stored user and the text
				// unchanged. A failed request is ignored in the same way.
				if (parser.showuserbean != null) {
					UserDBUtil.addShowUser(parser.showuserbean);
					bindOwned();
				}
			}

			@Override
			public void onFailure(Throwable error, String errMsg) {
			}

			@Override
			public void onCacheLoaded(String content) {
			}
		}, 504);
	}

	private void exchange() {
		String text = mEditLedou.getText().toString().trim();
		if (TextUtils.isEmpty(text)) {
			UIHelper.toast(this, "请输入兑换的乐豆数量");
			return;
		}
		// BigInteger lets the comparison work for inputs longer than a long. For example, 5
		// against 3 owned gives compareTo 1, and the shortage toast is shown.
		BigInteger count = new BigInteger(text);
		if (count.signum() == 0) {
			UIHelper.toast(this, "兑换数量必须大于0");
			return;
		}
		if (count.compareTo(BigInteger.valueOf(ownedLedou())) > 0) {
			UIHelper.toast(this, "乐豆不足");
			return;
		}
		final Dialog progress = DialogUtil.createProgressDialog(this);
		progress.show();
		// The trimmed text itself, not the parsed number, is what gets sent to the server.
		RequestManager.requestData(RequestBuilder.getShowLedouExchangeRequest(text), new RequestManager.DataLoadListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				progress.dismiss();
				ShowCommonParser parser = new ShowCommonParser(content);
				if (parser.isSucc()) {
					UIHelper.toast(ShowLeDouRechargeActivity.this, "兑换成功");
					mEditLedou.setText("");
					// Refreshing from the server, rather than subtracting locally, makes the
					// displayed count match the server after the exchange.
					refreshUser();
				} else {
					UIHelper.toast(ShowLeDouRechargeActivity.this, "兑换失败：" + parser.getMsg());
				}
			}

			@Override
			public void onFailure(Throwable error, String errMsg) {
				progress.dismiss();
				UIHelper.toast(ShowLeDouRechargeActivity.this, error);
			}

			@Override
			public void onCacheLoaded(String content) {
			}
		}, 504);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back) {
			finish();
		} else if (id == R.id.btn_exchange) {
			exchange();
		}
	}
}

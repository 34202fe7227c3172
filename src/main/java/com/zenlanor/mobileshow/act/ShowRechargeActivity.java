/*
 * Runs a charge in two steps. createOrder sends the selected amount to crtpay, and when the
 * response obj has an orderId, queryPayStatus asks stofpay whether that order is paid. Both
 * requests share PayListener, which unwraps the response and dismisses the single mProgress dialog
 * on every failure path.
 */
package com.zenlanor.mobileshow.act;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenlanor.lib.net.RequestManager;
import com.zenlanor.mobileshow.R;
import com.zenlanor.mobileshow.logic.PageCtrl;
import com.zenlanor.mobileshow.request.RequestBuilder;
import com.zenlanor.mobileshow.util.DialogUtil;
import com.zenlanor.mobileshow.util.EventReporter2;
import com.zenlanor.mobileshow.util.PPUtil;
import com.zenlanor.mobileshow.util.UIHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值：选金额，在服务器创建订单(crtpay)，再向服务器查订单是否已支付(stofpay)。
 * 本应用没有接入支付SDK，订单不会在这里付款，所以页面通常提示支付未完成。
 */
public class ShowRechargeActivity extends CornerMenuBaseActivity {

	/** 可选金额(元)，也用作单选按钮的id */
	private static final int[] AMOUNTS = {10, 30, 50, 100, 500};

	private RadioGroup mAmountGroup;
	private TextView mPayStatus;
	/**
	 * Shown in createOrder and dismissed only when the second request finishes or either request
	 * fails, so one dialog covers both calls.
	 */
	private Dialog mProgress;

	public static void startPage(Context from, boolean finish) {
		PageCtrl.start(from, ShowRechargeActivity.class, finish, null, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mshow_activity_recharge);
		showCornerMenu();
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_pay).setOnClickListener(this);
		mPayStatus = (TextView) findViewById(R.id.tv_pay_status);
		mAmountGroup = (RadioGroup) findViewById(R.id.rg_amount);
		for (int amount : AMOUNTS) {
			RadioButton button = new RadioButton(this);
			// The amount doubles as the view id, so the checked id read in createOrder is the
			// amount itself. For example, checking the 30 button yields money "30".
			button.setId(amount);
			button.setText(amount + "元");
			mAmountGroup.addView(button);
		}
		// Checking the first amount here means an amount is already selected before any pay click.
		mAmountGroup.check(AMOUNTS[0]);
	}

	@Override
	protected void onResume() {
		super.onResume();
		EventReporter2.onPageStart(this, "秀场充值", null);
	}

	/** 未登录先登录；已登录按所选金额下单 */
	private void createOrder() {
		if (!PPUtil.isLogined()) {
			PPUtil.showLoginDialog(mContext, this);
			return;
		}
		// The previous order's status is cleared before the new request starts.
		mPayStatus.setText("");
		mProgress = DialogUtil.createProgressDialog(mContext);
		mProgress.show();
		String money = String.valueOf(mAmountGroup.getCheckedRadioButtonId());
		RequestManager.requestData(RequestBuilder.getShowCrtpayRequest(money), new PayListener() {
			@Override
			void onObj(JSONObject obj) throws JSONException {
				// A missing orderId throws JSONException, which PayListener catches in onSuccess
				// and reports as a failure.
				queryPayStatus(obj.getString("orderId"));
			}
		}, 504);
	}

	/** 查询订单支付状态：obj.paid 为 true 才算充值成功 */
	private void queryPayStatus(final String orderId) {
		RequestManager.requestData(RequestBuilder.getShowStofpayRequest(orderId), new PayListener() {
			@Override
			void onObj(JSONObject obj) {
				mProgress.dismiss();
				if (obj.optBoolean("paid")) {
					mPayStatus.setText("充值成功");
				} else {
					mPayStatus.setText("支付未完成，订单号：" + orderId);
				}
			}
		}, 504);
	}

	/** 解析 {"code","msg","obj"}：成功交给 onObj，其余情况关闭进度框并提示 */
	private abstract class PayListener implements RequestManager.DataLoadListener {
		abstract void onObj(JSONObject obj) throws JSONException;

		@Override
		public void onSuccess(int statusCode, String content) {
			try {
				JSONObject json = new JSONObject(content);
				// Only the code "000000" counts as success. Any other code dismisses the dialog
				// and shows the msg field.
				if ("000000".equals(json.optString("code"))) {
					// The early return skips the dismiss below, because onObj or the request it
					// starts is responsible for closing the dialog.
					onObj(json.getJSONObject("obj"));
					return;
				}
				mProgress.dismiss();
				UIHelper.toast(mContext, "充值失败：" + json.optString("msg"));
			} catch (JSONException e) {
				mProgress.dismiss();
				UIHelper.toast(mContext, "充值失败：" + e.getMessage());
			}
		}

		@Override
		public void onFailure(Throwable error, String errMsg) {
			mProgress.dismiss();
			UIHelper.toast(mContext, error);
		}

		@Override
		public void onCacheLoaded(String content) {
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back) {
			finish();
		} else if (id == R.id.btn_pay) {
			createOrder();
		}
	}
}

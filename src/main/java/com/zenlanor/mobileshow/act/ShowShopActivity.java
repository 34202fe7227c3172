/*
 * Works as a Fragment that shows yellow and purple VIP price grids, each backed by its own
 * LebiPriceGridViewAdapter, plus a recharge button. The grids start empty and are filled from one
 * prop response when it succeeds. A failed or rejected request only shows a toast.
 */
package com.zenlanor.mobileshow.act;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.zenlanor.lib.net.RequestManager;
import com.zenlanor.mobileshow.R;
import com.zenlanor.mobileshow.adapter.LebiPriceGridViewAdapter;
import com.zenlanor.mobileshow.logic.PageCtrl;
import com.zenlanor.mobileshow.parser.ShowPropParser;
import com.zenlanor.mobileshow.request.RequestBuilder;
import com.zenlanor.mobileshow.util.EventReporter2;
import com.zenlanor.mobileshow.util.UIHelper;

/**
 * 商城页（首页第三个tab，是Fragment）：黄色VIP、紫色VIP价格表，点击购买由适配器完成；底部充值入口。
 */
public class ShowShopActivity extends Fragment implements View.OnClickListener {

	private Context mContext;
	private LebiPriceGridViewAdapter mYellowAdapter;
	private LebiPriceGridViewAdapter mPurpleAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The host activity is taken when the view is built and is reused by the adapters, the
		// toasts and the recharge navigation.
		mContext = getActivity();
		View rootView = inflater.inflate(R.layout.mshow_activity_shop, container, false);
		mYellowAdapter = new LebiPriceGridViewAdapter(mContext, LebiPriceGridViewAdapter.VIP_TYPE.YELLOW_VIP,
				getString(R.string.acts_shop_yellow_vip));
		mPurpleAdapter = new LebiPriceGridViewAdapter(mContext, LebiPriceGridViewAdapter.VIP_TYPE.PURPLE_VIP,
				getString(R.string.acts_shop_purple_vip));
		((GridView) rootView.findViewById(R.id.gv_yellow_vip)).setAdapter(mYellowAdapter);
		((GridView) rootView.findViewById(R.id.gv_purple_vip)).setAdapter(mPurpleAdapter);
		rootView.findViewById(R.id.btn_shop_recharge).setOnClickListener(this);
		// Loading starts only after both adapters exist, because the callback writes into them.
		loadProps();
		// Because this is reported from onCreateView, it fires each time the fragment's view is
		// rebuilt, not on every resume.
		EventReporter2.onPageStart(mContext, "秀场商城", null);
		return rootView;
	}

	/** 从服务器取两种VIP的价格表 */
	private void loadProps() {
		RequestManager.requestData(RequestBuilder.getShowPropRequest(), new RequestManager.DataLoadListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				ShowPropParser parser = new ShowPropParser(content);
				if (!parser.isSucc()) {
					UIHelper.toast(mContext, parser.getMsg());
					return;
				}
				// Each adapter gets its own list and is notified separately; both come from the
				// same parsed response.
				mYellowAdapter.setShowPropItemList(parser.yellowVipList);
				mYellowAdapter.notifyDataSetChanged();
				mPurpleAdapter.setShowPropItemList(parser.purpleVipList);
				mPurpleAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(Throwable error, String errMsg) {
				UIHelper.toast(mContext, error);
			}

			@Override
			public void onCacheLoaded(String content) {
			}
		}, 504);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_shop_recharge) {
			PageCtrl.startShowRechargeActivity(mContext);
		}
	}
}

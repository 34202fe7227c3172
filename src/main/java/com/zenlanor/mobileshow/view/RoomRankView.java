/*
 * Fetches the gift ranking for one host and live session and shows it in two places: up to three
 * rows inflated into a top layout, and the full list handed to a list adapter. setMasterId must be
 * called before onCheck, because the request is built from the stored IDs. The network callback
 * parses the JSON and feeds showRank, which clearContent also calls with null.
 */
package com.zenlanor.mobileshow.view;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zenlanor.lib.net.RequestManager;
import com.zenlanor.mobileshow.R;
import com.zenlanor.mobileshow.adapter.RoomRankListAdapter;
import com.zenlanor.mobileshow.bean.RoomRankItemBean;
import com.zenlanor.mobileshow.request.RequestBuilder;
import com.zenlanor.mobileshow.util.UIHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜标签页：本场直播给主播送礼的用户排行。前三名显示在列表上方，第四名起在列表里。
 * 每次选中本页（onCheck）向服务器重新取一次。
 */
public class RoomRankView extends RoomBaseView {
	private String mMasterId = "";
	private String mLiveId = "";
	private LinearLayout mTopLayout;
	private TextView mEmptyView;
	private RoomRankListAdapter mAdapter;

	public RoomRankView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.mshow_room_rank_view, this);
		mTopLayout = (LinearLayout) findViewById(R.id.room_rank_top_layout);
		mEmptyView = (TextView) findViewById(R.id.room_rank_empty);
		mAdapter = new RoomRankListAdapter();
		((ListView) findViewById(R.id.room_rank_listview)).setAdapter(mAdapter);
	}

	/** liveId 为 "-1" 表示当前没有直播 */
	public void setMasterId(String masterId, String liveId) {
		mMasterId = masterId;
		mLiveId = liveId;
	}

	public void onCheck() {
		// Each call sends a new request, so checking the tab again refreshes the data. Cached
		// responses are ignored because onCacheLoaded is empty.
		RequestManager.requestData(RequestBuilder.getRoomRankRequest(mMasterId, mLiveId), new RequestManager.DataLoadListener() {

			@Override
			public void onCacheLoaded(String result) {
			}

			@Override
			public void onSuccess(int responseCode, String result) {
				try {
					JSONObject json = new JSONObject(result);
					// Only code "000000" updates the view; any other code leaves the previous
					// ranking on screen. The obj array becomes beans in server order, and that
					// order sets the rank numbers.
					if ("000000".equals(json.optString("code"))) {
						JSONArray array = json.getJSONArray("obj");
						List<RoomRankItemBean> list = new ArrayList<RoomRankItemBean>();
						for (int i = 0; i < array.length(); i++) {
							list.add(RoomRankItemBean.createFromJsonObject(array.getJSONObject(i)));
						}
						showRank(list);
					}
				} catch (JSONException e) {
					// A malformed body is only logged, and the view keeps its previous content.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// A network failure shows the generic network toast and leaves the view unchanged.
				UIHelper.toast(getContext(), error);
			}
		}, 504);
	}

	/** 清空后不显示“没有人送礼”，等下次取到结果 */
	@Override
	public void clearContent() {
		showRank(null);
	}

	private void showRank(List<RoomRankItemBean> list) {
		mTopLayout.removeAllViews();
		// The top rows are rebuilt on every call. Rank labels start at 1, so the first three items
		// show 1, 2 and 3, and fewer items give fewer rows.
		for (int i = 0; list != null && i < list.size() && i < 3; i++) {
			RoomRankItemBean item = list.get(i);
			View row = LayoutInflater.from(getContext()).inflate(R.layout.mshow_room_rank_listview_adapter, mTopLayout, false);
			((TextView) row.findViewById(R.id.mshow_rank_sum)).setText(String.valueOf(i + 1));
			((SimpleDraweeView) row.findViewById(R.id.mshow_rank_image)).setImageURI(Uri.parse(item.getImage()));
			((TextView) row.findViewById(R.id.mshow_rank_name)).setText(item.getName());
			((TextView) row.findViewById(R.id.mshow_rank_cost)).setText(item.getSum());
			mTopLayout.addView(row);
		}
		// The no-gift message appears only for an actual empty list. Null from clearContent hides
		// it, and the adapter receives the same list, null included.
		mEmptyView.setVisibility(list != null && list.isEmpty() ? View.VISIBLE : View.GONE);
		mAdapter.setData(list);
	}
}

// Working replacement of the home tab from the zenlanor lib173 library: the live rooms from the show
// server, two per row, tap a room to enter it.
package com.zenlanor.lib173.fragment.headerpage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zenlanor.lib.net.RequestManager;
import com.zenlanor.mobileshow.R;
import com.zenlanor.mobileshow.act.ShowRoomActivity;
import com.zenlanor.mobileshow.adapter.ShowRoomGridViewAdapter;
import com.zenlanor.mobileshow.bean.ShowHistory;
import com.zenlanor.mobileshow.bean.ShowRoomBean;
import com.zenlanor.mobileshow.request.RequestBuilder;
import com.zenlanor.mobileshow.util.PPUtil;
import com.zenlanor.mobileshow.view.NormalEmptyView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 首页：直播间列表（两个一行），点击进入房间；空页面点击重新加载。
 * 服务器返回 obj = [{roomId, masterNo, nickName, picUrl, userCount, isLiving, tagName}]
 */
public class ShowHeaderPageFragment extends Fragment implements View.OnClickListener {

	private final ArrayList<ShowRoomBean> mRooms = new ArrayList<ShowRoomBean>();
	private ShowRoomGridViewAdapter mAdapter;
	private NormalEmptyView mEmptyView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mshow_fragment_header_page, container, false);
		ListView listView = (ListView) view.findViewById(R.id.lv_list);
		mEmptyView = (NormalEmptyView) view.findViewById(R.id.v_empty);
		mEmptyView.setOnClickListener(this);
		listView.setEmptyView(mEmptyView);
		mAdapter = new ShowRoomGridViewAdapter(getActivity(), mRooms);
		// 点击前十个房间时以页面名记下具体位置
		mAdapter.setContextName("秀场首页");
		mAdapter.setOnItemClickListener(new ShowRoomGridViewAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(ShowRoomBean bean) {
				enterRoom(bean);
			}
		});
		listView.setAdapter(mAdapter);
		loadData();
		return view;
	}

	@Override
	public void onClick(View v) {
		loadData();
	}

	/**
	 * 先显示缓存的列表，再以网络结果刷新
	 */
	private void loadData() {
		mEmptyView.setEmptyType(1);
		RequestManager.requestData(RequestBuilder.getShowIndexRequest(), new RequestManager.DataLoadListener() {
			@Override
			public void onCacheLoaded(String result) {
				showRooms(result);
			}

			@Override
			public void onSuccess(int responseCode, String result) {
				showRooms(result);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				mEmptyView.setEmptyType(2);
			}
		}, 503);
	}

	private void showRooms(String result) {
		try {
			JSONObject json = new JSONObject(result);
			if (!"000000".equals(json.optString("code"))) {
				mEmptyView.setEmptyType(2);
				return;
			}
			JSONArray array = json.getJSONArray("obj");
			mRooms.clear();
			for (int i = 0; i < array.length(); i++) {
				JSONObject room = array.getJSONObject(i);
				ShowRoomBean bean = new ShowRoomBean();
				bean.roomId = room.optString("roomId");
				bean.masterNo = room.optString("masterNo");
				bean.nickName = room.optString("nickName");
				bean.picUrl = room.optString("picUrl");
				bean.userCount = room.optLong("userCount");
				bean.isLiving = room.optBoolean("isLiving");
				bean.tagName = room.optString("tagName");
				mRooms.add(bean);
			}
			mEmptyView.setEmptyType(3);
		} catch (JSONException e) {
			mEmptyView.setEmptyType(2);
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 进入房间；未登录用户的观看历史记在本机
	 */
	private void enterRoom(ShowRoomBean bean) {
		Intent roomIntent = new Intent(getActivity(), ShowRoomActivity.class);
		roomIntent.putExtra(ShowRoomActivity.ROOM_ID_KEY, bean.roomId);
		startActivity(roomIntent);
		if (!PPUtil.isLogined()) {
			ShowHistory.insertOrUpdateToLocalDB(getActivity(), ShowHistory.createFromShowRoomBean(bean));
		}
	}
}

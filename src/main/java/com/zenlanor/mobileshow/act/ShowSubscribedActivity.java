/*
 * Lists the anchors the user follows, reloading from the server on every resume with a single
 * request for page 1 of PAGE_SIZE items. Each result replaces mList entirely, and the inner
 * SubAdapter draws the avatar and nickname from it. The empty view offers a retry that restarts
 * the load, and tapping a row opens that anchor's room.
 */
package com.zenlanor.mobileshow.act;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zenlanor.lib.net.RequestManager;
import com.zenlanor.mobileshow.R;
import com.zenlanor.mobileshow.bean.ShowMySubBean;
import com.zenlanor.mobileshow.parser.ShowMySubListParser;
import com.zenlanor.mobileshow.request.RequestBuilder;
import com.zenlanor.mobileshow.util.EventReporter2;
import com.zenlanor.mobileshow.view.NormalEmptyView;

import java.util.ArrayList;

/**
 * 我的关注：已订阅主播列表，点击进入主播房间。
 */
public class ShowSubscribedActivity extends CornerMenuBaseActivity implements AdapterView.OnItemClickListener {

	/** 一页取完全部关注，与登录时设置推送标签的取法相同 */
	private static final int PAGE_SIZE = 10000;

	private final ArrayList<ShowMySubBean> mList = new ArrayList<ShowMySubBean>();
	private SubAdapter mAdapter;
	private NormalEmptyView mEmptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mshow_activity_subscribed);
		showCornerMenu();
		findViewById(R.id.btn_back).setOnClickListener(this);
		ListView listView = (ListView) findViewById(R.id.lv_list);
		mEmptyView = (NormalEmptyView) findViewById(R.id.v_empty);
		// The empty-view type moves from 1 while loading, to 2 on failure, to 3 after data
		// arrives. The retry click sets it back to 1.
		mEmptyView.setEmptyType(1);
		// 网络错误时提示点击重试
		mEmptyView.setOnClickListener(this);
		listView.setEmptyView(mEmptyView);
		mAdapter = new SubAdapter();
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 每次回到本页都重新加载，在房间里取消的关注随即消失
		loadData();
		EventReporter2.onPageStart(this, "秀场我的关注", null);
	}

	private void loadData() {
		RequestManager.requestData(RequestBuilder.getMySubscribedRequest(1, PAGE_SIZE), new RequestManager.DataLoadListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				ArrayList<ShowMySubBean> list = ShowMySubListParser.parseToData(content);
				// The list is cleared before adding, so each reload replaces the old items instead
				// of appending. A null parse result leaves the list empty.
				mList.clear();
				if (list != null) {
					mList.addAll(list);
				}
				// The notify call is needed because SubAdapter reads mList directly and keeps no
				// copy of its own.
				mAdapter.notifyDataSetChanged();
				mEmptyView.setEmptyType(3);
			}

			@Override
			public void onFailure(Throwable error, String errMsg) {
				mEmptyView.setEmptyType(2);
			}

			@Override
			public void onCacheLoaded(String content) {
			}
		}, 504);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent roomIntent = new Intent(this, ShowRoomActivity.class);
		// position indexes mList, the same list SubAdapter draws, so the tapped row's roomId is
		// the one opened.
		roomIntent.putExtra("roomid", mList.get(position).roomId);
		startActivity(roomIntent);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back) {
			finish();
		} else if (id == R.id.v_empty) {
			mEmptyView.setEmptyType(1);
			loadData();
		}
	}

	/**
	 * Adapter over the activity's mList; item ids are simply positions.
	 */
	private class SubAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused through convertView, so every field is set again for each position.
			if (convertView == null) {
				convertView = View.inflate(ShowSubscribedActivity.this, R.layout.mshow_item_subscribed, null);
			}
			ShowMySubBean bean = mList.get(position);
			SimpleDraweeView head = (SimpleDraweeView) convertView.findViewById(R.id.iv_sub_head);
			// The gray placeholder shows until picUrl finishes loading.
			head.getHierarchy().setPlaceholderImage(R.drawable.mshow_def_gray_normal);
			head.setImageURI(Uri.parse(bean.picUrl));
			((TextView) convertView.findViewById(R.id.tv_sub_name)).setText(bean.nickName);
			return convertView;
		}
	}
}

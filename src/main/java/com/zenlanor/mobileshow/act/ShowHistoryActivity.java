/*
 * Lists watch history from one of two sources chosen by login state: the local database for
 * guests, or the server rdlook request for signed-in users. The list reloads on every resume, and
 * every reload or completed deletion ends edit mode through exitEditMode. In edit mode the adapter
 * collects selections. Deletion removes them locally or through rdremv, and only after that are
 * they dropped from mList.
 */
package com.zenlanor.mobileshow.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlanor.lib.net.RequestManager;
import com.zenlanor.mobileshow.R;
import com.zenlanor.mobileshow.adapter.ShowHistoryListAdapter;
import com.zenlanor.mobileshow.bean.ShowHistory;
import com.zenlanor.mobileshow.parser.ShowCommonParser;
import com.zenlanor.mobileshow.parser.ShowHistoryListParser;
import com.zenlanor.mobileshow.request.RequestBuilder;
import com.zenlanor.mobileshow.util.EventReporter2;
import com.zenlanor.mobileshow.util.PPUtil;
import com.zenlanor.mobileshow.util.UIHelper;
import com.zenlanor.mobileshow.view.NormalEmptyView;

import java.util.ArrayList;
import java.util.List;

/**
 * 观看历史：未登录用户读本机记录，登录用户读服务器记录(rdlook)；编辑模式下勾选后删除(本机或rdremv)；点击进入房间。
 */
public class ShowHistoryActivity extends CornerMenuBaseActivity implements ShowHistoryListAdapter.OnItemClickListener {

	/**
	 * The adapter is given this same list. Clearing or removing items here and then calling
	 * exitEditMode, which refreshes the adapter, is how the screen updates.
	 */
	private final ArrayList<ShowHistory> mList = new ArrayList<ShowHistory>();
	private ShowHistoryListAdapter mAdapter;
	private NormalEmptyView mEmptyView;
	private TextView mEditBtn;
	private Button mDeleteBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mshow_activity_history);
		showCornerMenu();
		findViewById(R.id.btn_back).setOnClickListener(this);
		mEditBtn = (TextView) findViewById(R.id.btn_edit);
		mEditBtn.setOnClickListener(this);
		mDeleteBtn = (Button) findViewById(R.id.btn_delete);
		mDeleteBtn.setOnClickListener(this);
		ListView listView = (ListView) findViewById(R.id.lv_list);
		mEmptyView = (NormalEmptyView) findViewById(R.id.v_empty);
		// The empty-view type moves from 1 before loading, to 2 on a failed request, to 3 once
		// data is shown. The retry click sets it back to 1.
		mEmptyView.setEmptyType(1);
		// 网络错误时提示点击重试
		mEmptyView.setOnClickListener(this);
		listView.setEmptyView(mEmptyView);
		mAdapter = new ShowHistoryListAdapter(this, mList);
		mAdapter.setOnItemClickListener(this);
		listView.setAdapter(mAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从房间回来时观看时间已变，重新加载
		loadData();
		EventReporter2.onPageStart(this, "秀场观看历史", null);
	}

	private void loadData() {
		if (!PPUtil.isLogined()) {
			showList(ShowHistory.queryAllFromLocalDB(this));
			return;
		}
		RequestManager.requestData(RequestBuilder.getShowRdlookRequest(), new RequestManager.DataLoadListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				showList(ShowHistoryListParser.parseToData(content));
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

	/**
	 * A null result from the parser is treated as an empty list. exitEditMode then clears any
	 * selection, so old selections never survive a reload.
	 */
	private void showList(List<ShowHistory> list) {
		mList.clear();
		if (list != null) {
			mList.addAll(list);
		}
		exitEditMode();
		mEmptyView.setEmptyType(3);
	}

	private void enterEditMode() {
		mAdapter.enterEditMode();
		mEditBtn.setText(R.string.acts_history_done);
		mDeleteBtn.setVisibility(View.VISIBLE);
		hideCornerMenu();
		// Resetting the count to 0 keeps the delete button disabled until something is picked.
		onSelectedChanged(0);
	}

	/** 适配器退出编辑模式时会清空所选并刷新列表 */
	private void exitEditMode() {
		mAdapter.exitEditMode();
		mEditBtn.setText(R.string.acts_history_edit);
		mDeleteBtn.setVisibility(View.GONE);
		showCornerMenu();
	}

	/** 删除所选：未登录删本机记录，登录用户按房间号(逗号分隔)请服务器删除 */
	private void deleteSelected() {
		// The selection is copied because exitEditMode clears the adapter's selection, and the
		// copy must still hold the picked items when the asynchronous delete returns.
		final ArrayList<ShowHistory> picked = new ArrayList<ShowHistory>(mAdapter.getSelectedItems());
		if (!PPUtil.isLogined()) {
			// Guests delete each row from the local database at once, with no server call.
			for (ShowHistory history : picked) {
				ShowHistory.deleteFromLocalDB(this, history);
			}
			removePicked(picked);
			return;
		}
		RequestManager.requestData(RequestBuilder.getShowRdremvRequest(picked), new RequestManager.DataLoadListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				ShowCommonParser parser = new ShowCommonParser(content);
				if (parser.isSucc()) {
					// Rows leave the list only after the server confirms. On a rejection or
					// failure they stay selected and edit mode stays on.
					removePicked(picked);
				} else {
					UIHelper.toast(mContext, "删除失败：" + parser.getMsg());
				}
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

	private void removePicked(List<ShowHistory> picked) {
		// removeAll drops every element of mList that equals one of the picked items.
		mList.removeAll(picked);
		exitEditMode();
	}

	@Override
	public void onSelectedChanged(int count) {
		mDeleteBtn.setText(getString(R.string.acts_history_delete, count));
		mDeleteBtn.setEnabled(count > 0);
	}

	@Override
	public void onItemClick(ShowHistory item) {
		Intent roomIntent = new Intent(this, ShowRoomActivity.class);
		// The room page is opened with the room id under the roomid extra, the same key
		// ShowSubscribedActivity uses.
		roomIntent.putExtra("roomid", item.getRoomId());
		startActivity(roomIntent);
		// 未登录用户的本机历史记下这次观看（移到最前，更新时间）
		if (!PPUtil.isLogined()) {
			ShowHistory.insertOrUpdateToLocalDB(this, item);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back) {
			finish();
		} else if (id == R.id.v_empty) {
			mEmptyView.setEmptyType(1);
			loadData();
		} else if (id == R.id.btn_edit) {
			if (mAdapter.isEditMode()) {
				exitEditMode();
			} else {
				enterEditMode();
			}
		} else if (id == R.id.btn_delete) {
			deleteSelected();
		}
	}
}

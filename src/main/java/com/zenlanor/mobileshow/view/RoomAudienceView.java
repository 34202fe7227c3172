/*
 * Shows the room audience in a list and drives paging with three fields. mPageNo is the last page
 * received, mHasMore says whether that page was full, and mLoadingMore marks a next-page request
 * in flight. Scrolling to the end sends the request, and notifyCurrentView consumes the answer.
 */
package com.zenlanor.mobileshow.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.AbsListView;
import android.widget.ListView;

import com.zenlanor.mobileshow.adapter.RoomAudienceListAdapter;
import com.zenlanor.mobileshow.bean.User;
import com.zenlanor.mobileshow.bean.message.UserListMessage;
import com.zenlanor.mobileshow.chat.MessageEngine;

import java.util.ArrayList;

/**
 * 观众标签页：分页的观众列表（每页 20 人）。房间打开本页时请求第 1 页；
 * 滚到底部且上一页是满页时请求下一页，其结果接在列表后面，其余结果替换整个列表。
 */
public class RoomAudienceView extends RoomBaseView implements AbsListView.OnScrollListener {
	private static final int PAGE_SIZE = 20;
	private ArrayList<User> mUsers = new ArrayList<User>();
	private RoomAudienceListAdapter mAdapter;
	private GetAudienceListListener mGetAudienceListListener;
	private int mPageNo = 1;
	private boolean mHasMore = false;
	private boolean mLoadingMore = false;

	public interface GetAudienceListListener {
		void requestAudienceList(int pageNo, int pageSize);
	}

	public RoomAudienceView(Context context, MessageEngine.AudienceUserClickCallbackListener audienceClickListener) {
		super(context);
		ListView listView = new ListView(context);
		listView.setCacheColorHint(Color.TRANSPARENT);
		mAdapter = new RoomAudienceListAdapter(context, audienceClickListener);
		mAdapter.setChatDataList(mUsers);
		listView.setAdapter(mAdapter);
		listView.setOnScrollListener(this);
		addView(listView);
	}

	public void setGetAudienceListListener(GetAudienceListListener listener) {
		mGetAudienceListListener = listener;
	}

	public void notifyCurrentView(UserListMessage msg) {
		// A pending next-page request makes this result an append and advances the page number;
		// otherwise the result is a fresh first page. For example, page 1 returns 20 users, so
		// mHasMore is true. Scrolling to the end asks for page 2, and 7 users arrive. The list
		// then holds 27 users, mPageNo is 2 and mHasMore is false.
		if (mLoadingMore) {
			mLoadingMore = false;
			mPageNo++;
		} else {
			mPageNo = 1;
			mUsers.clear();
		}
		mUsers.addAll(msg.users);
		mHasMore = msg.users.size() >= PAGE_SIZE;
		mAdapter.notifyDataSetChanged();
	}

	public void notifyDataSetChanged() {
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void clearContent() {
		mUsers.clear();
		// mPageNo is left unchanged; the next result that does not answer a next-page request
		// resets it to 1.
		mHasMore = false;
		mLoadingMore = false;
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// mLoadingMore blocks repeat requests while one is outstanding. The check runs only when
		// scrolling stops with the last row visible.
		if (scrollState == SCROLL_STATE_IDLE && mHasMore && !mLoadingMore
				&& view.getLastVisiblePosition() == mAdapter.getCount() - 1) {
			mLoadingMore = true;
			mGetAudienceListListener.requestAudienceList(mPageNo + 1, PAGE_SIZE);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}

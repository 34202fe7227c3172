/*
 * Shows room messages in a divider-less ListView, backed by an ArrayList behind a chat adapter.
 * Messages are only ever appended one at a time or cleared all at once.
 */
package com.zenlanor.mobileshow.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.ListView;

import com.zenlanor.mobileshow.adapter.RoomChatListAdapter;
import com.zenlanor.mobileshow.bean.message.RoomMessage;
import com.zenlanor.mobileshow.chat.MessageEngine;

import java.util.ArrayList;

/**
 * 公聊标签页：按到达顺序列出房间消息，新消息加入后滚到底部。
 */
public class RoomPublicView extends RoomBaseView {
	private ArrayList<RoomMessage> mMessages = new ArrayList<RoomMessage>();
	private RoomChatListAdapter mAdapter;
	private ListView mListView;

	public RoomPublicView(Context context, MessageEngine.UserClickCallbackListener userClickListener) {
		super(context);
		mListView = new ListView(context);
		mListView.setDivider(null);
		mListView.setCacheColorHint(Color.TRANSPARENT);
		mListView.setSelector(android.R.color.transparent);
		mAdapter = new RoomChatListAdapter(context, userClickListener);
		mAdapter.setDataCollection(mMessages);
		mListView.setAdapter(mAdapter);
		addView(mListView);
	}

	/** 自己的昵称显示为“我” */
	public void setMyUserId(String myUserId) {
		// The adapter uses this ID to mark the user's own messages, and the refresh redraws
		// messages already on screen.
		mAdapter.setSelfUserId(myUserId);
		mAdapter.notifyDataSetChanged();
	}

	public void notifyCurrentView(RoomMessage msg) {
		mMessages.add(msg);
		mAdapter.notifyDataSetChanged();
		scrollToBottom();
	}

	public void scrollToBottom() {
		// Jumps straight to the last row without animation. It is called after each appended
		// message so the newest one is visible.
		mListView.setSelection(mAdapter.getCount() - 1);
	}

	@Override
	public void clearContent() {
		// The list is cleared in place, and the adapter is told to redraw it empty.
		mMessages.clear();
		mAdapter.notifyDataSetChanged();
	}
}

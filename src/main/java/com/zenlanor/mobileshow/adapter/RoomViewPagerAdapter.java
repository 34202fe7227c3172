/*
 * Chat-area tab pager that keeps a typed reference to the same list, so getItemView returns a
 * RoomBaseView without casting; tab titles come from the array at the same index.
 */
package com.zenlanor.mobileshow.adapter;

import com.zenlanor.mobileshow.view.RoomBaseView;

import java.util.List;

/**
 * 房间聊天区的标签页：每页一个 RoomBaseView，标题与页一一对应。
 */
public class RoomViewPagerAdapter extends RoomEmoViewPagerAdapter {
	private List<RoomBaseView> mViews;
	private String[] mTitles;

	public RoomViewPagerAdapter(List<RoomBaseView> views, String[] titles) {
		super(views);
		mViews = views;
		mTitles = titles;
	}

	public RoomBaseView getItemView(int position) {
		return mViews.get(position);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// The titles array needs an entry for every page index, or this lookup throws.
		return mTitles[position];
	}
}

/*
 * Reuses RoomEmoViewPagerAdapter unchanged and passes the ready page views to it.
 */
package com.zenlanor.mobileshow.adapter;

import android.view.View;

import java.util.List;

/**
 * 幸运抽奖页的开奖结果分页（本月、上月），与表情分页一样每页一个现成的 View。
 */
public class LotterPagerAdapter extends RoomEmoViewPagerAdapter {

	public LotterPagerAdapter(List<View> views) {
		super(views);
	}
}

/*
 * Pages a fixed list of ready-made views, one per page: a page's view is added to the container
 * when the pager asks for it and removed when the page is destroyed, and no view is ever created
 * here.
 */
package com.zenlanor.mobileshow.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 每页一个现成 View 的分页：表情面板的表情网格，也是抽奖结果页和聊天区标签页的基类。
 */
public class RoomEmoViewPagerAdapter extends PagerAdapter {
	private List<? extends View> mViews;

	public RoomEmoViewPagerAdapter(List<? extends View> views) {
		mViews = views;
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity comparison works because instantiateItem returns the view itself as the page
		// key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}

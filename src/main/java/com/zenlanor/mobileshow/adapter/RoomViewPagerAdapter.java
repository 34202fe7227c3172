package com.zenlanor.mobileshow.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.zenlanor.mobileshow.view.RoomBaseView;

import java.util.List;

/**
 * 房间聊天区的标签页：每页一个 RoomBaseView，标题与页一一对应。
 */
public class RoomViewPagerAdapter extends PagerAdapter {
	private List<RoomBaseView> mViews;
	private String[] mTitles;

	public RoomViewPagerAdapter(List<RoomBaseView> views, String[] titles) {
		mViews = views;
		mTitles = titles;
	}

	public RoomBaseView getItemView(int position) {
		return mViews.get(position);
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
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

	@Override
	public CharSequence getPageTitle(int position) {
		return mTitles[position];
	}
}

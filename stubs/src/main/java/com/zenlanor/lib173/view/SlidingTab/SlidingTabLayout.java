// Working replacement for the zenlanor lib173 sliding tab strip bound to a support ViewPager.
package com.zenlanor.lib173.view.SlidingTab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * 与 ViewPager 绑定的标签条：标签视图由 TabCreater 创建并按选中状态刷新，点击标签切换页面，选中标签下画指示图
 */
public class SlidingTabLayout extends HorizontalScrollView {

	/** 创建标签视图、按选中状态刷新标签视图 */
	public interface TabCreater {
		View getTabView(int position);

		void setTabView(View view, int position, boolean isSelect);
	}

	private final TabStrip mTabStrip;
	private TabCreater mTabCreater;
	private ViewPager.OnPageChangeListener mListener;

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		mTabStrip = new TabStrip(context);
		addView(mTabStrip, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	public void setTabCreater(TabCreater tabCreater) {
		mTabCreater = tabCreater;
	}

	/** 标签间分隔线的颜色，依次循环使用 */
	public void setDividerColors(int... colors) {
		mTabStrip.mDividerColors = colors;
		mTabStrip.invalidate();
	}

	/** 选中标签下的指示图 */
	public void setSelectBitmap(int drawableResId) {
		mTabStrip.mSelectDrawable = getResources().getDrawable(drawableResId);
		mTabStrip.invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	/** 按适配器的页数建立标签（须先 setTabCreater） */
	public void setViewPager(final ViewPager viewPager) {
		mTabStrip.removeAllViews();
		for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
			final int position = i;
			View tab = mTabCreater.getTabView(i);
			tab.setOnClickListener(v -> viewPager.setCurrentItem(position));
			mTabStrip.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT, 1f));
		}
		viewPager.addOnPageChangeListener(new PageListener());
		selectTab(viewPager.getCurrentItem());
	}

	public View getTabLayoutByIndex(int index) {
		return mTabStrip.getChildAt(index);
	}

	private void selectTab(int position) {
		mTabStrip.moveIndicator(position, 0f);
		for (int i = 0; i < mTabStrip.getChildCount(); i++) {
			mTabCreater.setTabView(mTabStrip.getChildAt(i), i, i == position);
		}
		View tab = mTabStrip.getChildAt(position);
		smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
	}

	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			mTabStrip.moveIndicator(position, positionOffset);
			if (mListener != null) {
				mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			selectTab(position);
			if (mListener != null) {
				mListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (mListener != null) {
				mListener.onPageScrollStateChanged(state);
			}
		}
	}

	/** 放标签的横条，画指示图和分隔线 */
	private static class TabStrip extends LinearLayout {

		int[] mDividerColors;
		Drawable mSelectDrawable;
		private int mPosition;
		private float mOffset;
		private final Paint mDividerPaint = new Paint();

		TabStrip(Context context) {
			super(context);
			setWillNotDraw(false);
		}

		void moveIndicator(int position, float offset) {
			mPosition = position;
			mOffset = offset;
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int count = getChildCount();
			if (count == 0) {
				return;
			}
			int height = getHeight();
			if (mSelectDrawable != null) {
				View tab = getChildAt(mPosition);
				int left = tab.getLeft();
				int right = tab.getRight();
				if (mOffset > 0f && mPosition < count - 1) {
					View next = getChildAt(mPosition + 1);
					left = (int) (mOffset * next.getLeft() + (1f - mOffset) * left);
					right = (int) (mOffset * next.getRight() + (1f - mOffset) * right);
				}
				int h = mSelectDrawable.getIntrinsicHeight();
				if (h <= 0) {
					h = (int) (3 * getResources().getDisplayMetrics().density);
				}
				mSelectDrawable.setBounds(left, height - h, right, height);
				mSelectDrawable.draw(canvas);
			}
			if (mDividerColors != null) {
				for (int i = 0; i < count - 1; i++) {
					int x = getChildAt(i).getRight();
					mDividerPaint.setColor(mDividerColors[i % mDividerColors.length]);
					canvas.drawLine(x, height / 4, x, height * 3 / 4, mDividerPaint);
				}
			}
		}
	}
}

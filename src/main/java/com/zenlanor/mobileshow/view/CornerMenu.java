/*
 * Builds a floating corner menu from three children of a FrameLayout: a full-screen mask, a panel
 * of menu rows and a toggle button, added in that order so the toggle stays on top.
 * setMenuItemForTwoLines builds the rows, and expand shows the mask and the panel. Every click
 * goes through one onClick, which either expands the menu or collapses it and then reports the
 * chosen item to the listener.
 */
package com.zenlanor.mobileshow.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlanor.mobileshow.R;
import com.zenlanor.mobileshow.act.ShowFeedbackActivity;
import com.zenlanor.mobileshow.act.ShowHistoryActivity;
import com.zenlanor.mobileshow.act.ShowHomePageActivity;
import com.zenlanor.mobileshow.act.ShowRechargeActivity;
import com.zenlanor.mobileshow.act.ShowSubscribedActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * 右下角的菜单：点按钮展开菜单项(图标+标题)，点菜单项收起并通知监听者，点空白处收起。
 * 收起时只有按钮接收点击，其余触摸落到下面的页面。
 */
public class CornerMenu extends FrameLayout implements View.OnClickListener {

	/**
	 * 菜单项。line 为所在行，同值的项排在一行，值大的行在上
	 */
	public static class CornerMenuItem {
		private final String title;
		private final int iconRes;
		private final int menuID;
		private final int line;

		public CornerMenuItem(String title, int iconRes, int menuID, int line) {
			this.title = title;
			this.iconRes = iconRes;
			this.menuID = menuID;
			this.line = line;
		}

		public String getTitle() {
			return title;
		}

		public int getMenuID() {
			return menuID;
		}

		/**
		 * 菜单项打开的页面：2 历史，3 关注，5 反馈，7 充值，4 我的和 8 商城在首页
		 */
		public Class<?> getTarget() {
			switch (menuID) {
			case 2:
				return ShowHistoryActivity.class;
			case 3:
				return ShowSubscribedActivity.class;
			case 5:
				return ShowFeedbackActivity.class;
			case 7:
				return ShowRechargeActivity.class;
			default:
				// Any other ID, including 4 and 8, falls through to the home page.
				return ShowHomePageActivity.class;
			}
		}
	}

	public interface CornerMenuItemClickListener {
		void onMenuItemClick(CornerMenuItem item);
	}

	/**
	 * 展开时铺在菜单下面的背景图，如当前页面的截图
	 */
	public interface BGBitmap {
		Bitmap getBitmap();
	}

	private final View mMask;
	private final LinearLayout mPanel;
	private final TextView mToggle;
	private CornerMenuItemClickListener mListener;
	/**
	 * A bitmap is requested from this provider on every expand, so the background can match the
	 * screen as it looks at that moment.
	 */
	private BGBitmap mBGBitmap;

	public CornerMenu(Context context) {
		super(context);
		int margin = dp(16);
		mMask = new View(context);
		mMask.setOnClickListener(this);
		addView(mMask, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mPanel = new LinearLayout(context);
		mPanel.setOrientation(LinearLayout.VERTICAL);
		LayoutParams panelLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.BOTTOM);
		// The panel's bottom edge sits 80dp up, while the toggle's top is at 16 + 56 = 72dp, which
		// leaves an 8dp gap above the button.
		panelLp.setMargins(margin, margin, margin, margin + dp(64));
		addView(mPanel, panelLp);

		mToggle = new TextView(context);
		mToggle.setText("菜单");
		mToggle.setGravity(Gravity.CENTER);
		mToggle.setTextColor(Color.WHITE);
		mToggle.setBackgroundResource(R.drawable.mshow_corner_menu_button);
		mToggle.setOnClickListener(this);
		LayoutParams toggleLp = new LayoutParams(dp(56), dp(56), Gravity.RIGHT | Gravity.BOTTOM);
		toggleLp.setMargins(margin, margin, margin, margin);
		addView(mToggle, toggleLp);
		// Starts collapsed, so only the toggle is visible until the first tap.
		collapseAllMenu();
	}

	public void setMenuItemClickListener(CornerMenuItemClickListener listener) {
		mListener = listener;
	}

	public void setBGBitmap(BGBitmap bgBitmap) {
		mBGBitmap = bgBitmap;
	}

	/**
	 * 换成新的菜单项，按 line 分行
	 */
	public void setMenuItemForTwoLines(ArrayList<CornerMenuItem> items) {
		mPanel.removeAllViews();
		Map<Integer, LinearLayout> rows = new TreeMap<Integer, LinearLayout>(Collections.<Integer>reverseOrder());
		for (CornerMenuItem item : items) {
			LinearLayout row = rows.get(item.line);
			if (row == null) {
				row = new LinearLayout(getContext());
				row.setGravity(Gravity.RIGHT);
				rows.put(item.line, row);
			}
			TextView tv = new TextView(getContext());
			tv.setText(item.title);
			tv.setTextColor(Color.WHITE);
			tv.setGravity(Gravity.CENTER);
			tv.setCompoundDrawablesWithIntrinsicBounds(0, item.iconRes, 0, 0);
			tv.setPadding(dp(8), dp(8), dp(8), dp(8));
			// The tag marks this view as a menu item, which is how onClick tells items apart from
			// the mask and the toggle.
			tv.setTag(item);
			tv.setOnClickListener(this);
			row.addView(tv);
		}
		for (LinearLayout row : rows.values()) {
			mPanel.addView(row);
		}
	}

	public boolean isExpand() {
		return mPanel.getVisibility() == VISIBLE;
	}

	public void collapseAllMenu() {
		mMask.setVisibility(GONE);
		mPanel.setVisibility(GONE);
	}

	private void expand() {
		mMask.setBackground(mBGBitmap != null ? new BitmapDrawable(getResources(), mBGBitmap.getBitmap())
				: new ColorDrawable(0x99000000));
		mMask.setVisibility(VISIBLE);
		mPanel.setVisibility(VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// The toggle expands the menu when it is collapsed. The toggle while expanded, the mask
		// and any item all collapse it. Only item views carry a CornerMenuItem tag, so only they
		// reach the listener, and by then the menu has already closed.
		if (v == mToggle && !isExpand()) {
			expand();
			return;
		}
		collapseAllMenu();
		if (v.getTag() instanceof CornerMenuItem && mListener != null) {
			mListener.onMenuItemClick((CornerMenuItem) v.getTag());
		}
	}

	private int dp(int value) {
		// Converts dp to pixels and drops the fraction: at density 2.625, dp(16) is 42.
		return (int) (value * getResources().getDisplayMetrics().density);
	}
}

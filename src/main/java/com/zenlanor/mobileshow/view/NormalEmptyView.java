/*
 * Shows a placeholder inflated from its own layout, with a spinner and a message whose visibility
 * and text are switched by a numeric type.
 */
package com.zenlanor.mobileshow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenlanor.mobileshow.R;

/**
 * 空页面：1 加载中，2 网络错误(点击重试)，3 暂无数据，4 隐藏内容。
 * 作为列表的 emptyView 时，整个视图显示与否由列表决定。
 */
public class NormalEmptyView extends LinearLayout {

	private final ProgressBar mProgress;
	private final TextView mText;
	private int mLoadingRes = R.string.mshow_empty_loading;

	public NormalEmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		inflate(context, R.layout.mshow_normal_empty_view, this);
		mProgress = (ProgressBar) findViewById(R.id.empty_progress);
		mText = (TextView) findViewById(R.id.empty_text);
	}

	/**
	 * 加载中显示的文字
	 */
	public void setLoadingRes(int resId) {
		// Takes effect on the next setEmptyType(1); text already on screen is not changed.
		mLoadingRes = resId;
	}

	public void setEmptyType(int type) {
		// Types outside 1 to 4 hide the spinner and show whatever text the previous call left.
		mProgress.setVisibility(type == 1 ? VISIBLE : GONE);
		mText.setVisibility(type == 4 ? GONE : VISIBLE);
		if (type == 1) {
			mText.setText(mLoadingRes);
		} else if (type == 2) {
			mText.setText(R.string.mshow_empty_net_error);
		} else if (type == 3) {
			mText.setText(R.string.mshow_empty_no_data);
		}
	}
}

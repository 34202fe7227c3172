/*
 * Compares the old and new height on each size change and reports the soft keyboard showing or
 * hiding to one listener.
 */
package com.zenlanor.mobileshow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 房间根布局：窗口随软键盘缩放时由 onSizeChanged 判断键盘弹出或收起并通知监听者。
 * 高度变化超过原高度的 1/4 才算键盘变化，例如 1600 变 1000 为弹出，键盘高 600。
 */
public class ResizeLayout extends LinearLayout {
	private OnkeyboardShowListener mListener;

	public interface OnkeyboardShowListener {
		void onKeyboardShow(int keyHeight);

		void onKeyboardHide();

		/** 键盘弹出、布局重排完成后调用 */
		void onKeyboardShowOver();
	}

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnKeyboardShowListener(OnkeyboardShowListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// oldh 为 0 是首次布局，不是键盘引起的变化
		if (mListener == null || oldh == 0) {
			return;
		}
		// Showing is measured against a quarter of the old height, hiding against a quarter of the
		// new height. 1000 back to 1600 gives 600 > 400, which is a hide. 1600 to 1300 gives 300,
		// below 400, so nothing is reported.
		if (oldh - h > oldh / 4) {
			mListener.onKeyboardShow(oldh - h);
			// Posted so that onKeyboardShowOver runs after the current layout pass has finished.
			post(new Runnable() {
				@Override
				public void run() {
					mListener.onKeyboardShowOver();
				}
			});
		} else if (h - oldh > h / 4) {
			mListener.onKeyboardHide();
		}
	}
}

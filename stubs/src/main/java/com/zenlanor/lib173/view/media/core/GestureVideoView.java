// Plain stand-in for the zenlanor lib173 gesture video view (not available here): a tap on the video
// asks the host to show its controller.
package com.zenlanor.lib173.view.media.core;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 点击画面时通知宿主切换控制层显示
 */
public abstract class GestureVideoView extends BaseVideoView {

	public interface ControllerDisplayChangeListener {
		void onNeedChangeControllerDisplayStatus();
	}

	private ControllerDisplayChangeListener mControllerDisplayChangeListener;

	public GestureVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(v -> {
			if (mControllerDisplayChangeListener != null) {
				mControllerDisplayChangeListener.onNeedChangeControllerDisplayStatus();
			}
		});
	}

	public void setControllerDisplayChangeListener(ControllerDisplayChangeListener listener) {
		mControllerDisplayChangeListener = listener;
	}
}

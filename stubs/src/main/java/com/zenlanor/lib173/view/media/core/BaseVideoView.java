// Plain stand-in for the zenlanor lib173 video player (a renderer, not available here): keeps the stream
// url, live id and playing state; "playing" starts as soon as a url is set and start() is called.
package com.zenlanor.lib173.view.media.core;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 播放器替身：保存地址、直播 id 和播放状态，不解码视频
 */
public abstract class BaseVideoView extends FrameLayout {

	/** 横竖屏切换 */
	public interface OnScreenOrientationChangeListener {
		void onChangeToPortrait();

		void onChangeToLandscape();
	}

	/** 播放器事件，按需覆盖 */
	public static abstract class PlayerEventAdapter {
		public void onPrepared() {
		}
	}

	protected String mVideoUrl;
	protected String mLiveId;
	private boolean mPlaying;
	private PlayerEventAdapter mPlayerEventAdapter;

	public BaseVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 替身只有竖屏，不需要 Activity 来转屏 */
	public void setActivity(Activity activity) {
	}

	/** 替身只有竖屏，从不转屏，所以不会回调 */
	public void setOnScreenOrientationChangeListener(OnScreenOrientationChangeListener listener) {
	}

	public void setPlayerEventListener(PlayerEventAdapter adapter) {
		mPlayerEventAdapter = adapter;
	}

	public void setVideoUrl(String url) {
		mVideoUrl = url;
	}

	public void setLiveId(String liveId) {
		mLiveId = liveId;
	}

	/** 有地址时开始"播放"，并通知 onPrepared */
	public void start() {
		mPlaying = !TextUtils.isEmpty(mVideoUrl);
		onPlayStateChanged(mPlaying);
		if (mPlaying && mPlayerEventAdapter != null) {
			mPlayerEventAdapter.onPrepared();
		}
	}

	public void stopPlayback() {
		mPlaying = false;
		onPlayStateChanged(false);
	}

	public boolean isPlaying() {
		return mPlaying;
	}

	/** 播放状态变化时刷新界面 */
	protected abstract void onPlayStateChanged(boolean playing);
}

// Plain stand-in for the zenlanor lib173 live video view (a renderer, not available here): a plain view
// built in code showing the anchor, title, a tip for the play state, the gift track, and the
// back / subscribe / gift buttons that call the OnButtonClickListener.
package com.zenlanor.lib173.view.media.show;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zenlanor.lib173.view.media.core.GestureVideoView;

/**
 * 秀场直播画面替身
 */
public class ShowLiveVideoView extends GestureVideoView {

	private static final int GIFT_SHOW_TIME = 5000;

	private final TextView mTitleView;
	private final SimpleDraweeView mHeadView;
	private final ImageView mLevelView;
	private final TextView mNameView;
	private final TextView mSubscribeBtn;
	private final TextView mTipView;
	private final TextView mGiftView;
	private ShowLiveMediaControllerAbs.OnButtonClickListener mListener;
	private boolean mMute;
	private boolean mResumePlay;
	private final Runnable mHideGift = new Runnable() {
		@Override
		public void run() {
			mGiftView.setVisibility(View.INVISIBLE);
		}
	};

	public ShowLiveVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.BLACK);
		int size = (int) (32 * getResources().getDisplayMetrics().density);

		LinearLayout top = new LinearLayout(context);
		top.setOrientation(LinearLayout.VERTICAL);
		LinearLayout titleBar = new LinearLayout(context);
		titleBar.setGravity(Gravity.CENTER_VERTICAL);
		titleBar.addView(button(context, "返回", v -> mListener.onClickBack()));
		mTitleView = text(context);
		titleBar.addView(mTitleView);
		top.addView(titleBar);
		LinearLayout anchorBar = new LinearLayout(context);
		anchorBar.setGravity(Gravity.CENTER_VERTICAL);
		mHeadView = new SimpleDraweeView(context);
		anchorBar.addView(mHeadView, size, size);
		mLevelView = new ImageView(context);
		anchorBar.addView(mLevelView);
		mNameView = text(context);
		anchorBar.addView(mNameView);
		mSubscribeBtn = button(context, "关注", v -> mListener.onClickSubscribe());
		anchorBar.addView(mSubscribeBtn);
		top.addView(anchorBar);
		addView(top, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));

		mTipView = text(context);
		addView(mTipView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		LinearLayout bottom = new LinearLayout(context);
		bottom.setGravity(Gravity.CENTER_VERTICAL);
		mGiftView = text(context);
		mGiftView.setSingleLine();
		mGiftView.setVisibility(View.INVISIBLE);
		mGiftView.setOnClickListener(v -> mListener.onClickGiftTrack(v.getTag()));
		bottom.addView(mGiftView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		bottom.addView(button(context, "礼物", v -> mListener.onClickGiftBtn()));
		addView(bottom, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
	}

	private static TextView text(Context context) {
		TextView tv = new TextView(context);
		tv.setTextColor(Color.WHITE);
		tv.setPadding(8, 4, 8, 4);
		return tv;
	}

	private static Button button(Context context, String label, View.OnClickListener listener) {
		Button btn = new Button(context);
		btn.setText(label);
		btn.setOnClickListener(listener);
		return btn;
	}

	public void setOnButtonClickListener(ShowLiveMediaControllerAbs.OnButtonClickListener listener) {
		mListener = listener;
	}

	public void setNickName(String nickName) {
		mNameView.setText(nickName);
	}

	public void setTitle(String title) {
		mTitleView.setText(title);
	}

	public void setHeadPhotoUrl(String url) {
		mHeadView.setImageURI(Uri.parse(url));
	}

	/** 等级图标，-1 表示没有 */
	public void setLevelDisplayImageResource(int resId) {
		if (resId > 0) {
			mLevelView.setImageResource(resId);
		} else {
			mLevelView.setImageDrawable(null);
		}
	}

	public void setEnableMute(boolean mute) {
		mMute = mute;
		if (isPlaying()) {
			onPlayStateChanged(true);
		}
	}

	public void updateSubscribeBtnStatus(int imgResId, String text, int color) {
		mSubscribeBtn.setCompoundDrawablesWithIntrinsicBounds(imgResId, 0, 0, 0);
		mSubscribeBtn.setText(text);
		mSubscribeBtn.setTextColor(color);
	}

	/** 礼物跑道：显示一条，几秒后隐藏，点击时把 gift 交给 onClickGiftTrack */
	public void setGiftText(CharSequence text, Object gift) {
		mGiftView.setText(text);
		mGiftView.setTag(gift);
		mGiftView.setVisibility(View.VISIBLE);
		removeCallbacks(mHideGift);
		postDelayed(mHideGift, GIFT_SHOW_TIME);
	}

	public void stopGiftThread() {
		removeCallbacks(mHideGift);
	}

	public void stopPlayerAndShowTip(String tip) {
		stopPlayback();
		mTipView.setText(tip);
	}

	@Override
	protected void onPlayStateChanged(boolean playing) {
		if (playing) {
			mTipView.setText("直播中 " + mLiveId + (mMute ? "（静音）" : ""));
		} else {
			mTipView.setText("");
		}
	}

	/** 返回 true 表示可以关闭页面（替身只有竖屏） */
	public boolean onBackPressed() {
		return true;
	}

	public void onActivityPause() {
		mResumePlay = isPlaying();
		if (mResumePlay) {
			stopPlayback();
		}
	}

	public void onActivityResume() {
		if (mResumePlay) {
			mResumePlay = false;
			start();
		}
	}

	public void onActivityDestroy() {
		stopPlayback();
	}
}

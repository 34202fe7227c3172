/*
 * Inflates a cover layout into this FrameLayout that shows the anchor's nickname, level image,
 * follow button with fan count and sign-in button with sign-in count. onClick tells the views
 * apart by identity: a tap on the cover itself hides it, and the three buttons are forwarded to
 * the listener. The update methods replace a null count with "0" before formatting.
 */
package com.zenlanor.mobileshow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlanor.mobileshow.R;

/**
 * 盖在视频上的房间封面：返回、主播昵称与等级、关注（粉丝数）和签到（签到人数）。
 * 直播开始前一直显示；视频准备好后隐藏，点视频再显示，点封面空白处隐藏。
 */
public class ShowRoomCoverView extends FrameLayout implements View.OnClickListener {
	private ShowRoomCoverViewListener mListener;
	private TextView mNickName;
	private ImageView mLevel;
	private TextView mSubscribeBtn;
	private TextView mFanNum;
	private TextView mSignBtn;
	private TextView mSignCount;

	public interface ShowRoomCoverViewListener {
		void onClickSubscribe();

		void onClickBack();

		void onClickSign();
	}

	public ShowRoomCoverView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.mshow_room_cover_view, this);
		mNickName = (TextView) findViewById(R.id.room_cover_nickname);
		mLevel = (ImageView) findViewById(R.id.room_cover_level);
		mSubscribeBtn = (TextView) findViewById(R.id.room_cover_sub_btn);
		mFanNum = (TextView) findViewById(R.id.room_cover_fan_num);
		mSignBtn = (TextView) findViewById(R.id.room_cover_sign_btn);
		mSignCount = (TextView) findViewById(R.id.room_cover_sign_count);
		findViewById(R.id.room_cover_back).setOnClickListener(this);
		mSubscribeBtn.setOnClickListener(this);
		mSignBtn.setOnClickListener(this);
		// The frame itself is a click target, so a tap on any area not consumed by a child reaches
		// onClick as v == this and hides the cover.
		setOnClickListener(this);
	}

	public void setShowRoomCoverViewListener(ShowRoomCoverViewListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		// mListener is used without a null check, so setShowRoomCoverViewListener must be called
		// before any button can be clicked.
		if (v == this) {
			hide();
		} else if (v == mSubscribeBtn) {
			mListener.onClickSubscribe();
		} else if (v == mSignBtn) {
			mListener.onClickSign();
		} else {
			// The back view is the only other view registered with this listener, so every
			// remaining click is treated as back.
			mListener.onClickBack();
		}
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	public void setNickName(String nickName) {
		mNickName.setText(nickName);
	}

	public void setLevelDisplayImageResource(int resId) {
		mLevel.setImageResource(resId);
	}

	public void updateSubscribeBtnStatus(int bgResId, String text, String fanNum, int textColor) {
		mSubscribeBtn.setBackgroundResource(bgResId);
		mSubscribeBtn.setText(text);
		mSubscribeBtn.setTextColor(textColor);
		// For example, fanNum "35" gives "粉丝 35" and null gives "粉丝 0".
		mFanNum.setText("粉丝 " + (fanNum == null ? "0" : fanNum));
	}

	public void updateSignBtnStatus(String status, String count, boolean isSign) {
		mSignBtn.setText(status);
		// A signed-in state disables the button, so another sign-in click cannot reach the
		// listener.
		mSignBtn.setEnabled(!isSign);
		updateSignCountsBtn(count);
	}

	public void updateSignCountsBtn(String count) {
		// For example, "12" gives "12人签到" and null gives "0人签到".
		mSignCount.setText((count == null ? "0" : count) + "人签到");
	}

	/** 只有状态时沿用房间的文字：已签到 / 签到 */
	public void updateSignStatusBtn(boolean isSign) {
		mSignBtn.setText(isSign ? "已签到" : "签到");
		mSignBtn.setEnabled(!isSign);
	}
}

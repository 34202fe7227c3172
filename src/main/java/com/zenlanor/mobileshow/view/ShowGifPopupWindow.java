/*
 * Queues popup windows, each holding an optional animated image and one line of text, and shows
 * them one at a time centred over the decor view of the activity each was built with. Each public
 * show method builds a window and passes it to enqueue. enqueue starts the chain only when nothing
 * is showing. sShowNext then dismisses the current window, polls the next one and reposts itself
 * after SHOW_TIME on the main-looper handler until the queue runs dry. The queue, the current
 * window and the handler are static, so they are shared by every caller. dismissGif cancels the
 * pending step, drops the queued windows and closes the current one.
 */
package com.zenlanor.mobileshow.view;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenlanor.mobileshow.R;
import com.zenlanor.mobileshow.bean.LuckyGiftEffectBean;
import com.zenlanor.mobileshow.bean.message.EnterOrExitRoomMessage;
import com.zenlanor.mobileshow.bean.message.GiftMessage;

import java.util.LinkedList;

/**
 * 房间特效弹窗：进场特效、送礼、幸运礼物中奖。每个弹窗在房间中央显示一张（动）图和一句话，
 * 2.5 秒后消失；同时到达的依次排队显示。房间销毁时 dismissGif 清掉全部。
 */
public class ShowGifPopupWindow extends PopupWindow {
	private static final long SHOW_TIME = 2500L;
	private static final LinkedList<ShowGifPopupWindow> sQueue = new LinkedList<ShowGifPopupWindow>();
	private static final Handler sHandler = new Handler(Looper.getMainLooper());
	/**
	 * Null means no chain is running; enqueue relies on this to decide whether to start one.
	 */
	private static ShowGifPopupWindow sShowing;
	private Activity mActivity;

	private static final Runnable sShowNext = new Runnable() {
		@Override
		public void run() {
			if (sShowing != null) {
				sShowing.dismiss();
			}
			// An empty queue makes poll return null, which resets sShowing so the next enqueue
			// restarts the chain.
			sShowing = sQueue.poll();
			if (sShowing != null) {
				sShowing.showAtLocation(sShowing.mActivity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
				// Each window stays up for SHOW_TIME, so three windows queued at once appear at 0
				// s, 2.5 s and 5 s, and the last one is dismissed at 7.5 s.
				sHandler.postDelayed(this, SHOW_TIME);
			}
		}
	};

	private ShowGifPopupWindow(Activity activity, String imageUrl, String text) {
		super(LayoutInflater.from(activity).inflate(R.layout.mshow_gif_popup, null),
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mActivity = activity;
		SimpleDraweeView image = (SimpleDraweeView) getContentView().findViewById(R.id.gif_popup_image);
		// showGift and showLuckyGiftEffect always pass null, so their windows show only text.
		if (TextUtils.isEmpty(imageUrl)) {
			image.setVisibility(View.GONE);
		} else {
			image.setController(Fresco.newDraweeControllerBuilder().setUri(Uri.parse(imageUrl))
					.setAutoPlayAnimations(true).build());
		}
		((TextView) getContentView().findViewById(R.id.gif_popup_text)).setText(text);
	}

	private static void enqueue(ShowGifPopupWindow pop) {
		sQueue.add(pop);
		if (sShowing == null) {
			// Runs synchronously on the caller's thread, so the first window appears before
			// enqueue returns.
			sShowNext.run();
		}
	}

	/** 进场特效：特效图 enterEffectPath */
	public static void showEnterRoomMessage(Activity activity, EnterOrExitRoomMessage msg) {
		enqueue(new ShowGifPopupWindow(activity, msg.enterEffectPath, msg.user.masterNick + " 进入直播间"));
	}

	public static void showGift(Activity activity, GiftMessage.Gift gift) {
		enqueue(new ShowGifPopupWindow(activity, null,
				gift.userName + " 送给 " + gift.toUserName + " " + gift.giftCount + "个" + gift.giftName));
	}

	public static void showLuckyGiftEffect(Activity activity, LuckyGiftEffectBean bean) {
		enqueue(new ShowGifPopupWindow(activity, null, "幸运礼物中奖 " + bean.giftNum + " 倍！"));
	}

	public static void dismissGif() {
		// Removing the pending callback stops a queued step from reopening a window after the
		// clear; resetting sShowing lets the next enqueue start fresh.
		sHandler.removeCallbacks(sShowNext);
		sQueue.clear();
		if (sShowing != null) {
			sShowing.dismiss();
			sShowing = null;
		}
	}
}

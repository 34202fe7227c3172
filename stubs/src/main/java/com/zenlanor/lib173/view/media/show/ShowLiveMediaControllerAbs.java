// Plain stand-in for the zenlanor lib173 live controller base (not available here): its button
// listener and the gift-track entry; ShowLiveVideoView builds the controller itself.
package com.zenlanor.lib173.view.media.show;

/**
 * 直播控制层的按钮回调和礼物跑道条目
 */
public abstract class ShowLiveMediaControllerAbs {

	public interface OnButtonClickListener {
		void onClickSubscribe();

		void onClickMySubscribe();

		void onClickBack();

		/** 点击礼物跑道，gift 为 setGiftText 传入的来源 */
		void onClickGiftTrack(Object gift);

		void onClickGiftBtn();
	}

	/** 礼物跑道的一条：显示的文字和来源消息 */
	public static class GiftObject {
		public CharSequence text;
		public Object gift;
	}
}

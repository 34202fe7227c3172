/*
 * Groups room helpers: a subscribe or unsubscribe request whose server reply becomes a success or
 * failure message for the listener, a pass-through to the shared dialog builder, and a coloured
 * gift-track line built from a server notice.
 */
package com.zenlanor.mobileshow.chat;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.zenlanor.lib.net.Request;
import com.zenlanor.lib.net.RequestManager;
import com.zenlanor.lib.net.RequestManager.DataLoadListener;
import com.zenlanor.mobileshow.R;
import com.zenlanor.mobileshow.bean.message.ServerNoticeMessage;
import com.zenlanor.mobileshow.parser.ShowCommonParser;
import com.zenlanor.mobileshow.request.RequestBuilder;
import com.zenlanor.mobileshow.util.DialogUtil;
import com.zenlanor.mobileshow.util.DialogUtil.CustomDialogCallBack;

/** 房间里共用的操作：关注主播、对话框、礼物跑道文字 */
public class ShowPublicTools {
	public interface SubscribeMasterListener {
		void onSubscribeMasterSuccess(String successMsg);

		void onSubscribeMasterFail(String failMsg);
	}

	/**
	 * subscribed 为当前状态：true 取消关注，false 关注（确认框由调用方给出）。取消成功后发广播
	 * "ACTION_SHOW_SUBSCRIBE"（extra "action_extra_key_master_id"），房间据此刷新关注按钮。
	 */
	public static void subscribeMaster(final boolean subscribed, final Context context, final String masterId,
			final SubscribeMasterListener listener) {
		// The current state picks the endpoint: already subscribed sends an unsubscribe request,
		// otherwise a subscribe request.
		Request request = subscribed ? RequestBuilder.getUnSubscribeRequest(masterId)
				: RequestBuilder.getSubscribeRequest(masterId);
		RequestManager.requestData(request, new DataLoadListener() {
			@Override
			public void onSuccess(int responseCode, String result) {
				ShowCommonParser parser = new ShowCommonParser(result);
				String msg = parser.getMsg();
				// A reply the parser rejects, including a non-JSON body, reports the server
				// message, or a generic fallback when that message is empty.
				if (!parser.isSucc()) {
					listener.onSubscribeMasterFail(TextUtils.isEmpty(msg) ? "操作失败，请稍后再试" : msg);
					return;
				}
				// Only a successful unsubscribe broadcasts the master id; a successful subscribe
				// goes straight to the listener.
				if (subscribed) {
					Intent intent = new Intent("ACTION_SHOW_SUBSCRIBE");
					intent.putExtra("action_extra_key_master_id", masterId);
					context.sendBroadcast(intent);
				}
				listener.onSubscribeMasterSuccess(TextUtils.isEmpty(msg) ? (subscribed ? "已取消关注" : "关注成功") : msg);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// Transport failures never reach the parser and always report the network message.
				listener.onSubscribeMasterFail("网络不给力，请稍后再试");
			}

			// Cached replies are ignored, so only fresh server replies reach the listener.
			@Override
			public void onCacheLoaded(String result) {
			}
		});
	}

	/** cancelText 为 null 时只有确定按钮 */
	public static Dialog createCommonDialog(Context context, CustomDialogCallBack callBack, String title, String text,
			String okText, String cancelText) {
		return DialogUtil.createCommonDialog(context, callBack, title, text, okText, cancelText);
	}

	/** 礼物跑道："A 送给 B 3个玫瑰"，名字和礼物高亮 */
	public static SpannableStringBuilder createGiftTrackSpannableString(Context context, ServerNoticeMessage msg) {
		int color = context.getResources().getColor(R.color.color_F2E825);
		SpannableStringBuilder builder = new SpannableStringBuilder();
		// Each highlighted part gets its own span, so the joining text keeps the default colour;
		// with count 3 the plain middle reads " 3个" before the gift name.
		builder.append(msg.userName, new ForegroundColorSpan(color), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.append(" 送给 ");
		builder.append(msg.toUserName, new ForegroundColorSpan(color), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.append(" " + msg.giftCount + "个");
		builder.append(msg.giftName, new ForegroundColorSpan(color), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return builder;
	}
}

/*
 * Provides the private-chat tab, with the same list and behaviour as the public tab; it differs
 * only in which messages callers feed it.
 */
package com.zenlanor.mobileshow.view;

import android.content.Context;

import com.zenlanor.mobileshow.chat.MessageEngine;

/**
 * 私聊标签页：与公聊同样的消息列表，只收房间转来的私聊、自己的升级和幸运礼物中奖消息。
 */
public class RoomPrivateView extends RoomPublicView {

	public RoomPrivateView(Context context, MessageEngine.UserClickCallbackListener userClickListener) {
		super(context, userClickListener);
	}
}

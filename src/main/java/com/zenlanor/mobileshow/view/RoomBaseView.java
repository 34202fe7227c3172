/*
 * Serves as the abstract base for the room's chat-area tabs; each tab is a FrameLayout that must
 * implement clearing its own content.
 */
package com.zenlanor.mobileshow.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * 房间聊天区各个标签页（公聊、私聊、观众、排行榜）的基类。
 */
public abstract class RoomBaseView extends FrameLayout {

	public RoomBaseView(Context context) {
		super(context);
	}

	/**
	 * 清空本页内容（切换房间或点击清屏时）。
	 */
	public abstract void clearContent();
}

// Plain stand-in for ShareSDK's WeChat platform (not available here; WeChat needs its client, which is
// never installed here).
package cn.sharesdk.wechat.friends;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

	public Wechat(Context context) {
		super("Wechat");
	}
}

// Plain stand-in for the Tencent XG push SDK's manager (push service, not available here): the device's
// tag set is kept locally.
package com.tencent.android.tpush;

import android.content.Context;
import android.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 推送标签
 */
public class XGPushManager {

	private static final Set<String> TAGS = Collections.synchronizedSet(new HashSet<String>());

	public static void setTag(Context context, String tag) {
		TAGS.add(tag);
		Log.i("XGPush", "setTag " + tag + " -> " + TAGS);
	}

	public static void deleteTag(Context context, String tag) {
		TAGS.remove(tag);
		Log.i("XGPush", "deleteTag " + tag + " -> " + TAGS);
	}
}

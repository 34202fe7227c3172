/*
 * Builds push tags of the form type_id and sets or deletes them through XGPushManager with the
 * application context. Each change is also mirrored into a private SharedPreferences string set,
 * so SyncUserData.clearAnchorId can later delete every tag still recorded.
 * ShowMainApplication.context must be set before any call.
 */
package com.zenlanor.mobileshow;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.android.tpush.XGPushManager;

import java.util.HashSet;
import java.util.Set;

/**
 * 信鸽推送标签
 */
public class PushInit {

	/** 记下已设置的主播标签，退出登录时由 SyncUserData.clearAnchorId 删除 */
	static final String SP_ANCHOR_TAGS = "sp_push_anchor_tags";
	static final String KEY_ANCHOR_TAGS = "anchor_tags";

	/**
	 * 按类型给主播设置标签，如类型1(秀场)的主播 123 得到标签 "1_123"
	 */
	public static void setTag(int type, String id) {
		String tag = type + "_" + id;
		XGSetTag(tag);
		remember(tag, true);
	}

	public static void deleteTag(int type, String id) {
		String tag = type + "_" + id;
		XGDeleteTag(tag);
		remember(tag, false);
	}

	public static void XGSetTag(String tag) {
		XGPushManager.setTag(ShowMainApplication.context, tag);
	}

	public static void XGDeleteTag(String tag) {
		XGPushManager.deleteTag(ShowMainApplication.context, tag);
	}

	private static void remember(String tag, boolean add) {
		SharedPreferences sp = ShowMainApplication.context.getSharedPreferences(SP_ANCHOR_TAGS, Context.MODE_PRIVATE);
		// The stored set is copied before editing because the set returned by getStringSet must
		// not be changed in place. Adding a tag already present, or removing one that is absent,
		// leaves the saved set as it was.
		Set<String> tags = new HashSet<String>(sp.getStringSet(KEY_ANCHOR_TAGS, new HashSet<String>()));
		if (add) {
			tags.add(tag);
		} else {
			tags.remove(tag);
		}
		sp.edit().putStringSet(KEY_ANCHOR_TAGS, tags).apply();
	}
}

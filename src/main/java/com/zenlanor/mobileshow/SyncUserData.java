/*
 * Handles two account chores for the signed-in user: uploading watch history stored locally to the
 * server, and removing push tags that PushInit recorded. syncUserData is static and returns early
 * when logged out or when the local history is empty. clearAnchorId reads the recorded tag set and
 * then wipes that whole preference file.
 */
package com.zenlanor.mobileshow;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenlanor.lib.net.RequestManager;
import com.zenlanor.mobileshow.bean.ShowHistory;
import com.zenlanor.mobileshow.parser.ShowCommonParser;
import com.zenlanor.mobileshow.request.RequestBuilder;
import com.zenlanor.mobileshow.util.L;
import com.zenlanor.mobileshow.util.PPUtil;

import java.util.HashSet;
import java.util.List;

/**
 * 登录用户与服务器的数据同步
 */
public class SyncUserData {

	private static final SyncUserData INSTANCE = new SyncUserData();

	public static SyncUserData getInstance() {
		return INSTANCE;
	}

	/**
	 * 已登录时把未登录期间记在本地的观看历史同步到服务器，成功后清空本地记录
	 */
	public static void syncUserData() {
		if (!PPUtil.isLogined()) {
			return;
		}
		final Context context = ShowMainApplication.context;
		List<ShowHistory> list = ShowHistory.queryAllFromLocalDB(context);
		if (list.isEmpty()) {
			return;
		}
		RequestManager.requestData(RequestBuilder.getShowRdsyncRequest(list), new RequestManager.DataLoadListener() {
			@Override
			public void onSuccess(int responseCode, String result) {
				// Local records are cleared only when the parser reports success, so a failed or
				// rejected upload keeps them for the next sync.
				if (new ShowCommonParser(result).isSucc()) {
					ShowHistory.clearLocalDB(context);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				L.e("SyncUserData", "rdsync fail: " + content);
			}

			@Override
			public void onCacheLoaded(String result) {
			}
		}, 504);
	}

	/**
	 * 退出登录时删除为关注主播设置的推送标签
	 */
	public void clearAnchorId(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PushInit.SP_ANCHOR_TAGS, Context.MODE_PRIVATE);
		for (String tag : sp.getStringSet(PushInit.KEY_ANCHOR_TAGS, new HashSet<String>())) {
			PushInit.XGDeleteTag(tag);
		}
		// Clearing the file after the loop drops the record of every tag just deleted, so a second
		// call finds nothing to delete.
		sp.edit().clear().apply();
	}
}

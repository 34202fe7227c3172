/*
 * Watch-history entry plus a small local store. The whole history is one JSON array string in
 * private SharedPreferences, and every change reads it all, edits the list in memory and writes it
 * all back. Entries come from a room list item or from JSON with the same keys that save writes,
 * so stored records round-trip through createFromJsonObject.
 */
package com.zenlanor.mobileshow.bean;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;

/**
 * 观看历史。未登录用户的历史以 JSON 数组存于本机 SharedPreferences，最近观看的在前。
 */
public class ShowHistory {
	private static final String PREF_NAME = "mshow_watch_history";
	private static final String KEY_LIST = "list";

	private String roomId;
	private String roomName;
	private String logo;
	private boolean liveStatus;
	/** 最近观看时间 */
	public Date latestTimeDate;

	public static ShowHistory createFromShowRoomBean(ShowRoomBean bean) {
		ShowHistory history = new ShowHistory();
		history.roomId = bean.roomId;
		history.roomName = bean.nickName;
		history.logo = bean.picUrl;
		history.liveStatus = bean.isLiving;
		return history;
	}

	/**
	 * 由 JSON {roomId, roomName, logo, liveStatus, time(毫秒)} 创建（本机记录与服务器的观看历史同一格式）
	 */
	public static ShowHistory createFromJsonObject(JSONObject json) throws JSONException {
		ShowHistory history = new ShowHistory();
		// roomId uses getString, so a record without it throws; the other keys fall back to
		// defaults.
		history.roomId = json.getString("roomId");
		history.roomName = json.optString("roomName");
		history.logo = json.optString("logo");
		history.liveStatus = json.optBoolean("liveStatus");
		// A missing time gives Date(0).
		history.latestTimeDate = new Date(json.optLong("time"));
		return history;
	}

	/**
	 * 加入本地历史；同一房间只保留一条，移到最前并更新观看时间
	 */
	public static void insertOrUpdateToLocalDB(Context context, ShowHistory history) {
		ArrayList<ShowHistory> list = queryAllFromLocalDB(context);
		// Removing before adding keeps at most one entry per room; e.g. [B, A] with A inserted
		// becomes [A, B].
		removeRoom(list, history.roomId);
		// The stamp replaces any time the caller set.
		history.latestTimeDate = new Date();
		list.add(0, history);
		save(context, list);
	}

	/**
	 * 本地历史，最近观看的在前
	 */
	public static ArrayList<ShowHistory> queryAllFromLocalDB(Context context) {
		ArrayList<ShowHistory> list = new ArrayList<ShowHistory>();
		try {
			// A missing key falls back to an empty array, and a corrupt string yields an empty
			// list. A bad element keeps only the entries before it, and the next save writes back
			// just those.
			JSONArray array = new JSONArray(prefs(context).getString(KEY_LIST, "[]"));
			for (int i = 0; i < array.length(); i++) {
				list.add(createFromJsonObject(array.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 从本地历史删除这个房间的记录
	 */
	public static void deleteFromLocalDB(Context context, ShowHistory history) {
		ArrayList<ShowHistory> list = queryAllFromLocalDB(context);
		removeRoom(list, history.roomId);
		save(context, list);
	}

	/**
	 * 清空本地历史（已同步到服务器后）
	 */
	public static void clearLocalDB(Context context) {
		prefs(context).edit().remove(KEY_LIST).commit();
	}

	private static void removeRoom(ArrayList<ShowHistory> list, String roomId) {
		// Walks backwards so that removing an index does not skip the element after it.
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i).roomId.equals(roomId)) {
				list.remove(i);
			}
		}
	}

	private static void save(Context context, ArrayList<ShowHistory> list) {
		JSONArray array = new JSONArray();
		try {
			for (ShowHistory history : list) {
				JSONObject json = new JSONObject();
				json.put("roomId", history.roomId);
				json.put("roomName", history.roomName);
				json.put("logo", history.logo);
				json.put("liveStatus", history.liveStatus);
				// latestTimeDate must be non-null here; insertOrUpdateToLocalDB stamps it, and
				// entries read from storage always have one.
				json.put("time", history.latestTimeDate.getTime());
				array.put(json);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// commit writes synchronously, so a query made afterwards sees the new list.
		prefs(context).edit().putString(KEY_LIST, array.toString()).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public String getRoomId() {
		return roomId;
	}

	public String getRoomName() {
		return roomName;
	}

	public String getLogo() {
		return logo;
	}

	public boolean getLiveStatus() {
		return liveStatus;
	}
}

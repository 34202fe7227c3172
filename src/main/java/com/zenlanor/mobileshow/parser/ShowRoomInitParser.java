/*
 * Maps the room-init envelope to a RoomBean part by part; each part is filled only when its object
 * is present, so callers must null-check every part.
 */
package com.zenlanor.mobileshow.parser;

import com.zenlanor.mobileshow.bean.RoomBean;
import com.zenlanor.mobileshow.bean.ShowUserBean;

import org.json.JSONObject;

/**
 * 房间数据：obj = {roomInfo, liveInfo:{token, order}, userInfo, chatInfo, luckyLotterInfo, showUser}，
 * 各部分可缺省
 */
public class ShowRoomInitParser {

	/**
	 * 总是返回 RoomBean；不是 JSON 时各部分均为 null
	 */
	public static RoomBean parseToRoomBean(String content) {
		RoomBean room = new RoomBean();
		// Success is not checked: any reply whose obj is an object is mapped.
		Object obj = new ShowCommonParser(content).obj;
		// Non-JSON or a non-object obj returns the empty bean.
		if (!(obj instanceof JSONObject)) {
			return room;
		}
		JSONObject data = (JSONObject) obj;
		JSONObject json = data.optJSONObject("roomInfo");
		if (json != null) {
			RoomBean.RoomInfo info = new RoomBean.RoomInfo();
			info.masterId = json.optString("masterId");
			info.nickName = json.optString("nickName");
			info.masterLevel = json.optString("masterLevel");
			info.name = json.optString("name");
			info.icon = json.optString("icon");
			info.text = json.optString("text");
			info.isSub = json.optString("isSub");
			info.registCounts = json.optString("registCounts");
			info.masterFanNum = json.optString("masterFanNum");
			// roomInfo is attached only after all nine fields are read.
			room.roomInfo = info;
		}
		json = data.optJSONObject("liveInfo");
		if (json != null) {
			room.liveInfo = new RoomBean.LiveInfo();
			room.liveInfo.token = json.optString("token");
			// json is reused for the nested order, so the order is read only when liveInfo exists.
			json = json.optJSONObject("order");
			if (json != null) {
				RoomBean.Order order = new RoomBean.Order();
				order.streamName = json.optString("streamName");
				order.liveId = json.optString("liveId");
				order.isInRoom = json.optString("isInRoom");
				// isMute is an integer, defaulting to 0, while the other order fields are strings.
				order.isMute = json.optInt("isMute");
				room.liveInfo.order = order;
			}
		}
		json = data.optJSONObject("userInfo");
		if (json != null) {
			RoomBean.UserInfo info = new RoomBean.UserInfo();
			info.userId = json.optString("userId");
			info.userType = json.optString("userType");
			info.roomRole = json.optString("roomRole");
			// registStatus defaults to false when missing.
			info.registStatus = json.optBoolean("registStatus");
			room.userInfo = info;
		}
		json = data.optJSONObject("chatInfo");
		if (json != null) {
			room.chatInfo = new RoomBean.ChatInfo();
			room.chatInfo.chatNodeIp = json.optString("chatNodeIp");
			room.chatInfo.chatNodePort = json.optString("chatNodePort");
		}
		json = data.optJSONObject("luckyLotterInfo");
		if (json != null) {
			RoomBean.LuckyLotterInfo info = new RoomBean.LuckyLotterInfo();
			info.lotteryPool = json.optString("lotteryPool");
			// The lottery values are kept as strings, empty when missing.
			info.disNextOpenSec = json.optString("disNextOpenSec");
			info.sendCount = json.optString("sendCount");
			room.luckyLotterInfo = info;
		}
		json = data.optJSONObject("showUser");
		if (json != null) {
			// showUser goes through the same user builder the envelope parser uses.
			room.showUserBean = ShowUserBean.fromJson(json);
		}
		return room;
	}
}

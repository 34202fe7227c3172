/*
 * Reports show-room analytics events to the CYAgent statistics agent. A caller starts an Event
 * with a name, chains addParam calls and must call end() to send it. The room, goods and gift
 * methods are fixed shortcuts over that chain. Entering a room also stores the room name in static
 * state, which getCurrentRoomName returns.
 */
package com.zenlanor.mobileshow.util;

import android.content.Context;

import com.zenlanor.statistics.CYAgent;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 秀场统计事件，交给统计代理 CYAgent
 */
public class ShowBIHelper {

	/** 最近进入的房间名 */
	private static String sCurrentRoomName = "";

	/** 带参数的事件：beginSetEvent(名).addParam(键, 值).end() */
	public static class Event {
		private final String name;
		/**
		 * LinkedHashMap keeps the parameters in the order they were added; adding the same key
		 * twice keeps only the last value.
		 */
		private final Map<String, String> params = new LinkedHashMap<String, String>();

		Event(String name) {
			this.name = name;
		}

		public Event addParam(String key, String value) {
			params.put(key, value);
			return this;
		}

		/**
		 * Nothing is reported until this is called, and each further call on the same Event
		 * reports it again.
		 */
		public void end() {
			CYAgent.onEvent(name, params);
		}
	}

	public static void addEvent(String name) {
		beginSetEvent(name).end();
	}

	public static Event beginSetEvent(String name) {
		return new Event(name);
	}

	public static String getCurrentRoomName() {
		return sCurrentRoomName;
	}

	/**
	 * 进入房间
	 */
	public static void addShowMoudleEnterEvent(Context context, String roomId, String roomName, String userId) {
		// Stored before reporting and shared across the process. It stays "" until the first room
		// is entered, and this class never resets it.
		sCurrentRoomName = roomName;
		beginSetEvent("秀场-进入房间").addParam("房间ID", roomId).addParam("房间名", roomName).addParam("用户ID", userId).end();
	}

	/**
	 * 购买商品(如VIP)
	 */
	public static void addShowMoudleGoodsEvent(Context context, String userId, String goodsType, String goodsId, String goodsName) {
		beginSetEvent("秀场-购买商品").addParam("用户ID", userId).addParam("商品类型", goodsType).addParam("商品ID", goodsId)
				.addParam("商品名", goodsName).end();
	}

	/**
	 * 赠送礼物
	 */
	public static void addShowMoudleGiftEvent(Context context, String userId, String giftId, String giftName, String giftNum) {
		beginSetEvent("秀场-赠送礼物").addParam("用户ID", userId).addParam("礼物ID", giftId).addParam("礼物名", giftName)
				.addParam("数量", giftNum).end();
	}
}

/*
 * Aggregate of what the room screen loads, held as public nested holders in which most numbers and
 * flags are strings. Callers parse values such as masterLevel or isSub themselves and null-check
 * each part before use.
 */
package com.zenlanor.mobileshow.bean;

/**
 * 房间数据：房间、直播、当前用户、聊天节点、幸运抽奖信息，以及登录用户的秀场信息；服务器未给出的部分为 null
 */
public class RoomBean {
	public RoomInfo roomInfo;
	public LiveInfo liveInfo;
	public UserInfo userInfo;
	public ChatInfo chatInfo;
	public LuckyLotterInfo luckyLotterInfo;
	public ShowUserBean showUserBean;

	/** 房间与主播 */
	public static class RoomInfo {
		public String masterId;
		public String nickName;
		/** 整数 */
		public String masterLevel;
		public String name;
		public String icon;
		/** 房间公告 */
		public String text;
		/** "true" 已订阅 */
		public String isSub;
		/**
		 * Counts are kept as the strings received; convert them before any arithmetic.
		 */
		public String registCounts;
		public String masterFanNum;
	}

	/** 直播：聊天令牌与当前场次 */
	public static class LiveInfo {
		public String token;
		public Order order;
	}

	/** 当前场次：streamName 为空表示未开播 */
	public static class Order {
		public String streamName;
		public String liveId;
		/** "0" 主播不在房间 */
		public String isInRoom;
		/** 1 静音 */
		public int isMute;
	}

	/** 当前用户在房间中的身份 */
	public static class UserInfo {
		/** 游客以 "-" 开头 */
		public String userId;
		/** 整数 */
		public String userType;
		/** 逗号分隔的房间角色 */
		public String roomRole;
		/** 今日是否已签到 */
		public boolean registStatus;
	}

	/** 聊天服务器地址 */
	public static class ChatInfo {
		/**
		 * Host and port are separate strings, so the port needs parsing before it can be used as a
		 * number.
		 */
		public String chatNodeIp;
		public String chatNodePort;
	}

	/** 幸运抽奖 */
	public static class LuckyLotterInfo {
		public String lotteryPool;
		/** 距下次开奖秒数 */
		public String disNextOpenSec;
		/** 当前用户已送出的幸运礼物乐币 */
		public String sendCount;
	}
}

package com.zenlanor.mobileshow.bean.message;

import com.zenlanor.mobileshow.act.ShowRoomActivity;

import org.json.JSONObject;

/**
 * 幸运抽奖：type（JSON 的 subType）2 为通知 msg，3 为奖池 lotteryPool 与距开奖 disNextOpenSec 秒，
 * 4 为开奖，共送出 sendCount 乐币。
 */
public class LuckLotterMessage extends RoomMessage {
	public int type;
	public String msg, disNextOpenSec, lotteryPool, sendCount;

	LuckLotterMessage(JSONObject o) {
		super(o);
		type = o.optInt("subType");
		msg = o.optString("msg");
		disNextOpenSec = o.optString("disNextOpenSec");
		lotteryPool = o.optString("lotteryPool");
		sendCount = o.optString("sendCount");
	}

	/** 秒数转 hh:mm:ss */
	public static String getDuration(int seconds) {
		return ShowRoomActivity.getDuration(seconds);
	}
}

/*
 * Builds one request per endpoint from a base that attaches the login tokens. Most builders call
 * the single-argument create, which looks up the logged-in user at build time and adds ppinf,
 * ppmdig and pprdig, or nothing for a guest; endpoint parameters are then chained on with
 * addParam.
 */
package com.zenlanor.mobileshow.request;

import android.content.Context;

import com.zenlanor.lib.net.Request;
import com.zenlanor.lib173.db.UserDBUtil;
import com.zenlanor.mobileshow.bean.PPUserBean;
import com.zenlanor.mobileshow.bean.ShowHistory;
import com.zenlanor.mobileshow.util.PhoneUtils;

import java.util.List;

/**
 * 秀场服务器请求：每个接口一个构造方法，POST 表单。登录用户的通行证令牌 ppinf、ppmdig、pprdig
 * 随每个请求发送，不带令牌的请求是游客。
 *
 * 接口                   说明                参数（令牌之外）
 * URL_SHOW_INDEX         首页直播间列表      -
 * URL_SHOW_I_INFO        当前用户信息        -（登录时令牌由调用者给出）
 * URL_SHOW_I_RENAME      修改昵称            name
 * URL_SHOW_INIT          房间数据            roomid, type（"1"）
 * URL_USER_SIGN          签到记录            -
 * URL_KICK_USER          踢人                roomid, targetId
 * URL_SHOW_SPEAKER       房间喇叭            roomid, msg
 * URL_SHOW_RANK          排行榜（1-14 榜）   -
 * URL_SHOW_RANK          本场房间排行        masterId, liveId（带 masterId 时）
 * URL_SHOW_MYSUB         关注的主播          page, size
 * URL_SHOW_SUB_SUB       订阅主播            masterId
 * URL_SHOW_SUB_UNSUB     取消订阅            masterId
 * URL_SHOW_RDLOOK        观看历史            -
 * URL_SHOW_RDREMV        删除观看历史        roomIds（逗号分隔）
 * URL_SHOW_RDSYNC        同步本机观看历史    roomIds（逗号分隔，最近的在前）
 * URL_SHOW_PROP          VIP 价格表          -
 * URL_SHOW_BUYPROP       购买 VIP            id, propId
 * URL_SHOW_FG_GIFTDATA   礼物列表            -
 * URL_SHOW_MYGIFTS       库存礼物            -
 * URL_SHOW_FG_SENDGIFT   送礼                roomid, masterId, giftId, num, format（"json"）, kucun（1 库存/0）
 * URL_SHOW_CRTPAY        创建充值订单        money
 * URL_SHOW_STOFPAY       订单支付状态        orderId
 * URL_SHOW_LEDOU_EXCHANGE 乐豆兑换乐币       ledou
 * URL_APP_COLLECT        意见反馈            content
 * URL_LUCKY_LOTTERY      幸运抽奖中奖名单    month（thisMonth/preMonth）
 * CHECK_AND_UPDATE_APK   版本列表            ver（本机版本名）
 */
public class RequestBuilder {

	/**
	 * 带上已登录用户令牌的请求
	 */
	private static Request create(String url) {
		// The user is read on every build, so a login or logout takes effect on the next request
		// built.
		PPUserBean user = UserDBUtil.getLoginedUser();
		// A guest request carries no token parameters at all, not empty ones.
		return user == null ? new Request(url) : create(url, user.getPpinf(), user.getPpmdig(), user.getPprdig());
	}

	private static Request create(String url, String ppinf, String ppmdig, String pprdig) {
		// Tokens are added in a fixed order before any endpoint parameter; their values are passed
		// to addParam as given.
		return new Request(url).addParam("ppinf", ppinf).addParam("ppmdig", ppmdig).addParam("pprdig", pprdig);
	}

	public static Request getShowIndexRequest() {
		// Even the home listing goes through create, so a logged-in user's tokens ride along.
		return create(RequestUrls.URL_SHOW_INDEX);
	}

	public static Request getShowI_infoRequest() {
		return create(RequestUrls.URL_SHOW_I_INFO);
	}

	/**
	 * 登录过程中用刚取得的令牌查询用户
	 */
	public static Request getShowI_infoRequest(String ppinf, String ppmdig, String pprdig) {
		// Skips the stored-user lookup and sends exactly the three tokens given.
		return create(RequestUrls.URL_SHOW_I_INFO, ppinf, ppmdig, pprdig);
	}

	public static Request getShowI_renameRequest(String name) {
		return create(RequestUrls.URL_SHOW_I_RENAME).addParam("name", name);
	}

	public static Request getShowInitRequest(String roomId, String type) {
		// The room id goes under the lowercase key roomid, as it does for kick, speaker and
		// send-gift.
		return create(RequestUrls.URL_SHOW_INIT).addParam("roomid", roomId).addParam("type", type);
	}

	public static Request onSign() {
		// Takes no parameters beyond the tokens, so a guest request is sent bare.
		return create(RequestUrls.URL_USER_SIGN);
	}

	public static Request getKickUser(String roomId, String targetId) {
		// targetId names the user to kick; roomid scopes it to one room.
		return create(RequestUrls.URL_KICK_USER).addParam("roomid", roomId).addParam("targetId", targetId);
	}

	public static Request getShowSpeakerRequest(String roomId, String msg) {
		return create(RequestUrls.URL_SHOW_SPEAKER).addParam("roomid", roomId).addParam("msg", msg);
	}

	public static Request getShowRankRequest() {
		return create(RequestUrls.URL_SHOW_RANK);
	}

	/**
	 * 本场直播的房间排行
	 */
	public static Request getRoomRankRequest(String masterId, String liveId) {
		// Same endpoint as the global rank; adding masterId and liveId selects this room's ranking
		// for one live session.
		return create(RequestUrls.URL_SHOW_RANK).addParam("masterId", masterId).addParam("liveId", liveId);
	}

	public static Request getMySubscribedRequest(int page, int size) {
		// page and size go as decimal strings: page 2, size 20 become "2" and "20".
		return create(RequestUrls.URL_SHOW_MYSUB).addParam("page", String.valueOf(page))
				.addParam("size", String.valueOf(size));
	}

	public static Request getSubscribeRequest(String masterId) {
		return create(RequestUrls.URL_SHOW_SUB_SUB).addParam("masterId", masterId);
	}

	public static Request getUnSubscribeRequest(String masterId) {
		// Subscribe and unsubscribe differ only in endpoint; both send masterId.
		return create(RequestUrls.URL_SHOW_SUB_UNSUB).addParam("masterId", masterId);
	}

	public static Request getShowRdlookRequest() {
		return create(RequestUrls.URL_SHOW_RDLOOK);
	}

	public static Request getShowRdremvRequest(List<ShowHistory> histories) {
		// Removal and sync send the same comma-joined list; only the endpoint differs.
		return create(RequestUrls.URL_SHOW_RDREMV).addParam("roomIds", roomIds(histories));
	}

	public static Request getShowRdsyncRequest(List<ShowHistory> histories) {
		return create(RequestUrls.URL_SHOW_RDSYNC).addParam("roomIds", roomIds(histories));
	}

	/** 各记录的房间号，逗号分隔，按列表顺序 */
	private static String roomIds(List<ShowHistory> histories) {
		// A comma precedes every id but the first: rooms 11, 12, 13 give "11,12,13", and an empty
		// list gives an empty string.
		StringBuilder roomIds = new StringBuilder();
		for (ShowHistory history : histories) {
			if (roomIds.length() > 0) {
				roomIds.append(',');
			}
			roomIds.append(history.getRoomId());
		}
		return roomIds.toString();
	}

	public static Request getShowPropRequest() {
		return create(RequestUrls.URL_SHOW_PROP);
	}

	public static Request getShowBuyPropRequest(String id, String propId) {
		return create(RequestUrls.URL_SHOW_BUYPROP).addParam("id", id).addParam("propId", propId);
	}

	public static Request getShowFg_giftDataRequest() {
		return create(RequestUrls.URL_SHOW_FG_GIFTDATA);
	}

	public static Request getShowMyGiftsRequest() {
		return create(RequestUrls.URL_SHOW_MYGIFTS);
	}

	public static Request getShowFg_sendGiftRequest(String roomId, String masterId, String giftId, String num,
			String format, boolean kucun) {
		// The boolean kucun is sent as "1" or "0"; num stays the caller's string, unchecked.
		return create(RequestUrls.URL_SHOW_FG_SENDGIFT).addParam("roomid", roomId).addParam("masterId", masterId)
				.addParam("giftId", giftId).addParam("num", num).addParam("format", format)
				.addParam("kucun", kucun ? "1" : "0");
	}

	public static Request getShowCrtpayRequest(String money) {
		// money is sent as the caller's string with no conversion.
		return create(RequestUrls.URL_SHOW_CRTPAY).addParam("money", money);
	}

	public static Request getShowStofpayRequest(String orderId) {
		return create(RequestUrls.URL_SHOW_STOFPAY).addParam("orderId", orderId);
	}

	public static Request getShowLedouExchangeRequest(String ledou) {
		return create(RequestUrls.URL_SHOW_LEDOU_EXCHANGE).addParam("ledou", ledou);
	}

	public static Request getFeedbackRequest(String content) {
		// Feedback content is sent as one form field, unchanged.
		return create(RequestUrls.URL_APP_COLLECT).addParam("content", content);
	}

	public static Request onLuckLotter(String month) {
		return create(RequestUrls.URL_LUCKY_LOTTERY).addParam("month", month);
	}

	public static Request getVersion(Context context) {
		// ver is the installed version name, read from the context at build time.
		return create(RequestUrls.CHECK_AND_UPDATE_APK).addParam("ver", PhoneUtils.getCurrentAppVersionName(context));
	}
}

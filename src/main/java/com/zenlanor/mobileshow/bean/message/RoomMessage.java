/*
 * Base of all room socket messages. parse picks the subclass from the type string, and each
 * subclass constructor first runs this one for the shared fields, then reads its own keys. Sender
 * and target users are always built, even when absent, so masterId, toMasterId and the nicknames
 * are empty strings rather than null.
 */
package com.zenlanor.mobileshow.bean.message;

import com.zenlanor.mobileshow.bean.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 房间 socket 消息，由协议的一行 JSON 解析而来（协议见 MessageEngine 顶部注释）。
 * user / toUser 为发起人和对象，缺省时是空的 User，从不为 null；masterId 等取自它们。
 * content 为聊天区、公告栏显示的文字。
 */
public class RoomMessage {
	/** 消息类型：JSON 的 type 即常量名 */
	public enum MsgType {
		ENTER_OR_EXIT, GIFT, SERVER_NOTICE, SYSTEM_NOTICE, SITE_FORBIDDEN_IP, SPEAK, FORCE_EXIT, SILENCE,
		USER_LIST, CORRECTION, LIVE_FINISH, LIVE_START, ROOM_NOTICE, OPEN_OR_CLOSE_PUBLIC_CHAT,
		RELIEVE_SILENCE, SET_ROLE, USER_UPGRADE, OPEN_OR_CLOSE_MMICROPHONE, CHANGE_NAME, TRANSFER_AUDIENCE,
		STREAM_INTERRUPT, LUCKY_GIFT_EFFECT, LUCKY_GIFT_CHAT, ADD_DEL_SUB, SIGNSTATUS, SIGNCOUNT, SIGNPRIZE,
		KUCUNGIFT, LUCKLOTTER, BROADCAST
	}

	public MsgType mMsgType;
	public User user, toUser;
	public String masterId, masterNick, toMasterId, toMasterNick;
	public String content;

	RoomMessage(JSONObject o) {
		// The type is resolved again here, so every constructor throws IllegalArgumentException
		// for an unknown or empty type before any field is set.
		mMsgType = MsgType.valueOf(o.optString("type"));
		user = parseUser(o.optJSONObject("user"));
		toUser = parseUser(o.optJSONObject("toUser"));
		masterId = user.masterId;
		masterNick = user.masterNick;
		toMasterId = toUser.masterId;
		toMasterNick = toUser.masterNick;
		content = o.optString("content");
	}

	/**
	 * 按 type 生成对应的子类；未知的 type 抛 IllegalArgumentException，缺少必需的列表抛 JSONException。
	 */
	public static RoomMessage parse(JSONObject o) throws JSONException {
		// valueOf needs the exact constant name; a difference in case or spelling throws instead
		// of reaching the default branch.
		switch (MsgType.valueOf(o.optString("type"))) {
		case ENTER_OR_EXIT: return new EnterOrExitRoomMessage(o);
		case GIFT: return new GiftMessage(o);
		case SERVER_NOTICE: return new ServerNoticeMessage(o);
		case SITE_FORBIDDEN_IP: return new SiteForbiddenIPMessage(o);
		case SPEAK: return new SpeakMessage(o);
		case FORCE_EXIT: return new ForceExitMessage(o);
		case SILENCE: return new SilenceMessage(o);
		case USER_LIST: return new UserListMessage(o);
		case CORRECTION: return new CorrectionMessage(o);
		case LIVE_START: return new LiveStartMessage(o);
		case ROOM_NOTICE: return new RoomNoticeMessage(o);
		case RELIEVE_SILENCE: return new RelieveSilenceMessage(o);
		case SET_ROLE: return new SetRoleMessage(o);
		case USER_UPGRADE: return new UserUpgradeMessage(o);
		case OPEN_OR_CLOSE_MMICROPHONE: return new OpenOrClosMmicrophoneMessage(o);
		case CHANGE_NAME: return new ChangeNameMessage(o);
		case TRANSFER_AUDIENCE: return new TransferAudienceMessage(o);
		case LUCKY_GIFT_EFFECT: return new LuckyGiftEffectMessage(o);
		case LUCKY_GIFT_CHAT: return new LuckyGiftChatMessage(o);
		case ADD_DEL_SUB: return new AddDelSubChatMessage(o);
		case SIGNSTATUS: return new SignStatusMessage(o);
		case SIGNCOUNT: return new SignCountMessage(o);
		case SIGNPRIZE: return new SignPrizeMessage(o);
		case KUCUNGIFT: return new KucunGiftMessage(o);
		case LUCKLOTTER: return new LuckLotterMessage(o);
		case BROADCAST: return new BroadcastMessage(o);
		// Reached by types with no subclass, e.g. SYSTEM_NOTICE, LIVE_FINISH or STREAM_INTERRUPT,
		// which get only the shared fields.
		default: return new RoomMessage(o);
		}
	}

	static User parseUser(JSONObject o) {
		// A missing user object is replaced by an empty one, so every field gets its default:
		// empty strings and zeros.
		if (o == null) {
			o = new JSONObject();
		}
		User u = new User();
		u.masterId = o.optString("masterId");
		u.masterNick = o.optString("masterNick");
		u.masterNo = o.optString("masterNo");
		u.fanLevel = o.optInt("fanLevel");
		u.masterLevel = o.optInt("masterLevel");
		u.vipType = o.optInt("vipType");
		u.userType = o.optInt("userType");
		u.roomRole = o.optInt("roomRole");
		u.agent = o.optInt("agent");
		return u;
	}

	/** 显示用的文字（如房间公告） */
	@Override
	public String toString() {
		// Returns an empty string, not null, when content was absent.
		return content;
	}
}

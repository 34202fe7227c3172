/*
 * Builds one TextView row per RoomMessage by assembling a SpannableStringBuilder. buildText picks
 * the wording by message type, appendUser adds the speaker's icons and then the nickname, and
 * appendColor colors a range and can attach a Clickable. Each row carries its message as the view
 * tag, so a UserClickable can find which message was tapped. It passes that message, with a
 * speaker-or-receiver flag, to the room callback. The icon helpers and checkMySelf come from the
 * RoomChatAdapter superclass.
 */
package com.zenlanor.mobileshow.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlanor.mobileshow.bean.User;
import com.zenlanor.mobileshow.bean.message.ForceExitMessage;
import com.zenlanor.mobileshow.bean.message.GiftMessage;
import com.zenlanor.mobileshow.bean.message.OpenOrClosMmicrophoneMessage;
import com.zenlanor.mobileshow.bean.message.RoomMessage;
import com.zenlanor.mobileshow.bean.message.SpeakMessage;
import com.zenlanor.mobileshow.bean.message.UserUpgradeMessage;
import com.zenlanor.mobileshow.chat.FaceTextUtils;
import com.zenlanor.mobileshow.chat.MessageEngine;

/**
 * 公聊、私聊列表：每条消息一行文字。发言者带身份、VIP、财富等级、代理图标；
 * 发言里的昵称可点，点后交给房间弹出踢人、公聊、私聊、送礼菜单。
 */
public class RoomChatListAdapter extends RoomChatAdapter {
	/**
	 * Nicknames use this color, while COLOR_SYSTEM marks system notices and gift names.
	 */
	private static final int COLOR_NICK = Color.parseColor("#00C1D2");
	private static final int COLOR_SYSTEM = Color.parseColor("#EF5938");
	private MessageEngine.UserClickCallbackListener mUserClickListener;

	public RoomChatListAdapter(Context context, MessageEngine.UserClickCallbackListener userClickListener) {
		mCtx = context;
		mResources = context.getResources();
		mUserClickListener = userClickListener;
	}

	@Override
	protected View bindView(RoomMessage msg, View convertView, ViewGroup parent) {
		TextView row = (TextView) convertView;
		if (row == null) {
			row = new TextView(mCtx);
			row.setTextColor(Color.parseColor("#333333"));
			// Padding is 4dp converted to pixels, with the horizontal padding twice the vertical.
			// For example, density 2 gives 8px top and bottom and 16px left and right.
			int padding = (int) (4 * mResources.getDisplayMetrics().density);
			row.setPadding(padding * 2, padding, padding * 2, padding);
			// LinkMovementMethod is what routes taps on the text to its clickable spans.
			row.setMovementMethod(LinkMovementMethod.getInstance());
		}
		// 昵称的点击从行的 tag 取回这条消息
		row.setTag(msg);
		// The text is rebuilt on every bind because rows are recycled across different messages.
		row.setText(buildText(msg));
		return row;
	}

	private SpannableStringBuilder buildText(RoomMessage msg) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		switch (msg.mMsgType) {
		case SPEAK: {
			SpeakMessage speakMsg = (SpeakMessage) msg;
			appendUser(builder, speakMsg.userInfo, new UserClickable(true));
			// Only a receiver with a non-empty masterId adds the "to X" part. Type 12 uses the
			// whispered wording and every other type the plain one.
			if (speakMsg.toUserInfo != null && !TextUtils.isEmpty(speakMsg.toUserInfo.masterId)) {
				builder.append(speakMsg.type == 12 ? " 悄悄对 " : " 对 ");
				appendNick(builder, speakMsg.toUserInfo, new UserClickable(false));
				builder.append(" 说");
			}
			builder.append("：").append(FaceTextUtils.toSpannableString(mCtx, speakMsg.content));
			break;
		}
		case ENTER_OR_EXIT:
			builder.append("欢迎 ");
			// Entry messages show the icons but pass no click, so the name cannot be tapped.
			appendUser(builder, msg.user, null);
			builder.append(" 进入直播间");
			break;
		case GIFT: {
			GiftMessage.Gift gift = ((GiftMessage) msg).gift;
			// Gift names use the base Clickable, with 0 for the sender and 1 for the receiver.
			// These are the same values UserClickable passes, but without its onClick override.
			appendColor(builder, gift.userName, COLOR_NICK, new Clickable(0));
			builder.append(" 送给 ");
			appendColor(builder, gift.toUserName, COLOR_NICK, new Clickable(1));
			// The count and the gift name follow with no separator; for example, count 3 appends "
			// 3个" and then the gift name in the system color.
			builder.append(" " + gift.giftCount + "个");
			appendColor(builder, gift.giftName, COLOR_SYSTEM, null);
			break;
		}
		case FORCE_EXIT:
			appendSystem(builder, ((ForceExitMessage) msg).toUserInfo.masterNick + " 被踢出了房间");
			break;
		case SITE_FORBIDDEN_IP:
			appendSystem(builder, msg.toMasterNick + " 的IP已被封禁");
			break;
		case SILENCE:
			appendSystem(builder, msg.toMasterNick + " 被禁言了");
			break;
		case RELIEVE_SILENCE:
			appendSystem(builder, msg.toMasterNick + " 被解除禁言");
			break;
		case SET_ROLE:
			appendSystem(builder, msg.toMasterNick + " 的房间身份已变更");
			break;
		case USER_UPGRADE:
			// The self check uses userId from the upgrade message, while the name shown for others
			// is msg.masterNick padded with spaces.
			appendSystem(builder, "恭喜" + (checkMySelf(((UserUpgradeMessage) msg).userId) ? "您" : " " + msg.masterNick + " ") + "升级了");
			break;
		case OPEN_OR_CLOSE_MMICROPHONE:
			// An isMute value of 1 gives the muted wording; any other value gives the unmuted one.
			appendSystem(builder, ((OpenOrClosMmicrophoneMessage) msg).isMute == 1 ? "主播关闭了声音" : "主播打开了声音");
			break;
		case LIVE_START:
			appendSystem(builder, "直播开始了");
			break;
		case LIVE_FINISH:
			appendSystem(builder, "直播结束了");
			break;
		default:
			// 系统通知、公聊开关、幸运礼物中奖等由服务器给出文字
			appendSystem(builder, "系统消息：");
			// The server text is appended uncolored after the system-colored label.
			builder.append(msg.content);
			break;
		}
		return builder;
	}

	/** 图标在前、昵称在后；自己显示为“我” */
	private void appendUser(SpannableStringBuilder builder, User user, Clickable click) {
		// The call order of these four helpers sets the order on screen: type, VIP, fan level,
		// agent.
		setUserTypeImgSpan(user.userType, builder);
		setUserVipImgSpn(user.vipType, builder);
		setUserFanLevelImgSpn(user.masterId, user.fanLevel, builder);
		setUserAgentImgSpan(user.agent, builder);
		appendNick(builder, user, click);
	}

	private void appendNick(SpannableStringBuilder builder, User user, Clickable click) {
		// The user is matched against the current user by masterId through checkMySelf; a match
		// shows "我" instead of the nickname.
		appendColor(builder, checkMySelf(user.masterId) ? "我" : user.masterNick, COLOR_NICK, click);
	}

	private void appendSystem(SpannableStringBuilder builder, String text) {
		appendColor(builder, text, COLOR_SYSTEM, null);
	}

	private void appendColor(SpannableStringBuilder builder, String text, int color, Clickable click) {
		int start = builder.length();
		builder.append(text);
		// SPAN_EXCLUSIVE_EXCLUSIVE keeps later appends from stretching the color or click range
		// over the text that follows.
		builder.setSpan(new ForegroundColorSpan(color), start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// With a null click the text is colored but cannot be tapped.
		if (click != null) {
			builder.setSpan(click, start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	/**
	 * 发言里的昵称：点发言者（isMaster）或接收者，交给房间的用户点击回调。
	 */
	private class UserClickable extends Clickable {
		private boolean mIsMaster;

		UserClickable(boolean isMaster) {
			// Passes 0 for the speaker and 1 for the receiver to the base Clickable, the same
			// values used for gift names.
			super(isMaster ? 0 : 1);
			mIsMaster = isMaster;
		}

		@Override
		public void onClick(View v) {
			// The message comes from the tag that bindView set on the row, so the view passed here
			// has to be that row TextView.
			mUserClickListener.onUserClick((RoomMessage) v.getTag(), mIsMaster);
		}
	}
}

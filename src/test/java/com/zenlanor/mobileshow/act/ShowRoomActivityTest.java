/*
 * Drives the live-room activity and the pages it opens against stub servers that are started and
 * reset before each test. enter() stores a fake passport user, or none for a visitor, and opens a
 * room; push() posts JSON messages into room 1001 through the server's operator call; helpers read
 * back the chat tabs, the audience list, popup windows, alert dialogs and shown texts. Several
 * rooms can be open at once, so a message from one user is checked in another user's view. Every
 * controller built through open() is torn down after the test.
 */
package com.zenlanor.mobileshow.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlanor.lib173.db.UserDBUtil;
import com.zenlanor.lib173.view.SlidingTab.SlidingTabLayout;
import com.zenlanor.mobileshow.R;
import com.zenlanor.mobileshow.Wait;
import com.zenlanor.mobileshow.adapter.RoomViewPagerAdapter;
import com.zenlanor.mobileshow.bean.PPUserBean;
import com.zenlanor.mobileshow.bean.User;
import com.zenlanor.mobileshow.bean.message.RoomMessage;
import com.zenlanor.platformsdk.PassportActivity;
import com.zenlanor.stubserver.StubServers;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class ShowRoomActivityTest {
	/**
	 * Base URL of the show stub server, overridable with the mobileshow.server property; push()
	 * and the effect image URL both use it.
	 */
	private static final String SERVER = System.getProperty("mobileshow.server", "http://127.0.0.1:18080");
	/**
	 * Every controller from open() is added here so tearDown can pause, stop and destroy it; a
	 * test that destroys one early removes it from the list first so it isn't destroyed twice.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<>();

	@Before
	public void setUp() {
		StubServers.start();
		StubServers.reset();
	}

	@After
	public void tearDown() {
		for (ActivityController<?> c : opened) {
			c.pause().stop().destroy();
		}
	}

	@Test
	public void visitorAndUserEnterTheRoom() throws Exception {
		ShowRoomActivity visitor = enter(null, "1001");
		assertEquals("小美", text(visitor, R.id.room_cover_nickname));
		assertEquals("粉丝 120", text(visitor, R.id.room_cover_fan_num));
		assertEquals("0人签到", text(visitor, R.id.room_cover_sign_count));
		assertEquals("52000", text(visitor, R.id.luck_lotter_money));
		// screen() gathers every shown text, so the live status line is matched wherever it sits.
		assertTrue(screen(visitor).contains("直播中 100101"));
		// A visitor's chat-target button is disabled, while a logged-in user's is enabled.
		assertFalse(visitor.findViewById(R.id.chat_list_btn).isClickable());
		ShowRoomActivity user = enter("tuhao", "1001");
		Wait.until("two in the room", () -> audience(visitor).equals("(2)") && audience(user).equals("(2)"));
		// Tab 0 is public chat, where the visitor sees the user's entry greeting.
		assertTrue(chat(visitor, 0).endsWith("欢迎 土豪金 进入直播间\n"));
		assertTrue(user.findViewById(R.id.chat_list_btn).isClickable());
		// a row that showed 土豪金 and is reused for the visitor shows no number
		((SlidingTabLayout) visitor.findViewById(R.id.sliding_tabs_syou)).getTabLayoutByIndex(2).performClick();
		ListView l = list(visitor, 2);
		Wait.until("audience rows", () -> l.getAdapter().getCount() == 2);
		// The row whose masterId starts with '-' is taken to be the visitor; me is its adapter
		// position, and 1 - me is tuhao's.
		int me = ((User) l.getAdapter().getItem(0)).masterId.startsWith("-") ? 0 : 1;
		View row = l.getAdapter().getView(1 - me, null, l);
		assertEquals("(66003)", text(row, R.id.audience_number));
		// Passing tuhao's row as the convertView for the visitor checks that a reused row clears
		// the number it showed before.
		assertEquals("", text(l.getAdapter().getView(me, row, l), R.id.audience_number));
	}

	@Test
	public void publicChatGoesBothWays() throws Exception {
		ShowRoomActivity visitor = enter(null, "1001"), user = enter("tuhao", "1001");
		say(visitor, "大家好");
		// Other people's lines carry the sender's name, while the sender's own lines show 我.
		Wait.until("visitor heard", () -> chat(user, 0).endsWith("游客1：大家好\n"));
		say(user, "欢迎欢迎");
		Wait.until("user heard", () -> chat(visitor, 0).endsWith("我：大家好\n土豪金：欢迎欢迎\n")
				&& chat(user, 0).endsWith("游客1：大家好\n我：欢迎欢迎\n"));
	}

	@Test
	public void privateChatReachesOnlyItsUserAndNeedsFanLevelFour() throws Exception {
		ShowRoomActivity low = enter("xunguan", "1001"), rich = enter("tuhao", "1001"), fan = enter("xiaoli", "1001");
		Wait.until("three in the room", () -> audience(low).equals("(3)"));
		// xunguan's wealth level is too low to whisper, so the toast appears and the private
		// checkbox stays off.
		audienceAction(low, "小李", R.id.audience_whisper);
		assertEquals("财富等级大于等于3级的玩家，才能私聊", ShadowToast.getTextOfLatestToast());
		assertFalse(((CheckBox) low.findViewById(R.id.private_checkbox)).isChecked());

		audienceAction(fan, "土豪金", R.id.audience_whisper);
		assertEquals("您已切换到私聊状态下", ShadowToast.getTextOfLatestToast());
		say(fan, "悄悄话");
		// Tab 1 holds private chat: the receiver and the sender each see the whisper there, and
		// the sender's pager moves to that tab.
		Wait.until("whisper arrives", () -> chat(rich, 1).endsWith("小李 悄悄对 我 说：悄悄话\n")
				&& chat(fan, 1).endsWith("我 悄悄对 土豪金 说：悄悄话\n"));
		assertEquals(1, ((ViewPager) fan.findViewById(R.id.viewpager_syou)).getCurrentItem());
		// The receiver's private tab shows one unread message in its corner badge.
		assertEquals("1", tab(rich, 1, R.id.tab_corner));
		say(low, "大家好");
		// The refused whisper still set 小李 as low's chat target, so the public line is addressed
		// to 小李; the whisper appears in neither of low's tabs.
		Wait.until("public line", () -> chat(low, 0).endsWith("我 对 小李 说：大家好\n"));
		assertFalse((chat(low, 0) + chat(low, 1)).contains("悄悄话"));
	}

	@Test
	public void visitorsSpeakShortAndSeldomUntilTheyLogIn() throws Exception {
		ShowRoomActivity visitor = enter(null, "1001");
		// Eleven characters exceed the visitor limit of ten; dialog() only waits for the refusal
		// and leaves it open.
		say(visitor, "这句话一共超过了十个字");
		dialog("对不起，游客发言不能超过10个字，登录后享受畅快聊天");
		say(visitor, "你好");
		Wait.until("short line", () -> chat(visitor, 0).endsWith("我：你好\n"));
		say(visitor, "再见");
		// A second line within the visitor interval is refused; confirming opens the passport
		// page, which is filled in below as xiaoli.
		ok("对不起，游客发言间隔是30秒，登录后享受畅快聊天");
		PassportActivity login = Robolectric.buildActivity(PassportActivity.class, shadowOf(visitor).getNextStartedActivity())
				.setup().get();
		ViewGroup form = (ViewGroup) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
		((TextView) form.getChildAt(1)).setText("xiaoli");
		((TextView) form.getChildAt(2)).setText("secret");
		form.getChildAt(3).performClick();
		// After login the room reloads with the user's greeting as its first line, and from then
		// on the long line is accepted.
		Wait.until("room reloaded as the user", () -> chat(visitor, 0).startsWith("欢迎 我 进入直播间\n"));
		say(visitor, "这句话一共超过了十个字");
		Wait.until("long line", () -> chat(visitor, 0).contains("我：这句话一共超过了十个字\n"));
	}

	@Test
	public void kickFollowsTheRoleRules() throws Exception {
		ShowRoomActivity visitor = enter(null, "1001"), manager = enter("fangguan", "1001"), vip = enter("tuhao", "1001");
		Wait.until("three in the room", () -> audience(manager).equals("(3)"));
		// audienceAction returns the kick command, and its clickable state shows whether the role
		// may kick that user: the manager may not kick tuhao, but tuhao may kick the manager.
		assertFalse(audienceAction(manager, "土豪金", R.id.audience_kick).isClickable());
		assertTrue(audienceAction(vip, "房管阿杰", R.id.audience_kick).isClickable());
		// Cancelling the confirmation keeps the manager in the room; tapping the row again
		// collapses its command list.
		click("确定踢出该用户么?", AlertDialog.BUTTON_NEGATIVE);
		tap(audienceRow(vip, "房管阿杰"));
		assertFalse(audienceRow(vip, "房管阿杰").findViewById(R.id.audience_cmd_list_layout).isShown());
		audienceAction(vip, "游客1", R.id.audience_kick);
		// Confirming kicks the visitor, whose room shows its own notice and finishes; the manager
		// sees the chat line and the count fall from 3 to 2.
		ok("确定踢出该用户么?");
		ok("您已经被踢出该房间");
		assertTrue(visitor.isFinishing());
		Wait.until("kick told", () -> "踢出用户成功".equals(ShadowToast.getTextOfLatestToast())
				&& chat(manager, 0).endsWith("游客1 被踢出了房间\n") && audience(manager).equals("(2)"));
	}

	@Test
	public void subscribeAndUnsubscribeAfterConfirming() throws Exception {
		ShowRoomActivity a = enter("tuhao", "1001");
		a.findViewById(R.id.room_cover_sub_btn).performClick();
		Wait.until("subscribed", () -> text(a, R.id.room_cover_sub_btn).equals("取消关注")
				&& text(a, R.id.room_cover_fan_num).equals("粉丝 121"));
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.room_cover_sub_btn).performClick();
		// Unsubscribing asks for confirmation first, while subscribing does not; the fan count
		// goes 120, 121, 120.
		ok("是否取消对小美的关注");
		Wait.until("unsubscribed", () -> text(a, R.id.room_cover_sub_btn).equals("关注")
				&& text(a, R.id.room_cover_fan_num).equals("粉丝 120"));
		assertEquals("已取消关注", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void signShowsThePrizeAndOpensTheSignPage() throws Exception {
		ShowRoomActivity a = enter("tuhao", "1001");
		a.findViewById(R.id.room_cover_sign_btn).performClick();
		Wait.until("signed", () -> text(a, R.id.room_cover_sign_btn).equals("已签到")
				&& text(a, R.id.room_cover_sign_count).equals("1人签到")
				&& popups(a).contains("恭喜土豪金\n成为今天第1个签到的同学\n奖励50乐币。请再接再厉!"));
		// Signing also starts the sign page, which is built from the intent the room started.
		SignActivity sign = open(shadowOf(a).getNextStartedActivity());
		assertEquals("今日第1位签到", text(sign, R.id.tv_sign_queue));
		assertEquals("签到序号：1", text(sign, R.id.tv_sign_index));
		assertEquals("已连续签到1天", text(sign, R.id.tv_sign_continue));
		assertEquals("任务签到：已完成", text(sign, R.id.tv_sign_tasksign));
		// The sign time starts with today's ISO date.
		assertTrue(text(sign, R.id.tv_sign_time).startsWith("签到时间：" + LocalDate.now()));
		sign.findViewById(R.id.btn_sign_ok).performClick();
		assertTrue(sign.isFinishing());
	}

	@Test
	public void broadcastReachesOtherRoomsAndCostsCoins() throws Exception {
		// other sits in room 1002 and still receives the broadcast sent from 1001.
		ShowRoomActivity other = enter(null, "1002"), rich = enter("tuhao", "1001");
		broadcast(rich, "今晚小美生日");
		Wait.until("broadcast in another room", () -> other.findViewById(R.id.broadcast_textview_layout).isShown()
				&& text(other, R.id.broadcast_textview_show).equals("土豪金：今晚小美生日"));
		other.findViewById(R.id.broadcast_textview_show).performClick();
		// Declining keeps other in 1002, so the next tap asks again; accepting moves it to room
		// 1001, whose anchor is 小美.
		click("是否跳转房间？", AlertDialog.BUTTON_NEGATIVE);
		// still in room 1002, so the broadcast asks again
		other.findViewById(R.id.broadcast_textview_show).performClick();
		ok("是否跳转房间？");
		Wait.until("moved to the room", () -> text(other, R.id.room_cover_nickname).equals("小美"));

		ShowRoomActivity poor = enter("newbie", "1001");
		broadcast(poor, "我也要广播");
		// newbie cannot pay for a broadcast; confirming the prompt starts the recharge page.
		ok("乐币不足，请充值");
		assertEquals(ShowRechargeActivity.class.getName(), shadowOf(poor).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void liveFinishesAndStartsAgain() throws Exception {
		ShowRoomActivity a = enter(null, "1001");
		// Pushed messages reach the room through its server connection, hence the waits.
		push("{\"type\":\"LIVE_FINISH\"}");
		Wait.until("finished", () -> chat(a, 0).endsWith("直播结束了\n") && screen(a).contains("本房间在暂时没有直播..."));
		push("{\"type\":\"LIVE_START\",\"urlRTMP\":\"rtmp://127.0.0.1/live/1001\",\"liveId\":\"100102\"}");
		Wait.until("started", () -> chat(a, 0).endsWith("直播开始了\n") && screen(a).contains("直播中 100102"));
	}

	@Test
	public void lotteryPageShowsThisAndLastMonth() throws Exception {
		ShowRoomActivity room = enter("tuhao", "1001");
		room.findViewById(R.id.luck_lotter).performClick();
		Intent intent = shadowOf(room).getNextStartedActivity();
		LotterActivity lotter = open(intent);
		assertEquals(5, ((ListView) lotter.findViewById(R.id.lotter_explain_listview)).getAdapter().getCount());
		lotter.findViewById(R.id.lotter_radiobutton_2).performClick();
		ViewPager months = (ViewPager) lotter.findViewById(R.id.viewpager_lotter);
		// Both month pages must be built and the sent-gift count loaded before the rows are read.
		Wait.until("two months", () -> months.getChildCount() == 2
				&& text(lotter, R.id.send_count_tv).equals("您已送出0乐币的幸运礼物"));
		// each month lists its own draws (seed draws a week apart), newest first; the last row is not a draw
		for (int m = 0; m < 2; m++) {
			ListView list = (ListView) months.getChildAt(m).findViewById(R.id.listview_lotter_result);
			// Starting from tomorrow lets the first row carry any date up to today; each row's
			// date then bounds the next one, so dates must fall strictly.
			String after = LocalDate.now().plusDays(1).toString();
			for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
				// The first 10 characters of the left cell are an ISO date, so plain string
				// comparison orders the dates and the yyyy-MM prefix matches the month.
				String date = text(list.getAdapter().getView(i, null, list), R.id.looter_result_listview_left).substring(0, 10);
				assertTrue(date, date.startsWith(YearMonth.now().minusMonths(m).toString()) && date.compareTo(after) < 0);
				after = date;
			}
		}
		assertTrue(((ListView) months.getChildAt(1).findViewById(R.id.listview_lotter_result)).getAdapter().getCount() > 4);
		lotter.findViewById(R.id.lotter_result_radiobutton_2).performClick();
		// The second result button switches the pager to last month's page.
		assertEquals(1, months.getCurrentItem());

		UserDBUtil.logoutUser();
		// Reopening the same intent with no user stored offers a login button instead of results.
		LotterActivity visitor = open(intent);
		Wait.until("login offered", () -> visitor.findViewById(R.id.need_login_btn).isShown());
	}

	@Test
	public void effectsPopUpOneAfterAnother() throws Exception {
		ShowRoomActivity a = enter(null, "1001");
		String li = "{\"masterId\":\"20004\",\"masterNick\":\"小李\"}";
		// The enter effect, gift, lucky gift and notice are pushed together; the notice's chat
		// line shows that all four were handled.
		push("{\"type\":\"ENTER_OR_EXIT\",\"subType\":21,\"enterEffect\":\"1\",\"enterEffectPath\":\"" + SERVER
				+ "/img/car.png\",\"user\":" + li + "}");
		push("{\"type\":\"GIFT\",\"user\":" + li + ",\"gift\":{\"userId\":\"20004\",\"userName\":\"小李\","
				+ "\"toUserId\":\"10001\",\"toUserName\":\"小美\",\"giftName\":\"幸运星\",\"giftCount\":10}}");
		push("{\"type\":\"LUCKY_GIFT_EFFECT\",\"lists\":[{\"count\":1,\"giftNum\":500},{\"count\":1,\"giftNum\":20}]}");
		push("{\"type\":\"SYSTEM_NOTICE\",\"content\":\"恭喜小李中奖\"}");
		Wait.until("all arrived", () -> chat(a, 0).endsWith("系统消息：恭喜小李中奖\n"));
		// Only the entry popup shows at first; each further 2500 ms of main-looper time replaces
		// it with the next popup, the lucky gift shows as 500 times, and at the end none is left.
		assertEquals("小李 进入直播间\n", popups(a));
		for (String next : new String[] { "小李 送给 小美 10个幸运星\n", "幸运礼物中奖 500 倍！\n", "" }) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
			assertEquals(next, popups(a));
		}
	}

	@Test
	public void giftTrackShowsOneNoticeAtATime() throws Exception {
		ShowRoomActivity a = enter(null, "1001");
		TextView track = (TextView) a.findViewById(R.id.gift_track_new_textview);
		List<String> shown = new ArrayList<>();
		// Before each text change the watcher records whether the track's animation is still
		// running, then appends the new text; an entry with the prefix means a notice replaced one
		// that was still animating.
		track.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				Animation running = track.getAnimation();
				shown.add(running == null || running.hasEnded() ? "" : "still running: ");
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				shown.set(shown.size() - 1, shown.get(shown.size() - 1) + s);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		for (String gift : new String[] { "玫瑰", "么么哒" }) {
			push("{\"type\":\"SERVER_NOTICE\",\"subType\":1,\"timestamp\":\"20:00\",\"userName\":\"小李\","
					+ "\"toUserName\":\"小美\",\"giftName\":\"" + gift + "\",\"giftCount\":1,\"roomId\":\"1001\"}");
		}
		// Exactly two changes, neither with the prefix, show that the second notice waited for the
		// first one's animation to end.
		Wait.until("both notices", () -> shown.size() == 2);
		assertEquals("[小李 送给 小美 1个玫瑰, 小李 送给 小美 1个么么哒]", shown.toString());
	}

	@Test
	public void lotteryCountdownEndsWithTheRoom() throws Exception {
		ShowRoomActivity a = enter(null, "1001");
		// The test reads the activity's mTimeHandler and timeRunnable directly; the wait ends once
		// the countdown runnable is pending.
		Wait.until("countdown", () -> a.mTimeHandler.hasCallbacks(a.timeRunnable));
		// The room is the last controller opened; removing it keeps tearDown from destroying it
		// again, and destroying it must remove the pending countdown.
		opened.remove(opened.size() - 1).pause().stop().destroy();
		assertFalse(a.mTimeHandler.hasCallbacks(a.timeRunnable));
	}

	@Test
	public void kickRulesByRole() throws Exception {
		// No room id is passed, because only the kick checks are called, through reflection.
		ShowRoomActivity a = open(new Intent(RuntimeEnvironment.getApplication(), ShowRoomActivity.class));
		// own userType, own roles, anchor level, target id, role, userType, vipType -> may kick
		String[] rules = { "10,,0,10001,1,50,0,true", "10,,0,20,0,10,0,false", "0,,18,20,0,0,0,false",
				"0,1,18,20,2,0,1,true", "0,1,15,20,0,0,0,false", "0,1,18,20,0,10,0,false", "0,2,0,10001,0,0,0,false",
				"0,2,0,20,4,0,2,true", "0,2,0,20,2,0,0,false", "0,2,0,20,0,0,1,false", "0,3,0,20,4,0,0,true",
				"0,3,0,20,0,0,2,false", "0,4,0,20,0,0,0,true", "0,4,0,20,4,0,0,false", "0,4,0,20,0,50,0,false",
				"0,2;4,0,20,4,0,0,true", ",,18,20,0,0,0,false", "0,1,x,20,0,0,0,false" };
		// Each rule is split on commas and keeps empty fields between commas, such as an empty own
		// userType or role list; a role list is therefore written with ';' and turned back into
		// commas before it is set. A non-numeric anchor level such as x must give false.
		Method byUser = ShowRoomActivity.class.getDeclaredMethod("checkCanKick", User.class);
		Method byMsg = ShowRoomActivity.class.getDeclaredMethod("checkCanKick", RoomMessage.class, boolean.class);
		byUser.setAccessible(true);
		byMsg.setAccessible(true);
		for (String rule : rules) {
			String[] r = rule.split(",");
			set(a, "mUserType", r[0]);
			set(a, "mRoomRole", r[1].replace(';', ','));
			set(a, "mMasterLevel", r[2]);
			set(a, "mMasterId", "10001");
			// The target is built as the toUser of a SPEAK message, so both overloads of
			// checkCanKick see the same user; target id 10001 equals the mMasterId set on the
			// activity.
			JSONObject target = new JSONObject().put("masterId", r[3]).put("roomRole", Integer.parseInt(r[4]))
					.put("userType", Integer.parseInt(r[5])).put("vipType", Integer.parseInt(r[6]));
			RoomMessage msg = RoomMessage.parse(new JSONObject().put("type", "SPEAK").put("toUser", target));
			assertEquals(rule, r[7], String.valueOf(byUser.invoke(a, msg.toUser)));
			// Both overloads must match the rule's expected answer, and the rule text names the
			// failing case.
			assertEquals(rule, r[7], String.valueOf(byMsg.invoke(a, msg, false)));
		}
	}

	@Test
	public void durationsAreHoursMinutesSeconds() {
		assertEquals("00:00:00", ShowRoomActivity.getDuration(0));
		// 3725 s is 1 h (3600) + 2 min (120) + 5 s; 360000 s is 100 h, so the hour field grows
		// past two digits.
		assertEquals("01:02:05", ShowRoomActivity.getDuration(3725));
		assertEquals("100:00:00", ShowRoomActivity.getDuration(360000));
	}

	@Test
	public void talkersAndGiversMoveToTheEndOfTheContacts() throws Exception {
		ShowRoomActivity a = enter("tuhao", "1001");
		String li = "{\"masterId\":\"20004\",\"masterNick\":\"小李\"}", me = "{\"masterId\":\"20003\",\"masterNick\":\"土豪金\"}";
		// 小李 speaks, 房管阿杰 gives a gift, then 小李 speaks again, so 小李 ends up after 房管阿杰 in the
		// contact list.
		push("{\"type\":\"SPEAK\",\"content\":\"你好\",\"user\":" + li + ",\"toUser\":" + me + "}");
		push("{\"type\":\"GIFT\",\"gift\":{\"userId\":\"20002\",\"userName\":\"房管阿杰\",\"toUserId\":\"20003\","
				+ "\"toUserName\":\"土豪金\",\"giftName\":\"玫瑰\",\"giftCount\":1}}");
		push("{\"type\":\"SPEAK\",\"content\":\"在吗\",\"user\":" + li + ",\"toUser\":" + me + "}");
		Wait.until("three lines", () -> chat(a, 0).endsWith("小李 对 我 说：在吗\n"));
		a.findViewById(R.id.chat_list_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView contacts = (ListView) popup(a, R.id.chat_contact_listview);
		StringBuilder names = new StringBuilder();
		collect(contacts, names);
		// 大家 and the anchor 小美 stay at the head, followed by those who talked or gave, in the
		// order of their latest message.
		assertEquals("大家\n小美\n房管阿杰\n小李\n", names.toString());
		assertTrue(contacts.getChildAt(2).findViewById(R.id.chat_contact_textview).isSelected());
		contacts.getChildAt(1).findViewById(R.id.chat_contact_textview).performClick();
		assertEquals("小美", text(a, R.id.chat_list_btn));
		// Choosing a contact puts that name on the chat button and closes the popup.
		assertNull(popup(a, R.id.chat_contact_listview));
		say(a, "主播好");
		Wait.until("said to the anchor", () -> chat(a, 0).endsWith("我 对 小美 说：主播好\n"));
	}

	@Test
	public void socketErrorsShowTheirTexts() throws Exception {
		ShowRoomActivity a = enter("tuhao", "1001");
		say(a, "");
		// An empty line is refused before it is sent.
		Wait.until("empty speech", () -> "发言内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
		// Triples of error code, message and expected toast: 115 and 119 with an empty message
		// show fixed texts, 119 with a message shows that message, and the unknown 999 shows a
		// fixed service-error text even though it carries a message.
		String[] toasts = { "115", "", "聊天对象不在房间里", "119", "", "本房间禁止游客发言，请登录后再聊", "119", "今晚禁言",
				"今晚禁言", "999", "出错了", "聊天服务异常，请稍后再试" };
		for (int i = 0; i < toasts.length; i += 3) {
			push("{\"type\":\"ERROR\",\"code\":" + toasts[i] + ",\"msg\":\"" + toasts[i + 1] + "\"}");
			String expected = toasts[i + 2];
			Wait.until("toast " + expected, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
		}
		push("{\"type\":\"ERROR\",\"code\":107}");
		// Code 107 shows a room-full dialog, and confirming it finishes the room.
		click("房间已满", AlertDialog.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
	}

	private ShowRoomActivity enter(String user, String roomId) throws Exception {
		// Clearing the local user first makes a null user enter as a visitor; otherwise a passport
		// user is stored with a uid taken from the name's hash, so the same name always maps to
		// the same uid.
		UserDBUtil.logoutUser();
		if (user != null) {
			PPUserBean u = new PPUserBean();
			u.setUid(String.valueOf(Math.abs(user.hashCode())));
			u.setUsername(user);
			u.setPpinf("pp_" + user);
			u.setPpmdig("md_" + user);
			u.setPprdig("rd_" + user);
			UserDBUtil.addUser(u);
		}
		ShowRoomActivity a = open(new Intent(RuntimeEnvironment.getApplication(), ShowRoomActivity.class).putExtra("roomid", roomId));
		// A non-zero audience count marks the room as joined.
		Wait.until("entered " + roomId, () -> !audience(a).equals("(0)"));
		return a;
	}

	@SuppressWarnings("unchecked")
	private <T extends Activity> T open(Intent intent) throws Exception {
		// The activity class comes from the intent's component, so the same helper opens rooms and
		// the pages they start; setup() takes the activity through create, start and resume until
		// it is visible.
		ActivityController<T> c = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
		opened.add(c);
		return c.setup().get();
	}

	private static String text(Activity a, int id) {
		// Searching the decor view also finds views outside the content layout.
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String tab(ShowRoomActivity a, int index, int id) {
		// Looks up a view inside the tab header at index, such as its label or its corner badge.
		return text(((SlidingTabLayout) a.findViewById(R.id.sliding_tabs_syou)).getTabLayoutByIndex(index), id);
	}

	private static String audience(ShowRoomActivity a) {
		// The audience tab label, such as (2) for two people.
		return tab(a, 2, R.id.tab_textivew_2);
	}

	private static ListView list(ShowRoomActivity a, int tab) {
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager_syou);
		// The list on each pager page is the first child of the page view the adapter keeps.
		return (ListView) ((RoomViewPagerAdapter) pager.getAdapter()).getItemView(tab).getChildAt(0);
	}

	/** the rows of a chat tab, one a line, without the badge placeholders */
	private static String chat(ShowRoomActivity a, int tab) {
		ListView l = list(a, tab);
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			// Rows are built with no convertView, so each one is a fresh TextView holding the full
			// line.
			rows.append(((TextView) l.getAdapter().getView(i, null, l)).getText().toString().replace("$", "")).append('\n');
		}
		return rows.toString();
	}

	/** opens the audience tab, taps the row of nick, then the command of the row */
	private static View audienceAction(ShowRoomActivity a, String nick, int command) throws Exception {
		((SlidingTabLayout) a.findViewById(R.id.sliding_tabs_syou)).getTabLayoutByIndex(2).performClick();
		tap(audienceRow(a, nick));
		View row = audienceRow(a, nick);
		// The command list must have expanded before the command is clicked; the command view is
		// returned so callers can check its state.
		assertTrue(row.findViewById(R.id.audience_cmd_list_layout).isShown());
		row.findViewById(command).performClick();
		return row.findViewById(command);
	}

	private static View audienceRow(ShowRoomActivity a, String nick) throws Exception {
		ListView l = list(a, 2);
		// A one-element array holds the matched row because the lambda can only capture
		// effectively final locals; only rows currently laid out as children are searched.
		View[] row = new View[1];
		Wait.until("audience row " + nick, () -> {
			for (int i = 0; i < l.getChildCount(); i++) {
				if (text(row[0] = l.getChildAt(i), R.id.audience_nickname).equals(nick)) {
					return true;
				}
			}
			return false;
		});
		return row[0];
	}

	private static void tap(View audienceRow) {
		audienceRow.findViewById(R.id.audience_user_list_layout).performClick();
		// Idling runs the work the tap posts, such as expanding or collapsing the command list.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void say(ShowRoomActivity a, String words) {
		((TextView) a.findViewById(R.id.chat_input_edittext)).setText(words);
		a.findViewById(R.id.chat_send_btn).performClick();
	}

	private static void broadcast(ShowRoomActivity a, String words) {
		a.findViewById(R.id.chat_broad_btn).performClick();
		// Pressing the broadcast button must reveal the broadcast input before any text is typed.
		assertTrue(a.findViewById(R.id.broadcast_input_layout).isShown());
		((TextView) a.findViewById(R.id.broad_input_edittext)).setText(words);
		a.findViewById(R.id.broad_send_btn).performClick();
	}

	private static AlertDialog dialog(String message) throws Exception {
		// Waits until the latest alert dialog is showing with exactly this message; it presses no
		// button.
		Wait.until("dialog " + message, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void ok(String message) throws Exception {
		click(message, AlertDialog.BUTTON_POSITIVE);
	}

	private static void click(String message, int button) throws Exception {
		dialog(message).getButton(button).performClick();
		// Runs what the button posts, such as finishing the activity or starting another one.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** the view id in a shown popup window, null when none shows it */
	private static View popup(Activity a, int id) {
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews()) {
			// Popup windows are added to the window manager as views of class PopupDecorView, so
			// they are told apart by that class name.
			if (v.getClass().getSimpleName().equals("PopupDecorView") && v.findViewById(id) != null) {
				return v.findViewById(id);
			}
		}
		return null;
	}

	/** texts of the popup windows shown */
	private static String popups(Activity a) {
		StringBuilder texts = new StringBuilder();
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews()) {
			if (v.getClass().getSimpleName().equals("PopupDecorView")) {
				collect(v, texts);
			}
		}
		return texts.toString();
	}

	/** texts of the shown text views of the activity */
	private static String screen(Activity a) {
		StringBuilder texts = new StringBuilder();
		collect(a.getWindow().getDecorView(), texts);
		return texts.toString();
	}

	private static void collect(View v, StringBuilder texts) {
		// Only shown, non-empty text views are collected, depth-first, each followed by a newline.
		if (v instanceof TextView && v.isShown() && ((TextView) v).length() > 0) {
			texts.append(((TextView) v).getText()).append('\n');
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			collect(((ViewGroup) v).getChildAt(i), texts);
		}
	}

	private static void set(Object o, String field, String value) throws Exception {
		// getDeclaredField looks only at the runtime class itself, so the fields must be declared
		// by ShowRoomActivity.
		Field f = o.getClass().getDeclaredField(field);
		f.setAccessible(true);
		f.set(o, value);
	}

	/** the show server's operator call: pushes a message into room 1001 */
	private static void push(String json) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(SERVER + "/operator/push").openConnection();
		// Setting doOutput makes HttpURLConnection send a POST; the form body names room 1001 and
		// carries the URL-encoded JSON.
		c.setDoOutput(true);
		c.getOutputStream().write(("roomid=1001&json=" + URLEncoder.encode(json, "UTF-8")).getBytes("UTF-8"));
		// The reply must contain the quoted code 000000; otherwise the test fails here instead of
		// waiting for a message that never arrives.
		assertTrue(new String(c.getInputStream().readAllBytes(), "UTF-8").contains("\"000000\""));
	}
}

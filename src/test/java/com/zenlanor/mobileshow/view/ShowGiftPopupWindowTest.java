/*
 * Exercises the room's gift popup against the stub servers. It covers sending from an audience
 * row, coin and count checks with the recharge prompt, stock gifts that run out, tab-to-page
 * mapping with login, the lucky-gift draw, and grid paging with a capped custom count. room() logs
 * a user in through UserDBUtil and opens room 1001, and each controller goes into opened so that
 * tearDown destroys every room, including those from a failed test. popup() stores the shown popup
 * in p, and text, send, count and stock all act on p, so popup() must follow each chat_gift_btn
 * click. Views are found by their visible text through byText, texts and click.
 */
package com.zenlanor.mobileshow.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenlanor.lib173.db.UserDBUtil;
import com.zenlanor.mobileshow.R;
import com.zenlanor.mobileshow.Wait;
import com.zenlanor.mobileshow.act.LotterActivity;
import com.zenlanor.mobileshow.act.ShowRechargeActivity;
import com.zenlanor.mobileshow.act.ShowRoomActivity;
import com.zenlanor.mobileshow.bean.ChatContact;
import com.zenlanor.mobileshow.bean.PPUserBean;
import com.zenlanor.mobileshow.bean.ShowGiftBean;
import com.zenlanor.platformsdk.PassportActivity;
import com.zenlanor.stubserver.StubServers;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShowGiftPopupWindowTest {
	private static final List<ActivityController<?>> opened = new ArrayList<>();
	private PopupWindow p;

	@Before
	public void setUp() {
		StubServers.start();
		StubServers.reset();
		// These static selections outlive a popup, so they are set back before each test to keep
		// one test's gift or count out of the next.
		ShowGiftPopupWindow.mNum = "1";
		ShowGiftPopupWindow.lastNum = "";
		ShowGiftPopupWindow.mSelectedGift = null;
		ShowRoomActivity.mGiftSelectedPageNum = 0;
	}

	@After
	public void tearDown() {
		for (ActivityController<?> c : opened) {
			c.pause().stop().destroy();
		}
		opened.clear();
	}

	@Test
	public void sendFromAudienceRowReachesReceiverAndCostsCoins() throws Exception {
		// The receiver opens first, so it is already in room 1001 when the gift's chat line
		// arrives.
		Activity receiver = room("xiaoli"), a = room("tuhao");
		click(a.getWindow().getDecorView(), "观众");
		Wait.until("audience", () -> byText(a.getWindow().getDecorView(), "小李") != null);
		View row = byText(a.getWindow().getDecorView(), "小李");
		// Climbs from the name text to the ancestor row that holds the audience_gift button.
		while (row.findViewById(R.id.audience_gift) == null) {
			row = (View) row.getParent();
		}
		row.findViewById(R.id.audience_gift).performClick();
		popup();
		Wait.until("coins", () -> "100000".equals(text(R.id.tv_jinbi)));
		assertEquals("小李", text(R.id.tv_contact));
		click(p.getContentView(), "么么哒");
		send("赠送成功");
		// 100000 - 10 = 99990, so one 么么哒 sent here costs ten coins.
		Wait.until("coins drop", () -> "99990".equals(text(R.id.tv_jinbi)));
		Wait.until("receiver chat", () -> texts(receiver.getWindow().getDecorView()).contains("土豪金 送给 小李 1个么么哒"));
		p.getContentView().findViewById(R.id.tv_contact).performClick();
		View list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The contact list must show exactly 小美 and 小李, each followed by the '|' that texts()
		// appends.
		Wait.until("contacts", () -> texts(list).equals("小美|小李|"));
		click(list, "小美");
		assertEquals("小美", text(R.id.tv_contact));
		// the room rank counts this live's gifts only, not the seed's earlier gifts in room 1001
		p.dismiss();
		((ViewPager) a.findViewById(R.id.viewpager_syou)).setCurrentItem(3);
		// Page 3 of viewpager_syou is the room rank, and its row reads as place, name and amount.
		Wait.until("room rank", () -> "1|土豪金|10|".equals(texts(a.findViewById(R.id.room_rank_top_layout))));
	}

	@Test
	public void luckyGiftsOfThreeThousandTakePartInTheDraw() throws Exception {
		lucky(room("xiaoli"), "爱你久久");
		Activity a = room("tuhao");
		lucky(a, "亲亲你");
		// Sends an empty POST to /operator/draw; the mobileshow.server property overrides the
		// default address.
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("mobileshow.server", "http://127.0.0.1:18080")
				+ "/operator/draw").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().close();
		assertTrue(new String(c.getInputStream().readAllBytes(), "UTF-8").contains("\"000000\""));
		// 52000 in the pool and a tenth of the 990 + 3330 coins sent, doubled on Sundays; only 土豪金 reached 3000
		long prize = 52432 * (LocalDate.now().getDayOfWeek() == DayOfWeek.SUNDAY ? 2 : 1);
		Wait.until("result dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ("今天大奖共送出" + prize + "乐币")
				.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		Wait.until("pool reset", () -> "0".equals(((TextView) a.findViewById(R.id.luck_lotter_money)).getText().toString()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The intent that the result dialog's button started builds LotterActivity, so it can be
		// driven like a real launch.
		ActivityController<LotterActivity> lc = Robolectric.buildActivity(LotterActivity.class, shadowOf(a).getNextStartedActivity());
		opened.add(lc);
		LotterActivity lotter = lc.setup().get();
		lotter.findViewById(R.id.lotter_radiobutton_2).performClick();
		ViewPager months = (ViewPager) lotter.findViewById(R.id.viewpager_lotter);
		Wait.until("two months", () -> months.getChildCount() == 2);
		ListView list = (ListView) months.getChildAt(0).findViewById(R.id.listview_lotter_result);
		View today = list.getAdapter().getView(0, null, list);
		// The left column of today's row starts with today's ISO date, a newline and "(".
		assertTrue(((TextView) today.findViewById(R.id.looter_result_listview_left)).getText().toString().startsWith(LocalDate.now() + "\n("));
		assertEquals(prize + "乐币:土豪金\n", ((TextView) today.findViewById(R.id.looter_result_listview_right)).getText().toString());
	}

	@Test
	public void sendNeedsGiftCountAndCoins() throws Exception {
		Activity a = room("xinren");
		a.findViewById(R.id.chat_gift_btn).performClick();
		popup();
		assertEquals("小美", text(R.id.tv_contact));
		// No gift has been picked yet.
		send("请先选择礼物");
		click(p.getContentView(), "玫瑰");
		// With 自定义 picked and nothing typed, sending asks for a count.
		count("自定义");
		send("请输入赠送的礼物数量");
		// A preset count passes the popup's own checks, so the recharge dialog then comes from
		// xinren's coin balance.
		count("我的唯一");
		p.getContentView().findViewById(R.id.bt_song).performClick();
		Wait.until("recharge dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "您的乐币不足，是否去充值？".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ShowRechargeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void stockGiftIsSentUntilGone() throws Exception {
		Activity a = room("xinren");
		stock(a);
		click(p.getContentView(), "粽子");
		count("我的心意");
		// the popup is closed before the answer comes
		ShadowToast.reset();
		p.getContentView().findViewById(R.id.bt_song).performClick();
		p.dismiss();
		Wait.until("库存不足", () -> "库存不足".equals(ShadowToast.getTextOfLatestToast()));
		stock(a);
		click(p.getContentView(), "粽子");
		count("我的唯一");
		send("赠送成功");
		// The stock goes from 2 to 1 after one send; the next send empties it.
		Wait.until("one left", () -> texts(p.getContentView()).contains("粽子|数量:1"));
		send("赠送成功");
		// The lookahead (?!.*粽子) rejects any text that still contains 粽子, while the rest requires
		// the 玫瑰 row with 5 left.
		Wait.until("gone", () -> texts(p.getContentView()).matches("(?!.*粽子).*玫瑰\\|数量:5.*"));
		// The gift that ran out is deselected in both places, so the next send asks for a gift
		// again.
		assertNull(ShowGiftPopupWindow.mSelectedGift);
		assertEquals("", ShowRoomActivity.mSelectedGiftId);
		send("请先选择礼物");
	}

	@Test
	public void visitorTabsMapToPagesAndStockPageLogsIn() throws Exception {
		// A null name adds no user, so the room opens for a visitor.
		Activity a = room(null);
		a.findViewById(R.id.chat_gift_btn).performClick();
		popup();
		ViewPager pager = (ViewPager) p.getContentView().findViewById(R.id.vp_gift);
		assertEquals("普通|幸运|活动|特权|库存|", texts(p.getContentView().findViewById(R.id.common_tv).getParent()));
		assertEquals(6, pager.getAdapter().getCount());
		int[] tabs = { R.id.lucky_tv, R.id.special_tv, R.id.common_tv, R.id.mygifts_tv };
		// pages[i] is the page that tab i opens and dots[i] is its indicator dot count; for
		// example, 幸运 opens page 2 with one dot and 普通 opens page 0 with two. The adapter has six
		// pages for five tabs.
		int[] pages = { 2, 4, 0, 5 }, dots = { 1, 1, 2, 0 };
		for (int i = 0; i < tabs.length; i++) {
			p.getContentView().findViewById(tabs[i]).performClick();
			assertEquals(pages[i], pager.getCurrentItem());
			assertEquals(0xFFFFBF7A, ((TextView) p.getContentView().findViewById(tabs[i])).getCurrentTextColor());
			assertEquals(dots[i], ((LinearLayout) p.getContentView().findViewById(R.id.indicator)).getChildCount());
		}
		// 幸运 has two gifts and six blank cells; blank cells keep the gift cells' height
		p.getContentView().findViewById(R.id.lucky_tv).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View cell = byText(p.getContentView(), "幸运星");
		while (!(cell.getParent() instanceof GridView)) {
			cell = (View) cell.getParent();
		}
		GridView grid = (GridView) cell.getParent();
		assertEquals(8, grid.getChildCount());
		for (int i = 0; i < grid.getChildCount(); i++) {
			assertEquals(cell.getHeight(), grid.getChildAt(i).getHeight());
		}
		// a 幸运星 cell reused for a blank cell selects nothing
		View blank = grid.getAdapter().getView(7, grid.getAdapter().getView(0, null, grid), grid);
		blank.findViewById(R.id.gift_item_layout).performClick();
		assertNull(ShowGiftPopupWindow.mSelectedGift);
		pager.setCurrentItem(1);
		// Page 1 still highlights 普通, so 普通 covers pages 0 and 1, which matches its two dots.
		assertEquals(0xFFFFBF7A, ((TextView) p.getContentView().findViewById(R.id.common_tv)).getCurrentTextColor());
		pager.setCurrentItem(5);
		p.getContentView().findViewById(R.id.gift_login_btn).performClick();
		Intent login = shadowOf(a).getNextStartedActivity();
		assertEquals(PassportActivity.class.getName(), login.getComponent().getClassName());
		Activity pp = Robolectric.buildActivity(PassportActivity.class, login).setup().get();
		// The passport form is the first child of the content view, and its children 1 and 2 are
		// the EditTexts filled below.
		ViewGroup form = (ViewGroup) ((ViewGroup) pp.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) form.getChildAt(1)).setText("xinren");
		((EditText) form.getChildAt(2)).setText("x");
		click(form, "登录");
		Wait.until("room reloads", () -> !p.isShowing());
		stock(a);
		// After login the stock page shows xinren's balance of 0.
		assertEquals("0", text(R.id.tv_jinbi));
	}

	@Test
	public void giftsArePagedByEightAndCustomCountIsCapped() throws Exception {
		ChatContact anchor = new ChatContact();
		anchor.masterId = "10001";
		ShowGiftPopupWindow w = new ShowGiftPopupWindow(Robolectric.buildActivity(Activity.class).setup().get(),
				new ArrayList<ChatContact>(), anchor);
		// Both paging methods are private, so they are called by reflection.
		Method grid = ShowGiftPopupWindow.class.getDeclaredMethod("initGridDatas", List.class);
		Method myGrid = ShowGiftPopupWindow.class.getDeclaredMethod("initMyGridDatas", List.class);
		grid.setAccessible(true);
		myGrid.setAccessible(true);
		List<ShowGiftBean> gifts = gifts(13);
		// 13 gifts make 2 pages, and the list is padded to 16 with blank beans whose giftId is
		// null; an empty list makes 0 pages and 8 gifts make 1.
		assertEquals(2, grid.invoke(w, gifts));
		assertEquals(16, gifts.size());
		assertNull(gifts.get(13).getGiftId());
		assertEquals(0, grid.invoke(w, gifts(0)));
		assertEquals(1, grid.invoke(w, gifts(8)));
		gifts = gifts(0);
		// The stock grid always gives at least one page: an empty list is padded to 8 blanks,
		// while 9 gifts make 2 pages.
		assertEquals(1, myGrid.invoke(w, gifts));
		assertEquals(8, gifts.size());
		assertEquals(2, myGrid.invoke(w, gifts(9)));

		EditText edit = (EditText) w.getContentView().findViewById(R.id.edit_num);
		// 100000 is kept as typed; each longer value loses trailing digits until it is at most
		// 100000, so 100001 becomes 10000 and 1234567 becomes 12345.
		String[][] cases = { { "100000", "100000" }, { "100001", "10000" }, { "1234567", "12345" }, { "9999999999999999999999", "99999" } };
		for (String[] c : cases) {
			edit.setText(c[0]);
			assertEquals(c[1], edit.getText().toString());
		}
	}

	private static List<ShowGiftBean> gifts(int n) throws Exception {
		List<ShowGiftBean> list = new ArrayList<ShowGiftBean>();
		for (int i = 0; i < n; i++) {
			list.add(new ShowGiftBean(new JSONObject().put("giftId", "" + i), false));
		}
		return list;
	}

	private static Activity room(String name) throws Exception {
		if (name != null) {
			PPUserBean u = new PPUserBean();
			u.setUid(name);
			u.setUsername(name);
			u.setPpinf("pp_" + name);
			u.setPpmdig("md_" + name);
			u.setPprdig("rd_" + name);
			UserDBUtil.addUser(u);
		}
		ActivityController<ShowRoomActivity> c = Robolectric.buildActivity(ShowRoomActivity.class, new Intent().putExtra("roomid", "1001"));
		opened.add(c);
		Activity a = c.setup().visible().get();
		// The room is returned only once the text "观众|(" is followed by a digit from 1 to 9,
		// meaning a nonzero audience count is shown.
		Wait.until("room", () -> texts(a.getWindow().getDecorView()).matches(".*观众\\|\\([1-9].*"));
		return a;
	}

	/** 在幸运页把 label 那么多个幸运星送给主播 */
	private void lucky(Activity a, String label) throws Exception {
		a.findViewById(R.id.chat_gift_btn).performClick();
		popup();
		p.getContentView().findViewById(R.id.lucky_tv).performClick();
		Wait.until("lucky gifts", () -> byText(p.getContentView(), "幸运星") != null);
		click(p.getContentView(), "幸运星");
		count(label);
		send("赠送成功");
		p.dismiss();
	}

	private void popup() throws Exception {
		Wait.until("popup", () -> {
			// p is reassigned on every check, so when the wait ends p is the popup that passed.
			p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			// Requiring bt_song tells the gift popup apart from other popups, such as the count
			// list.
			return p != null && p.isShowing() && p.getContentView().findViewById(R.id.bt_song) != null;
		});
	}

	private void stock(Activity a) throws Exception {
		a.findViewById(R.id.chat_gift_btn).performClick();
		popup();
		p.getContentView().findViewById(R.id.mygifts_tv).performClick();
		Wait.until("stock", () -> texts(p.getContentView()).contains("粽子|数量:2"));
	}

	private void count(String label) throws Exception {
		p.getContentView().findViewById(R.id.tv_num).performClick();
		// The count list is the newest popup, opened by the tv_num click.
		View v = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		Wait.until(label, () -> byText(v, label) != null);
		click(v, label);
	}

	private void send(String toast) throws Exception {
		ShadowToast.reset();
		p.getContentView().findViewById(R.id.bt_song).performClick();
		Wait.until(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	private String text(int id) {
		return ((TextView) p.getContentView().findViewById(id)).getText().toString();
	}

	private static String texts(Object o) {
		View v = (View) o;
		StringBuilder sb = new StringBuilder();
		// A view that is not visible adds nothing, and neither does its subtree. A visible
		// TextView adds its text plus '|', and a ViewGroup recurses into its children, so two name
		// rows give "小美|小李|".
		if (v.getVisibility() == View.VISIBLE && v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('|');
		}
		for (int i = 0; v.getVisibility() == View.VISIBLE && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			sb.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}

	private static View byText(View v, String t) {
		// Searches depth-first in child order and returns the first match; unlike texts(), it also
		// finds views that are not visible.
		if (v instanceof TextView && t.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = byText(((ViewGroup) v).getChildAt(i), t);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	private static void click(View root, String t) {
		View c = byText(root, t);
		// Climbs from the matched text to the nearest ancestor that has a click listener, because
		// rows and cells take clicks on a container rather than on the text.
		while (!c.hasOnClickListeners()) {
			c = (View) c.getParent();
		}
		c.performClick();
	}
}

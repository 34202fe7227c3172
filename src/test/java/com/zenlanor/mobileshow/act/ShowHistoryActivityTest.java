/*
 * Checks watch history: while logged out it lives in the local database, and logging in moves it
 * to the server. visitRooms opens both rooms in the home list's first row, so two entries exist.
 * open builds a fresh ShowHistoryActivity, and click performs a click and then idles the main
 * looper. The tests cover opening a room from a row, edit mode with multi-selection and delete,
 * and the count shown on the delete button.
 */
package com.zenlanor.mobileshow.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlanor.mobileshow.R;
import com.zenlanor.mobileshow.ShowMainApplication;
import com.zenlanor.mobileshow.Wait;
import com.zenlanor.mobileshow.bean.ShowHistory;
import com.zenlanor.stubserver.StubServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShowHistoryActivityTest {

	@Before
	public void setUp() {
		StubServers.reset();
	}

	/** 在首页进入两个房间（未登录时记入本机历史），返回首页 */
	private static ShowHomePageActivity visitRooms() throws Exception {
		ShowHomePageActivity home = Robolectric.buildActivity(ShowHomePageActivity.class).setup().get();
		ListView rooms = (ListView) home.findViewById(R.id.lv_list);
		Wait.until("rooms", () -> rooms.getChildCount() > 0);
		rooms.getChildAt(0).findViewById(R.id.v_item_show_room_left).performClick();
		rooms.getChildAt(0).findViewById(R.id.v_item_show_room_right).performClick();
		// Drops the two room-start intents so later getNextStartedActivity calls see only the
		// history screen's own starts.
		shadowOf(home).clearNextStartedActivities();
		return home;
	}

	private static ShowHistoryActivity open() {
		return Robolectric.buildActivity(ShowHistoryActivity.class).setup().get();
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.lv_list);
	}

	private static String name(Activity a, int row) {
		return ((TextView) list(a).getChildAt(row).findViewById(R.id.tv_item_live_room_name)).getText().toString();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void loggedOutHistoryIsLocal() throws Exception {
		ShowHomePageActivity home = visitRooms();
		ShowHistoryActivity a = open();
		// Newest first: 阿月 (the right room, room 1002, visited second) is row 0 and 小美 is row 1.
		Wait.until("rows", () -> list(a).getChildCount() == 2);
		assertEquals("阿月", name(a, 0));
		assertEquals("小美", name(a, 1));
		list(a).getChildAt(0).performClick();
		Intent room = shadowOf(a).getNextStartedActivity();
		assertEquals(ShowRoomActivity.class.getName(), room.getComponent().getClassName());
		assertEquals("1002", room.getStringExtra("roomid"));

		// In edit mode a row tap selects the row instead of opening its room.
		click(a, R.id.btn_edit);
		list(a).getChildAt(1).performClick();
		click(a, R.id.btn_delete);
		Wait.until("deleted", () -> list(a).getChildCount() == 1);
		assertEquals("阿月", name(a, 0));
		// Deleting while logged out must also remove the entry from the local database, leaving
		// one.
		assertEquals(1, ShowHistory.queryAllFromLocalDB(home).size());
	}

	@Test
	public void loginSyncsLocalHistoryToServer() throws Exception {
		ShowHomePageActivity home = visitRooms();
		ShowMyActivityTest.logIn(home, "newbie");
		// The local database emptying is taken as the sign that the sync to the server finished.
		Wait.until("synced", () -> ShowHistory.queryAllFromLocalDB(ShowMainApplication.context).isEmpty());
		ShowHistoryActivity a = open();
		Wait.until("rows", () -> list(a).getChildCount() == 2);
		assertEquals("小美", name(a, 1));
		click(a, R.id.btn_edit);
		list(a).getChildAt(0).performClick();
		list(a).getChildAt(1).performClick();
		click(a, R.id.btn_delete);
		Wait.until("deleted", () -> list(a).getChildCount() == 0);
		// A new activity reloads from the server; its "暂无数据" empty text proves the deletions
		// reached the server.
		ShowHistoryActivity again = open();
		Wait.until("server empty", () -> ((TextView) again.findViewById(R.id.empty_text)).getText().toString().equals("暂无数据"));
	}

	@Test
	public void editModeSelection() throws Exception {
		visitRooms();
		ShowHistoryActivity a = open();
		Wait.until("rows", () -> list(a).getChildCount() == 2);
		TextView delete = (TextView) a.findViewById(R.id.btn_delete);
		// The corner menu is shown outside edit mode and hidden inside it.
		assertTrue(a.isCornerMenuShown());
		click(a, R.id.btn_edit);
		assertEquals("完成", ((TextView) a.findViewById(R.id.btn_edit)).getText().toString());
		assertFalse("the menu button would cover the delete bar", a.isCornerMenuShown());
		assertEquals("删除(0)", delete.getText().toString());
		assertFalse(delete.isEnabled());
		list(a).getChildAt(0).performClick();
		list(a).getChildAt(1).performClick();
		// Tapping row 0 twice toggles it off again, so only row 1 stays selected and the button
		// reads "删除(1)".
		list(a).getChildAt(0).performClick();
		assertEquals("删除(1)", delete.getText().toString());
		assertTrue(delete.isEnabled());
		assertFalse(list(a).getChildAt(0).findViewById(R.id.btn_select).isSelected());
		assertTrue(list(a).getChildAt(1).findViewById(R.id.btn_select).isSelected());
		// Taps in edit mode must start no activity.
		assertTrue(shadowOf(a).getNextStartedActivity() == null);

		click(a, R.id.btn_edit);
		assertTrue(a.isCornerMenuShown());
		// Leaving and re-entering edit mode clears the selection, so the count returns to 0.
		click(a, R.id.btn_edit);
		assertEquals("删除(0)", delete.getText().toString());
		assertFalse(list(a).getChildAt(1).findViewById(R.id.btn_select).isSelected());
	}
}

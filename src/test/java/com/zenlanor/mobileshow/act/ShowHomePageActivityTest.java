/*
 * Exercises the home activity against the stub servers. The bottom tabs swap the fragment in
 * R.id.content, and the room list shows two rooms per row with live audience counts. Tapping a
 * room reports an event, opens ShowRoomActivity and writes local history. The version check at
 * start offers an update whose type decides the cancel button: "9" postpones, "10" exits. Further
 * tests cover deletion of a downloaded package that fails its check, a failed forced download
 * closing its progress dialog, and the adapter's row arithmetic. content() idles the main looper
 * so pending fragment transactions commit before the lookup.
 */
package com.zenlanor.mobileshow.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenlanor.lib173.fragment.headerpage.ShowHeaderPageFragment;
import com.zenlanor.lib173.view.SlidingTab.SlidingTabLayout;
import com.zenlanor.mobileshow.R;
import com.zenlanor.mobileshow.Wait;
import com.zenlanor.mobileshow.adapter.ShowRoomGridViewAdapter;
import com.zenlanor.mobileshow.bean.ShowHistory;
import com.zenlanor.mobileshow.bean.ShowRoomBean;
import com.zenlanor.mobileshow.fragment.ShowRankTabFragment;
import com.zenlanor.mobileshow.util.EventReporter2Test;
import com.zenlanor.stubserver.StubServers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShowHomePageActivityTest {

	@Before
	public void setUp() {
		// Each test starts from fresh stub server state.
		StubServers.reset();
	}

	@Test
	public void fourTabsSwitchTheContent() {
		ShowHomePageActivity activity = Robolectric.buildActivity(ShowHomePageActivity.class).setup().get();
		RadioGroup tabs = (RadioGroup) activity.findViewById(R.id.main_menu_bottom);
		assertEquals(4, tabs.getChildCount());
		// The first tab's content is present right after setup, without any tab being checked.
		assertTrue(content(activity) instanceof ShowHeaderPageFragment);

		tabs.check(R.id.main_menu_radio_2);
		assertTrue(content(activity) instanceof ShowRankTabFragment);
		tabs.check(R.id.main_menu_radio_3);
		assertTrue(content(activity) instanceof ShowShopActivity);
		tabs.check(R.id.main_menu_radio_4);
		assertTrue(content(activity) instanceof ShowMyActivity);
	}

	@Test
	public void homeShowsTheServersRoomsWithTheirAudienceAndATapOpensTheRoom() throws Exception {
		// Being inside room 1001 gives it one audience member, which the home list must then
		// report.
		ActivityController<ShowRoomActivity> inRoom = Robolectric.buildActivity(ShowRoomActivity.class,
				new Intent().putExtra("roomid", "1001")).setup();
		View audienceTab = ((SlidingTabLayout) inRoom.get().findViewById(R.id.sliding_tabs_syou)).getTabLayoutByIndex(2);
		// Waits until the room's third tab shows "(1)", so the count is on the server before the
		// home list loads.
		Wait.until("one in room 1001", () -> "(1)".equals(text(audienceTab, R.id.tab_textivew_2)));
		ShowHomePageActivity activity = Robolectric.buildActivity(ShowHomePageActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lv_list);
		Wait.until("rooms", () -> list.getChildCount() == 2);
		View row = list.getChildAt(0);
		assertEquals("小美", text(row, R.id.tv_item_anchor_name1));
		assertEquals("阿月", text(row, R.id.tv_item_anchor_name2));
		assertEquals("1", text(row, R.id.tv_item_show_online_count1));
		assertEquals("0", text(row, R.id.tv_item_show_online_count2));
		inRoom.pause().stop().destroy();
		// EventReporter2Test.after runs the click and returns the events reported during it; the
		// right room of row 0 is position 2.
		List<String> events = EventReporter2Test.after(() -> row.findViewById(R.id.v_item_show_room_right).performClick());
		assertTrue(events.toString(), events.contains("event 秀场首页 {具体位置=2}"));
		Intent room = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShowRoomActivity.class.getName(), room.getComponent().getClassName());
		assertEquals("1002", room.getStringExtra("roomid"));
		// The tap records room 1002 as the newest local history entry.
		assertEquals("1002", ShowHistory.queryAllFromLocalDB(activity).get(0).getRoomId());
	}

	@Test
	public void newerVersionAtStartOffersTheUpdateAndAnUnsignedDownloadIsDeleted() throws Exception {
		ShowHomePageActivity activity = Robolectric.buildActivity(ShowHomePageActivity.class).setup().get();
		// The version answer arrives on a background thread.
		Wait.until("update dialog", () -> ShadowDialog.getLatestDialog() != null);
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals("检测到新版本", text(dialog, R.id.update_title));
		assertEquals("以后再说", text(dialog, R.id.update_cancel));
		dialog.findViewById(R.id.update_sure).performClick();
		// The stub download does not pass the check, so the toast appears and the file must be
		// gone.
		Wait.until("download checked", () -> "下载的文件有问题，请重试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(new File(Environment.getExternalStorageDirectory(), "show/upgradeAPP/秀场.apk").exists());
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// The download notification is still present with the text "下载中".
		assertEquals("下载中", shadowOf(shadowOf(nm).getNotification(3568)).getContentText().toString());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void updateTypesNineWaitsItsPeriodAndTenForces() throws Exception {
		// Type "9": after cancel, a second home activity shows no dialog, so cancel postpones the
		// offer.
		StubServers.show.version.put("type", "9");
		Robolectric.buildActivity(ShowHomePageActivity.class).setup();
		Wait.until("update dialog", () -> ShadowDialog.getLatestDialog() != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.update_cancel).performClick();
		ShadowDialog.reset();
		ShowHomePageActivity again = Robolectric.buildActivity(ShowHomePageActivity.class).setup().get();
		ListView list = (ListView) again.findViewById(R.id.lv_list);
		// The list being filled is taken as enough time for the version answer to have arrived.
		Wait.until("rooms after the version", () -> list.getChildCount() == 2);
		assertNull(ShadowDialog.getLatestDialog());

		// Type "10": cancel reads "退出" and finishes only the activity that showed the dialog.
		StubServers.show.version.put("type", "10");
		ShowHomePageActivity forced = Robolectric.buildActivity(ShowHomePageActivity.class).setup().get();
		Wait.until("forced dialog", () -> ShadowDialog.getLatestDialog() != null);
		View cancel = ShadowDialog.getLatestDialog().findViewById(R.id.update_cancel);
		assertEquals("退出", ((TextView) cancel).getText().toString());
		cancel.performClick();
		assertTrue(forced.isFinishing());
		assertFalse(again.isFinishing());
	}

	@Test
	public void aNewerVersionWithFewerPartsIsOfferedAndAFailedForcedDownloadLetsGo() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// With installed 1.0.5, the offered 1.1 must still count as newer even though it has fewer
		// parts.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0.5";
		StubServers.show.version.put("type", "10");
		// Makes the stub treat the package path as down, so the forced download fails and the
		// progress dialog must close by itself.
		StubServers.show.down.add("/apk/show.apk");
		Robolectric.buildActivity(ShowHomePageActivity.class).setup();
		Wait.until("1.1 is newer than 1.0.5", () -> ShadowDialog.getLatestDialog() != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.update_sure).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		Wait.until("progress closed", () -> !progress.isShowing());
	}

	@Test
	public void roomAdapterPutsTwoRoomsARow() {
		ArrayList<ShowRoomBean> rooms = new ArrayList<ShowRoomBean>();
		// The activity is built without setup and only supplies a context.
		ShowRoomGridViewAdapter adapter = new ShowRoomGridViewAdapter(Robolectric.buildActivity(ShowHomePageActivity.class).get(), rooms);
		assertEquals(0, adapter.getCount());
		for (int i = 0; i < 5; i++) {
			ShowRoomBean bean = new ShowRoomBean();
			bean.picUrl = "";
			bean.nickName = "r" + i;
			bean.userCount = 12345;
			rooms.add(bean);
		}
		// Five rooms at two per row give ceil(5 / 2) = 3 rows.
		assertEquals(3, adapter.getCount());
		View last = adapter.getView(2, null, null);
		assertEquals("r4", text(last, R.id.tv_item_anchor_name1));
		// Room index 4 sits alone in row 2; 12345 viewers are shown as "1.2万", in units of ten
		// thousand with one decimal.
		assertEquals("1.2万", text(last, R.id.tv_item_show_online_count1));
		assertEquals(View.INVISIBLE, last.findViewById(R.id.v_item_show_room_right).getVisibility());
		// Row 1 holds rooms 2 and 3, so its right slot is visible, while the last row's empty
		// right slot is INVISIBLE.
		assertEquals(View.VISIBLE, adapter.getView(1, null, null).findViewById(R.id.v_item_show_room_right).getVisibility());
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static Fragment content(ShowHomePageActivity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		return activity.getSupportFragmentManager().findFragmentById(R.id.content);
	}
}

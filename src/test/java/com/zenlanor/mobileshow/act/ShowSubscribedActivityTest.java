/*
 * Follows the anchor of room 1002, checks that the follow appears as the only row of
 * ShowSubscribedActivity and that the row opens that room, then unfollows through a confirmation
 * dialog. Each change is checked through the statistics event captured by EventReporter2Test.after
 * and through the push tag set that anchorTags() reads back from shared preferences. The unfollow
 * is also checked through the ACTION_SHOW_SUBSCRIBE broadcast that carries the anchor id. setUp
 * logs "xiaoli" in on a throwaway home activity before every test.
 */
package com.zenlanor.mobileshow.act;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlanor.mobileshow.R;
import com.zenlanor.mobileshow.ShowMainApplication;
import com.zenlanor.mobileshow.Wait;
import com.zenlanor.mobileshow.util.EventReporter2Test;
import com.zenlanor.stubserver.StubServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ShowSubscribedActivityTest {

	@Before
	public void setUp() throws Exception {
		StubServers.reset();
		ShowMyActivityTest.logIn(Robolectric.buildActivity(ShowHomePageActivity.class).setup().get(), "xiaoli");
	}

	/** 已设置的主播推送标签（PushInit 记在本机） */
	static Set<String> anchorTags() {
		// An absent key yields an empty set, so contains() checks simply return false before any
		// tag has been written.
		return ShowMainApplication.context.getSharedPreferences("sp_push_anchor_tags", Context.MODE_PRIVATE)
				.getStringSet("anchor_tags", java.util.Collections.<String>emptySet());
	}

	@Test
	public void followedAnchorsOpenTheirRooms() throws Exception {
		ShowRoomActivity room = Robolectric.buildActivity(ShowRoomActivity.class,
				new Intent().putExtra("roomid", "1002")).setup().get();
		TextView sub = (TextView) room.findViewById(R.id.room_cover_sub_btn);
		// Waiting for the cover nickname means the subscribe click happens only after the room
		// shows its anchor.
		Wait.until("room", () -> "阿月".equals(((TextView) room.findViewById(R.id.room_cover_nickname)).getText().toString()));
		assertEquals("[event 主播订阅 {具体主播ID=10002}]", EventReporter2Test.after(sub::performClick).toString());
		Wait.until("subscribed", () -> anchorTags().contains("1_10002"));

		ShowSubscribedActivity a = Robolectric.buildActivity(ShowSubscribedActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.lv_list);
		Wait.until("rows", () -> list.getChildCount() == 1);
		assertEquals("阿月", ((TextView) list.getChildAt(0).findViewById(R.id.tv_sub_name)).getText().toString());
		// Clicking the single row must start an activity whose roomid extra is the followed room,
		// 1002.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("1002", shadowOf(a).getNextStartedActivity().getStringExtra("roomid"));

		// Clicking the same button while already following opens a confirmation dialog instead of
		// an event.
		sub.performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否取消对阿月的关注", shadowOf(confirm).getMessage().toString());
		assertEquals("[event 主播取消订阅 {具体主播ID=10002}]",
				EventReporter2Test.after(() -> {
					confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
					// Idling inside the runnable lets work queued by the confirm click run before
					// after() takes its second count.
					shadowOf(Looper.getMainLooper()).idle();
				}).toString());
		Wait.until("unsubscribed", () -> !anchorTags().contains("1_10002"));
		// findFirst().get() throws when no matching broadcast was sent, which fails the test.
		Intent sent = shadowOf(room).getBroadcastIntents().stream()
				.filter(i -> "ACTION_SHOW_SUBSCRIBE".equals(i.getAction())).findFirst().get();
		assertEquals("10002", sent.getStringExtra("action_extra_key_master_id"));
	}
}

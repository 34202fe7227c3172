/*
 * Checks the push tags recorded by the XGPushManager test double, whose static TAGS set is read by
 * reflection and cleared before each test. The first test follows two anchors and logs in again.
 * It expects a "1_" plus anchor-id tag for each anchor, and expects both tags to be gone after
 * logout. The second test opens the My tab and expects the "SHOW_N" tag to flip with each click of
 * the night switch.
 */
package com.zenlanor.mobileshow.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.RadioGroup;

import com.tencent.android.tpush.XGPushManager;
import com.zenlanor.mobileshow.R;
import com.zenlanor.mobileshow.Wait;
import com.zenlanor.mobileshow.chat.ShowPublicTools;
import com.zenlanor.mobileshow.util.EventReporter2Test;
import com.zenlanor.stubserver.StubServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PushInitTest {

	private ShowHomePageActivity home;

	/** 推送替身记下的本机标签 */
	@SuppressWarnings("unchecked")
	private static Set<String> tags() throws Exception {
		// TAGS is static, which is why the field is read with a null target.
		Field f = XGPushManager.class.getDeclaredField("TAGS");
		f.setAccessible(true);
		return (Set<String>) f.get(null);
	}

	@Before
	public void setUp() throws Exception {
		tags().clear();
		StubServers.reset();
		home = Robolectric.buildActivity(ShowHomePageActivity.class).setup().get();
	}

	private void myTab() throws Exception {
		((RadioGroup) home.findViewById(R.id.main_menu_bottom)).check(R.id.main_menu_radio_4);
		// The My tab content is attached asynchronously, so the test waits until its switch view
		// exists.
		Wait.until("my tab", () -> home.findViewById(R.id.bt_switch) != null);
	}

	@Test
	public void followedAnchorsAreTaggedAtLogin() throws Exception {
		// Home setup must have stored a 32-character token in the "xg_push" preferences; a missing
		// token reads as "" with length 0.
		assertEquals(32, home.getSharedPreferences("xg_push", Context.MODE_PRIVATE).getString("token", "").length());
		ShowMyActivityTest.logIn(home, "xiaoli");
		// A one-element array lets the anonymous listeners increment a counter the lambda below
		// can read.
		int[] done = { 0 };
		for (String anchor : new String[] { "10001", "10003" }) {
			ShowPublicTools.subscribeMaster(false, home, anchor, new ShowPublicTools.SubscribeMasterListener() {
				public void onSubscribeMasterSuccess(String msg) {
					done[0]++;
				}

				public void onSubscribeMasterFail(String msg) {
				}
			});
		}
		Wait.until("subscribed", () -> done[0] == 2);

		// The second login is what triggers tagging; the first one happened before any anchor was
		// followed.
		ShowMyActivityTest.logIn(home, "xiaoli");
		Wait.until("tags", () -> tags().contains("1_10001") && tags().contains("1_10003"));
		myTab();
		home.findViewById(R.id.bt_logout).performClick();
		assertFalse(tags().contains("1_10001") || tags().contains("1_10003"));
	}

	@Test
	public void nightSwitchSetsShowN() throws Exception {
		myTab();
		assertTrue(tags().contains("SHOW_N"));
		// The switch starts with SHOW_N set; one click reports the event and removes the tag, and
		// a second click restores it.
		assertTrue(EventReporter2Test.after(home.findViewById(R.id.bt_switch)::performClick)
				.contains("event 应用设置-夜间免打扰开 {}"));
		assertFalse(tags().contains("SHOW_N"));
		home.findViewById(R.id.bt_switch).performClick();
		assertTrue(tags().contains("SHOW_N"));
	}
}

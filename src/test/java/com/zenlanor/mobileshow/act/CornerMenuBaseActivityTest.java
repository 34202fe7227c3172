/*
 * Checks the corner menu shared by the app's activities: which items appear when logged out and
 * when logged in, that each item starts the expected activity, and that back collapses an expanded
 * menu without finishing. menu() collects the shown TextViews under any CornerMenu into an
 * insertion-ordered map keyed by text. expand clicks "菜单" and reads the map again. open expands
 * the menu, clicks an item and returns the short class name of the activity that was started.
 */
package com.zenlanor.mobileshow.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlanor.mobileshow.util.EventReporter2Test;
import com.zenlanor.mobileshow.view.CornerMenu;
import com.zenlanor.stubserver.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CornerMenuBaseActivityTest {

	/** 角落菜单里可见的文字和视图（菜单按钮与菜单项） */
	private static Map<String, View> menu(Activity a) {
		Map<String, View> m = new LinkedHashMap<>();
		collect(a.getWindow().getDecorView(), false, m);
		return m;
	}

	private static void collect(View v, boolean inMenu, Map<String, View> m) {
		// Once a CornerMenu is met, the flag is passed down through the recursion, so every
		// descendant counts as inside the menu.
		inMenu |= v instanceof CornerMenu;
		if (inMenu && v instanceof TextView && v.isShown()) {
			// A repeated text would replace the view but keep the key's first position in the
			// LinkedHashMap.
			m.put(((TextView) v).getText().toString(), v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			collect(((ViewGroup) v).getChildAt(i), inMenu, m);
		}
	}

	private static Map<String, View> expand(Activity a) {
		menu(a).get("菜单").performClick();
		return menu(a);
	}

	private static String open(Activity a, String item) {
		expand(a).get(item).performClick();
		// getNextStartedActivity consumes the intent, so each open call sees only its own start;
		// the name is relative to the package, for example ".act.ShowRechargeActivity".
		return shadowOf(a).getNextStartedActivity().getComponent().getShortClassName();
	}

	@Test
	public void itemsOpenTheirPages() throws Exception {
		StubServers.reset();
		// Logs in through a home activity first, so the feedback activity built next starts in the
		// logged-in state.
		ShowMyActivityTest.logIn(Robolectric.buildActivity(ShowHomePageActivity.class).setup().get(), "xiaoli");
		ShowFeedbackActivity a = Robolectric.buildActivity(ShowFeedbackActivity.class).setup().get();
		assertEquals(".act.ShowRechargeActivity", open(a, "充值"));
		assertEquals(".act.ShowHistoryActivity", open(a, "历史"));
		assertEquals(".act.ShowFeedbackActivity", open(a, "反馈"));
		assertEquals(".act.ShowSubscribedActivity", open(a, "关注"));
		assertEquals(".act.ShowHomePageActivity", open(a, "我的"));
		assertEquals(".act.ShowHomePageActivity", open(a, "商城"));
		// After the last item click the menu is collapsed again, leaving only the menu button.
		assertEquals("[菜单]", menu(a).keySet().toString());
		assertTrue(EventReporter2Test.events().contains("event 3级Tab关注 {}"));
	}

	@Test
	public void itemSetsFollowTheLoginState() throws Exception {
		StubServers.reset();
		ActivityController<ShowRechargeActivity> c = Robolectric.buildActivity(ShowRechargeActivity.class).setup();
		assertEquals("[历史, 反馈, 我的, 菜单]", expand(c.get()).keySet().toString());
		ShowMyActivityTest.logIn(c.get(), "xiaoli");
		// Pausing and resuming makes the activity pick up the new login state; the still-expanded
		// menu now lists seven entries.
		c.pause().resume();
		assertEquals("[充值, 历史, 反馈, 我的, 关注, 商城, 菜单]", menu(c.get()).keySet().toString());
		// With the menu expanded, back only collapses it and the activity keeps running.
		c.get().onBackPressed();
		assertEquals("[菜单]", menu(c.get()).keySet().toString());
		assertFalse(c.get().isFinishing());
	}
}

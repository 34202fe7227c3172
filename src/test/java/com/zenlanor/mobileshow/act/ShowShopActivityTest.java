/*
 * Drives the VIP price grids on the home page's fourth bottom tab with three buyers in turn. A
 * visitor is told to log in first, "tuhao" confirms a 3000-coin yellow VIP month and gets the
 * success toast, and "xiaoli" is refused for lack of coins and then sent on to
 * ShowRechargeActivity. message() and ok() both act on the AlertDialog that Robolectric recorded
 * last, so each assertion reads the dialog opened by the click just before it.
 */
package com.zenlanor.mobileshow.act;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenlanor.mobileshow.R;
import com.zenlanor.mobileshow.Wait;
import com.zenlanor.stubserver.StubServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShowShopActivityTest {

	@Before
	public void setUp() {
		StubServers.reset();
	}

	@Test
	public void vipPurchaseWithAndWithoutEnoughCoins() throws Exception {
		ShowHomePageActivity home = Robolectric.buildActivity(ShowHomePageActivity.class).setup().get();
		((RadioGroup) home.findViewById(R.id.main_menu_bottom)).check(R.id.main_menu_radio_3);
		// Idling the main looper lets the tab switch take effect before the grids are looked up.
		shadowOf(Looper.getMainLooper()).idle();
		GridView yellow = (GridView) home.findViewById(R.id.gv_yellow_vip);
		GridView purple = (GridView) home.findViewById(R.id.gv_purple_vip);
		// Both grids must have children before any cell can be read or clicked.
		Wait.until("price grids", () -> yellow.getChildCount() > 0 && purple.getChildCount() > 0);
		assertEquals("3000", ((TextView) yellow.getChildAt(0).findViewById(R.id.tv_lebi)).getText().toString());
		yellow.getChildAt(0).performClick();
		assertEquals("请登录后再购买", message());

		// The login helper from ShowMyActivityTest acts on the same home activity, so the same
		// grid cells are clicked again as the new user.
		ShowMyActivityTest.logIn(home, "tuhao");
		yellow.getChildAt(0).performClick();
		assertEquals("确定花费3000乐币购买1个月的黄色VIP吗？", message());
		ok();
		Wait.until("bought", () -> "购买成功".equals(ShadowToast.getTextOfLatestToast()));

		ShowMyActivityTest.logIn(home, "xiaoli");
		purple.getChildAt(0).performClick();
		ok();
		Wait.until("refused", () -> "购买失败：乐币不足，请充值".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("您的乐币不足，是否去充值？", message());
		ok();
		assertEquals(ShowRechargeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	private static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * Idling after the click runs any work the click queued, so the caller's next assertion sees
	 * its result.
	 */
	private static void ok() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}

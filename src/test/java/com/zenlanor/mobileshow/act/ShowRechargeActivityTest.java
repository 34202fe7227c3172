/*
 * Walks a recharge from the low-coin prompt on the home page, through login, to two payment
 * attempts. ok() checks each alert's message, confirms the alert, then idles the main looper so
 * the work the click posts runs.
 */
package com.zenlanor.mobileshow.act;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenlanor.mobileshow.R;
import com.zenlanor.mobileshow.Wait;
import com.zenlanor.mobileshow.common.ShowUtil;
import com.zenlanor.stubserver.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ShowRechargeActivityTest {

	private static void ok(String message) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void rechargeOrderStaysUnpaid() throws Exception {
		StubServers.reset();
		ShowHomePageActivity home = Robolectric.buildActivity(ShowHomePageActivity.class).setup().get();
		ShowUtil.showRechargeDialog(home);
		// Confirming the low-coin prompt starts the recharge page, which is then built from that
		// intent.
		ok("您的乐币不足，是否去充值？");
		ShowRechargeActivity a = Robolectric.buildActivity(ShowRechargeActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		TextView status = (TextView) a.findViewById(R.id.tv_pay_status);
		a.findViewById(R.id.btn_pay).performClick();
		// Paying while logged out asks to log in first; confirming opens the passport page, which
		// passport() fills in as xiaoli.
		ok("登录后才能使用此功能，现在去登录吗？");
		ShowMyActivityTest.passport(a, "xiaoli");

		((RadioGroup) a.findViewById(R.id.rg_amount)).check(50);
		a.findViewById(R.id.btn_pay).performClick();
		// Order 10001 is not in the paid set, so it shows as unfinished.
		Wait.until("unpaid", () -> status.getText().toString().equals("支付未完成，订单号：10001"));
		// Marking the next order number as paid beforehand makes the second attempt succeed.
		StubServers.show.paidOrders.add("10002");
		((RadioGroup) a.findViewById(R.id.rg_amount)).check(10);
		a.findViewById(R.id.btn_pay).performClick();
		Wait.until("paid", () -> status.getText().toString().equals("充值成功"));

		ShowHomePageActivity my = Robolectric.buildActivity(ShowHomePageActivity.class).setup().get();
		((RadioGroup) my.findViewById(R.id.main_menu_bottom)).check(R.id.main_menu_radio_4);
		// Only the paid 10-unit order counts: 2000 coins plus 10 × 100 gives 3000.
		Wait.until("coins 2000 + 10 x 100", () -> ((TextView) my.findViewById(R.id.tv_money)).getText().toString().equals("3000"));
	}
}

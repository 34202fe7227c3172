/*
 * Checks the page that exchanges beans for coins, for user xiaoli against reset stub servers:
 * setUp logs in through the home page, opens the exchange activity and waits for the owned-bean
 * label to load, and exchange() types an amount and presses the exchange button.
 */
package com.zenlanor.mobileshow.act;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.zenlanor.lib173.db.UserDBUtil;
import com.zenlanor.mobileshow.R;
import com.zenlanor.mobileshow.Wait;
import com.zenlanor.stubserver.StubServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShowLeDouRechargeActivityTest {

	private ShowLeDouRechargeActivity a;
	private TextView owned;

	@Before
	public void setUp() throws Exception {
		StubServers.reset();
		ShowMyActivityTest.logIn(Robolectric.buildActivity(ShowHomePageActivity.class).setup().get(), "xiaoli");
		a = Robolectric.buildActivity(ShowLeDouRechargeActivity.class).setup().get();
		owned = (TextView) a.findViewById(R.id.tv_ledou_owned);
		// The balance arrives after a server reply, and later steps assume it reads 1000 beans
		// before any exchange.
		Wait.until("beans", () -> owned.getText().toString().equals("我的乐豆：1000"));
	}

	private void exchange(String beans) {
		((EditText) a.findViewById(R.id.edit_ledou)).setText(beans);
		a.findViewById(R.id.btn_exchange).performClick();
	}

	@Test
	public void beansBecomeCoins() throws Exception {
		exchange("300");
		Wait.until("exchanged", () -> owned.getText().toString().equals("我的乐豆：700"));
		assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
		// 300 beans taken from 1000 leave 700, and the coin balance is expected at 2300, which is
		// 300 over the 2000 coins the recharge test counts for the same user.
		assertEquals("2300", UserDBUtil.getLoginShowUser().getJinbi());
	}

	@Test
	public void emptyZeroAndTooManyAreRefused() {
		// A lone space counts as no input.
		exchange(" ");
		assertEquals("请输入兑换的乐豆数量", ShadowToast.getTextOfLatestToast());
		// "000" is not blank, so it passes the empty check and fails only on its value of zero;
		// "1001" is one more than the 1000 owned.
		exchange("000");
		assertEquals("兑换数量必须大于0", ShadowToast.getTextOfLatestToast());
		exchange("1001");
		assertEquals("乐豆不足", ShadowToast.getTextOfLatestToast());
		// None of the refused inputs changes the stored bean count.
		assertEquals("1000", UserDBUtil.getLoginShowUser().getJindou());
	}
}

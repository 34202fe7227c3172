/*
 * Walks the login gate on the do-login screen. When logged out, the login button shows a
 * confirmation dialog, and accepting it followed by the passport step for "xiaoli" logs the user
 * in. After that the same button only toasts that the user is already logged in, and logout clears
 * the login state.
 */
package com.zenlanor.mobileshow.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.zenlanor.mobileshow.R;
import com.zenlanor.mobileshow.util.PPUtil;
import com.zenlanor.stubserver.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShowDologinActivityTest {

	@Test
	public void loginOnceThroughTheLoginDialogThenLogout() throws Exception {
		StubServers.reset();
		ShowDologinActivity a = Robolectric.buildActivity(ShowDologinActivity.class).setup().get();
		a.findViewById(R.id.bt_dologin).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("登录提示", shadowOf(dialog).getTitle().toString());
		assertEquals("登录后才能使用此功能，现在去登录吗？", shadowOf(dialog).getMessage().toString());
		assertEquals("取消", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		assertEquals("去登录", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs whatever the positive button posted to the main looper before the passport step.
		shadowOf(Looper.getMainLooper()).idle();
		ShowMyActivityTest.passport(a, "xiaoli");

		a.findViewById(R.id.bt_dologin).performClick();
		// A second login attempt is refused with a toast instead of a new dialog.
		assertEquals("已经登录过了", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.bt_dologout).performClick();
		assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
		// Logout must clear the login state that PPUtil reports.
		assertFalse(PPUtil.isLogined());
	}
}

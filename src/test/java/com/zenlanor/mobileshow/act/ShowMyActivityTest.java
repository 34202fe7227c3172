/*
 * Exercises the My tab of the home activity against reset stub servers. open() builds the home
 * activity once per test and switches to that tab, view() and text() look up widgets inside the
 * fragment shown in R.id.content, and passport() and logIn() drive the passport login form, which
 * the recharge and bean tests reuse. Steps where the page reacts at once are checked right after
 * the click; steps that need a server reply go through Wait.until.
 */
package com.zenlanor.mobileshow.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenlanor.lib173.db.UserDBUtil;
import com.zenlanor.mobileshow.R;
import com.zenlanor.mobileshow.Wait;
import com.zenlanor.mobileshow.util.PPUtil;
import com.zenlanor.platformsdk.PassportActivity;
import com.zenlanor.platformsdk.PassportLib;
import com.zenlanor.stubserver.StubServers;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShowMyActivityTest {

	/**
	 * Built lazily by open() and kept for the rest of the test, so later steps act on the same
	 * activity and the same queue of started activities.
	 */
	private ShowHomePageActivity home;

	@Before
	public void setUp() {
		// Each test starts from fresh stub server state, so balances and settings changed by one
		// test don't carry into the next.
		StubServers.reset();
	}

	/** 用 from 打开的通行证登录页登录 */
	static PassportActivity passport(Activity from, String name) throws Exception {
		// Builds the login page from the intent that from started last, so the caller must have
		// triggered that start first; the form's fields are found by position: index 1 is the
		// name, 2 the password, 3 the submit button.
		PassportActivity p = Robolectric.buildActivity(PassportActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
		ViewGroup root = (ViewGroup) ((ViewGroup) p.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) root.getChildAt(1)).setText(name);
		((EditText) root.getChildAt(2)).setText("pw");
		root.getChildAt(3).performClick();
		// Returns only once PPUtil reports a login, so callers can rely on the session right away.
		Wait.until("login", PPUtil::isLogined);
		return p;
	}

	static void logIn(Activity from, String name) throws Exception {
		// After the logout, passportAuth is expected to start the passport page from from, which
		// passport() then picks up as the next started activity.
		PPUtil.logout();
		PPUtil.passportAuth(from, null);
		passport(from, name);
	}

	@Test
	public void loginAndLogoutChangeTheMyPage() throws Exception {
		open();
		assertEquals(View.VISIBLE, view(R.id.layout_notlogin).getVisibility());
		view(R.id.btn_login).performClick();
		passport(home, "tuhao");
		// The profile loads after the login reply; the toast marks that point, after which the
		// logged-in layout and tuhao's stub profile values are checked.
		Wait.until("profile", () -> "登录成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, view(R.id.layout_login).getVisibility());
		assertEquals("土豪金", text(R.id.tv_nickname));
		assertEquals("(66003)", text(R.id.tv_hao));
		assertEquals("100000", text(R.id.tv_money));

		// Logout takes effect at once, so the checks below need no wait.
		view(R.id.bt_logout).performClick();
		assertFalse(PPUtil.isLogined());
		assertEquals(View.VISIBLE, view(R.id.layout_notlogin).getVisibility());
		assertEquals(View.GONE, view(R.id.bt_logout).getVisibility());
	}

	@Test
	public void thirdPartyLoginThroughQqAndNoWechatClient() throws Exception {
		open();
		view(R.id.btn_login).performClick();
		PassportActivity p = Robolectric.buildActivity(PassportActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		// Child 5 of the login form holds the third-party buttons: index 2 only toasts that the
		// client is missing, and index 0 logs in through QQ, giving a nickname that starts with
		// qq_.
		ViewGroup others = (ViewGroup) ((ViewGroup) ((ViewGroup) p.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(5);
		others.getChildAt(2).performClick();
		assertEquals("未安装客户端", ShadowToast.getTextOfLatestToast());
		others.getChildAt(0).performClick();
		Wait.until("qq profile", () -> text(R.id.tv_nickname).startsWith("qq_"));
		assertTrue(p.isFinishing());
	}

	@Test
	public void accountStateAtStartAndAutoLogin() throws Exception {
		open();
		logIn(home, "xiaoli");
		// Ending the passport session makes the status check log the app out as well.
		PassportLib.exit();
		PPUtil.checkPPAccountStatus();
		assertFalse(PPUtil.isLogined());
		logIn(home, "xiaoli");
		// With only the local user cleared and the passport session intact, the status check
		// restores the login.
		UserDBUtil.logoutUser();
		PPUtil.checkPPAccountStatus();
		assertTrue(PPUtil.isLogined());

		UserDBUtil.logoutUser();
		// The passport session is still live, so the login button logs in again without showing a
		// login page.
		view(R.id.btn_login).performClick();
		Wait.until("auto login", () -> "小李".equals(text(R.id.tv_nickname)));
		// Taking the profile call down makes the same automatic login fail with a toast and leaves
		// the user logged out.
		StubServers.show.down.add("/m/info.action");
		UserDBUtil.logoutUser();
		view(R.id.btn_login).performClick();
		Wait.until("login refused", () -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(PPUtil.isLogined());
	}

	@Test
	public void renameOkEmptyTakenOfflineAndTooLong() throws Exception {
		open();
		logIn(home, "xiaoli");
		open();
		// Empty and too-long names are refused before any request, so their toasts are checked
		// without waiting; the 17-character name is one over the limit of 16.
		rename("");
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		rename("xxxxxxxxxxxxxxxxx");
		assertEquals("昵称的名字不能超过16个字符", ShadowToast.getTextOfLatestToast());
		// A taken name and an accepted rename both need the server's reply, hence the waits.
		rename("土豪金");
		Wait.until("taken", () -> "该昵称已被使用，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
		rename("小李子");
		Wait.until("renamed", () -> "改名成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("小李子", text(R.id.tv_nickname));
		assertEquals("小李子", UserDBUtil.getLoginShowUser().getUserName());
		// With no active network, the rename is refused locally with the offline toast.
		shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		rename("小李");
		assertEquals("哎呀，手机好像是没连上网~", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void eachSwitchFlipsAndPersists() throws Exception {
		open();
		int on = R.drawable.mshow_my_setting_switch_true, off = R.drawable.mshow_my_setting_switch_false;
		int[] switches = { R.id.bt_switch, R.id.bt_net_warn_switch, R.id.bt_accept_live_switch };
		// Starting image of each switch: the first and third are off, the middle one is on; each
		// click flips it and shows its own toast.
		int[] before = { off, on, off };
		String[] toasts = { "设置成功", "流量提醒已关闭", "仅在wifi下接收音视频已开启" };
		for (int i = 0; i < 3; i++) {
			assertEquals(before[i], background(switches[i]));
			view(switches[i]).performClick();
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
		}
		// Reopening the tab reloads the page; each switch must now show the opposite of its
		// starting image, which proves the flips were stored.
		open();
		for (int i = 0; i < 3; i++) {
			assertEquals(before[i] == on ? off : on, background(switches[i]));
		}
		// offline nothing is saved, so the switch stays as it is
		shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// bt_switch was turned on in the first loop, and the failed offline save must leave it on.
		view(R.id.bt_switch).performClick();
		assertEquals("设置失败", ShadowToast.getTextOfLatestToast());
		assertEquals(on, background(R.id.bt_switch));
	}

	@Test
	public void entriesOpenTheirPages() {
		open();
		int[] entries = { R.id.btn_history, R.id.btn_focus, R.id.btn_feedback, R.id.btn_aboutus, R.id.btn_money, R.id.btn_ledou };
		Class<?>[] pages = { ShowHistoryActivity.class, ShowSubscribedActivity.class, ShowFeedbackActivity.class,
				ShowAboutUsActivity.class, ShowRechargeActivity.class, ShowLeDouRechargeActivity.class };
		for (int i = 0; i < entries.length; i++) {
			view(entries[i]).performClick();
			// getNextStartedActivity removes each intent from the queue, so every entry's check
			// sees only the page its own click started.
			assertEquals(pages[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void versionNewerOpensTheDialogSameOrOlderToastsLatestUnreadableFails() throws Exception {
		open();
		// Opening the home page shows a dialog at start; resetting the shadow afterwards means the
		// next wait only ends on the dialog the button brings up.
		Wait.until("start dialog", () -> ShadowDialog.getLatestDialog() != null);
		ShadowDialog.reset();
		view(R.id.btn_checkversion).performClick();
		Wait.until("update dialog", () -> ShadowDialog.getLatestDialog() != null);
		assertEquals("以后再说", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.update_cancel)).getText().toString());
		// Pairs of stub version and expected toast: 1.0 and 0.9.9 give the up-to-date toast, and
		// the unreadable 1.x gives the failure toast.
		String[] toasts = { "1.0", "当前已是最新版本", "0.9.9", "当前已是最新版本", "1.x", "检测版本失败，请您重试" };
		for (int i = 0; i < toasts.length; i += 2) {
			StubServers.show.version.put("ver", toasts[i]);
			// The first two pairs expect the same text, so the toast shadow is cleared each round;
			// otherwise the earlier toast would end the wait before the new check replied.
			ShadowToast.reset();
			view(R.id.btn_checkversion).performClick();
			String toast = toasts[i + 1];
			Wait.until(toast + " " + toasts[i], () -> toast.equals(ShadowToast.getTextOfLatestToast()));
		}
	}

	@Test
	public void updateFromMyPageDeletesAnUnsignedDownloadAndAFailedForcedOneLetsGo() throws Exception {
		open();
		Wait.until("start dialog", () -> ShadowDialog.getLatestDialog() != null);
		ShadowDialog.reset();
		view(R.id.btn_checkversion).performClick();
		Wait.until("update dialog", () -> ShadowDialog.getLatestDialog() != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.update_sure).performClick();
		// The downloaded file fails its check, so no install page is started and the file is gone
		// from both the external and the internal upgrade folder.
		Wait.until("download checked", () -> "下载的文件有问题，请重试".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(home.getApplication()).getNextStartedActivity());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "show/upgradeAPP").exists());
		assertFalse(new File(home.getFilesDir(), "upgradeAPP/秀场.apk").exists());

		// Type 10 brings up the dialog the test name calls forced; taking the apk path down makes
		// its download fail.
		StubServers.show.version.put("type", "10");
		StubServers.show.down.add("/apk/show.apk");
		view(R.id.btn_checkversion).performClick();
		Wait.until("forced dialog", () -> ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.update_sure).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		// The failed forced download must still close its progress dialog.
		Wait.until("progress closed", () -> !progress.isShowing());
	}

	private void open() {
		if (home == null) {
			home = Robolectric.buildActivity(ShowHomePageActivity.class).setup().get();
		}
		// RadioGroup.check does nothing for an id that is already checked, so switching to tab 1
		// first makes the tab-4 check fire every time and reload the My page; idling runs the work
		// it posts.
		RadioGroup tabs = (RadioGroup) home.findViewById(R.id.main_menu_bottom);
		tabs.check(R.id.main_menu_radio_1);
		tabs.check(R.id.main_menu_radio_4);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void rename(String name) {
		view(R.id.iv_edit).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) popup.findViewById(R.id.edit_rename)).setText(name);
		popup.findViewById(R.id.btn_sure).performClick();
	}

	private int background(int id) {
		// Switch states are compared by the drawable resource each background was created from.
		return shadowOf(view(id).getBackground()).getCreatedFromResId();
	}

	private View view(int id) {
		// The My page is a fragment in R.id.content, so its views are looked up inside that
		// fragment's view.
		return home.getSupportFragmentManager().findFragmentById(R.id.content).getView().findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}
}

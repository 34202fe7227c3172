/*
 * Checks the home page's rank tab. A popup on the title picks one of four boards, the radio tabs
 * move the ViewPager between that board's pages, and tapping a row opens a room only when the row
 * has one. The fields activity, rank and pager are set by open() and refreshed by rebuild(), and
 * every helper reaches a page through the adapter's fragment, so open() must run before any
 * helper. Further tests cover a view that is detached and attached again, a recreated activity, a
 * failed load with tap-to-reload, and which key each page's list comes from.
 */
package com.zenlanor.mobileshow.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenlanor.mobileshow.R;
import com.zenlanor.mobileshow.Wait;
import com.zenlanor.mobileshow.act.ShowHomePageActivity;
import com.zenlanor.mobileshow.adapter.RankViewPagerAdapter;
import com.zenlanor.mobileshow.bean.ShowRankBean;
import com.zenlanor.stubserver.StubServers;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShowRankTabFragmentTest {

	/**
	 * Set by open(); the helpers read started intents from this activity's shadow.
	 */
	private ShowHomePageActivity activity;
	private ShowRankTabFragment rank;
	/**
	 * rebuild() looks this up again, because detaching the fragment drops its view and attaching
	 * it inflates a new pager.
	 */
	private ViewPager pager;

	@Before
	public void setUp() {
		StubServers.reset();
	}

	@Test
	public void boardPickerAndTabsShowTheRightBoardAndRowsEnterRooms() throws Exception {
		open();
		Wait.until("star day board", () -> rows(0) == 2);
		assertEquals("小美", name(0, 0));
		((RadioGroup) rank.getView().findViewById(R.id.rank_radio_group)).getChildAt(1).performClick();
		Wait.until("star week board", () -> pager.getCurrentItem() == 1 && rows(1) == 3);
		assertEquals("玲玲", name(1, 2));
		click(1, 0);
		assertEquals("1001", shadowOf(activity).getNextStartedActivity().getStringExtra("roomid"));

		pick(1);
		assertEquals("富豪排行榜", ((TextView) rank.getView().findViewById(R.id.tv_title)).getText().toString());
		Wait.until("cash cow day board", () -> pager.getCurrentItem() == 0 && rows(0) == 2);
		assertEquals("土豪金", name(0, 0));
		click(0, 0);
		// A row on the cash-cow board starts nothing, so no intent is queued.
		assertNull(shadowOf(activity).getNextStartedActivity());

		pick(3);
		RadioGroup tabs = (RadioGroup) rank.getView().findViewById(R.id.rank_radio_group);
		// The lucky board has two tabs instead of four, and the second tab reads "上周".
		assertEquals(2, tabs.getChildCount());
		assertEquals("上周", ((TextView) tabs.getChildAt(1)).getText().toString());
		Wait.until("lucky gift week stars", () -> rows(0) == 2);
		assertEquals("幸运星", name(0, 0));
	}

	@Test
	public void aViewBuiltAgainKeepsTheTabsAndTheBoardInUse() throws Exception {
		open();
		Wait.until("boards", () -> rows(0) == 2);
		rebuild();
		// After the view is built again, the default board still has its four tabs.
		assertEquals(4, ((RadioGroup) rank.getView().findViewById(R.id.rank_radio_group)).getChildCount());
		Wait.until("star day board again", () -> rows(0) == 2 && "小美".equals(name(0, 0)));

		pick(3);
		rebuild();
		RadioGroup tabs = (RadioGroup) rank.getView().findViewById(R.id.rank_radio_group);
		assertEquals(2, tabs.getChildCount());
		assertEquals("上周", ((TextView) tabs.getChildAt(1)).getText().toString());
		assertEquals("幸运周星", ((TextView) rank.getView().findViewById(R.id.tv_title)).getText().toString());
		// The adapter's page count stays equal to the lucky board's two tabs after the rebuild.
		assertEquals(2, pager.getAdapter().getCount());
		Wait.until("lucky gift week stars again", () -> rows(0) == 2 && "幸运星".equals(name(0, 0)));
	}

	@Test
	public void theRankTabOutlivesTheActivityBeingRecreated() {
		ActivityController<ShowHomePageActivity> c = Robolectric.buildActivity(ShowHomePageActivity.class).setup();
		((RadioGroup) c.get().findViewById(R.id.main_menu_bottom)).check(R.id.main_menu_radio_2);
		shadowOf(Looper.getMainLooper()).idle();
		// recreate() destroys and rebuilds the activity, so the fragment found in R.id.content
		// afterwards shows that the rank tab was restored.
		c.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(c.get().getSupportFragmentManager().findFragmentById(R.id.content) instanceof ShowRankTabFragment);
	}

	@Test
	public void aFailedLoadShowsTheErrorViewAndATapReloads() throws Exception {
		// Listing the rank endpoint as down makes the first load fail.
		StubServers.show.down.add("/m/rankMobile.action");
		open();
		View empty = page(0).findViewById(R.id.v_empty);
		TextView emptyText = (TextView) empty.findViewById(R.id.empty_text);
		String error = RuntimeEnvironment.getApplication().getString(R.string.mshow_empty_net_error);
		Wait.until("error view", () -> error.equals(emptyText.getText().toString()));
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals("网络不给力，请稍后重试", ShadowToast.getTextOfLatestToast());

		// Once the down list is cleared, the tap on the error view can load the board.
		StubServers.show.down.clear();
		empty.performClick();
		Wait.until("board after reload", () -> rows(0) == 2);
	}

	@Test
	public void eachBoardSpreadsItsKeysOverThePages() throws Exception {
		open();
		Wait.until("boards", () -> rows(0) == 2);
		// Board b, page i must show rank.getListOnMap(keys[b][i]); for example, board 2 page 1
		// reads key 10. The boards have 4, 4, 4 and 2 pages.
		int[][] keys = { { 1, 2, 3, 4 }, { 5, 6, 7, 8 }, { 9, 10, 11, 12 }, { 13, 14 } };
		for (int board = 0; board < 4; board++) {
			pick(board);
			assertEquals(keys[board].length, pager.getAdapter().getCount());
			for (int i = 0; i < keys[board].length; i++) {
				pager.setCurrentItem(i);
				shadowOf(Looper.getMainLooper()).idle();
				ListView list = (ListView) page(i).findViewById(R.id.rank_listview);
				// assertSame checks identity, so the first row must be the very bean stored under
				// that key and not an equal copy.
				assertSame(rank.getListOnMap(keys[board][i]).get(0), list.getAdapter().getItem(0));
			}
		}
	}

	@Test
	public void aRowWithoutARoomIsNoAnchor() throws Exception {
		open();
		Wait.until("boards", () -> rows(0) == 2);
		ShowRanktFragment first = (ShowRanktFragment) ((RankViewPagerAdapter) pager.getAdapter()).getItem(0);
		// A bean built from JSON that has only a name has no room, so clicking it must show a
		// toast and start nothing.
		first.setData(Arrays.asList(new ShowRankBean(new JSONObject().put("name", "路人"))));
		Wait.until("row", () -> "路人".equals(name(0, 0)));
		click(0, 0);
		assertEquals("此用户非主播", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	private void open() {
		activity = Robolectric.buildActivity(ShowHomePageActivity.class).setup().get();
		((RadioGroup) activity.findViewById(R.id.main_menu_bottom)).check(R.id.main_menu_radio_2);
		shadowOf(Looper.getMainLooper()).idle();
		rank = (ShowRankTabFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
		pager = (ViewPager) rank.getView().findViewById(R.id.viewpager);
	}

	/** 排行榜留在，视图拆掉再建（如宿主分页来回切换） */
	private void rebuild() {
		// Each commitNow runs synchronously, so the fragment instance survives while its view is
		// torn down and then inflated again.
		activity.getSupportFragmentManager().beginTransaction().detach(rank).commitNow();
		activity.getSupportFragmentManager().beginTransaction().attach(rank).commitNow();
		shadowOf(Looper.getMainLooper()).idle();
		pager = (ViewPager) rank.getView().findViewById(R.id.viewpager);
	}

	/** 点标题打开排行榜类型弹窗，弹窗排好后点第 i 行（明星、富豪、人气、幸运周星） */
	private void pick(int i) {
		rank.getView().findViewById(R.id.tv_title).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// getChildAt counts visible children only, so subtracting the first visible position turns
		// adapter position i into a child index; if the list starts at position 1, pick(3) clicks
		// child 2.
		list.getChildAt(i - list.getFirstVisiblePosition()).findViewById(R.id.select_textview).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private View page(int i) {
		return ((RankViewPagerAdapter) pager.getAdapter()).getItem(i).getView();
	}

	private int rows(int page) {
		View v = page(page);
		// Returns -1 while the page fragment has no view yet, so conditions such as rows(0) == 2
		// stay false instead of throwing.
		return v == null ? -1 : ((ListView) v.findViewById(R.id.rank_listview)).getChildCount();
	}

	private String name(int page, int row) {
		View v = ((ListView) page(page).findViewById(R.id.rank_listview)).getChildAt(row);
		return ((TextView) v.findViewById(R.id.mshow_rank_name)).getText().toString();
	}

	private void click(int page, int row) {
		ListView list = (ListView) page(page).findViewById(R.id.rank_listview);
		// The clicked row's index is passed as both the position and the id.
		list.performItemClick(list.getChildAt(row), row, row);
	}
}

package com.zenlanor.mobileshow.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.RadioGroup;

import com.zenlanor.lib173.fragment.headerpage.ShowHeaderPageFragment;
import com.zenlanor.mobileshow.R;
import com.zenlanor.mobileshow.fragment.ShowRankTabFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShowHomePageActivityTest {

	@Test
	public void fourTabsSwitchTheContent() {
		ShowHomePageActivity activity = Robolectric.buildActivity(ShowHomePageActivity.class).setup().get();
		RadioGroup tabs = (RadioGroup) activity.findViewById(R.id.main_menu_bottom);
		assertEquals(4, tabs.getChildCount());
		assertTrue(content(activity) instanceof ShowHeaderPageFragment);

		tabs.check(R.id.main_menu_radio_2);
		assertTrue(content(activity) instanceof ShowRankTabFragment);
		tabs.check(R.id.main_menu_radio_3);
		assertTrue(content(activity) instanceof ShowShopActivity);
		tabs.check(R.id.main_menu_radio_4);
		assertTrue(content(activity) instanceof ShowMyActivity);
	}

	private static Fragment content(ShowHomePageActivity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		return activity.getSupportFragmentManager().findFragmentById(R.id.content);
	}
}

package com.zenlanor.mobileshow.act;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.zenlanor.mobileshow.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The room's chat bar measured with real fonts on the default 320dp-wide screen. NATIVE graphics run in a
 * sandbox of their own, so this class starts no stub servers (a second start would find the port taken).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowRoomLayoutTest {

	@Test
	public void chatInputKeepsRoomForItsHintOnANarrowScreen() {
		ActivityController<ShowRoomActivity> c = Robolectric.buildActivity(ShowRoomActivity.class,
				new Intent().putExtra("roomid", "1001")).setup();
		TextView input = (TextView) c.get().findViewById(R.id.chat_input_edittext);
		for (String contact : new String[] { "大家", "名字很长的一位观众" }) {
			((TextView) c.get().findViewById(R.id.chat_list_btn)).setText(contact);
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(contact, input.getWidth() - input.getPaddingLeft() - input.getPaddingRight()
					>= input.getPaint().measureText(input.getHint().toString()));
		}
		c.pause().stop().destroy();
	}
}

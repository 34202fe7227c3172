/*
 * Covers three simple screens. Feedback refuses empty content with a toast, and posts non-empty
 * content to the stub server before finishing. About shows the app name and version. Message
 * detail shows the text passed in its intent, and its back button finishes it.
 */
package com.zenlanor.mobileshow.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlanor.mobileshow.R;
import com.zenlanor.mobileshow.Wait;
import com.zenlanor.stubserver.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 反馈、关于、消息详情 */
@RunWith(RobolectricTestRunner.class)
public class SecondaryPagesTest {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void feedbackIsSentAndEmptyRefused() throws Exception {
		StubServers.reset();
		ShowFeedbackActivity a = Robolectric.buildActivity(ShowFeedbackActivity.class).setup().get();
		a.findViewById(R.id.btn_submit).performClick();
		assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.edit_feedback)).setText("直播间画面有点卡");
		a.findViewById(R.id.btn_submit).performClick();
		// The submit answer arrives on a background thread; the activity finishing marks the
		// success path.
		Wait.until("sent", a::isFinishing);
		assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
		// The stub server keeps each received feedback body as JSON, and the first one must carry
		// the typed content.
		assertEquals("直播间画面有点卡", StubServers.show.feedback.get(0).getString("content"));
	}

	@Test
	public void aboutShowsNameAndVersion() {
		ShowAboutUsActivity a = Robolectric.buildActivity(ShowAboutUsActivity.class).setup().get();
		assertEquals("秀场", text(a, R.id.tv_app_name));
		assertEquals("版本：1.0", text(a, R.id.tv_app_version));
	}

	@Test
	public void messageDetailShowsItsTextAndBackCloses() {
		// The detail text travels in the intent under MESSAGE_DETAIL_STRING.
		MessageDetailActivity a = Robolectric.buildActivity(MessageDetailActivity.class, new Intent()
				.putExtra(MessageDetailActivity.MESSAGE_DETAIL_STRING, "小美今晚八点开播")).setup().get();
		assertEquals("小美今晚八点开播", text(a, R.id.msg_detail));
		a.findViewById(R.id.btn_back).performClick();
		assertTrue(a.isFinishing());
	}
}

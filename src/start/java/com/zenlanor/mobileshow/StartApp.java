/*
 * Starts the stub servers and launches the home activity under Robolectric with native graphics.
 * It pumps the paused main looper for a while so background answers get handled. It then prints
 * every shown, non-empty text in the view tree and saves a PNG of the decor view. collectTexts
 * walks the tree depth-first, so the texts print in view-tree order.
 */
package com.zenlanor.mobileshow;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlanor.mobileshow.act.ShowHomePageActivity;
import com.zenlanor.stubserver.StubServers;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the launcher activity under Robolectric against the stub servers, prints the
 * screen's visible texts and writes its picture to target/screenshots/home.png.
 * mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		StubServers.start();
		ShowHomePageActivity activity = Robolectric.buildActivity(ShowHomePageActivity.class).setup().get();
		// the answers and the images arrive on background threads
		for (int i = 0; i < 100; i++) {
			// 100 rounds of 30 ms give about 3 s of real time; each round idles the main looper so
			// callbacks posted from background threads run.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(30);
		}
		View root = activity.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collectTexts(root, texts);
		System.out.println("== screen texts\n" + texts);
		// Native graphics mode is what makes draw produce real pixels here; the bitmap takes the
		// decor view's laid-out size.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File out = new File("target/screenshots/home.png");
		// Creates target/screenshots when missing, so the write does not fail on a clean checkout.
		out.getParentFile().mkdirs();
		try (FileOutputStream os = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		System.out.println("== picture " + out.getAbsolutePath());
	}

	private static void collectTexts(View view, StringBuilder texts) {
		// isShown is false when the view or any ancestor is hidden, so a whole hidden subtree is
		// skipped.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}

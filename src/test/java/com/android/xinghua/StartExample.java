/*
 * Runs the app from its launcher intent under Robolectric, with a 360x640dp xhdpi screen and
 * native graphics so drawing gives real pixels. It starts the stub server, waits for StartActivity
 * to finish, builds MainActivity from the intent StartActivity sent, and waits for the hot news
 * list to fill. It then lays out the window, prints the visible texts and writes a PNG of the
 * screen. It asserts nothing and fails only on a timeout or an exception.
 */
package com.android.xinghua;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.xinghua.lantavel.MainActivity;
import com.android.xinghua.lantavel.StartActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Runs the app as the launcher does: starts stubs/server.py, launches StartActivity, follows it to
 * MainActivity, prints the texts the main screen shows and saves target/main-screen.png.
 * Not a test: mvn -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartExample {

	@Test
	public void run() throws Exception {
		// This must come before the launch so the app's requests already go to the stub server.
		System.out.println("server: " + TestServer.start());
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		final StartActivity start = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
		// Waits for StartActivity to finish itself, so it has sent the intent for the next screen
		// before that intent is read.
		TestServer.waitFor(start::isFinishing);
		Intent next = shadowOf(start).getNextStartedActivity();
		// The recorded intent is passed on, so MainActivity receives the same extras the real
		// launch gives it.
		final Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		final ListView hot = main.findViewById(com.android.lantavel.classmate.R.id.hot_news_listview);
		// Rows arrive from the server on the main looper, which waitFor idles until the adapter
		// counts more than two.
		TestServer.waitFor(() -> hot.getAdapter().getCount() > 2);
		View decor = main.getWindow().getDecorView();
		// Measuring and laying out again at the window's own size positions the rows added after
		// setup. The visibility check in print and the drawing both rely on those positions.
		decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, decor.getWidth(), decor.getHeight());
		System.out.println("screen: " + main.getClass().getSimpleName());
		print(decor);
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The path is relative to the working directory; FileOutputStream throws if target does
		// not exist.
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/main-screen.png");
	}

	/** Prints the text of every TextView that shows on the screen. */
	private static void print(View view) {
		// A view that is hidden, or has no part on screen, is skipped along with all its children.
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		// Walks depth first in child order, printing each non-empty text before the texts of its
		// children.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}

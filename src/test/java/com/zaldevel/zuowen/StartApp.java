/*
 * Drives the full start the way a device would. It builds MainActivity, then builds the
 * WelcomeActivity that MainActivity requested for a result, and hands the welcome result back. It
 * then runs the main looper for seven simulated seconds, prints every visible text in the decor
 * view tree, and draws that tree into a PNG under target. Native graphics mode makes the drawing
 * produce real pixels rather than recorded calls.
 */
package com.zaldevel.zuowen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The start: does the host's part. Run with `mvn -q test -Dtest=StartApp`: starts the server
 * replacement, launches MainActivity, lets the welcome screen end, prints the main screen's texts
 * and saves its picture to target/main-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {

	@Test
	public void start() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		// Robolectric only records the welcome request, so the test builds WelcomeActivity itself
		// from the recorded intent.
		ShadowActivity.IntentForResult forWelcome = shadowOf(main).getNextStartedActivityForResult();
		final Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, forWelcome.intent).setup().get();
		// Polls until the welcome screen finishes on its own, because its end is timed and not
		// triggered by the test.
		waitUntil("the welcome screen", new Callable<Boolean>() {
			public Boolean call() {
				return welcome.isFinishing();
			}
		});
		// Passes back whatever result code the welcome screen set, with an empty data intent.
		shadowOf(main).receiveResult(forWelcome.intent, shadowOf(welcome).getResultCode(), new Intent());
		// Runs every main-looper task due within seven simulated seconds, so delayed work posted
		// after the result has happened before the screen is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));

		View root = main.getWindow().getDecorView();
		printTexts(root);
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		FileOutputStream out = new FileOutputStream("target/main-screen.png");
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("main screen saved to target/main-screen.png");
	}

	/**
	 * Walks depth first and stops at any view that is not VISIBLE, so a visible child inside a
	 * hidden or gone parent is never printed.
	 */
	private void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}

/*
 * Starts the app as the launcher would and checks that, in a fresh sandbox, it hands over to
 * LoginActivity_ and finishes. The login screen is then drawn into a bitmap saved as
 * target/start.png. Its visible texts are printed and must include the login label.
 */
package com.example.lbquitsmoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import com.example.lbquitsmoke.activity.LoginActivity_;

/**
 * The start: the server stand-in on a local port, then the app from its manifest's launcher.
 * Leaves target/start.png, a screenshot of the first screen, and prints its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Before
	public void setUp() {
		// This runs before each test, so the app's requests go to the local server from the start.
		LocalServer.point();
	}

	@Test
	public void startsAtLoginWhenLoggedOut() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The launcher class is read from the manifest's launch intent, so the test follows
		// whichever activity is declared there.
		Activity launcher = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		// The launcher starts nothing on its own screen; the next started intent shows where it
		// sends the user.
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(LoginActivity_.class.getName(), next.getComponent().getClassName());
		assertTrue(launcher.isFinishing());

		Activity first = Robolectric.buildActivity(LoginActivity_.class, next).setup().get();
		View root = first.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		// Drawing the decor view captures the whole window, including the title area, into the
		// bitmap.
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(new File("target/start.png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		List<String> texts = new ArrayList<String>();
		collectTexts(root, texts);
		System.out.println("Visible texts: " + texts);
		assertTrue(texts.contains("登录"));
	}

	private static void collectTexts(View view, List<String> texts) {
		// A view that is not shown hides its whole subtree, so the walk stops there.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			// An empty text view contributes its hint instead, so input boxes appear by their
			// prompt.
			if (text.length() == 0) {
				text = ((TextView) view).getHint();
			}
			// The hint may be null, so it is checked before use.
			if (text != null && text.length() > 0) {
				texts.add(text.toString());
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}

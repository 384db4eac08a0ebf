/*
 * Replaces the microphone that Robolectric shadows with a square wave whose level the test changes
 * through the static amplitude, then watches the JavaScript calls the challenge screen loads into
 * its WebView, the result screen it starts and what the server stores for the user. setUp installs
 * that source and aims the client at LocalServer; tearDown removes the source so it does not leak
 * into other tests. Tests log a user in with LocalServer.loggedIn before building the screen,
 * press the start button with a raw touch-down, and set the amplitude step by step, each step
 * awaited through the WebView's last loaded URL. Result checks compare the started intent's extras
 * and the result screen's text with the profile fetched from the server.
 */
package com.example.lbquitsmoke.activity;

import static com.example.lbquitsmoke.LocalServer.waitUntil;
import static com.example.lbquitsmoke.activity.AccountTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import com.alibaba.fastjson.JSON;
import com.example.lbquitsmoke.LocalServer;
import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.activity.utils.ShareShowDialog;
import com.example.lbquitsmoke.activity.utils.ToolUtils;
import com.example.lbquitsmoke.db.data.LBDataManager;
import com.example.lbquitsmoke.db.save.data.SaveUserInfo;
import com.example.lbquitsmoke.net.http.MklHttpClient;
import com.example.lbquitsmoke.net.msg.user.LoginMsgS2C;
import com.example.lbquitsmoke.thirdlogin.utils.WeiBoShareActivity;

/** The lung-capacity challenge: the microphone through the rocket page to the server and the result screen. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/** Amplitude of the square wave the microphone hears: 20·log10 of it in dB (10000 = 80 dB). */
	private static volatile short amplitude;

	@Before
	public void setUp() {
		LocalServer.point();
		// The provider is static Robolectric state and applies to every AudioRecord the screen
		// creates until clearSource runs.
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++) {
					// Alternating +a and -a gives every sample the same magnitude a, so any window
					// of samples measures the same level; for a = 30000 the negative half still
					// fits a short.
					buffer[offset + i] = (short) (i % 2 == 0 ? amplitude : -amplitude);
				}
				// Reports the whole requested size as read, so the reader never sees a short or
				// failed read.
				return size;
			}
		});
	}

	@After
	public void tearDown() {
		ShadowAudioRecord.clearSource();
	}

	private static void waitForJs(WebView web, String call) {
		// Only the latest loaded URL is compared, so the awaited call must be the newest load at
		// some poll.
		waitUntil(() -> ("javascript:" + call).equals(shadowOf(web).getLastLoadedUrl()));
	}

	@Test
	public void blowIsScoredByTheServer() {
		// Creates and logs in a user; its user_id is used below to fetch the stored profile.
		LoginMsgS2C user = LocalServer.loggedIn(context);
		ActivityController<ChallengeActivity_> controller = Robolectric.buildActivity(ChallengeActivity_.class).setup();
		Activity challenge = controller.get();
		WebView web = (WebView) challenge.findViewById(R.id.webView_challenge);
		assertEquals("file:///android_asset/rocket.html", shadowOf(web).getLastLoadedUrl());
		Dialog intro = ShadowDialog.getLatestDialog();
		// On this first visit the screen shows its intro dialog, which rel_click closes.
		assertTrue(intro.isShowing());
		intro.findViewById(R.id.rel_click).performClick();
		assertFalse(intro.isShowing());

		amplitude = 10000;
		View start = challenge.findViewById(R.id.btn_challenge_start);
		// The start button reacts to a touch-down, so a raw ACTION_DOWN is dispatched instead of a
		// click.
		start.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		waitForJs(web, "slow1()");
		// By the dB rule above, 10000 is 80 dB and 30000 about 89.5 dB; each level must drive its
		// own rocket call before the next step.
		amplitude = 30000;
		waitForJs(web, "fast2()");
		// 100 is 40 dB, quiet enough that the blow ends with stop() and the result is sent.
		amplitude = 100;
		waitForJs(web, "stop()");
		waitUntil(() -> shadowOf(challenge).peekNextStartedActivity() != null);
		Intent result = shadowOf(challenge).getNextStartedActivity();
		assertEquals(ChallengeResualtActivity_.class.getName(), result.getComponent().getClassName());
		// Fetches the user's profile from the server so the screen's values can be compared with
		// what was stored.
		LoginMsgS2C profile = JSON.parseObject(LBDataManager.updateUserInfo(ToolUtils.getEncryptionKey(), user.user_id).toString(),
				LoginMsgS2C.class);
		assertTrue(Integer.parseInt(profile.lung_capacity) > 0);
		// The lung_capacity value travels in the "vital_capacity" extra and vital_capacity in
		// "vital_score".
		assertEquals(profile.lung_capacity, result.getStringExtra("vital_capacity"));
		assertEquals(profile.vital_capacity, result.getStringExtra("vital_score"));
		assertTrue(challenge.isFinishing());
		controller.pause().stop();

		Activity shown = Robolectric.buildActivity(ChallengeResualtActivity_.class, result).setup().get();
		assertEquals(profile.vital_capacity, ((TextView) shown.findViewById(R.id.challenge_vital_score)).getText().toString());
		assertEquals(profile.lung_capacity, SaveUserInfo.getLungCapacity(context));
		// the intro is shown on the first visit only
		Robolectric.buildActivity(ChallengeActivity_.class).setup();
		assertTrue(ShadowDialog.getLatestDialog() == intro);
		// the share card shows the capacity as score x 80; the share dialog shows again once closed
		shown.findViewById(R.id.img_share_result).performClick();
		ShareShowDialog share = (ShareShowDialog) ShadowDialog.getLatestDialog();
		// Cancelling and showing again checks that the same share dialog can be reopened after it
		// is closed.
		share.cancel();
		share.showDialog(shown, 0, 0);
		share.findViewById(R.id.btn_wb_share).performClick();
		// The intent the Weibo button started builds the share card, whose number must equal the
		// stored lung_capacity.
		Activity card = Robolectric.buildActivity(WeiBoShareActivity.class, shadowOf(shown).getNextStartedActivity()).setup().get();
		assertEquals(profile.lung_capacity, ((TextView) card.findViewById(R.id.tv_vacitcal_num)).getText().toString());
	}

	/** A blow that ends right after a press, and one more while it is sent: one result; no answer lets a new blow start. */
	@Test
	public void blowEndingAtAPressIsSentOnce() throws InterruptedException {
		LocalServer.loggedIn(context);
		Activity challenge = Robolectric.buildActivity(ChallengeActivity_.class).setup().get();
		WebView web = (WebView) challenge.findViewById(R.id.webView_challenge);
		View start = challenge.findViewById(R.id.btn_challenge_start);
		// Requests get no answer from here, so the first blow's send fails with the error toast.
		MklHttpClient.setServerURL("http://127.0.0.1:1");
		for (int i = 0; i < 2; i++) {
			amplitude = 10000;
			// Each round presses, waits for the blow to register, goes quiet for 300 ms, then
			// presses again while that blow is ending.
			start.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
			waitForJs(web, "slow1()");
			amplitude = 100;
			Thread.sleep(300);
			start.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
			if (i == 0) {
				waitForToast(context.getString(R.string.system_error_hint));
				// After the first failed send the client is aimed back at LocalServer, and the
				// second round's blow goes through.
				LocalServer.point();
			}
		}
		// A further loud burst while the second blow is being sent must not produce a second
		// result.
		amplitude = 10000;
		Thread.sleep(300);
		amplitude = 100;
		waitUntil(() -> shadowOf(challenge).peekNextStartedActivity() != null);
		// Waits one more second after the first start so a duplicate start would be recorded
		// before the check.
		long end = System.currentTimeMillis() + 1000;
		waitUntil(() -> System.currentTimeMillis() > end);
		assertEquals(ChallengeResualtActivity_.class.getName(), shadowOf(challenge).getNextStartedActivity().getComponent().getClassName());
		// Exactly one result screen was started.
		assertNull(shadowOf(challenge).peekNextStartedActivity());
	}

	/** The hint bands: up to 20, 21-35, 36-50, 51-80, 81-100; above 100 the hint is hidden. */
	@Test
	public void resultBands() {
		// Parallel arrays: each score is checked against the band its hint must start with, taking
		// both edges, e.g. "50" still reads "36-50" and "51" reads "51-80".
		String[] starts = { "20分以下", "20分以下", "21-35分", "36-50分", "51-80分", "81-100分", "81-100分" };
		String[] scores = { "0", "20", "21", "50", "51", "81", "100" };
		for (int i = 0; i < scores.length; i++) {
			TextView hint = hint(scores[i]);
			assertEquals(View.VISIBLE, hint.getVisibility());
			assertTrue(scores[i], hint.getText().toString().startsWith(starts[i]));
		}
		// Any score above 100 hides the hint instead of choosing a band.
		assertEquals(View.INVISIBLE, hint("101").getVisibility());
	}

	private TextView hint(String score) {
		// Only the score matters here; the description is empty and the capacity "0".
		Intent intent = new Intent(context, ChallengeResualtActivity_.class).putExtra("vital_score", score)
				.putExtra("discription", "").putExtra("vital_capacity", "0");
		return (TextView) Robolectric.buildActivity(ChallengeResualtActivity_.class, intent).setup().get().findViewById(R.id.tv_hint);
	}
}

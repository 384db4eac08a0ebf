/*
 * Drives the login, registration, password-reset, third-party sign-in and quit-mode screens under
 * Robolectric. Each test builds activities, types into their views and taps buttons, then checks
 * the activity they start, the latest toast and what SaveUserInfo or SaveRegistInfo stored. setUp
 * aims the HTTP client at LocalServer before every test, and a test that needs an existing account
 * first creates one there for a fresh number from newPhone. Server answers arrive asynchronously,
 * so results are polled with waitUntil rather than read at once. The static helpers here are also
 * imported by ChallengeTest and InteractTest, so their behaviour is shared by all three.
 */
package com.example.lbquitsmoke.activity;

import static com.example.lbquitsmoke.LocalServer.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.example.lbquitsmoke.LocalServer;
import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.db.save.data.SaveRegistInfo;
import com.example.lbquitsmoke.db.save.data.SaveUserInfo;
import com.example.lbquitsmoke.net.http.MklHttpClient;
import com.example.lbquitsmoke.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/** The account jobs through their screens against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Application context used to read and write the stored login and registration values, which
	 * the screens under test read and write through the same application.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Runs before every test, so the client is aimed back at LocalServer even though some
		// tests redirect it with MklHttpClient.setServerURL.
		LocalServer.point();
	}

	/**
	 * Sets the text in one call with no key events, so a text watcher sees only the final string;
	 * bindPhoneToThirdPartyAccount appends digit by digit when each length matters. Throws
	 * ClassCastException if the id is not a TextView.
	 */
	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	public static String text(Activity activity, int id) {
		// Copies the current text to a String, so callers can compare it while the view keeps
		// changing.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Whether a loading cover (a PopupWindow) is still on screen. */
	public static boolean coverShown() {
		// Lists the names of every root window attached; Android names a PopupWindow's root with
		// the "PopupWindow:" prefix, so any match means a cover is still attached even if hidden
		// later.
		for (String window : WindowManagerGlobal.getInstance().getViewRootNames()) {
			if (window.startsWith("PopupWindow:")) {
				return true;
			}
		}
		return false;
	}

	static void click(Activity activity, int id) {
		// Advances the paused main looper by two seconds first, so delayed messages posted by
		// earlier steps run before the tap rather than after it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		activity.findViewById(id).performClick();
		// Runs whatever the click posted, so checks on synchronous outcomes such as validation
		// toasts can follow at once.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Intent waitForStart(Activity activity) {
		// Peeks without consuming, then pops the intent, so each call takes one start in order; a
		// second call on the same activity waits for a newer start.
		waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	static void waitForToast(String text) {
		// Only the latest toast counts: a matching toast already replaced by another does not
		// satisfy the wait.
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void phoneLoginOpensMain() {
		// built for Android 7 and later, where world-readable preferences throw
		context.getApplicationInfo().targetSdkVersion = 24;
		// A new number is registered first so the login below succeeds against an existing
		// account.
		String phone = LocalServer.newPhone();
		LocalServer.register(phone, "secret1");
		Activity login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
		type(login, R.id.mobile_phone, phone);
		type(login, R.id.et_password, "secret1");
		click(login, R.id.btn_login);
		assertEquals(MainActivity.class.getName(), waitForStart(login).getComponent().getClassName());
		// A successful login stores both the login flag and a non-empty user id.
		assertTrue(SaveUserInfo.getLoginBoo(context));
		assertFalse(SaveUserInfo.getUserId(context).isEmpty());
	}

	@Test
	public void loginChecksAndServerAnswers() {
		// The screen checks in a fixed order before any request: phone present, password present,
		// phone format, then password length of at least six.
		Activity login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
		click(login, R.id.btn_login);
		// Local checks toast synchronously inside click, so the latest toast is read directly with
		// no wait.
		assertEquals("请输手机号~", ShadowToast.getTextOfLatestToast());
		type(login, R.id.mobile_phone, "12345");
		click(login, R.id.btn_login);
		assertEquals("请输入密码~", ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_password, "123456");
		click(login, R.id.btn_login);
		// "12345" passes the non-empty check but fails the phone-format check, reached only once a
		// password is present.
		assertEquals("请输入手机号~", ShadowToast.getTextOfLatestToast());
		String phone = LocalServer.newPhone();
		type(login, R.id.mobile_phone, phone);
		type(login, R.id.et_password, "12345");
		click(login, R.id.btn_login);
		// A five-character password is refused locally; "123456" on the next step is long enough
		// and goes to the server.
		assertEquals("请输入6位以上密码~", ShadowToast.getTextOfLatestToast());
		// an unknown phone leads to registration
		type(login, R.id.et_password, "123456");
		click(login, R.id.btn_login);
		// The number is not yet registered, so the server's answer sends the user to the health
		// screen.
		assertEquals(RegistHealthActivity_.class.getName(), waitForStart(login).getComponent().getClassName());
		// a wrong password shows the server's text
		LocalServer.register(phone, "654321");
		// The same password "123456" now meets an account registered with "654321", so the
		// server's wrong-password text is toasted.
		click(login, R.id.btn_login);
		waitForToast("密码错误");
		// A failed login leaves the stored login flag false.
		assertFalse(SaveUserInfo.getLoginBoo(context));
	}

	/** Health test, daily target, then phone, SMS code and password. */
	@Test
	public void registrationOpensMain() {
		// The controller is kept so the activity can be taken through a stop and restart later.
		ActivityController<RegistHealthActivity_> healthController = Robolectric.buildActivity(RegistHealthActivity_.class).setup();
		Activity health = healthController.get();
		// Slider values reach the screen only through the stop-tracking callback, which slide
		// calls.
		slide(health, R.id.seekBar_year, 5);
		slide(health, R.id.seekBar_smoke_num, 3);
		Button next = (Button) health.findViewById(R.id.btn_regist_health);
		// The label is awaited because it changes outside the click path; clicking earlier would
		// act on the button's previous state.
		waitUntil(() -> "去戒烟".equals(next.getText().toString()));
		// away and back before next: the score and the choices stay
		healthController.pause().stop().restart().start().resume();
		click(health, R.id.btn_regist_health);
		Intent startIntent = waitForStart(health);
		assertEquals(RegistStartActivity_.class.getName(), startIntent.getComponent().getClassName());

		ActivityController<RegistStartActivity_> controller = Robolectric.buildActivity(RegistStartActivity_.class, startIntent).setup();
		Activity start = controller.get();
		// Chooses ten a day, which is checked as the stored smoke number "10" after registration.
		click(start, R.id.btn_num10);
		click(start, R.id.btn_regist_start);
		// The first start is consumed and dropped, so the second press below must start the phone
		// screen again.
		waitForStart(start);
		// back from the phone screen, then on again
		controller.pause().stop().restart().start().resume();
		click(start, R.id.btn_regist_start);
		Intent registIntent = waitForStart(start);
		assertEquals(RegistActivity_.class.getName(), registIntent.getComponent().getClassName());

		Activity regist = Robolectric.buildActivity(RegistActivity_.class, registIntent).setup().get();
		String phone = LocalServer.newPhone();
		type(regist, R.id.et_mobile_number, phone);
		click(regist, R.id.btn_getsmscode);
		// The button is disabled once the code request has been sent, so this wait orders the code
		// lookup after the request.
		waitUntil(() -> !regist.findViewById(R.id.btn_getsmscode).isEnabled());
		// A code the server cannot have issued, so the server's wrong-code toast comes back and
		// registration does not proceed.
		type(regist, R.id.et_identifying_code, "000000x");
		type(regist, R.id.et_password, "secret1");
		click(regist, R.id.btn_regist);
		waitForToast("验证码错误");

		// Reads the code the server issued for this screen's request and registers with it.
		type(regist, R.id.et_identifying_code, LocalServer.smsCodeOf(regist));
		click(regist, R.id.btn_regist);
		assertEquals(MainActivity.class.getName(), waitForStart(regist).getComponent().getClassName());
		assertTrue(SaveUserInfo.getLoginBoo(context));
		assertEquals("10", SaveUserInfo.getSmokeNum(context));
	}

	/**
	 * Sets progress and then calls the registered listener's onStopTrackingTouch directly, because
	 * setProgress alone never reports the end of a touch.
	 */
	static void slide(Activity activity, int id, int progress) {
		SeekBar bar = (SeekBar) activity.findViewById(id);
		bar.setProgress(progress);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
	}

	@Test
	public void passwordResetThenLogin() {
		String phone = LocalServer.newPhone();
		// The account exists with the old password, so the login at the end proves the reset
		// changed it.
		LocalServer.register(phone, "oldpass");
		Activity reset = Robolectric.buildActivity(GetPasswordActivity_.class).setup().get();
		type(reset, R.id.et_mobile_number, phone);
		click(reset, R.id.btn_getsmscode);
		waitUntil(() -> !reset.findViewById(R.id.btn_getsmscode).isEnabled());
		type(reset, R.id.et_identifying_code, LocalServer.smsCodeOf(reset));
		type(reset, R.id.et_password, "newpass");
		click(reset, R.id.btn_getpassword);
		// The reset screen finishes itself on success; a failure would leave it open and the wait
		// would time out.
		waitUntil(reset::isFinishing);

		Activity login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
		type(login, R.id.mobile_phone, phone);
		type(login, R.id.et_password, "newpass");
		click(login, R.id.btn_login);
		assertEquals(MainActivity.class.getName(), waitForStart(login).getComponent().getClassName());
	}

	/** QQ sign-in of a new account registers through the stored party link, then logs in. */
	@Test
	public void qqLoginRegistersThenLogsIn() {
		Activity login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
		// A QQ account unknown to the server leads to the health screen and stores party channel
		// "1".
		click(login, R.id.btn_qq_login);
		assertEquals(RegistHealthActivity_.class.getName(), waitForStart(login).getComponent().getClassName());
		assertEquals("1", SaveRegistInfo.getParty_channel(context));

		// Stores the values the skipped health screen would have saved, so the start screen can
		// register without an intent.
		SaveRegistInfo.setSmoke_time(context, "8");
		SaveRegistInfo.setSmoke_day_num(context, "4");
		Activity start = Robolectric.buildActivity(RegistStartActivity_.class).setup().get();
		click(start, R.id.btn_regist_start);
		assertEquals(MainActivity.class.getName(), waitForStart(start).getComponent().getClassName());

		// Clears the login flag so the second QQ sign-in must set it again, this time for an
		// account that now exists.
		SaveUserInfo.saveLoginBoo(context, false);
		Activity again = Robolectric.buildActivity(LoginActivity_.class).setup().get();
		click(again, R.id.btn_qq_login);
		assertEquals(MainActivity.class.getName(), waitForStart(again).getComponent().getClassName());
		assertTrue(SaveUserInfo.getLoginBoo(context));
	}

	@Test
	public void weiboLoginAsksRegistrationForNewAccount() {
		Activity login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
		click(login, R.id.btn_weibo_login);
		assertEquals(RegistHealthActivity_.class.getName(), waitForStart(login).getComponent().getClassName());
		// Weibo sign-ins are stored as party channel "3".
		assertEquals("3", SaveRegistInfo.getParty_channel(context));
	}

	@Test
	public void wechatLoginThroughItsAnswer() {
		ActivityController<LoginActivity_> controller = Robolectric.buildActivity(LoginActivity_.class).setup();
		Activity login = controller.get();
		click(login, R.id.btn_wachart_login);
		// With the installed flag off, the WeChat button only toasts no_wachart.
		assertEquals(login.getString(R.string.no_wachart), ShadowToast.getTextOfLatestToast());
		WXAPIFactory.installed = true;
		try {
			click(login, R.id.btn_wachart_login);
			// The request intent the click started is fed back unchanged to WXEntryActivity as
			// WeChat's answer.
			Intent answer = shadowOf(login).getNextStartedActivity();
			// The login screen is paused while WXEntryActivity runs and resumed after, the order
			// in which it would return from WeChat.
			controller.pause();
			Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
			controller.resume();
			assertEquals(RegistHealthActivity_.class.getName(), waitForStart(login).getComponent().getClassName());
			assertEquals("2", SaveRegistInfo.getParty_channel(context));
		} finally {
			// The static flag and the login screen's pause are undone even on failure, so later
			// tests see WeChat as not installed.
			controller.pause();
			WXAPIFactory.installed = false;
		}
	}

	@Test
	public void bindPhoneToThirdPartyAccount() {
		String phone = LocalServer.newPhone();
		LocalServer.register(phone, "secret1");
		// Stores the channel and party code a Weibo sign-in would leave, which the bind screen
		// sends with the phone.
		SaveRegistInfo.setParty_channel(context, "3");
		SaveRegistInfo.setParty_code(context, "weibo-" + phone);
		ActivityController<ThirdRegistActivity_> controller = Robolectric.buildActivity(ThirdRegistActivity_.class).setup();
		Activity bind = controller.get();
		// Appending one digit at a time lets the screen's text watcher see every length; the code
		// row appears only once the full number is in.
		for (char digit : phone.toCharArray()) {
			((TextView) bind.findViewById(R.id.et_mobile_number)).append(String.valueOf(digit));
		}
		waitUntil(() -> bind.findViewById(R.id.ll_verification).getVisibility() == View.VISIBLE);
		// away to read the SMS and back: the code row stays
		controller.pause().stop().restart().start().resume();
		assertEquals(View.VISIBLE, bind.findViewById(R.id.ll_verification).getVisibility());
		// pressed twice: no cover is left behind
		bind.findViewById(R.id.btn_getsmscode).performClick();
		bind.findViewById(R.id.btn_getsmscode).performClick();
		waitUntil(() -> !bind.findViewById(R.id.btn_getsmscode).isEnabled());
		assertFalse(coverShown());
		// each answer takes the loading cover down: no answer, then a wrong code
		MklHttpClient.setServerURL("http://127.0.0.1:1");
		click(bind, R.id.btn_getsmscode);
		waitForToast(context.getString(R.string.system_error_hint));
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		// Aims the client back at LocalServer so the wrong-code and right-code steps reach it.
		LocalServer.point();
		type(bind, R.id.et_identifying_code, "000000");
		click(bind, R.id.btn_regist_third);
		waitForToast("验证码错误");
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		// Issues a fresh code for this phone under channel "3" and enters it, so binding succeeds
		// and MainActivity starts.
		type(bind, R.id.et_identifying_code, LocalServer.newSmsCode(phone, "3"));
		click(bind, R.id.btn_regist_third);
		assertEquals(MainActivity.class.getName(), waitForStart(bind).getComponent().getClassName());
		assertTrue(SaveUserInfo.getLoginBoo(context));
	}

	@Test
	public void quitModeChoice() {
		Activity model = Robolectric.buildActivity(RegistModelActivity_.class).setup().get();
		// Normal mode stores smoke flag "2" and the other mode "1"; the last tap decides what is
		// stored.
		click(model, R.id.btn_normal_model);
		assertEquals("2", SaveRegistInfo.getSmoke_flag(context));
		click(model, R.id.btn_dell_model);
		assertEquals("1", SaveRegistInfo.getSmoke_flag(context));
		click(model, R.id.btn_regist_model);
		assertEquals(RegistStartActivity_.class.getName(), waitForStart(model).getComponent().getClassName());
	}
}

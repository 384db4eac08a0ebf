/*
 * Drives the home tab of MainActivity with a logged-in user and LocalServer: the dashboard, the
 * resist and smoke buttons online and offline, the pet, the evening reminder, requests that fail,
 * and the update check. Taps go through tap, which spaces them out on the main looper clock and
 * then runs their posted work. Results are read from the app's own toast view, from SaveUserInfo,
 * and from a profile freshly fetched from the server. Tests toggle connectivity through the shadow
 * ConnectivityManager so the app keeps counts locally, and move the clock forward to reach the
 * evening window.
 */
package com.example.lbquitsmoke.fragment;

import static com.example.lbquitsmoke.LocalServer.waitUntil;
import static com.example.lbquitsmoke.activity.AccountTest.coverShown;
import static com.example.lbquitsmoke.activity.AccountTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.format.Time;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSON;
import com.example.lbquitsmoke.BLApplication;
import com.example.lbquitsmoke.LocalServer;
import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.activity.FillDataActivity;
import com.example.lbquitsmoke.activity.MainActivity;
import com.example.lbquitsmoke.activity.utils.ToolUtils;
import com.example.lbquitsmoke.db.data.LBDataManager;
import com.example.lbquitsmoke.db.save.data.SaveUserInfo;
import com.example.lbquitsmoke.net.http.MklHttpClient;
import com.example.lbquitsmoke.net.msg.user.LoginMsgS2C;

/** The home tab's jobs through MainActivity against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class QuitsmokeTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * This is the key each LBDataManager call passes.
	 */
	private final String key = ToolUtils.getEncryptionKey();
	/**
	 * This is the user setUp logs in; profile() reloads it by user_id.
	 */
	private LoginMsgS2C user;

	@Before
	public void setUp() {
		LocalServer.point();
		user = LocalServer.loggedIn(context);
		// Every test starts with isUpdateManager set true; only updateCheck sets it false and
		// expects the update dialog.
		BLApplication.isUpdateManager = true;
		ToolUtils.isFastDoubleClick(); // a tap of an earlier test on the reset clock does not make ours a double tap
	}

	private Activity home() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static void tap(Activity activity, int id) {
		// The clock moves two seconds before each tap so consecutive taps are spaced apart in
		// time, and idling afterwards runs what the click posted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of the home tab's own toast (toast_layout). */
	static String homeToast() {
		Toast toast = ShadowToast.getLatestToast();
		// An empty string rather than null is returned when there is no toast or it has no custom
		// view, so the equals checks in the waits never meet null.
		return toast == null || toast.getView() == null ? "" : ((TextView) toast.getView().findViewById(R.id.tv_toast)).getText().toString();
	}

	private void online(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// On gives a connected Wi-Fi network and off gives no active network; while offline, the
		// taps below are counted locally instead of sent.
		shadowOf(cm).setActiveNetworkInfo(on ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(
				android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true) : null);
	}

	/** Moves the clock to 20:10 of the next day, in the evening reminder's window. */
	static void nextEvening() {
		Time now = new Time();
		now.setToNow();
		// The modulo gives the minutes to the next 20:10, and one more day is added. At 13:05 that
		// is 1440 + (1210 − 785 + 1440) % 1440 = 1865 minutes, which lands tomorrow at 20:10. From
		// 20:10 onwards it lands on the day after tomorrow. idleFor runs the tasks that fall due
		// along the way.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1440 + ((20 * 60 + 10) - (now.hour * 60 + now.minute) + 1440) % 1440));
	}

	private LoginMsgS2C profile() {
		// The profile is fetched again through LBDataManager and parsed with fastjson, so
		// assertions see the server's counts rather than the stored ones.
		return JSON.parseObject(LBDataManager.updateUserInfo(key, user.user_id).toString(), LoginMsgS2C.class);
	}

	/** The stored profile on the dashboard, refreshed through /user/upDate; the disease page from the server. */
	@Test
	public void dashboard() {
		// The capacity record is made on the server before the screen opens, so the dashboard
		// reads it when it refreshes.
		LBDataManager.challengeCapacity(key, user.user_id, "3000", "80");
		Activity main = home();
		waitUntil(() -> text(main, R.id.tv_challageNum).equals("2880 ml"));
		assertEquals("良", text(main, R.id.vital_capacity_desc));
		assertEquals(R.drawable.image_yellow_background_shap,
				shadowOf(main.findViewById(R.id.img_challage).getBackground()).getCreatedFromResId());
		LoginMsgS2C p = profile();
		// The respiratory figure is shown as 100 minus the server value, with a space before the
		// percent sign.
		assertEquals((100 - Integer.parseInt(p.respiratory_disease)) + " %", text(main, R.id.respiratory_disease_desc));
		assertEquals(p.coronary_heart_disease_desc, text(main, R.id.tv_coronary_heart_disease_grade));
		assertEquals(p.index_desc, text(main, R.id.index_desc));
		String page = shadowOf((WebView) main.findViewById(R.id.webVeiw_disease)).getLastLoadedUrl();
		// The disease WebView loads the analysis page for this user with respiratory_disease.
		assertTrue(page, page.contains("/user/toDiseaseAnalysis?user_id=" + user.user_id + "&disease=respiratory_disease"));
		tap(main, R.id.ll_challage);
		assertEquals("com.example.lbquitsmoke.activity.ChallengeActivity_",
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/** Online taps count on the server; offline taps are kept, uploaded on the next start, and not sent twice. */
	@Test
	public void resistedOne() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		Activity main = controller.get();
		tap(main, R.id.btn_smoke_suppress);
		// An online tap is counted by the server and stored, and the toast gives today's total of
		// 1.
		waitUntil(() -> homeToast().equals("成功压制1次，加10分，今日累计1次喽！"));
		assertEquals(1, SaveUserInfo.getSuppressNum(context));

		// Offline, two more taps raise today's total in the toast to 3, while the pending sum
		// holds only the 2 not yet sent.
		online(false);
		tap(main, R.id.btn_smoke_suppress);
		tap(main, R.id.btn_smoke_suppress);
		assertEquals("成功压制1次，加10分，今日累计3次喽！", homeToast());
		assertEquals("2", SaveUserInfo.getCurrentSuppressNumSum(context));

		online(true);
		// Coming back online and going through a restart uploads the pending count and empties it;
		// the server then has 3, the online tap plus the two uploaded.
		controller.pause().stop().restart().start().resume();
		waitUntil(() -> SaveUserInfo.getCurrentSuppressNumSum(context).isEmpty());
		assertEquals(3, profile().suppression_smoke);
		// One more offline tap leaves 1 pending, not 3, so the two already uploaded are not kept
		// to be sent again.
		online(false);
		tap(main, R.id.btn_smoke_suppress);
		assertEquals("1", SaveUserInfo.getCurrentSuppressNumSum(context));
	}

	/** msg 5 in quit mode ends the strict mode; in control mode the server counts today's cigarettes. */
	@Test
	public void smokedOne() {
		Activity main = home();
		tap(main, R.id.btn_smoke_my);
		// In the plan the user starts with, the first tap only asks for confirmation.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("你确定要放弃，并重新来过？地狱戒烟模式下，抽烟就代表放弃！", shadowOf(dialog).getMessage().toString());

		// After the plan is changed on the server and SmokeNum is stored as 1, the next tap is
		// counted, and the toast says today's smoking is over the target.
		LBDataManager.updateSmokePlan(key, user.user_id, "2", "1", "0");
		SaveUserInfo.saveSmokeNum(context, "1");
		tap(main, R.id.btn_smoke_my);
		waitUntil(() -> homeToast().equals("抽了1次，减5分奥！，今日已抽1次。好伤心哦，主人今日抽烟超目标了！"));
		assertEquals("1", SaveUserInfo.getTodaySmokeNum(context));
		assertEquals("1", SaveUserInfo.getMyNum(context)); // what the plan and fill-in screens show
		online(false);
		// Offline, the toast counts 2 for today, but only 1 is pending upload.
		tap(main, R.id.btn_smoke_my);
		assertEquals("抽了1次，减5分奥！，今日已抽2次。好伤心哦，主人今日抽烟超目标了！", homeToast());
		assertEquals("1", SaveUserInfo.getCurrentSmokeNumSum(context));
	}

	/** A pet tap gets the pet's line; from 20:00 to 20:30 of a day without one the reminder opens the fill-in with REPORT 1. */
	@Test
	public void petAndEveningReminder() {
		Activity main = home();
		// The pet tap's line comes back in the home toast.
		tap(main, R.id.img_anim);
		waitUntil(() -> homeToast().equals("主人你好呀！今天也要加油哦～"));

		// the next day (the pet was tapped today) at 20:10, with a resisted one kept offline today
		nextEvening();
		// A resisted count is stored as pending for the day of month read after the clock moved,
		// so the home screen started next uploads it.
		Time now = new Time();
		now.setToNow();
		SaveUserInfo.saveCurrentSuppressNumSum(context, "1");
		SaveUserInfo.saveCurrentSuppressTime(context, String.valueOf(now.monthDay));
		Activity evening = home();
		// The reminder's line appears in the add-data bar.
		waitUntil(() -> text(evening, R.id.tv_toast_add_data).equals("主人，今天的戒烟数据还没填写哦，点我补填今日数据吧！"));
		// the reminder's and the upload's loading covers both close
		waitUntil(() -> SaveUserInfo.getCurrentSuppressNumSum(context).isEmpty() && !coverShown());
		assertEquals(View.VISIBLE, evening.findViewById(R.id.rel_toast).getVisibility());
		// Tapping the bar opens FillDataActivity with REPORT 1, which is the week page with the
		// fill-in open.
		tap(evening, R.id.rel_toast);
		Intent fill = shadowOf(evening).getNextStartedActivity();
		assertEquals(FillDataActivity.class.getName(), fill.getComponent().getClassName());
		assertEquals(1, fill.getIntExtra("REPORT", 0));
	}

	/** A request that gets no answer closes the loading cover: resisted, smoked, the evening reminder. */
	@Test
	public void unansweredRequestClosesTheCover() {
		SaveUserInfo.saveUpdateUserDate(context, "true"); // no profile refresh on resume
		BLApplication.challengeBoo = false;
		Activity main = home();
		// Each of the three steps sends a request: resist, smoke, and a new home screen at the
		// evening hour that shows the reminder.
		Runnable[] steps = { () -> tap(main, R.id.btn_smoke_suppress), () -> tap(main, R.id.btn_smoke_my), () -> {
			nextEvening();
			home();
		} };
		// All requests now go to a local address that gives no answer.
		MklHttpClient.setServerURL("http://127.0.0.1:1");
		try {
			for (Runnable step : steps) {
				// The toast record is cleared so each step's error toast is its own and not left
				// over from the previous step.
				ShadowToast.reset();
				step.run();
				waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
				assertEquals(context.getString(R.string.system_error_hint), ShadowToast.getTextOfLatestToast());
				// After each error the loading cover must be gone before the next step runs.
				waitUntil(() -> !coverShown());
			}
		} finally {
			// finally restores LocalServer even when an assertion fails, so later tests are not
			// left pointed at the unanswering address.
			LocalServer.point();
		}
	}

	/** The server's newer version is offered once and its package downloaded for installing. */
	@Test
	public void updateCheck() {
		BLApplication.isUpdateManager = false;
		// The installed versionCode is set to 6 so the server's 1.0.7 counts as newer.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionCode = 6;
		Activity main = home();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("发现新版本 1.0.7"));
		// Accepting starts the download, and the install intent is awaited since it follows the
		// download.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The intent carries the package-archive MIME type, and the file it points to has bytes on
		// disk.
		assertTrue(new File(install.getData().getPath()).length() > 0);
	}
}

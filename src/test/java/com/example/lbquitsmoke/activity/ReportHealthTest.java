/*
 * Drives the report, fill-in and health screens under Robolectric with a logged-in user and
 * LocalServer as the backend. Each test checks what a screen shows and which screen it starts
 * next. Robolectric's WebViews never fetch anything, so loadedPage fires each page's finish
 * callback by hand and then fetches the same URL itself. That lets a test check both the screen's
 * reaction and the HTML the server returns. The fill-in test also switches MklHttpClient between
 * LocalServer and an address that gives no answer, and points it back before it ends so later
 * requests reach LocalServer again.
 */
package com.example.lbquitsmoke.activity;

import static com.example.lbquitsmoke.LocalServer.waitUntil;
import static com.example.lbquitsmoke.activity.AccountTest.click;
import static com.example.lbquitsmoke.activity.AccountTest.slide;
import static com.example.lbquitsmoke.activity.AccountTest.text;
import static com.example.lbquitsmoke.activity.AccountTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import com.example.lbquitsmoke.LocalServer;
import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.db.save.data.SaveUserInfo;
import com.example.lbquitsmoke.net.http.MklHttpClient;

/** Report page, the fill-in with its week record, and the three health screens against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ReportHealthTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Before each test MklHttpClient is sent to LocalServer and a user is logged in; the
		// assertions read that user's stored health, risk and percent through SaveUserInfo.
		LocalServer.point();
		LocalServer.loggedIn(context);
	}

	/** The page the WebView was given, as the server answers it. */
	static String loadedPage(Activity activity, int webViewId) throws Exception {
		WebView web = (WebView) activity.findViewById(webViewId);
		// Robolectric's WebView records the URL it was told to load but fetches nothing, so the
		// activity's page callback never fires by itself.
		String url = shadowOf(web).getLastLoadedUrl();
		// onPageFinished is fired first so the activity reacts as after a real load, for example
		// hiding the loading cover or opening the fill-in dialog, which callers assert right
		// after.
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		// The same URL is then fetched over HTTP and decoded as UTF-8 so the Chinese markers in
		// the assertions match; try-with-resources closes the stream.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void reportPageThenSmokeRecord() throws Exception {
		Activity report = Robolectric.buildActivity(ReportDetailActivity_.class).setup().get();
		String page = loadedPage(report, R.id.webView_report_detail);
		// The page must carry the report title and the stored health value written as "n / 10";
		// the page text serves as the failure message.
		assertTrue(page, page.contains("健康报告") && page.contains(SaveUserInfo.getHealth(context) + " / 10"));
		assertEquals(View.GONE, report.findViewById(R.id.loading_over).getVisibility());
		click(report, R.id.btn_smoke_record);
		// The smoke record button opens FillDataActivity with REPORT 0, the mode shown further
		// down to keep the fill-in closed.
		Intent next = shadowOf(report).getNextStartedActivity();
		assertEquals(FillDataActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(0, next.getIntExtra("REPORT", -1));
	}

	/** REPORT 1 opens the fill-in over the week page; the filled day goes up and the profile is reloaded. */
	@Test
	public void fillInSendsTheDay() throws Exception {
		Activity fill = Robolectric.buildActivity(FillDataActivity.class,
				new Intent(context, FillDataActivity.class).putExtra("REPORT", 1)).setup().get();
		View dialog = fill.findViewById(R.id.rel_dialog);
		// The fill-in dialog stays hidden until the week page has finished, and only then does
		// REPORT 1 open it.
		assertEquals(View.GONE, dialog.getVisibility());
		String page = loadedPage(fill, R.id.webView_smoke_record);
		assertTrue(page, page.contains("本周戒烟记录"));
		assertEquals(View.VISIBLE, dialog.getVisibility());
		((Gallery) fill.findViewById(R.id.gallery_suppress)).setSelection(3);
		((Gallery) fill.findViewById(R.id.gallery_smoke)).setSelection(2);
		// Gallery positions 3 and 2 are the counts sent, so the toast reports 3 resisted and 2
		// smoked.
		click(fill, R.id.btn_sure_fill);
		waitForToast("补签成功，今日压制3次，抽烟2次");
		// The reload after the send is done once MyNum reads the smoked count 2; the dialog is
		// then closed and the reloaded week page has a 3, 2 row.
		waitUntil(() -> "2".equals(SaveUserInfo.getMyNum(context)));
		assertEquals(View.GONE, dialog.getVisibility());
		assertTrue(loadedPage(fill, R.id.webView_smoke_record).contains("<td>3</td><td>2</td>"));

		// REPORT 0 (the smoke record) keeps the fill-in closed until 补填 is tapped
		Activity record = Robolectric.buildActivity(FillDataActivity.class).setup().get();
		// The page is finished before the check, so GONE proves REPORT 0 keeps the dialog closed
		// rather than that nothing has loaded yet.
		loadedPage(record, R.id.webView_smoke_record);
		assertEquals(View.GONE, record.findViewById(R.id.rel_dialog).getVisibility());
		click(record, R.id.btn_text_filldata);
		assertEquals(View.VISIBLE, record.findViewById(R.id.rel_dialog).getVisibility());
		// The label carries the 3 resisted just sent, set between tab characters.
		assertEquals("今日已压制	3	支", ((TextView) record.findViewById(R.id.tv_suppress_num)).getText().toString());

		// no answer to the day, then to the reload after it: each time the cover is taken down
		String error = context.getString(R.string.system_error_hint);
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// From here on, requests go to a local address that gives no answer, so they fail.
		MklHttpClient.setServerURL("http://127.0.0.1:1");
		click(record, R.id.btn_sure_fill);
		waitForToast(error);
		// The loading cover is the app's latest PopupWindow, and it must be dismissed after the
		// failure.
		assertFalse(app.getLatestPopupWindow().isShowing());
		LocalServer.point();
		// performClick is called directly, without idling the main looper, so the send runs but
		// its answer is not handled yet.
		record.findViewById(R.id.btn_sure_fill).performClick();
		// The cover shown for this send is kept so that the one opened for the reload can be told
		// apart from it.
		PopupWindow sent = app.getLatestPopupWindow();
		((FillDataActivity) record).thread.join(); // the day is sent; its answer waits for the main looper
		// Switching the address only after the send has completed makes the profile reload that
		// follows its answer fail instead.
		MklHttpClient.setServerURL("http://127.0.0.1:1");
		waitForToast(error);
		// A new cover was opened for the reload, and it too must end up closed.
		assertTrue(app.getLatestPopupWindow() != sent && !app.getLatestPopupWindow().isShowing());
		LocalServer.point();
	}

	@Test
	public void healthScreens() {
		Activity health = Robolectric.buildActivity(HealthActivity_.class).setup().get();
		String risk = SaveUserInfo.getRespiratoryDisease(context);
		// The seek bar's progress is the stored respiratory risk, and the label beside it is that
		// number followed by a percent sign.
		assertEquals(Integer.parseInt(risk), ((SeekBar) health.findViewById(R.id.seekBar_respiratory_disease)).getProgress());
		assertEquals(risk + "%", ((TextView) health.findViewById(R.id.tv_respiratory_disease)).getText().toString());
		assertTrue(((TextView) health.findViewById(R.id.tv_health_index_hint)).getText().toString()
				.contains(SaveUserInfo.getPercent(context) + "% 网友"));
		click(health, R.id.btn_regist);
		assertEquals(RegistActivity_.class.getName(), shadowOf(health).getNextStartedActivity().getComponent().getClassName());

		ActivityController<TestHealthActivity_> controller = Robolectric.buildActivity(TestHealthActivity_.class).setup();
		Activity test = controller.get();
		// Setting only the years shows a toast asking for the daily count; the index sentence
		// comes once both bars are set, and it is awaited rather than read at once.
		slide(test, R.id.seekBar_year, 15);
		assertEquals("请选择每日抽烟支数~", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		slide(test, R.id.seekBar_smoke_num, 9);
		TextView percent = (TextView) test.findViewById(R.id.tv_healthIndexPercent);
		waitUntil(() -> percent.getText().toString().equals("你的健康指数打败了8%的烟民"));
		// away and back: the choices stay
		controller.pause().stop().restart().start().resume();
		// The labels for positions 15 and 9 must read the same after the restart.
		assertEquals("15年以上", text(test, R.id.tv_year));
		assertEquals("40支以上", text(test, R.id.tv_num));

		Activity symptoms = Robolectric.buildActivity(SymptomTypeInfoActivity_.class).setup().get();
		GridView grid = (GridView) symptoms.findViewById(R.id.gridview_pos);
		// The grid's adapter is set after setup, so the test waits for it; eight items are
		// expected.
		waitUntil(() -> grid.getAdapter() != null);
		assertEquals(8, grid.getAdapter().getCount());
		// Choosing the third years option shows its marker and hides the first option's marker.
		click(symptoms, R.id.radio_years3);
		assertEquals(View.VISIBLE, symptoms.findViewById(R.id.img_mine_years3).getVisibility());
		assertEquals(View.INVISIBLE, symptoms.findViewById(R.id.img_mine_years1).getVisibility());
	}
}

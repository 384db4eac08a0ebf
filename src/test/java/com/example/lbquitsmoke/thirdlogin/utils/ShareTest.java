/*
 * Checks the share screens reached from the PK tab and the vital capacity card. It verifies which
 * screen a tab button and dialog button start, the flags left in BLApplication, what each card
 * shows, and the link it shares, whose page is fetched from LocalServer. share taps a PK tab
 * button, expects the ShareShowDialog, taps one of its buttons, and builds the started activity
 * from the recorded intent. Private fields such as shareURL, targetUrl and diffDay are read by
 * reflection through field.
 */
package com.example.lbquitsmoke.thirdlogin.utils;

import static com.example.lbquitsmoke.LocalServer.waitUntil;
import static com.example.lbquitsmoke.activity.AccountTest.text;
import static com.example.lbquitsmoke.activity.MineTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.time.LocalDate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.example.lbquitsmoke.BLApplication;
import com.example.lbquitsmoke.LocalServer;
import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.activity.utils.ShareShowDialog;
import com.example.lbquitsmoke.db.save.data.SaveUserInfo;
import com.example.lbquitsmoke.fragment.PKTest;
import com.example.lbquitsmoke.net.ServerCommand;
import com.example.lbquitsmoke.net.msg.user.LoginMsgS2C;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/** The share card: the PK tab's share buttons, the dialog, and the WeChat, QQ and Weibo screens. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * This is the logged-in user whose nickname, id and scores the cards must show.
	 */
	private LoginMsgS2C me;

	@Before
	public void setUp() {
		LocalServer.point();
		me = LocalServer.loggedIn(context);
		// the home tab (first tab) keeps the stored profile: no /user/upDate on its resume
		SaveUserInfo.saveUpdateUserDate(context, "true");
		BLApplication.challengeBoo = false;
	}

	/** Taps a share button of the PK tab, then a button of the dialog; returns the screen it starts. */
	static <T extends Activity> ActivityController<T> share(View pk, int tabButton, int dialogButton, Class<T> screen) {
		// Two seconds pass on the main looper first, spacing this tap apart from earlier ones.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		pk.findViewById(tabButton).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The latest dialog must be the share dialog, and it must be showing.
		assertTrue(dialog instanceof ShareShowDialog && dialog.isShowing());
		dialog.findViewById(dialogButton).performClick();
		// The started intent is read from the PK tab's own activity, and the screen is built from
		// that same intent so its extras reach it.
		Intent started = shadowOf((Activity) pk.getContext()).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(screen, started).setup();
	}

	static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only in the object's own class, so the field must be declared
		// there and not in a superclass; setAccessible allows reading private fields.
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void pkTabSharesPkPageToWeChat() throws Exception {
		// A plan start five days ago at 08:00 makes diffDay 5 in both share titles.
		SaveUserInfo.saveSmokePlanStartTime(context, LocalDate.now().minusDays(5) + " 08:00:00");
		View pk = PKTest.openPkTab();
		Activity wx = share(pk, R.id.img_share, R.id.btn_wechart_share, WachartShareActivity.class).get();
		// The PK share button leaves ShareTyple 2 and WachartTyple 1, and the screen then shows
		// the PK layout with the main card hidden.
		assertEquals(2, BLApplication.ShareTyple);
		assertEquals(1, BLApplication.WachartTyple);
		assertEquals(View.VISIBLE, wx.findViewById(R.id.rel_pkshare).getVisibility());
		assertEquals(View.GONE, wx.findViewById(R.id.rel_main).getVisibility());
		String link = (String) field(wx, "shareURL");
		assertEquals(link, shadowOf((WebView) wx.findViewById(R.id.webView_pkshare)).getLastLoadedUrl());
		// The link must end with the user id decoded from Base64 with default flags.
		assertTrue(link.endsWith("/user/sharePK?user_id=" + new String(android.util.Base64.decode(me.user_id, 0))));
		assertTrue(page(link).contains(me.nick_name + " 在 "));
		assertEquals(5, field(wx, "diffDay")); // the days in the PK share title
		assertEquals(5, field(Robolectric.buildActivity(WeiBoShareActivity.class).setup().get(), "diffDay")); // and in Weibo's

		// Setting WXAPIFactory.installed false makes the client count as absent, so the share
		// button only shows the not-installed toast.
		WXAPIFactory.installed = false;
		wx.findViewById(R.id.share_to_pk_btn).performClick();
		assertEquals("您还未安装微信客户端呢", ShadowToast.getTextOfLatestToast());
	}

	/** With no picture stored on the server side, the home card shows the one made on this phone. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void homeCardShowsThePictureMadeHere() throws Exception {
		// Native graphics make the bitmap and the PNG real, so the decoded picture keeps its
		// 30-pixel width; that width shows the displayed picture is this file.
		File made = new File(context.getCacheDir(), "made.png");
		try (FileOutputStream out = new FileOutputStream(made)) {
			Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The stored path points to the picture made on the phone.
		SaveUserInfo.savePhotoImageCreate(context, made.getPath());
		Activity wx = share(PKTest.openPkTab(), R.id.btn_share, R.id.btn_wechart_share, WachartShareActivity.class).get();
		BitmapDrawable shown = (BitmapDrawable) ((ImageView) wx.findViewById(R.id.img_photo_id)).getDrawable();
		assertEquals(30, shown.getBitmap().getWidth());
	}

	@Test
	public void pkTabSharesHomeCardToQQ() throws Exception {
		SaveUserInfo.saveSmokePlanStartTime(context, LocalDate.now().minusDays(5) + " 08:00:00");
		View pk = PKTest.openPkTab();
		Activity qq = share(pk, R.id.btn_share, R.id.btn_qq_share, QZoneShareActivity.class).get();
		// Sharing the home card leaves ShareTyple 3 and shows the main card.
		assertEquals(3, BLApplication.ShareTyple);
		assertEquals(View.VISIBLE, qq.findViewById(R.id.rel_main).getVisibility());
		assertEquals(me.nick_name, text(qq, R.id.tv_nickname));
		assertEquals("我成功戒烟5天", text(qq, R.id.tv_stop_smoke_day));
		// The percent shown is 100 minus the profile's percent.
		assertEquals((100 - me.percent) + "%", text(qq, R.id.tv_precent));
		assertEquals(me.health_index, text(qq, R.id.tv_health_scroe));
		String link = (String) field(qq, "targetUrl");
		assertTrue(link.startsWith(ServerCommand.LB_SHARE_FIRST_PAGE + "user_id="));
		assertTrue(page(link).contains(me.nick_name));
		// The shared page lists the same percent that the screen shows.
		assertTrue(page(link).contains("<th>超过烟民</th><td>" + text(qq, R.id.tv_precent)));

		qq.findViewById(R.id.share_to_main_btn).performClick();
		// The success toast is awaited rather than read right after the click.
		waitUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void vitalCapacityCardToWeibo() throws Exception {
		// The vital capacity card reads its inputs from these BLApplication statics, so they are
		// set before the screen is built.
		BLApplication.ShareTyple = 1;
		BLApplication.vital_score = "45";
		BLApplication.discription = "打败了30%的用户";
		ActivityController<WeiBoShareActivity> controller = Robolectric.buildActivity(WeiBoShareActivity.class).setup();
		Activity wb = controller.get();
		assertEquals(View.VISIBLE, wb.findViewById(R.id.rel_vecatical).getVisibility());
		assertEquals("45", text(wb, R.id.challenge_vital_score));
		assertEquals("3600", text(wb, R.id.tv_vacitcal_num));
		// The expected 70% is 100 minus the 30 in the description.
		assertEquals("70%", text(wb, R.id.tv_precent_challage));
		String link = (String) field(wb, "targetUrl");
		assertTrue(link.startsWith(ServerCommand.LB_SHARE_VITALCAPACITY + "user_id="));
		assertTrue(page(link).contains("肺活量"));

		wb.findViewById(R.id.share_to_vacital_btn).performClick();
		// the Weibo client answers with a new intent to this screen
		controller.newIntent(shadowOf(wb).getNextStartedActivity());
		// The new intent is handled as a successful share and shows the SDK's success string.
		assertEquals(wb.getString(R.string.weibosdk_demo_toast_share_success), ShadowToast.getTextOfLatestToast());
	}
}

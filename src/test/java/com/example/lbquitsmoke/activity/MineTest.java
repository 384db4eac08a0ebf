package com.example.lbquitsmoke.activity;

import static com.example.lbquitsmoke.LocalServer.waitUntil;
import static com.example.lbquitsmoke.activity.AccountTest.click;
import static com.example.lbquitsmoke.activity.AccountTest.waitForStart;
import static org.junit.Assert.assertEquals;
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
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSON;
import com.example.lbquitsmoke.LocalServer;
import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.activity.utils.ToolUtils;
import com.example.lbquitsmoke.db.data.LBDataManager;
import com.example.lbquitsmoke.net.msg.user.LoginMsgS2C;

/** The mine tab's jobs against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private LoginMsgS2C me;

	@Before
	public void setUp() {
		LocalServer.point();
		me = LocalServer.loggedIn(context);
	}

	static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static String loadedUrl(Activity activity, int id) {
		return shadowOf((WebView) activity.findViewById(id)).getLastLoadedUrl();
	}

	@Test
	public void gradePageShowsTheUsersData() throws Exception {
		Activity tree = Robolectric.buildActivity(MemberTreeActivity_.class).setup().get();
		String url = loadedUrl(tree, R.id.webViewTree);
		assertTrue(url, url.startsWith(LocalServer.url() + "/userCenter/index?user_id=" + me.user_id + "&"));
		String page = fetch(url);
		assertTrue(page, page.contains("会员中心") && page.contains(me.nick_name) && page.contains(me.reg_mobile));
	}

	/** Replies others wrote to my posts; my own reply and replies to others' posts stay out. */
	@Test
	public void messagesListRepliesToMyPosts() {
		String key = ToolUtils.getEncryptionKey();
		LoginMsgS2C other = LocalServer.register(LocalServer.newPhone(), "123456");
		String mine = JSON.parseObject(LBDataManager.getPublishShit(key, me.user_id, "戒烟第一天", "好难").toString()).getString("id");
		String theirs = JSON.parseObject(LBDataManager.getPublishShit(key, other.user_id, "别人的", "帖子").toString()).getString("id");
		LBDataManager.replayPublishShit(key, other.user_id, mine, "加油，坚持住");
		LBDataManager.replayPublishShit(key, me.user_id, mine, "谢谢");
		LBDataManager.replayPublishShit(key, me.user_id, theirs, "一起加油");

		Activity messages = Robolectric.buildActivity(MineMessageActivity_.class).setup().get();
		ListView list = (ListView) messages.findViewById(R.id.list_message_mine);
		waitUntil(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(other.nick_name, ((TextView) row.findViewById(R.id.tv_message_nickname)).getText().toString());
		assertEquals("加油，坚持住", ((TextView) row.findViewById(R.id.tv_message_content)).getText().toString());
	}

	/** Settings: rows in development, about page, and the two guides from the server. */
	@Test
	public void settingsOpenAboutAndGuides() throws Exception {
		Activity settings = Robolectric.buildActivity(SettingMainActivity_.class).setup().get();
		click(settings, R.id.rel_mine_secret);
		assertEquals(context.getString(R.string.developing), ShadowToast.getTextOfLatestToast());

		click(settings, R.id.rel_mine_about);
		Intent aboutIntent = waitForStart(settings);
		assertEquals(AboutLanbaiActivity_.class.getName(), aboutIntent.getComponent().getClassName());
		Activity about = Robolectric.buildActivity(AboutLanbaiActivity_.class, aboutIntent).setup().get();
		assertEquals("file:///android_asset/about.html", loadedUrl(about, R.id.webView_about));
		assertTrue(new String(context.getAssets().open("about.html").readAllBytes(), StandardCharsets.UTF_8).contains("关于蓝白"));

		click(settings, R.id.rel_mine_instructions);
		Intent guidesIntent = waitForStart(settings);
		Activity guides = Robolectric.buildActivity(SettingOperationActivity_.class, guidesIntent).setup().get();
		String[][] rows = { { "" + R.id.ll_vecation_operation, "生命特征指南", "/userCenter/getVitalOperation", "我的分数" },
				{ "" + R.id.ll_app_operation, "首页使用指南", "/userCenter/getIndexOperation", "励志故事" } };
		for (String[] row : rows) {
			click(guides, Integer.parseInt(row[0]));
			Intent intent = waitForStart(guides);
			assertEquals(SettingWebViewActivity_.class.getName(), intent.getComponent().getClassName());
			Activity guide = Robolectric.buildActivity(SettingWebViewActivity_.class, intent).setup().get();
			assertEquals(row[1], ((TextView) guide.findViewById(R.id.tv_setting_detail_title)).getText().toString());
			String url = loadedUrl(guide, R.id.webview_setting_detail);
			assertTrue(url, url.startsWith(LocalServer.url() + row[2] + "?user_id=" + me.user_id));
			assertTrue(fetch(url).contains(row[3]));
		}
	}
}

/*
 * Exercises the interact tab's posts, replies, stories and methods screens against LocalServer
 * with a logged-in user created in setUp. Tests either open a screen from MainActivity's tab,
 * taking the intent it starts and building that screen with it, or build screens directly, and
 * they seed data straight through LBDataManager calls with the stored encryption key and user id.
 * Lists are read through their adapters, whose rows arrive asynchronously, so each read first
 * waits for rows or for a new adapter instance. Failure paths redirect MklHttpClient and sometimes
 * run BackgroundExecutor inline, and restore both in finally because they are static. The helpers
 * here also use AccountTest's typing and clicking helpers and PlanTest's drag and settle.
 */
package com.example.lbquitsmoke.activity;

import static com.example.lbquitsmoke.LocalServer.waitUntil;
import static com.example.lbquitsmoke.activity.AccountTest.click;
import static com.example.lbquitsmoke.activity.AccountTest.text;
import static com.example.lbquitsmoke.activity.AccountTest.type;
import static com.example.lbquitsmoke.activity.AccountTest.waitForStart;
import static com.example.lbquitsmoke.activity.AccountTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSON;
import com.example.lbquitsmoke.BLApplication;
import com.example.lbquitsmoke.LocalServer;
import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.activity.utils.ToolUtils;
import com.example.lbquitsmoke.db.data.LBDataManager;
import com.example.lbquitsmoke.db.save.data.SaveUserInfo;
import com.example.lbquitsmoke.net.http.MklHttpClient;
import com.example.lbquitsmoke.net.msg.user.ShitListMsgS2C;
import com.example.lbquitsmoke.net.msg.user.StopStoryMsgS2C;
import com.example.lbquitsmoke.net.msg.user.bean.ShitBean;
import com.example.lbquitsmoke.net.msg.user.bean.ShitReplayBean;
import com.example.lbquitsmoke.net.msg.user.bean.StopStoryBean;
import com.example.lbquitsmoke.thirdlogin.utils.WeiBoShareActivity;
import com.example.lbquitsmoke.widget.PullToRefreshLayout;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/** The interact tab's jobs (posts and replies, stories, methods) through their screens against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InteractTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		LocalServer.point();
		// Logs in after point() so the user is created on the server the client now uses.
		LocalServer.loggedIn(context);
	}

	/** The rows a list shows once the adapter is set (header rows included). */
	static ListView listOf(Activity activity, int id) {
		ListView list = (ListView) activity.findViewById(id);
		// Lists load after the screen is built, so this waits for an adapter with at least one
		// row.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}

	/** A text of the list's header (row 0). */
	static String headerText(ListView list, int id) {
		// getView with a null convertView builds a fresh row view, so this reads the adapter's
		// data for row 0, not the view on screen.
		return ((TextView) list.getAdapter().getView(0, null, list).findViewById(id)).getText().toString();
	}

	/** Taps row position of a list (header rows count) and returns the screen it starts. */
	static Intent tapRow(Activity activity, ListView list, int position) {
		// Passes a freshly built view and uses the position as both position and id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return waitForStart(activity);
	}

	static void assertStarts(Class<?> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
	}

	/** Replies: the empty text is refused, a sent reply appears first in the list (after the header). */
	static void reply(Activity screen, String text) {
		ListView list = listOf(screen, R.id.story_listview_replay);
		// Counted before the reply so the wait below can tell the new row has arrived.
		int rows = list.getAdapter().getCount();
		click(screen, R.id.btn_publish_shit_replay);
		// An empty box is refused with a toast before anything is sent.
		assertEquals("请输入回复内容~", ShadowToast.getTextOfLatestToast());
		// the user taps the box to type (Robolectric keeps an activity's focus apart from its views')
		shadowOf(screen).setCurrentFocus(screen.findViewById(R.id.et_replay_content));
		type(screen, R.id.et_replay_content, text);
		click(screen, R.id.btn_publish_shit_replay);
		waitUntil(() -> list.getAdapter().getCount() == rows + 1);
		// Row 0 is the header, so the newest reply is item 1.
		assertEquals(text, ((ShitReplayBean) list.getAdapter().getItem(1)).content);
		// A sent reply also clears the box.
		assertEquals("", text(screen, R.id.et_replay_content));
	}

	/** Starts the app logged in, opens the interact tab, taps one of its buttons and returns the screen it starts. */
	static Intent fromTab(int button) {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup bar = (ViewGroup) main.findViewById(android.R.id.tabs);
		for (int i = 0; i < bar.getChildCount(); i++) {
			// Finds the tab whose label matches interact_tab and taps it; the button is then
			// clicked on the tab's content.
			if (main.getString(R.string.interact_tab).equals(((TextView) bar.getChildAt(i).findViewById(R.id.text)).getText().toString())) {
				bar.getChildAt(i).performClick();
			}
		}
		click(main, button);
		return waitForStart(main);
	}

	@Test
	public void postsPublishAndReply() {
		Intent open = fromTab(R.id.btn_interact_shit);
		assertStarts(InteractShitActivity_.class, open);
		ActivityController<InteractShitActivity_> controller = Robolectric.buildActivity(InteractShitActivity_.class, open).setup();
		Activity posts = controller.get();
		// Waits for the first page before publishing, so the reload below is the one checked.
		listOf(posts, R.id.shit_listview);
		click(posts, R.id.btn_publish_shit);
		Intent addIntent = waitForStart(posts);
		assertStarts(InteractAddShitActivity_.class, addIntent);

		Activity add = Robolectric.buildActivity(InteractAddShitActivity_.class, addIntent).setup().get();
		click(add, R.id.btn_send_shit);
		assertEquals("请输入吐嘈内容~", ShadowToast.getTextOfLatestToast());
		// nanoTime makes the text unique, so the new post can be found in the reloaded list.
		String content = "戒烟第" + System.nanoTime() + "天，好想抽一支";
		type(add, R.id.et_addshit_context, content);
		click(add, R.id.btn_send_shit);
		waitUntil(add::isFinishing);

		// back on the list (onResume reloads it): pinned banner posts first, then the new post
		controller.pause().resume();
		ListView list = (ListView) posts.findViewById(R.id.shit_listview);
		waitUntil(() -> list.getAdapter().getCount() > 2 && content.equals(((ShitBean) list.getAdapter().getItem(2)).content));
		assertEquals("1", ((ShitBean) list.getAdapter().getItem(0)).status);
		// Row 2 is the new post, following the two pinned posts.
		Intent replyIntent = tapRow(posts, list, 2);
		assertStarts(InteractShitReplayActivity_.class, replyIntent);

		Activity replies = Robolectric.buildActivity(InteractShitReplayActivity_.class, replyIntent).setup().get();
		assertEquals(content, headerText(listOf(replies, R.id.story_listview_replay), R.id.tv_shitrep_title));
		// The reply screen shows the stored nickname of the logged-in user.
		assertEquals(SaveUserInfo.getNickName(context), text(replies, R.id.tv_nickname_replay));
		reply(replies, "加油，一起坚持！");
		reply(replies, "明天也不抽");

		// the banner's shown picture opens its post with the same replies
		Intent bannerIntent = tapBanner(posts);
		assertStarts(InteractShitWebsitReplayActivity_.class, bannerIntent);
		Activity banner = Robolectric.buildActivity(InteractShitWebsitReplayActivity_.class, bannerIntent).setup().get();
		// The banner post's header is read from its own view id on this screen.
		assertTrue(headerText(listOf(banner, R.id.story_listview_replay), R.id.tv_shitrep_title_website).startsWith("每吸一支烟"));
		reply(banner, "说得对");

		// a reply with two pages loaded shows page 1 again
		for (int i = 0; i < 10; i++) {
			// Ten replies added directly plus the one sent above make 11, more than a page of ten.
			LBDataManager.replayPublishShit(ToolUtils.getEncryptionKey(), SaveUserInfo.getUserId(context), bannerIntent.getStringExtra("id"), "第" + i + "条");
		}
		InteractShitWebsitReplayActivity_ paged = Robolectric.buildActivity(InteractShitWebsitReplayActivity_.class, bannerIntent).setup().get();
		ListView rows = listOf(paged, R.id.story_listview_replay);
		// Calls the pull-up handler directly to load page 2 into the same list.
		paged.onLoadMore(paged.refresh_view);
		// More than 11 rows means the header plus over ten replies, so page 2 is in.
		waitUntil(() -> rows.getAdapter().getCount() > 11);
		ListAdapter two = rows.getAdapter();
		shadowOf(paged).setCurrentFocus(paged.findViewById(R.id.et_replay_content));
		type(paged, R.id.et_replay_content, "第二页也看了");
		click(paged, R.id.btn_publish_shit_replay);
		// A reply replaces the adapter, so the wait is for a new instance rather than a count.
		waitUntil(() -> rows.getAdapter() != two);
		// 11 rows are the header plus page 1's ten replies: the second page was dropped.
		assertEquals(11, rows.getAdapter().getCount());
	}

	/** Taps the picture the banner shows (the pager's item at its scroll position). */
	static Intent tapBanner(Activity activity) {
		// The pager is the first child of the banner fragment's root view.
		ViewGroup root = (ViewGroup) activity.getFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_content).getView();
		ViewGroup pager = (ViewGroup) root.getChildAt(0);
		waitUntil(() -> pager.getChildCount() > 0);
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The child whose left edge equals the pager's scroll offset is the picture on screen;
			// only it is tapped.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				pager.getChildAt(i).performClick();
			}
		}
		return waitForStart(activity);
	}

	/** Pages of ten: pulling up appends the next page, pulling down shows page 1 again. */
	@Test
	public void postsPageByTen() {
		for (int i = 0; i < 11; i++) {
			// Eleven posts make a second page exist.
			LBDataManager.getPublishShit(ToolUtils.getEncryptionKey(), SaveUserInfo.getUserId(context), "第" + i + "条", "第" + i + "条");
		}
		// the screen loads page 1 in onStart and again in onResume: let both answers land
		ActivityController<InteractShitActivity_> controller = Robolectric.buildActivity(InteractShitActivity_.class).create().start();
		InteractShitActivity_ posts = controller.get();
		// The adapter from the onStart load is kept so the onResume load can be told apart by
		// instance.
		ListAdapter first = listOf(posts, R.id.shit_listview).getAdapter();
		controller.postCreate(null).resume().visible();
		ListView list = (ListView) posts.findViewById(R.id.shit_listview);
		waitUntil(() -> list.getAdapter() != first);
		// Page 1 holds ten rows.
		assertEquals(10, list.getAdapter().getCount());

		posts.onLoadMore(posts.refresh_view);
		waitUntil(() -> list.getAdapter().getCount() > 10);
		Set<String> ids = new HashSet<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ids.add(((ShitBean) list.getAdapter().getItem(i)).id);
		}
		// Ids are all different, so page 2 repeats no post of page 1.
		assertEquals(list.getAdapter().getCount(), ids.size());

		posts.onRefresh(posts.refresh_view);
		// Pulling down replaces both pages with page 1 again.
		waitUntil(() -> list.getAdapter().getCount() == 10);
	}

	/** A pull down, then a pull up, that gets no page: the head, then the foot, shows that it failed. */
	static void pullsFail(Activity screen, int listId) {
		ListView list = (ListView) screen.findViewById(listId);
		PullToRefreshLayout layout = (PullToRefreshLayout) screen.findViewById(R.id.refresh_view);
		// At the top, a downward drag is taken as a pull to refresh.
		list.setSelection(0);
		PlanTest.settle();
		PlanTest.drag(layout, 400);
		waitUntil(() -> text(screen, R.id.state_tv).equals("刷新失败"));
		// At the last row, an upward drag is taken as a pull to load more.
		list.setSelection(list.getCount() - 1);
		PlanTest.settle();
		PlanTest.drag(layout, -400);
		waitUntil(() -> text(screen, R.id.loadstate_tv).equals("加载失败"));
		PlanTest.settle();
	}

	/** Sends a text that gets no answer: the cover shown meanwhile goes away. */
	static void sendFails(Activity screen, int box, int button) {
		// Remembered so a new cover made by the send can be told from an older one.
		PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		type(screen, box, "没有网也想说");
		click(screen, button);
		PopupWindow cover = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotSame(before, cover);
		// The send made a new cover, and the failed request has dismissed it.
		assertFalse(cover.isShowing());
	}

	/** No answer: every list's pulls end as failed and the next pull up asks for page 2; sends drop their cover. No such post: pulls end as failed. */
	@Test
	public void listsAndSendsWithoutAnswer() {
		String key = ToolUtils.getEncryptionKey(), uid = SaveUserInfo.getUserId(context);
		// Eleven posts make a page 2 exist for the pull-up check below.
		for (int i = 0; i < 11; i++) {
			LBDataManager.getPublishShit(key, uid, "第" + i + "条", "第" + i + "条");
		}
		Intent post = new Intent().putExtra("id", JSON.parseObject(LBDataManager.getPublishShit(key, uid, "求鼓励", "求鼓励").toString()).getString("id"));
		// No post has id "0", so its reply screens can never load a page.
		Intent none = new Intent().putExtra("id", "0");
		// Background work runs inline on the calling thread, so each pull and send has finished
		// when it returns.
		BackgroundExecutor.setExecutor(Runnable::run);
		try {
			Activity posts = Robolectric.buildActivity(InteractShitActivity_.class).setup().get();
			Activity stories = Robolectric.buildActivity(InteractStopStoryActivity_.class).setup().get();
			Activity methods = Robolectric.buildActivity(InteractStoryActivity_.class).setup().get();
			Activity replies = Robolectric.buildActivity(InteractShitReplayActivity_.class, post).setup().get();
			Activity site = Robolectric.buildActivity(InteractShitWebsitReplayActivity_.class, post).setup().get();
			Activity add = Robolectric.buildActivity(InteractAddShitActivity_.class).setup().get();
			// Screens are built while the server answers, then requests get no answer.
			MklHttpClient.setServerURL("http://127.0.0.1:1");
			pullsFail(posts, R.id.shit_listview);
			pullsFail(stories, R.id.stop_story_listview);
			pullsFail(methods, R.id.story_listview);
			pullsFail(replies, R.id.story_listview_replay);
			pullsFail(site, R.id.story_listview_replay);
			sendFails(replies, R.id.et_replay_content, R.id.btn_publish_shit_replay);
			sendFails(site, R.id.et_replay_content, R.id.btn_publish_shit_replay);
			sendFails(add, R.id.et_addshit_context, R.id.btn_send_shit);
			LocalServer.point();
			ListView list = (ListView) posts.findViewById(R.id.shit_listview);
			// After the failed pulls the next pull up must still ask for page 2, not page 3.
			PlanTest.drag((PullToRefreshLayout) posts.findViewById(R.id.refresh_view), -400);
			PlanTest.settle();
			String second = JSON.parseObject(LBDataManager.getShitList(key, uid, "2").toString(), ShitListMsgS2C.class).information_list.get(0).id;
			// Row 10 is the first row after page 1's ten, so it must be page 2's first post.
			assertEquals(second, ((ShitBean) list.getAdapter().getItem(10)).id);

			// Even with the server answering, a post id with no post leaves both pulls failed.
			pullsFail(Robolectric.buildActivity(InteractShitReplayActivity_.class, none).setup().get(), R.id.story_listview_replay);
			pullsFail(Robolectric.buildActivity(InteractShitWebsitReplayActivity_.class, none).setup().get(), R.id.story_listview_replay);
		} finally {
			// Static state is restored even on failure, so later tests reach LocalServer and run
			// background work normally.
			LocalServer.point();
			BackgroundExecutor.setExecutor(BackgroundExecutor.DEFAULT_EXECUTOR);
		}
	}

	/** A story as the server lists it for this user now. */
	StopStoryBean story(String id) {
		// Only page 1 is searched; a story not on it ends the test with AssertionError.
		Object reply = LBDataManager.getStopStoryList(ToolUtils.getEncryptionKey(), SaveUserInfo.getUserId(context), "1");
		for (StopStoryBean s : JSON.parseObject(reply.toString(), StopStoryMsgS2C.class).stop_story_list) {
			if (s.id.equals(id)) {
				return s;
			}
		}
		throw new AssertionError("no story " + id);
	}

	@Test
	public void storiesReadLikeAndShare() {
		Intent open = fromTab(R.id.btn_interact_story);
		assertStarts(InteractStopStoryActivity_.class, open);
		Activity stories = Robolectric.buildActivity(InteractStopStoryActivity_.class, open).setup().get();
		StopStoryBean first = (StopStoryBean) listOf(stories, R.id.stop_story_listview).getAdapter().getItem(0);
		Intent detailIntent = tapRow(stories, (ListView) stories.findViewById(R.id.stop_story_listview), 0);
		assertStarts(InteractStopStoryDetailActivity_.class, detailIntent);
		ActivityController<InteractStopStoryDetailActivity_> controller = Robolectric.buildActivity(InteractStopStoryDetailActivity_.class, detailIntent).setup();
		Activity detail = controller.get();
		// The same id and key query is used by both the detail page and the Weibo share link.
		String page = "?id=" + first.id + "&encryption_key=" + ToolUtils.getEncryptionKey();
		assertEquals(LocalServer.url() + "/user/getInspirationalStoryById" + page,
				shadowOf((WebView) detail.findViewById(R.id.webViewStoryDetail)).getLastLoadedUrl());
		// The title shown may be cut with "…", so only its prefix is compared with the listed
		// title.
		assertTrue(first.title.startsWith(text(detail, R.id.tv_story_detai).replace("…", "")));

		// like: counted on the screen and by the server, and kept when the screen comes back
		int likes = Integer.parseInt(first.praiseNum), shares = Integer.parseInt(first.shareNum);
		click(detail, R.id.btn_zan);
		// The count updates on screen at once, before the server confirms.
		assertEquals(String.valueOf(likes + 1), text(detail, R.id.main_tab_four_new_tv));
		waitUntil(() -> story(first.id).isPraise);
		// After a stop and restart the screen still shows the liked count.
		controller.pause().stop().restart().start().resume();
		assertEquals(String.valueOf(likes + 1), text(detail, R.id.main_tab_four_new_tv));
		// unlike
		click(detail, R.id.btn_zan);
		assertEquals(String.valueOf(likes), text(detail, R.id.main_tab_four_new_tv));
		// Unliking must restore both the server's flag and its count to the starting number.
		waitUntil(() -> !story(first.id).isPraise && story(first.id).praiseNum.equals(String.valueOf(likes)));

		// shares count once each: WeChat when the screen comes back from it, QQ, Qzone
		click(detail, R.id.btn_share);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.rel_share_detail).getVisibility());
		click(detail, R.id.btn_wechart_share);
		waitForToast("您还未安装微信客户端呢");
		// Without WeChat nothing is shared and the success counter stays 0.
		assertEquals(0, BLApplication.WXShareSuccess);
		WXAPIFactory.installed = true;
		try {
			click(detail, R.id.btn_wechart_share);
			// With the installed flag on, the share sets the counter to 1.
			waitUntil(() -> BLApplication.WXShareSuccess == 1);
		} finally {
			WXAPIFactory.installed = false;
		}
		controller.pause().stop().restart().start().resume();
		// Coming back to the screen counts the WeChat share once on the server.
		waitUntil(() -> story(first.id).shareNum.equals(String.valueOf(shares + 1)));
		controller.pause().resume();
		// The counter is back to 0, so a further resume does not count the share again.
		assertEquals(0, BLApplication.WXShareSuccess);
		click(detail, R.id.btn_qq_share);
		waitForToast(detail.getString(R.string.weibosdk_demo_toast_share_success));
		// The QQ share is counted on the server as the second share.
		waitUntil(() -> story(first.id).shareNum.equals(String.valueOf(shares + 2)));
		click(detail, R.id.btn_qqzone_share);
		waitUntil(() -> story(first.id).shareNum.equals(String.valueOf(shares + 3)));

		// Weibo: its share screen shares the story's link at once; counted when this screen comes back
		click(detail, R.id.btn_weibo_share);
		Intent weibo = waitForStart(detail);
		assertStarts(WeiBoShareActivity.class, weibo);
		// The share screen receives the story's share link in the "targeUrl" extra.
		assertEquals(LocalServer.url() + "/user/share_inspirationalStory" + page, weibo.getStringExtra("targeUrl"));
		controller.pause().stop();
		ActivityController<WeiBoShareActivity> wb = Robolectric.buildActivity(WeiBoShareActivity.class, weibo).setup();
		// The intent WeiBoShareActivity started on setup is handed back through newIntent as the
		// answer, after which it finishes.
		wb.newIntent(shadowOf(wb.get()).getNextStartedActivity());
		assertTrue(wb.get().isFinishing());
		controller.restart().start().resume();
		// On return the Weibo share is counted as the fourth share.
		waitUntil(() -> story(first.id).shareNum.equals(String.valueOf(shares + 4)));
		// ShareTyple is reset to 0 once the share has been counted.
		assertEquals(0, BLApplication.ShareTyple);
	}

	@Test
	public void methodsListAndPlan() {
		// The plan button opens TodayPlanActivity.
		assertStarts(TodayPlanActivity_.class, fromTab(R.id.btn_interact_plan));
		Intent open = fromTab(R.id.btn_interact_methods);
		assertStarts(InteractStoryActivity_.class, open);
		Activity methods = Robolectric.buildActivity(InteractStoryActivity_.class, open).setup().get();
		ListView list = listOf(methods, R.id.story_listview);
		assertEquals(4, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("想抽烟时先喝一杯水", ((TextView) row.findViewById(R.id.tv_story)).getText().toString());
		// The row's image URL is kept as the view's tag, built from LocalServer's address.
		assertEquals(LocalServer.url() + "/image/file/method1.png", row.findViewById(R.id.img_story).getTag());
		// Row 2 has no picture, so its image view is gone.
		assertEquals(View.GONE, list.getAdapter().getView(2, null, list).findViewById(R.id.img_story).getVisibility());
	}
}

package com.example.lbquitsmoke.activity;

import static com.example.lbquitsmoke.LocalServer.waitUntil;
import static com.example.lbquitsmoke.activity.AccountTest.click;
import static com.example.lbquitsmoke.activity.AccountTest.type;
import static com.example.lbquitsmoke.activity.AccountTest.waitForStart;
import static com.example.lbquitsmoke.activity.AccountTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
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
import com.example.lbquitsmoke.db.save.data.SaveUserInfo;
import com.example.lbquitsmoke.net.msg.user.bean.ShitBean;
import com.example.lbquitsmoke.net.msg.user.bean.ShitReplayBean;

/** The interact tab's jobs (posts and replies, stories, methods) through their screens against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InteractTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		LocalServer.point();
		LocalServer.loggedIn(context);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The rows a list shows once the adapter is set (header rows included). */
	static ListView listOf(Activity activity, int id) {
		ListView list = (ListView) activity.findViewById(id);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}

	/** A text of the list's header (row 0). */
	static String headerText(ListView list, int id) {
		return ((TextView) list.getAdapter().getView(0, null, list).findViewById(id)).getText().toString();
	}

	/** Taps row position of a list (header rows count) and returns the screen it starts. */
	static Intent tapRow(Activity activity, ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return waitForStart(activity);
	}

	static void assertStarts(Class<?> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
	}

	/** Replies: the empty text is refused, a sent reply appears at the end of the list (after the header). */
	static void reply(Activity screen, String text) {
		ListView list = listOf(screen, R.id.story_listview_replay);
		int rows = list.getAdapter().getCount();
		click(screen, R.id.btn_publish_shit_replay);
		assertEquals("请输入回复内容~", ShadowToast.getTextOfLatestToast());
		// the user taps the box to type (Robolectric keeps an activity's focus apart from its views')
		shadowOf(screen).setCurrentFocus(screen.findViewById(R.id.et_replay_content));
		type(screen, R.id.et_replay_content, text);
		click(screen, R.id.btn_publish_shit_replay);
		waitUntil(() -> list.getAdapter().getCount() == rows + 1);
		assertEquals(text, ((ShitReplayBean) list.getAdapter().getItem(rows)).content);
		assertEquals("", text(screen, R.id.et_replay_content));
	}

	@Test
	public void postsPublishAndReply() {
		ActivityController<InteractShitActivity_> controller = Robolectric.buildActivity(InteractShitActivity_.class).setup();
		Activity posts = controller.get();
		listOf(posts, R.id.shit_listview);
		click(posts, R.id.btn_publish_shit);
		Intent addIntent = waitForStart(posts);
		assertStarts(InteractAddShitActivity_.class, addIntent);

		Activity add = Robolectric.buildActivity(InteractAddShitActivity_.class, addIntent).setup().get();
		click(add, R.id.btn_send_shit);
		assertEquals("请输入吐嘈内容~", ShadowToast.getTextOfLatestToast());
		String content = "戒烟第" + System.nanoTime() + "天，好想抽一支";
		type(add, R.id.et_addshit_context, content);
		click(add, R.id.btn_send_shit);
		waitUntil(add::isFinishing);

		// back on the list (onResume reloads it): pinned banner posts first, then the new post
		controller.pause().resume();
		ListView list = (ListView) posts.findViewById(R.id.shit_listview);
		waitUntil(() -> list.getAdapter().getCount() > 2 && content.equals(((ShitBean) list.getAdapter().getItem(2)).content));
		assertEquals("1", ((ShitBean) list.getAdapter().getItem(0)).status);
		Intent replyIntent = tapRow(posts, list, 2);
		assertStarts(InteractShitReplayActivity_.class, replyIntent);

		Activity replies = Robolectric.buildActivity(InteractShitReplayActivity_.class, replyIntent).setup().get();
		assertEquals(content, headerText(listOf(replies, R.id.story_listview_replay), R.id.tv_shitrep_title));
		assertEquals(SaveUserInfo.getNickName(context), text(replies, R.id.tv_nickname_replay));
		reply(replies, "加油，一起坚持！");

		// the banner's shown picture opens its post with the same replies
		Intent bannerIntent = tapBanner(posts);
		assertStarts(InteractShitWebsitReplayActivity_.class, bannerIntent);
		Activity banner = Robolectric.buildActivity(InteractShitWebsitReplayActivity_.class, bannerIntent).setup().get();
		assertTrue(headerText(listOf(banner, R.id.story_listview_replay), R.id.tv_shitrep_title_website).startsWith("每吸一支烟"));
		reply(banner, "说得对");
	}

	/** Taps the picture the banner shows (the pager's item at its scroll position). */
	static Intent tapBanner(Activity activity) {
		ViewGroup root = (ViewGroup) activity.getFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_content).getView();
		ViewGroup pager = (ViewGroup) root.getChildAt(0);
		waitUntil(() -> pager.getChildCount() > 0);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				pager.getChildAt(i).performClick();
			}
		}
		return waitForStart(activity);
	}
}

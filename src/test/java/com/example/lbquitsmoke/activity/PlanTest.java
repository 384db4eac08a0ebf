/*
 * Robolectric tests for the plan screens: today's plan, changing the plan, the quick update screen
 * and the paged plan history, each checked afterwards against LocalServer and SaveUserInfo. setUp
 * logs in a fresh user, and plan() changes the plan on the server and stores the returned profile,
 * so a screen can start in a chosen mode. Several tests swap BackgroundExecutor to decide when
 * requests run, either collecting them or running them in line, and restore the default in
 * finally. drag feeds touch gestures to PullToRefreshLayout, and settle runs the main looper ahead
 * so replies and state changes finish.
 */
package com.example.lbquitsmoke.activity;

import static com.example.lbquitsmoke.LocalServer.waitUntil;
import static com.example.lbquitsmoke.activity.AccountTest.click;
import static com.example.lbquitsmoke.activity.AccountTest.slide;
import static com.example.lbquitsmoke.activity.AccountTest.text;
import static com.example.lbquitsmoke.activity.AccountTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.lbquitsmoke.LocalServer;
import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.activity.utils.ToolUtils;
import com.example.lbquitsmoke.db.data.LBDataManager;
import com.example.lbquitsmoke.db.save.data.SaveUserInfo;
import com.example.lbquitsmoke.net.http.MklHttpClient;
import com.example.lbquitsmoke.net.msg.user.LoginMsgS2C;
import com.example.lbquitsmoke.widget.PullToRefreshLayout;

/** Today's plan, changing the plan and the plan history against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlanTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * One key for every direct LBDataManager call.
	 */
	private final String key = ToolUtils.getEncryptionKey();
	private String uid;

	@Before
	public void setUp() {
		LocalServer.point();
		uid = LocalServer.loggedIn(context).user_id; // quit mode, 3 months
	}

	/** Starts a plan on the server and stores the profile, as the app does after login. */
	private void plan(String type, String target, String months) {
		LBDataManager.updateSmokePlan(key, uid, type, target, months);
		// The profile is read back from the server, parsed into LoginMsgS2C and saved, so screens
		// see the new type and target without a new login.
		SaveUserInfo.saveUserInfo(context, JSON.parseObject(LBDataManager.updateUserInfo(key, uid).toString(), LoginMsgS2C.class));
	}

	/**
	 * The server's week log; its user_smoke_target shows which plan the server now holds.
	 */
	private JSONObject week() {
		return JSON.parseObject(LBDataManager.getWeekLogObject(key, uid).toString());
	}

	/**
	 * Presses the positive button of the latest AlertDialog, the confirmation shown before a plan
	 * change is sent.
	 */
	private static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void todayPlanShowsWeek() {
		// quit mode: the days since the stored plan start, the start day counted
		SaveUserInfo.saveSmokePlanStartTime(context, LocalDate.now().minusDays(3) + " 08:00:00");
		Activity q = Robolectric.buildActivity(TodayPlanActivity_.class).setup().get();
		// The chart is only filled when the week arrives, so the test waits for its first child.
		waitUntil(() -> ((LinearLayout) q.findViewById(R.id.ll_plan_line)).getChildCount() > 0);
		// Three days back plus today gives 4.
		assertEquals("已坚持：4天", text(q, R.id.tv_nostandard_days));

		plan("2", "7", "0");
		for (int i = 0; i < 2; i++) {
			// Two smokeMy calls and one suppressSmoke give the 2 and 1 checked below.
			LBDataManager.smokeMy(key, uid, "3", "1", "1", "1");
		}
		LBDataManager.suppressSmoke(key, uid, "2", "1", "1", "1");
		Activity a = Robolectric.buildActivity(TodayPlanActivity_.class).setup().get();
		LinearLayout chart = (LinearLayout) a.findViewById(R.id.ll_plan_line);
		waitUntil(() -> chart.getChildCount() > 0);
		assertEquals("2 支", text(a, R.id.tv_sum_smoke));
		assertEquals("1 支", text(a, R.id.tv_sum_smallsmoke));
		assertEquals("每日目标：7支内", text(a, R.id.tv_smoke_tarrger));
		assertEquals("未达标：0天", text(a, R.id.tv_nostandard_days));
		StringBuilder drawn = new StringBuilder();
		// A Canvas that only records drawText collects, in order, the numbers the chart draws.
		chart.getChildAt(0).draw(new Canvas() {
			@Override
			public void drawText(String count, float x, float y, Paint paint) {
				drawn.append(count);
			}
		});
		// Seven values joined together; only the last is 2, matching the two cigarettes logged
		// today.
		assertEquals("0000002", drawn.toString());
	}

	/** Modify tab, control mode, 10 a day, confirm: the running plan goes into the history. */
	@Test
	public void changePlanOnModifyTab() {
		Activity a = Robolectric.buildActivity(TodayPlanActivity_.class).setup().get();
		click(a, R.id.btn_update_plan);
		click(a, R.id.btn_normal_model);
		// The first start only opens the mode's options, making the count row visible.
		click(a, R.id.btn_plan_start);
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_strake_today).getVisibility());
		click(a, R.id.btn_plan_10);
		// The second start, with 10 checked, asks for confirmation.
		click(a, R.id.btn_plan_start);
		confirm();
		// The activity finishes once the change is saved.
		waitUntil(a::isFinishing);
		assertEquals("2", SaveUserInfo.getSmokeType(context));
		assertEquals("10", SaveUserInfo.getSmokeNum(context));
		assertEquals("10", week().getString("user_smoke_target"));
		JSONObject history = JSON.parseObject(LBDataManager.getHistoryPlanList(key, uid, "1").toString());
		// The newest history entry is the quit plan that ran before, type 1.
		assertEquals("1", history.getJSONArray("quit_smoke_history_list").getJSONObject(0).getString("smoke_type"));

		// control mode started, back to the modes, quit mode: the months the slider shows are sent
		Activity b = Robolectric.buildActivity(TodayPlanActivity_.class).setup().get();
		click(b, R.id.btn_update_plan);
		click(b, R.id.btn_normal_model);
		click(b, R.id.btn_plan_start);
		// Back to the modes from control mode, then quit mode is chosen.
		click(b, R.id.btn_update_plan);
		click(b, R.id.btn_dell_model);
		click(b, R.id.btn_plan_start);
		// The slider shows 9 months, not the user's 3, and that shown value is what gets sent.
		assertEquals("9个月", text(b, R.id.tv_month));
		click(b, R.id.btn_plan_start);
		confirm();
		waitUntil(b::isFinishing);
		assertEquals("9", week().getString("user_smoke_target"));
	}

	@Test
	public void quickChangeOnUpdatePlan() {
		Activity a = Robolectric.buildActivity(UpdatePlanActivity_.class).setup().get();
		click(a, R.id.btn_plan_15);
		// The update button sends the checked count at once, with no confirmation dialog.
		click(a, R.id.btn_update_myplan);
		waitForToast("戒烟计划修改成功");
		assertEquals(true, a.isFinishing());
		assertEquals("2", SaveUserInfo.getSmokeType(context));
		assertEquals("15", week().getString("user_smoke_target"));

		// opened again and sent without a tap: the count shown checked
		Activity b = Robolectric.buildActivity(UpdatePlanActivity_.class).setup().get();
		// The screen opens with the stored count of 15 already checked.
		assertEquals(true, ((RadioButton) b.findViewById(R.id.btn_plan_15)).isChecked());
		click(b, R.id.btn_update_myplan);
		waitUntil(b::isFinishing);
		assertEquals("15", week().getString("user_smoke_target"));
		assertEquals("15", SaveUserInfo.getSmokeNum(context));
	}

	/** Back on today's plan (from the history) before the week came: the two replies leave one chart. */
	@Test
	public void todayPlanOneChartOnReturn() {
		List<Runnable> requests = new ArrayList<>();
		// Requests are collected instead of run, so those from the first start and from the return
		// are both still pending.
		BackgroundExecutor.setExecutor(requests::add);
		ActivityController<TodayPlanActivity_> controller;
		try {
			controller = Robolectric.buildActivity(TodayPlanActivity_.class).setup();
			// Leaving and coming back runs the start and resume callbacks a second time.
			controller.pause().stop().restart().start().resume();
			// Both requests run only now, so both replies arrive for the same returned activity.
			requests.forEach(Runnable::run);
		} finally {
			// Restored in finally so later tests get the default executor even if setup throws.
			BackgroundExecutor.setExecutor(BackgroundExecutor.DEFAULT_EXECUTOR);
		}
		// The replies are posted to the main looper; idling delivers them.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ((LinearLayout) controller.get().findViewById(R.id.ll_plan_line)).getChildCount());
	}

	@Test
	public void historyItemOpensDetail() {
		// Changing the plan moves the running quit plan into history, giving one entry.
		plan("2", "7", "0");
		Activity list = Robolectric.buildActivity(HistoryPlanActivity_.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.history_listview);
		waitUntil(() -> lv.getAdapter() != null && lv.getCount() == 1);
		// performItemClick goes through the list's item-click listener.
		shadowOf(lv).performItemClick(0);
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(HistoryPlanDetailActivity_.class.getName(), open.getComponent().getClassName());
		Activity detail = Robolectric.buildActivity(HistoryPlanDetailActivity_.class, open).setup().get();
		waitUntil(() -> !text(detail, R.id.tv_model_title).isEmpty());
		assertEquals("戒烟模式", text(detail, R.id.tv_model_title));
		assertEquals("目标：3个月", text(detail, R.id.tv_targer_title));
		assertEquals("1天", text(detail, R.id.tv_tpye1_time));
		// The rate row is hidden for this quit-mode entry.
		assertEquals(View.GONE, detail.findViewById(R.id.ll_tpye1_rate).getVisibility());
	}

	/** Each mode sends its own fields: quit mode its months, control mode the checked count. */
	@Test
	public void modesSendTheirFields() {
		// quit mode from the modify tab: the month slider, 1 year
		Activity a = Robolectric.buildActivity(TodayPlanActivity_.class).setup().get();
		click(a, R.id.btn_update_plan);
		click(a, R.id.btn_dell_model);
		click(a, R.id.btn_plan_start);
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_stop_smoke).getVisibility());
		// Step 4 on the month slider shows 1年, which is sent as 12 months.
		slide(a, R.id.seekBar_month, 4);
		assertEquals("1年", text(a, R.id.tv_month));
		click(a, R.id.btn_plan_start);
		confirm();
		waitUntil(a::isFinishing);
		assertEquals("12", week().getString("user_smoke_target"));
		// Quit mode stores a count of 0.
		assertEquals("0", SaveUserInfo.getSmokeNum(context));

		// a control-mode user entering on the modify tab keeps the checked count
		plan("2", "7", "0");
		// An updatePlane extra of 2 opens the modify tab with the stored control mode selected, so
		// one start shows the counts.
		Activity b = Robolectric.buildActivity(TodayPlanActivity_.class, new Intent().putExtra("updatePlane", 2)).setup().get();
		click(b, R.id.btn_plan_start);
		assertEquals(View.VISIBLE, b.findViewById(R.id.ll_strake_today).getVisibility());
		click(b, R.id.btn_plan_start);
		confirm();
		waitUntil(b::isFinishing);
		assertEquals("7", week().getString("user_smoke_target"));
		assertEquals("2", SaveUserInfo.getSmokeType(context));

		// the history tells the modes apart
		Activity list = Robolectric.buildActivity(HistoryPlanActivity_.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.history_listview);
		// Three entries, newest first: row 0 is the control plan ended by the last change and row
		// 1 is the 12-month quit plan.
		waitUntil(() -> lv.getAdapter() != null && lv.getCount() == 3);
		View control = lv.getAdapter().getView(0, null, lv), quit = lv.getAdapter().getView(1, null, lv);
		assertEquals("目标：7支内", ((TextView) control.findViewById(R.id.tv_quit_smoke_months)).getText().toString());
		assertEquals("达标：100%", ((TextView) control.findViewById(R.id.tv_reach_target_flag)).getText().toString());
		assertEquals("目标：12个月", ((TextView) quit.findViewById(R.id.tv_quit_smoke_months)).getText().toString());
		assertEquals("未达成目标", ((TextView) quit.findViewById(R.id.tv_reach_target_flag)).getText().toString());
	}

	/** Drags the finger over the layout by dy pixels (positive = down) and lets go. */
	static void drag(PullToRefreshLayout layout, int dy) {
		long t = SystemClock.uptimeMillis();
		// The drag starts near the top for a pull down and near the bottom for a pull up, so the
		// finger stays inside the view.
		float x = layout.getWidth() / 2f, y = dy > 0 ? 10 : layout.getHeight() - 10;
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Twenty moves 10 ms apart spread dy evenly; for dy = 400 each step adds 20 px.
		for (int i = 1; i <= 20; i++) {
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 20f, 0));
		}
		// The finger lifts at the full offset, 300 ms after it touched down.
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	/** Pull up loads page 2 after page 1; pull down starts again from page 1; an empty history stays empty. */
	@Test
	public void historyPagesOnPull() {
		for (int i = 0; i < 12; i++) {
			// Twelve plan changes leave twelve history entries, more than one page of 10.
			LBDataManager.updateSmokePlan(key, uid, "2", "3", "0");
		}
		// requests in line, so the two first-page replies (onStart, onResume) come before a pull
		BackgroundExecutor.setExecutor(Runnable::run);
		try {
			Activity list = Robolectric.buildActivity(HistoryPlanActivity_.class).setup().get();
			ListView lv = (ListView) list.findViewById(R.id.history_listview);
			PullToRefreshLayout refresh = (PullToRefreshLayout) list.findViewById(R.id.refresh_view);
			// settle lets the replies and the layout's delays finish before the rows are counted.
			settle();
			assertEquals(10, lv.getCount());
			// Selecting the last row puts the list at its end before the pull up.
			lv.setSelection(9);
			settle();
			drag(refresh, -400);
			settle();
			// Page 2 adds the remaining 2, for 12 rows.
			assertEquals(12, lv.getCount());
			assertEquals("上拉加载更多", text(list, R.id.loadstate_tv));
			lv.setSelection(0);
			settle();
			drag(refresh, 400);
			settle();
			// A pull down reloads page 1 and replaces the list, back to 10 rows.
			assertEquals(10, lv.getCount());
			assertEquals("下拉刷新", text(list, R.id.state_tv));

			// A fresh user has no history, so a pull up finds nothing to add.
			uid = LocalServer.loggedIn(context).user_id;
			Activity empty = Robolectric.buildActivity(HistoryPlanActivity_.class).setup().get();
			ListView none = (ListView) empty.findViewById(R.id.history_listview);
			drag((PullToRefreshLayout) empty.findViewById(R.id.refresh_view), -400);
			settle();
			assertEquals(0, none.getCount());
		} finally {
			BackgroundExecutor.setExecutor(BackgroundExecutor.DEFAULT_EXECUTOR);
		}
	}

	/** A pull that gets no page (no answer, or the server refuses) ends as failed; the next pull up asks for page 2 again. */
	@Test
	public void historyPullFails() {
		for (int i = 0; i < 12; i++) {
			LBDataManager.updateSmokePlan(key, uid, "2", "3", "0");
		}
		BackgroundExecutor.setExecutor(Runnable::run);
		try {
			ActivityController<HistoryPlanActivity_> controller = Robolectric.buildActivity(HistoryPlanActivity_.class).setup();
			Activity list = controller.get();
			ListView lv = (ListView) list.findViewById(R.id.history_listview);
			PullToRefreshLayout refresh = (PullToRefreshLayout) list.findViewById(R.id.refresh_view);
			settle();
			// Nothing listens on port 1 of the local host, so requests get no answer.
			MklHttpClient.setServerURL("http://127.0.0.1:1");
			drag(refresh, 400);
			settle();
			// After the failed pull the header is back to its pull-down text.
			assertEquals("下拉刷新", text(list, R.id.state_tv));
			lv.setSelection(9);
			settle();
			drag(refresh, -400);
			settle();
			assertEquals("上拉加载更多", text(list, R.id.loadstate_tv));
			// Pointed back at LocalServer, the next pull up asks for page 2 again and reaches 12
			// rows.
			LocalServer.point();
			lv.setSelection(9);
			settle();
			drag(refresh, -400);
			settle();
			assertEquals(12, lv.getCount());

			// an unknown user: the server answers msg 2
			LoginMsgS2C gone = LocalServer.register(LocalServer.newPhone(), "123456");
			gone.user_id = "0";
			// Saved as the stored user, so the list's next requests carry user_id 0.
			SaveUserInfo.saveUserInfo(context, gone);
			// Pause and resume run the activity's resume path again with the new stored user.
			controller.pause().resume();
			lv.setSelection(11);
			settle();
			drag(refresh, -400);
			settle();
			assertEquals("上拉加载更多", text(list, R.id.loadstate_tv));
			lv.setSelection(0);
			settle();
			drag(refresh, 400);
			settle();
			assertEquals("下拉刷新", text(list, R.id.state_tv));
		} finally {
			// Restored even when an assertion fails, since a later test would otherwise reach the
			// dead address.
			LocalServer.point();
			BackgroundExecutor.setExecutor(BackgroundExecutor.DEFAULT_EXECUTOR);
		}
	}

	/** Runs the main looper 2 s on: replies shown, pull results shown and the head or foot back. */
	static void settle() {
		// Runs tasks posted to the paused main looper, including delayed ones due within the next
		// 2 s of Robolectric's clock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}
}

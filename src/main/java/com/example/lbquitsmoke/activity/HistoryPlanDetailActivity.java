/*
 * Shows the details of one past quit-smoking plan, whose id arrives as the "quit_smoke_plan_id"
 * extra from the history list. initView reads the stored user id and encryption key and calls
 * getHistoryDetailResponse with that id, which fetches and parses the reply off the UI thread and
 * passes it to historyDetailUpdate. That method fills the labels and, by the plan's smoke_type,
 * hides or shows four rows that belong to only one of the two modes.
 */
package com.example.lbquitsmoke.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.activity.utils.ToolUtils;
import com.example.lbquitsmoke.db.data.LBDataManager;
import com.example.lbquitsmoke.db.save.data.SaveUserInfo;
import com.example.lbquitsmoke.net.msg.user.HistoryPlanDetailMsgS2C;
import com.example.lbquitsmoke.parser.utils.DisplayUtil;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_history_plan_detail)
public class HistoryPlanDetailActivity extends Activity {
	/**
	 * Static, so these are shared by every instance and rewritten on each initView call.
	 */
	private static String	quit_smoke_plan_id;
	private static String	user_id;
	private static String	encryption_key;

	@ViewById(R.id.btn_back)
	ImageView				btn_back;

	@ViewById(R.id.ll_tpye1_totalsmoke)
	LinearLayout			ll_tpye1_totalsmoke;
	@ViewById(R.id.ll_tpye1_targerday)
	LinearLayout			ll_tpye1_targerday;
	@ViewById(R.id.ll_tpye1_nototalsmoke)
	LinearLayout			ll_tpye1_nototalsmoke;
	@ViewById(R.id.ll_tpye1_rate)
	LinearLayout			ll_tpye1_rate;
	@ViewById(R.id.ll_tpye1_support)
	LinearLayout			ll_tpye1_support;
	@ViewById(R.id.ll_tpye1_time)
	LinearLayout			ll_tpye1_time;
	@ViewById(R.id.ll_tpye1_endtime)
	LinearLayout			ll_tpye1_endtime;
	@ViewById(R.id.ll_tpye1_starttime)
	LinearLayout			ll_tpye1_starttime;
	@ViewById(R.id.tv_tpye1_starttime)
	TextView				tv_tpye1_starttime;
	@ViewById(R.id.tv_tpye1_endtime)
	TextView				tv_tpye1_endtime;
	@ViewById(R.id.tv_tpye1_time)
	TextView				tv_tpye1_time;
	@ViewById(R.id.tv_tpye1_support)
	TextView				tv_tpye1_support;
	@ViewById(R.id.tv_tpye1_totalsmoke)
	TextView				tv_tpye1_totalsmoke;
	@ViewById(R.id.tv_tpye1_targerday)
	TextView				tv_tpye1_targerday;
	@ViewById(R.id.tv_tpye1_nototalsmoke)
	TextView				tv_tpye1_nototalsmoke;
	@ViewById(R.id.tv_tpye1_rate)
	TextView				tv_tpye1_rate;
	@ViewById(R.id.tv_model_title)
	TextView				tv_model_title;
	@ViewById(R.id.tv_targer_title)
	TextView				tv_targer_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// initView runs again from onResume, so the detail is fetched twice when the screen first
		// appears and again each time it returns to the front.
		initView();

	}

	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		initView();
	};

	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void initView() {
		user_id = SaveUserInfo.getUserId(this);
		encryption_key = ToolUtils.getEncryptionKey();
		quit_smoke_plan_id = getIntent().getStringExtra("quit_smoke_plan_id");
		getHistoryDetailResponse(quit_smoke_plan_id);
	}

	@Click
	void btn_back() {
		finish();
	}

	@Background
	void getHistoryDetailResponse(String quit_smoke_plan_id) {
		// Null means the request failed; only a toast is shown and the labels keep their layout
		// values.
		Object data = LBDataManager.getHistoryPlanDetail(encryption_key, user_id, quit_smoke_plan_id);
		if (data == null) {
			showDialog();
		} else {
			HistoryPlanDetailMsgS2C response = JSON.parseObject(data.toString(), HistoryPlanDetailMsgS2C.class);
			System.out.println(response.toString());
			historyDetailUpdate(response);
		}
	}

	@UiThread
	void showDialog() {
		DisplayUtil.showToast(getResources().getString(R.string.system_error_hint), this);
	}

	@UiThread
	void historyDetailUpdate(HistoryPlanDetailMsgS2C response) {
		// Type "1" hides the four count and rate rows, though their text is still filled below,
		// and states the target in months, so quit_smoke_months 3 gives "目标：3个月".
		if (response.smoke_type.equals("1")) {
			ll_tpye1_totalsmoke.setVisibility(View.GONE);
			ll_tpye1_targerday.setVisibility(View.GONE);
			ll_tpye1_nototalsmoke.setVisibility(View.GONE);
			ll_tpye1_rate.setVisibility(View.GONE);
			tv_model_title.setText("戒烟模式");
			tv_model_title.setTextColor(this.getResources().getColor(R.color.btn_background_color));
			tv_targer_title.setText("目标：" + response.quit_smoke_months + "个月");
			tv_tpye1_starttime.setText(response.start_time);
			tv_tpye1_endtime.setText(response.real_end_time);
			tv_tpye1_time.setText(response.exe_time);
			tv_tpye1_support.setText(response.sum_suppress + "次");
			tv_tpye1_totalsmoke.setText(response.sum_smoke + "次");
			// Counts get unit suffixes: sum_suppress 4 becomes "4次", day counts end in "天", and
			// reach_target_rate 80 shows "80%".
			tv_tpye1_targerday.setText(response.reach_target_days + "天");
			tv_tpye1_nototalsmoke.setText(response.unreach_target_days + "天");
			tv_tpye1_rate.setText(response.reach_target_rate + "%");
		} else if (response.smoke_type.equals("2")) {
			ll_tpye1_totalsmoke.setVisibility(View.VISIBLE);
			ll_tpye1_targerday.setVisibility(View.VISIBLE);
			ll_tpye1_nototalsmoke.setVisibility(View.VISIBLE);
			ll_tpye1_rate.setVisibility(View.VISIBLE);
			tv_model_title.setText("控烟模式");
			tv_model_title.setTextColor(this.getResources().getColor(R.color.btn_background_color));
			tv_targer_title.setText("目标：" + response.target_smoke_num + "支内");
			tv_tpye1_starttime.setText(response.start_time);
			tv_tpye1_endtime.setText(response.real_end_time);
			tv_tpye1_time.setText(response.exe_time);
			tv_tpye1_support.setText(response.sum_suppress + "次");
			tv_tpye1_totalsmoke.setText(response.sum_smoke + "次");
			tv_tpye1_targerday.setText(response.reach_target_days + "天");
			tv_tpye1_nototalsmoke.setText(response.unreach_target_days + "天");
			tv_tpye1_rate.setText(response.reach_target_rate + "%");
		}
	}
}

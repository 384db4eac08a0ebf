/*
 * Shows the user's smoking plan and lets them choose and submit a new one. On each start it fills
 * the daily counters from SaveUserInfo, fetches the week log on a background thread, then shows
 * totals and a ChartView on the UI thread and resets the month slider. Click handlers gather mode,
 * daily target and duration into static fields (smoke_flag, smoke_day_num_target, months). The
 * static PLANSTART flag decides whether btn_plan_start opens the next panel or asks to submit.
 * Confirming sends the plan in the background; on success the returned plan is saved locally and
 * the screen closes.
 */
package com.example.lbquitsmoke.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.example.lbquitsmoke.BLApplication;
import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.activity.utils.ChartView;
import com.example.lbquitsmoke.activity.utils.ToolUtils;
import com.example.lbquitsmoke.db.data.LBDataManager;
import com.example.lbquitsmoke.db.save.data.SaveUserInfo;
import com.example.lbquitsmoke.net.msg.user.UpdateSmokePlanMsgS2C;
import com.example.lbquitsmoke.net.msg.user.WeekLogS2C;
import com.example.lbquitsmoke.net.msg.user.bean.LogWeek;
import com.example.lbquitsmoke.parser.utils.DisplayUtil;
import com.example.lbquitsmoke.parser.utils.DpToPxUtils;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_today_plan)
public class TodayPlanActivity extends Activity {
	@ViewById(R.id.plane_line1)ImageView plane_line1;
	@ViewById(R.id.plane_line2)ImageView plane_line2;
	@ViewById(R.id.btn_back)ImageView btn_back;
	@ViewById(R.id.btn_today_plan)Button btn_today_plan;
	@ViewById(R.id.btn_update_plan)Button btn_update_plan;
	@ViewById(R.id.tv_day_smallsmoke)TextView tv_day_smallsmoke;
	@ViewById(R.id.tv_day_smoke)TextView tv_day_smoke;
	@ViewById(R.id.btn_dell_model)CheckBox btn_dell_model;
	@ViewById(R.id.btn_normal_model)CheckBox btn_normal_model;
	
	@ViewById(R.id.btn_plan_3)RadioButton btn_plan_3;
	@ViewById(R.id.btn_plan_7)RadioButton btn_plan_7;
	@ViewById(R.id.btn_plan_10)RadioButton btn_plan_10;
	@ViewById(R.id.btn_plan_15)RadioButton btn_plan_15;
	@ViewById(R.id.tv_smoke_tarrger)TextView tv_smoke_tarrger;
	@ViewById(R.id.tv_nostandard_days)TextView tv_nostandard_days;
	@ViewById(R.id.tv_plan_history_line)TextView tv_plan_history_line;
	
	@ViewById(R.id.tv_sum_smallsmoke)TextView tv_sum_smallsmoke;
	@ViewById(R.id.tv_sum_smoke)TextView tv_sum_smoke;
	@ViewById(R.id.btn_plan_start)Button btn_plan_start;
	@ViewById(R.id.btn_history)Button btn_history;
	@ViewById(R.id.tv_hint)TextView tv_hint;
	@ViewById(R.id.seekBar_month)SeekBar seekBar_month;
	@ViewById(R.id.tv_month)TextView tv_month;
	
	@ViewById(R.id.img_rotation1)ImageView img_rotation1;
	@ViewById(R.id.tv_model_hint)TextView tv_model_hint;
	@ViewById(R.id.img_rotation2)ImageView img_rotation2;
	
	@ViewById(R.id.ll_sum_smoke)LinearLayout ll_sum_smoke;
	@ViewById(R.id.ll_plan)LinearLayout ll_plan;
	@ViewById(R.id.ll_plan_line)LinearLayout ll_plan_line;
	@ViewById(R.id.ll_stop_smoke)LinearLayout ll_stop_smoke;
	@ViewById(R.id.ll_strake_today)LinearLayout ll_strake_today;
	@ViewById(R.id.ll_plan_inner)LinearLayout ll_plan_inner;
	@ViewById(R.id.tv_model1_titlehint)TextView tv_model1_titlehint;
	@ViewById(R.id.tv_model2_titlehint)TextView tv_model2_titlehint;
	@ViewById(R.id.tv_plan_title)TextView tv_plan_title;
	@ViewById(R.id.linear_plan_model)LinearLayout linear_plan_model;
	/**
	 * Static, so shared by every instance of this screen. When true, the next btn_plan_start press
	 * reveals the panel for the current mode; when false, it asks to submit. It is set back to
	 * true on pause, on either tab click and after confirming; the plan radio buttons set it to
	 * false.
	 */
	static boolean PLANSTART = true;
	static boolean CHANGEMODLESURE = false;
	private String smoke_month;//减少吸烟月。
	private String quit_smoke_months;
	private DisplayMetrics displaysMetrics;
	/**
	 * width is the screen width in pixels plus 50, and fDensity is the pixel step per slider unit
	 * used to place the month label under the SeekBar.
	 */
	private double width;
	private double fDensity;
	private double width_num;
	private double fDensity_num;
	/**
	 * Read from the launching intent; when the extra is absent it is 0 and neither tab branch in
	 * initView runs, so the layout's own visibility stays.
	 */
	private int updatePlane ;//1 推荐计划 ,2 修改计划 
	/**
	 * These static fields hold the request parameters that the confirmation dialog's callback
	 * reads when it sends the plan.
	 */
	public static String user_id;
	public static String smoke_flag;
	public static String months;
	public static String encryption_key;
	private String numbers;
	public static String smoke_day_num_target;
	ChartView chartView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs each time the screen becomes visible again, for example on return from
		// HistoryPlanActivity_, so the week log is fetched again and the slider is reset each
		// time.
		initView();
		initSeekBarProgress();
	}
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		PLANSTART = true;
	}
	private void initView(){
		displaysMetrics = getResources().getDisplayMetrics();
		width = displaysMetrics.widthPixels + 50;
		// Example: widthPixels 1080 gives width 1130; if dip2px(100) is 300, fDensity is (1130 -
		// 300) / 100 = 8.3.
		fDensity = (width - DpToPxUtils.dip2px(this, 100)) / 100;
		
		if(SaveUserInfo.getSmokeType(getApplicationContext()).equals("1")){//地狱
			tv_plan_title.setText(getResources().getString(R.string.plan_title_text_dell));
		}else if (SaveUserInfo.getSmokeType(getApplicationContext()).equals("2")) {
			tv_plan_title.setText(getResources().getString(R.string.plan_title_text_normal));
		}
		
		// Pre-checks the radio button that matches the saved daily count; any other value falls
		// back to the 3-per-day button.
		if(SaveUserInfo.getSmokeNum(getApplicationContext()).equals("3")){
			btn_plan_3.setChecked(true);
		}else if (SaveUserInfo.getSmokeNum(getApplicationContext()).equals("7")) {
			btn_plan_7.setChecked(true);
		}else if (SaveUserInfo.getSmokeNum(getApplicationContext()).equals("10")) {
			btn_plan_10.setChecked(true);
		}else if (SaveUserInfo.getSmokeNum(getApplicationContext()).equals("15")) {
			btn_plan_15.setChecked(true);
		}else {
			btn_plan_3.setChecked(true);
		}
		
		tv_day_smallsmoke.setText(SaveUserInfo.getSuppressNum(getApplicationContext())+" 支");
		tv_day_smoke.setText(SaveUserInfo.getMyNum(getApplicationContext())+" 支");
		// The key and user id are kept in static fields so that updateSmokePlan can later send
		// them with the new plan.
		encryption_key = ToolUtils.getEncryptionKey();
		user_id = SaveUserInfo.getUserId(getApplicationContext());
		// getWeekLog returns at once because it runs in the background; its result is posted back
		// to this main thread, so it is handled only after initView returns, by which time
		// chartView below has been created.
		getWeekLog(encryption_key,user_id);
		chartView = new ChartView(TodayPlanActivity.this);
		updatePlane = getIntent().getIntExtra("updatePlane", 0);
		// Value 1 opens the recommended-plan tab, with the same view changes as btn_today_plan.
		if(updatePlane == 1){
			PLANSTART = true;
			ll_plan.setVisibility(View.VISIBLE);
			btn_today_plan.setTextColor(getResources().getColor(R.color.btn_background_color));
			ll_plan_inner.setVisibility(View.GONE);
			btn_plan_start.setVisibility(View.GONE);
			btn_today_plan.setTextColor(getResources().getColor(R.color.btn_background_color));
			btn_update_plan.setTextColor(getResources().getColor(R.color.pk_content));
			plane_line1.setBackgroundColor(getResources().getColor(R.color.btn_background_color));
			plane_line2.setBackgroundColor(getResources().getColor(R.color.relogin_health_startline_color));
		}else if (updatePlane == 2) {
			ll_plan.setVisibility(View.GONE);
			ll_strake_today.setVisibility(View.GONE);
			ll_stop_smoke.setVisibility(View.GONE);
			PLANSTART = true;
			if(SaveUserInfo.getSmokeType(getApplicationContext()).equals("1")){//地狱
				btn_dell_model.setChecked(true);
				btn_normal_model.setChecked(false);
				img_rotation1.setVisibility(View.VISIBLE);
				img_rotation2.setVisibility(View.INVISIBLE);
				tv_model_hint.setText(getResources().getString(R.string.tv_model_hint1));
				tv_model2_titlehint.setTextColor(getResources().getColor(R.color.btn_background_color));
				tv_model1_titlehint.setTextColor(getResources().getColor(R.color.white));
				btn_dell_model.setTextColor(getResources().getColor(R.color.white));
				btn_normal_model.setTextColor(getResources().getColor(R.color.btn_background_color));
			}else if (SaveUserInfo.getSmokeType(getApplicationContext()).equals("2")) {
				img_rotation1.setVisibility(View.INVISIBLE);
				img_rotation2.setVisibility(View.VISIBLE);//普通
				tv_model_hint.setText(getResources().getString(R.string.tv_model_hint2));
				tv_model2_titlehint.setTextColor(getResources().getColor(R.color.white));
				tv_model1_titlehint.setTextColor(getResources().getColor(R.color.btn_background_color));
				btn_dell_model.setChecked(false);
				btn_normal_model.setChecked(true);
				btn_dell_model.setTextColor(getResources().getColor(R.color.btn_background_color));
				btn_normal_model.setTextColor(getResources().getColor(R.color.white));
			}
			ll_plan_inner.setVisibility(View.VISIBLE);//计划 空的界面。
			linear_plan_model.setVisibility(View.VISIBLE);
			btn_plan_start.setVisibility(View.VISIBLE);
			tv_hint.setText(getResources().getString(R.string.smoke_more_person));
			// Initial request values: mode "1" uses target "0", mode "2" uses "3"; in mode 2,
			// btn_plan_start later picks the target again from the checked radio button.
			if(SaveUserInfo.getSmokeType(getApplicationContext()).equals("1")){
				smoke_flag = "1";
				smoke_day_num_target = "0";
				BLApplication.REGIST_MODEL = 1;
			}else if (SaveUserInfo.getSmokeType(getApplicationContext()).equals("2")) {
				smoke_flag = "2";
				smoke_day_num_target = "3";
				BLApplication.REGIST_MODEL = 2;
			}
			btn_update_plan.setTextColor(getResources().getColor(R.color.btn_background_color));
			btn_today_plan.setTextColor(getResources().getColor(R.color.pk_content));
			plane_line2.setBackgroundColor(getResources().getColor(R.color.btn_background_color));
			plane_line1.setBackgroundColor(getResources().getColor(R.color.relogin_health_startline_color));
		}
	}
	
	private void initSeekBarProgress(){//初始月份进度及其标签位置
		// The progress is set before the listener is attached, so onProgressChanged does not fire;
		// months and the label are therefore set by hand to match progress 3.
		seekBar_month.setProgress(3);
		seekBar_month.setOnSeekBarChangeListener(mSeekChangeMonth);
		LinearLayout.LayoutParams paramsStrength_years = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		months = "9";
		// 60 is 3 * 20, the same leftMargin rule the listener uses for progress 3; with fDensity
		// 8.3 it gives 498 px.
		paramsStrength_years.leftMargin = (int) (60*fDensity);
		tv_month.setLayoutParams(paramsStrength_years);
		tv_month.setText("9个月");
	}
	
	private SeekBar.OnSeekBarChangeListener  mSeekChangeMonth = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// months is first set to progress + 1 and then replaced for steps 0 to 5: 0→"1",
			// 1→"3", 2→"6", 3→"9", 4→"12" (label "1年"), 5→"24" (label "2年"). A progress outside 0
			// to 5 keeps the progress + 1 value.
			months = String.valueOf(progress+1);
			LinearLayout.LayoutParams paramsStrength_years = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// The label moves 20 units per step; for example, progress 5 with fDensity 8.3 gives a
			// margin of 830 px.
			paramsStrength_years.leftMargin = (int) (progress*20*fDensity);
			tv_month.setLayoutParams(paramsStrength_years);
			if(progress == 0){
				months = "1";
				tv_month.setText(months + "个月");
			}else if (progress == 1) {
				months = "3";
				tv_month.setText(months + "个月");
			}else if (progress == 2) {
				months = "6";
				tv_month.setText(months + "个月");
			}else if (progress == 3) {
				months = "9";
				tv_month.setText(months + "个月");
			}else if (progress == 4) {
				months = "12";
				tv_month.setText("1年");
			}else if (progress == 5) {
				months = "24";
				tv_month.setText("2年");
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Copies the month value into smoke_month only when the user releases the slider.
			smoke_month = months;
		}

	};
	
	@Click void btn_back(){
		finish();
	}
	
	@Click void btn_history(){
		Intent i = new Intent(getApplicationContext(),HistoryPlanActivity_.class);
		startActivity(i);
	}
	
	@Click void btn_today_plan(){//推荐计划
		// Recommended-plan tab: hides the edit panel and start button and highlights this tab and
		// its underline.
		PLANSTART = true;
		ll_plan.setVisibility(View.VISIBLE);
		btn_today_plan.setTextColor(getResources().getColor(R.color.btn_background_color));
		ll_plan_inner.setVisibility(View.GONE);
		btn_plan_start.setVisibility(View.GONE);
		btn_today_plan.setTextColor(getResources().getColor(R.color.btn_background_color));
		btn_update_plan.setTextColor(getResources().getColor(R.color.pk_content));
		plane_line1.setBackgroundColor(getResources().getColor(R.color.btn_background_color));
		plane_line2.setBackgroundColor(getResources().getColor(R.color.relogin_health_startline_color));
	}
	
	@Click void btn_update_plan(){//修改计划
		ll_plan.setVisibility(View.GONE);
		ll_strake_today.setVisibility(View.GONE);
		ll_stop_smoke.setVisibility(View.GONE);
		// Starting the edit flow resets PLANSTART, so the first press of btn_plan_start reveals
		// the mode panel instead of submitting.
		PLANSTART = true;
		// Like initView, this branch also sets BLApplication.REGIST_MODEL, which btn_plan_start
		// uses to pick the panel.
		if(SaveUserInfo.getSmokeType(getApplicationContext()).equals("1")){//地狱
			btn_dell_model.setChecked(true);
			btn_normal_model.setChecked(false);
			img_rotation1.setVisibility(View.VISIBLE);
			img_rotation2.setVisibility(View.INVISIBLE);
			tv_model_hint.setText(getResources().getString(R.string.tv_model_hint1));
			tv_model2_titlehint.setTextColor(getResources().getColor(R.color.btn_background_color));
			tv_model1_titlehint.setTextColor(getResources().getColor(R.color.white));
			btn_dell_model.setTextColor(getResources().getColor(R.color.white));
			btn_normal_model.setTextColor(getResources().getColor(R.color.btn_background_color));
			BLApplication.REGIST_MODEL = 1;
			smoke_flag = "1";
		}else if (SaveUserInfo.getSmokeType(getApplicationContext()).equals("2")) {
			img_rotation1.setVisibility(View.INVISIBLE);
			img_rotation2.setVisibility(View.VISIBLE);//普通
			tv_model_hint.setText(getResources().getString(R.string.tv_model_hint2));
			tv_model2_titlehint.setTextColor(getResources().getColor(R.color.white));
			tv_model1_titlehint.setTextColor(getResources().getColor(R.color.btn_background_color));
			btn_dell_model.setChecked(false);
			btn_normal_model.setChecked(true);
			btn_dell_model.setTextColor(getResources().getColor(R.color.btn_background_color));
			btn_normal_model.setTextColor(getResources().getColor(R.color.white));
			BLApplication.REGIST_MODEL = 2;
			smoke_flag = "2";
		}
		ll_plan_inner.setVisibility(View.VISIBLE);
		linear_plan_model.setVisibility(View.VISIBLE);
		btn_plan_start.setVisibility(View.VISIBLE);
		tv_hint.setText(getResources().getString(R.string.smoke_more_person));
		// Resets the target to "0" for both modes; in mode 2, btn_plan_start later replaces it
		// with the checked radio button's value.
		smoke_day_num_target = "0";
		btn_update_plan.setTextColor(getResources().getColor(R.color.btn_background_color));
		btn_today_plan.setTextColor(getResources().getColor(R.color.pk_content));
		plane_line2.setBackgroundColor(getResources().getColor(R.color.btn_background_color));
		plane_line1.setBackgroundColor(getResources().getColor(R.color.relogin_health_startline_color));
	}
	
	/**
	 * Selects mode 1: smoke_flag "1", daily target "0", and REGIST_MODEL 1 so btn_plan_start shows
	 * the duration panel.
	 */
	@Click void btn_dell_model(){
		ll_strake_today.setVisibility(View.GONE);
		img_rotation1.setVisibility(View.VISIBLE);
		img_rotation2.setVisibility(View.INVISIBLE);
		tv_model_hint.setText("地狱模式");
		BLApplication.REGIST_MODEL = 1;
		tv_model_hint.setText(getResources().getString(R.string.tv_model_hint1));
		tv_model2_titlehint.setTextColor(getResources().getColor(R.color.btn_background_color));
		tv_model1_titlehint.setTextColor(getResources().getColor(R.color.white));
		smoke_flag = "1";
		smoke_day_num_target = "0";
		btn_dell_model.setChecked(true);
		btn_normal_model.setChecked(false);
		btn_dell_model.setTextColor(getResources().getColor(R.color.white));
		btn_normal_model.setTextColor(getResources().getColor(R.color.btn_background_color));
	}
	
	/**
	 * Selects mode 2: smoke_flag "2", daily target "3", and REGIST_MODEL 2 so btn_plan_start shows
	 * the daily-count panel.
	 */
	@Click void btn_normal_model(){
		ll_strake_today.setVisibility(View.GONE);
		img_rotation1.setVisibility(View.INVISIBLE);
		img_rotation2.setVisibility(View.VISIBLE);
		tv_model_hint.setText("普通模式");
		BLApplication.REGIST_MODEL = 2;
		btn_dell_model.setChecked(false);
		btn_normal_model.setChecked(true);
		tv_model_hint.setText(getResources().getString(R.string.tv_model_hint2));
		tv_model2_titlehint.setTextColor(getResources().getColor(R.color.white));
		tv_model1_titlehint.setTextColor(getResources().getColor(R.color.btn_background_color));
		smoke_flag = "2";
		smoke_day_num_target = "3";
		btn_dell_model.setTextColor(getResources().getColor(R.color.btn_background_color));
		btn_normal_model.setTextColor(getResources().getColor(R.color.white));
	}
	
	/**
	 * Each plan radio button sets its own daily target and clears PLANSTART, so the next start
	 * press goes straight to the network check and confirmation dialog.
	 */
	@Click void btn_plan_3(){//3支一天
		smoke_day_num_target = "3";
		tv_hint.setText(getResources().getString(R.string.smoke_more_person1));
		PLANSTART = false;
	}
	
	@Click void btn_plan_7(){//7支一天
		smoke_day_num_target = "7";
		tv_hint.setText(getResources().getString(R.string.smoke_more_person2));
		PLANSTART = false;
	}
	
	@Click void btn_plan_10(){//10支一天
		smoke_day_num_target = "10";
		tv_hint.setText(getResources().getString(R.string.smoke_more_person2));
		PLANSTART = false;
	}
	
	@Click void btn_plan_15(){//15支一天
		smoke_day_num_target = "15";
		tv_hint.setText(getResources().getString(R.string.smoke_more_person));
		PLANSTART = false;
	}
	
	/**
	 * A two-step button. The first press, with PLANSTART true, swaps the mode chooser for the
	 * panel of the selected mode and sets the request values. The next press submits.
	 */
	@Click void btn_plan_start(){//开始。修改
		if(PLANSTART){
			if(BLApplication.REGIST_MODEL == 1){
				ll_strake_today.setVisibility(View.GONE);
				linear_plan_model.setVisibility(View.GONE);
				ll_stop_smoke.setVisibility(View.VISIBLE);
				smoke_day_num_target = "0";
				// Replays the listener with the slider's current position so months matches it;
				// for example, progress 2 gives "6", which replaces the "0" the mode 2 branch may
				// have left.
				mSeekChangeMonth.onProgressChanged(seekBar_month, seekBar_month.getProgress(), false);
			}else if (BLApplication.REGIST_MODEL == 2) {
				ll_strake_today.setVisibility(View.VISIBLE);
				linear_plan_model.setVisibility(View.GONE);
				ll_stop_smoke.setVisibility(View.GONE);
				// Mode 2 has no duration, so months is sent as "0".
				months = "0";
				// Takes the first checked of the 7, 10 and 15 buttons, or "3" if none of them is
				// checked.
				smoke_day_num_target = btn_plan_7.isChecked() ? "7" : btn_plan_10.isChecked() ? "10" : btn_plan_15.isChecked() ? "15" : "3";
			}
			PLANSTART = false;
		}else{
			// Without a network connection only an alert is shown, and PLANSTART stays false so
			// the next press tries again.
			if(!ToolUtils.checkNet(TodayPlanActivity.this)){
				ToolUtils.alertDialog(TodayPlanActivity.this);
			}else {//发送修改计划提示
				changeModelSureDialog(TodayPlanActivity.this, "修改计划", "修改即视为放弃确认要修改计划重新来过？");
			}
		}
	}
	
	public void changeModelSureDialog(Context context,String title,String content) {  
		AlertDialog.Builder builder = new AlertDialog.Builder(context);  
		builder.setIcon(R.drawable.ic_launcher);  
		builder.setTitle(title);  
		builder.setMessage(content);  
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {  
			@Override  
			public void onClick(DialogInterface dialog, int which) {  
				// The static request fields are read when the user confirms, not when the dialog
				// was built, so any change made after the dialog opened is sent.
				updateSmokePlan(encryption_key, user_id, smoke_flag,smoke_day_num_target, months);
				PLANSTART = true;
			}  
		});  
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override  
			public void onClick(DialogInterface dialog, int which) {  
			}  
		});  
		builder.create();  
		builder.show();  
	}
	
	/**
	 * Runs off the UI thread; a null result from LBDataManager shows the generic error toast, and
	 * otherwise the JSON is parsed and handed to the UI thread.
	 */
	@Background void getWeekLog(String encryption_key,String user_id){
		Object data = LBDataManager.getWeekLogObject(encryption_key, user_id);
		if(data == null){
			showDialog();
		}else {
			WeekLogS2C info = JSON.parseObject(data.toString(), WeekLogS2C.class);
			System.out.println(info.toString());
			getWeekLogUpdate(info);
		}
	}
	@UiThread void showDialog(){
		DisplayUtil.showToast(getResources().getString(R.string.system_error_hint), TodayPlanActivity.this);
	}
	
	/**
	 * info.msg 0 means success; any other value takes the zeroed error branch and shows
	 * info.msginfo.
	 */
	@UiThread void getWeekLogUpdate(WeekLogS2C info){
		if(info.msg == 0){
			if(SaveUserInfo.getSmokeType(getApplicationContext()).equals("1")){//地狱
				tv_sum_smallsmoke.setText(info.sum_less_smoke + " 支");//总减少支
				tv_sum_smoke.setText(info.sum_smoke + " 支");//总吸烟支
				
				tv_smoke_tarrger.setText(getResources().getString(R.string.plan_smoke_tarrget1) + info.user_smoke_target + "个月");//戒烟目标
				// Adds one to the day difference from the saved plan start, so a result of 4 shows
				// as day 5. The value is also stored in BLApplication.diffDay.
				BLApplication.diffDay = ToolUtils.getDiffDay(SaveUserInfo.getSmokePlanStartTime(getApplicationContext()),getApplicationContext())+1;
				tv_nostandard_days.setText(getResources().getString(R.string.plan_no_standard_days1)+ BLApplication.diffDay + "天");//地狱连续坚持
				tv_plan_history_line.setText(getResources().getString(R.string.plan_smoke_tarrget3));
				tv_plan_history_line.setVisibility(View.VISIBLE);
				ll_sum_smoke.setVisibility(View.GONE);
			}else if (SaveUserInfo.getSmokeType(getApplicationContext()).equals("2")) {
				tv_sum_smallsmoke.setText(info.sum_less_smoke + " 支");
				tv_sum_smoke.setText(info.sum_smoke + " 支");
				
				tv_smoke_tarrger.setText(getResources().getString(R.string.plan_smoke_tarrget2) + info.user_smoke_target + "支内");
				tv_nostandard_days.setText(getResources().getString(R.string.plan_no_standard_days2)+ info.history_no_standard_days + "天");
				tv_plan_history_line.setText(getResources().getString(R.string.plan_smoke_tarrget3));
				tv_plan_history_line.setVisibility(View.VISIBLE);
				ll_sum_smoke.setVisibility(View.VISIBLE);
			}
			
			String[] logStr = null;
			// Builds one entry per day from user_today_smoke_num; a null or empty list leaves
			// logStr null, and the chart gets no data, as on the error path.
			if(info.smokelog_list_lanbai != null && info.smokelog_list_lanbai.size() > 0){
				logStr = new String[info.smokelog_list_lanbai.size()];
				for (int i = 0; i < info.smokelog_list_lanbai.size(); i++) {
					LogWeek logWeek = info.smokelog_list_lanbai.get(i);
					logStr[i] = logWeek.user_today_smoke_num;
				}
			}
			
			chartView.SetInfo(logStr, getWindowManager().getDefaultDisplay());
			// Replaces the chart with the ChartView created in initView. On the error path below,
			// the chart is still added, with no data.
			ll_plan_line.removeAllViews();
			ll_plan_line.addView(chartView);
		}else {//error
			
			// Error display: the totals are zeroed, and in mode 1 the target line is hidden.
			if(SaveUserInfo.getSmokeType(getApplicationContext()).equals("1")){//地狱
				tv_sum_smallsmoke.setText("0支");//总减少支
				tv_sum_smoke.setText("0");//总吸烟支
				
				tv_smoke_tarrger.setVisibility(View.GONE);//戒烟目标
				tv_nostandard_days.setText(getResources().getString(R.string.plan_no_standard_days1)+ "0\t天");//地狱连续坚持
				ll_sum_smoke.setVisibility(View.GONE);
			}else if (SaveUserInfo.getSmokeType(getApplicationContext()).equals("2")) {
				tv_sum_smallsmoke.setText("0");
				tv_sum_smoke.setText("0");
				
				tv_smoke_tarrger.setText(getResources().getString(R.string.plan_smoke_tarrget2) + 0 + "\t支内");
				tv_nostandard_days.setText(getResources().getString(R.string.plan_no_standard_days2)+ 0 + "\t天");
				ll_sum_smoke.setVisibility(View.VISIBLE);
			}
			
			chartView.SetInfo(null, getWindowManager().getDefaultDisplay());
			ll_plan_line.removeAllViews();
			ll_plan_line.addView(chartView);
			DisplayUtil.showToast(info.msginfo, TodayPlanActivity.this);
		}
	}
	
	/**
	 * Sends the chosen plan off the UI thread; a null result shows the generic error toast, and
	 * otherwise the parsed reply goes to updateSmokePlaUpdate.
	 */
	@Background void updateSmokePlan(String encryption_key,String user_id,String type,String day_smoke_tarrage,String quit_smoke_months){
		Object data = LBDataManager.updateSmokePlan(encryption_key, user_id, type, day_smoke_tarrage, quit_smoke_months);
		if(data == null){
			showDialog();
		}else {
			UpdateSmokePlanMsgS2C info = JSON.parseObject(data.toString(), UpdateSmokePlanMsgS2C.class);
			System.out.println(info.toString());
			updateSmokePlaUpdate(info);
		}
	}
	
	@UiThread void updateSmokePlaUpdate(UpdateSmokePlanMsgS2C info){
		if(info.msg == 0){
			// The daily count is saved from this screen's static target, while the type and start
			// and end times come from the server reply.
			SaveUserInfo.saveSmokeNum(getApplicationContext(), smoke_day_num_target);
			SaveUserInfo.saveSmokeType(getApplicationContext(), info.smoke_type);
			SaveUserInfo.saveSmokePlanStartTime(getApplicationContext(), info.smoke_plan_start_time);
			SaveUserInfo.saveSmokeEndTime(getApplicationContext(), info.plan_end_time);
			// Both daily counters are reset to zero so the new plan starts from an empty count;
			// BLApplication.isUpdatePlan is then set before the screen closes.
			SaveUserInfo.saveSuppressNum(getApplicationContext(), 0);
			SaveUserInfo.saveMyNum(getApplicationContext(), "0");
			BLApplication.isUpdatePlan = true;
			finish();
		}else {
			DisplayUtil.showToast(info.msginfo, TodayPlanActivity.this);
		}
	}
	
}

/*
 * Shows a read-only health summary built from values saved in SaveUserInfo: an overall score in a
 * circular bar, a hint based on the user's percentile, and seven disabled seek bars, each with a
 * percentage label. initview runs from onStart, so the values are re-read and the views rebuilt
 * every time the activity becomes visible. Every stored value is a string; an empty string becomes
 * 0 and any other string is parsed with Integer.valueOf. Each label is shifted right in proportion
 * to its number, using a factor computed from the screen width, so it sits roughly above its bar's
 * thumb.
 */
package com.example.lbquitsmoke.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.activity.utils.HealthDetailCircleBar;
import com.example.lbquitsmoke.db.save.data.SaveUserInfo;
import com.example.lbquitsmoke.parser.utils.DpToPxUtils;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_health)
public class HealthActivity extends Activity {
	@ViewById(R.id.btn_back)
	ImageView btn_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		initview();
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
	}

	String create_time;
	@ViewById(R.id.seekBar_vital_capacity)
	SeekBar seekBar_vital_capacity;
	@ViewById(R.id.seekBar_mucousy)
	SeekBar seekBar_mucousy;
	@ViewById(R.id.seekBar_chest_tightness_weak)
	SeekBar seekBar_chest_tightness_weak;
	@ViewById(R.id.seekBar_disgusting_retch)
	SeekBar seekBar_disgusting_retch;
	@ViewById(R.id.seekBar_respiratory_disease)
	SeekBar seekBar_respiratory_disease;
	@ViewById(R.id.seekBar_coronary_heart_disease)
	SeekBar seekBar_coronary_heart_disease;
	@ViewById(R.id.seekBar_rate_of_lung_cancer)
	SeekBar seekBar_rate_of_lung_cancer;
	@ViewById(R.id.tv_stop_smoke_day)
	TextView tv_stop_smoke_day;
	@ViewById(R.id.tv_vital_capacity)
	TextView tv_vital_capacity;
	@ViewById(R.id.tv_mucousy)
	TextView tv_mucousy;
	@ViewById(R.id.tv_chest_tightness_weak)
	TextView tv_chest_tightness_weak;
	@ViewById(R.id.tv_disgusting_retch)
	TextView tv_disgusting_retch;
	@ViewById(R.id.tv_respiratory_disease)
	TextView tv_respiratory_disease;
	@ViewById(R.id.tv_coronary_heart_disease)
	TextView tv_coronary_heart_disease;
	@ViewById(R.id.tv_rate_of_lung_cancer)
	TextView tv_rate_of_lung_cancer;
	private DisplayMetrics displaysMetrics;
	private double width;
	private double fDensity;
	private String tvVitalCapacity;
	private String tvMucousy;
	private String tvChestTightNessWeak;
	@ViewById(R.id.tv_num)
	TextView tv_num;
	@ViewById(R.id.health_detailindex_circlebar)
	HealthDetailCircleBar health_detailindex_circlebar;
	int scroe;
	public int vital_capacity_max;
	public int vital_capacity;
	public int mucousy;
	public int chest_tightness_weak;
	public int disgusting_retch;
	public int respiratory_disease;
	public int coronary_heart_disease;
	public int rate_of_lung_cancer;
    @ViewById(R.id.tv_health_index_hint)
    TextView tv_health_index_hint;
	private String encryption_key;

	public void initview() {
		// The bars are disabled so the user cannot drag them; they only display the stored values.
		seekBar_vital_capacity.setEnabled(false);
		seekBar_mucousy.setEnabled(false);
		seekBar_chest_tightness_weak.setEnabled(false);
		seekBar_coronary_heart_disease.setEnabled(false);
		seekBar_disgusting_retch.setEnabled(false);
		seekBar_respiratory_disease.setEnabled(false);
		seekBar_rate_of_lung_cancer.setEnabled(false);
		// getPercent is read again for each test and for the text; a value below 80 shows a
		// warning hint and 80 or above shows a congratulating one, so exactly one branch applies.
		if(SaveUserInfo.getPercent(getApplicationContext())<80){
			tv_health_index_hint.setText("糟糕了！健康低于"+SaveUserInfo.getPercent(getApplicationContext())+"% 网友，快戒烟吧！");
		}else if(SaveUserInfo.getPercent(getApplicationContext())>=80){
			tv_health_index_hint.setText("哎哟，不错哦！你打败了"+SaveUserInfo.getPercent(getApplicationContext())+"% 网友！");	
		}
		create_time = SaveUserInfo.getRegistTime(getApplicationContext());// 时间
		long curTime = System.currentTimeMillis();
		Log.e("curTime==========", curTime+"");
		tv_stop_smoke_day.setText("健康指数");

		// Pixels per percent point used to place the value labels above the seek bars
		displaysMetrics = getResources().getDisplayMetrics();
		// Takes 150 px and then dip2px(100) off the screen width and divides by 100. Example:
		// widthPixels 1080 gives width 930; if dip2px returns 300, fDensity is 6.3, so a value of
		// 40 gets a left margin of 252 px.
		width = displaysMetrics.widthPixels - 150;
		fDensity = ((width - DpToPxUtils.dip2px(this, 100F)) / 100);
		// Every metric below follows this pattern: an empty stored string falls back to 0, and any
		// other string must parse as an int or Integer.valueOf throws NumberFormatException.
		if (!SaveUserInfo.getRateOfLungCancer(getApplicationContext()).equals("")) {
			rate_of_lung_cancer = Integer.valueOf(SaveUserInfo
					.getRateOfLungCancer(getApplicationContext()));
		} else {
			rate_of_lung_cancer = 0;
		}
		if (!SaveUserInfo.getCoronaryHeartDisease(getApplicationContext()).equals("")) {
			coronary_heart_disease = Integer.valueOf(SaveUserInfo
					.getCoronaryHeartDisease(getApplicationContext()));
		} else {
			coronary_heart_disease = 0;
		}
		if (!SaveUserInfo.getRespiratoryDisease(getApplicationContext()).equals("")) {
			respiratory_disease = Integer.valueOf(SaveUserInfo
					.getRespiratoryDisease(getApplicationContext()));
		} else {
			respiratory_disease = 0;
		}
		if (!SaveUserInfo.getDisgustingRetch(getApplicationContext()).equals("")) {
			disgusting_retch = Integer.valueOf(SaveUserInfo
					.getDisgustingRetch(getApplicationContext()));
		} else {
			disgusting_retch = 0;
		}
		if (!SaveUserInfo.getTightNessWeek(getApplicationContext()).equals("")) {
			chest_tightness_weak = Integer.valueOf(SaveUserInfo
					.getTightNessWeek(getApplicationContext()));
		} else {
			chest_tightness_weak = 0;
		}
		if (!SaveUserInfo.getMucousy(getApplicationContext()).equals("")) {
			mucousy = Integer.valueOf(SaveUserInfo.getMucousy(getApplicationContext()));
		} else {
			mucousy = 0;
		}
		if (!SaveUserInfo.getCapacityMax(getApplicationContext()).equals("")) {
			vital_capacity_max = Integer.valueOf(SaveUserInfo
					.getCapacityMax(getApplicationContext()));
		} else {
			vital_capacity_max = 0;
		}
		if (!SaveUserInfo.getCapacity(getApplicationContext()).equals("")) {
			vital_capacity = Integer.valueOf(SaveUserInfo.getCapacity(getApplicationContext()));
		} else {
			vital_capacity = 0;
		}
		if (!SaveUserInfo.getHealth(getApplicationContext()).equals("")) {
			scroe = Integer.valueOf(SaveUserInfo.getHealth(getApplicationContext()));
		} else {
			scroe = 0;
		}

		// The score is drawn before the bars are filled; with no stored health value it shows 0.
		health_detailindex_circlebar.update(scroe, 10);

		// Only this bar takes its max from stored data (vital_capacity_max, which is 0 when
		// unset); the other six keep the max their layout gives them.
		seekBar_vital_capacity.setMax(vital_capacity_max);
		seekBar_vital_capacity.setProgress(vital_capacity);
		tvVitalCapacity = vital_capacity + "";
		// Each label gets a new LayoutParams that replaces the one from the layout, and only
		// leftMargin is set; vital capacity 50 with fDensity 6.3 places the label 315 px from the
		// left.
		LinearLayout.LayoutParams paramsStrength_num = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		paramsStrength_num.leftMargin = (int) (vital_capacity * fDensity);
		tv_vital_capacity.setLayoutParams(paramsStrength_num);
		tv_vital_capacity.setText(tvVitalCapacity + "%");

		// Same placement as the vital capacity label; the text is the raw stored number followed
		// by a percent sign.
		seekBar_mucousy.setProgress(mucousy);
		tvMucousy = mucousy + "";
		LinearLayout.LayoutParams paramsStrength_num2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		paramsStrength_num2.leftMargin = (int) (mucousy * fDensity);
		tv_mucousy.setLayoutParams(paramsStrength_num2);
		tv_mucousy.setText(tvMucousy + "%");

		seekBar_chest_tightness_weak.setProgress(chest_tightness_weak);
		LinearLayout.LayoutParams paramsStrength_num3 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		paramsStrength_num3.leftMargin = (int) (chest_tightness_weak * fDensity);
		tv_chest_tightness_weak.setLayoutParams(paramsStrength_num3);
		tv_chest_tightness_weak.setText(chest_tightness_weak + "%");

		seekBar_disgusting_retch.setProgress(disgusting_retch);
		LinearLayout.LayoutParams paramsStrength_num4 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		paramsStrength_num4.leftMargin = (int) (disgusting_retch * fDensity);
		tv_disgusting_retch.setLayoutParams(paramsStrength_num4);
		tv_disgusting_retch.setText(disgusting_retch + "%");

		seekBar_respiratory_disease.setProgress(respiratory_disease);
		LinearLayout.LayoutParams paramsStrength_num5 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		paramsStrength_num5.leftMargin = (int) (respiratory_disease * fDensity);
		tv_respiratory_disease.setLayoutParams(paramsStrength_num5);
		tv_respiratory_disease.setText(respiratory_disease + "%");

		seekBar_coronary_heart_disease.setProgress(coronary_heart_disease);
		LinearLayout.LayoutParams paramsStrength_num6 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		paramsStrength_num6.leftMargin = (int) (coronary_heart_disease * fDensity);
		tv_coronary_heart_disease.setLayoutParams(paramsStrength_num6);
		tv_coronary_heart_disease.setText(coronary_heart_disease + "%");

		seekBar_rate_of_lung_cancer.setProgress(rate_of_lung_cancer);
		LinearLayout.LayoutParams paramsStrength_num7 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		paramsStrength_num7.leftMargin = (int) (rate_of_lung_cancer * fDensity);
		tv_rate_of_lung_cancer.setLayoutParams(paramsStrength_num7);
		tv_rate_of_lung_cancer.setText(rate_of_lung_cancer + "%");
	}

	@Click
	void btn_regist() {
		// Starts the generated RegistActivity_ subclass, because that class holds the
		// AndroidAnnotations layout and view injection.
		Intent intent = new Intent(getApplicationContext(), RegistActivity_.class);
		startActivity(intent);
	}

	@Click
	void btn_back() {
		finish();
	}
}

/*
 * Lets a new user pick one of two smoking modes while registering, and keeps the choice in
 * SaveRegistInfo as a flag: "1" for the first mode and "2" for the second. Each time the screen
 * starts, initView reads the stored flag and redraws the two checkboxes, the rotation images and
 * the hint texts to match. The two mode click handlers draw those same states and also store the
 * flag. The register button makes sure some flag is stored and then opens RegistStartActivity_,
 * while the login and back buttons leave the screen.
 */
package com.example.lbquitsmoke.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.LocationClientOption;
import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.activity.utils.ActivityStack;
import com.example.lbquitsmoke.db.save.data.SaveRegistInfo;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_regist_mobel)
public class RegistModelActivity extends Activity{
	
	/**
	 * These are the flag values written through SaveRegistInfo.setSmoke_flag;
	 * RegistStartActivity's options store the same "1" and "2".
	 */
	String DELL_MODEL = "1";
	String NORMAL_MODEL = "2";
	
	@ViewById(R.id.btn_dell_model)
	CheckBox btn_dell_model;
	@ViewById(R.id.btn_normal_model)
	CheckBox btn_normal_model;
	@ViewById(R.id.btn_regist_model)
	Button btn_regist_model;
	@ViewById(R.id.img_rotation1)
	ImageView img_rotation1;
	@ViewById(R.id.img_rotation2)
	ImageView img_rotation2;
	@ViewById(R.id.tv_hint)
	TextView tv_hint;
	@ViewById(R.id.btn_back)
	ImageView btn_back;
	@ViewById(R.id.btn_login)
	Button btn_login;
	@ViewById(R.id.tv_model_hint)
	TextView tv_model_hint;
	@ViewById(R.id.tv_model1_titlehint)
	TextView tv_model1_titlehint;
	@ViewById(R.id.tv_model2_titlehint)
	TextView tv_model2_titlehint;
	
	
	public String smoke_day_num;
	public String smoke_time;
	public String smoke_day_num_target;

	public String encryption_key;
	public String reg_mobile;
	public String proving_code;
	public String party_code;
	public String party_channel;
	public String userPassword;
	public String smoke_flag;
	public String nlatitude;
	public String nlontitude;
	
	ActivityStack activityStack;
	
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Battery_Saving;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		initView();
	}
	
	/**
	 * Runs from onStart, so it redraws from the stored flag every time the screen becomes visible,
	 * including after coming back from RegistStartActivity_. It also pushes this activity onto the
	 * shared ActivityStack on each such start.
	 */
	public void initView() {
		
		activityStack = ActivityStack.getInstance();
		activityStack.pushActivity(this);
		
		
		// A stored "2" selects the second branch. A stored "1" and an empty flag produce the same
		// look. Any other stored value matches no branch and leaves the views as the layout draws
		// them.
		if (SaveRegistInfo.getSmoke_flag(getApplicationContext()).equals(DELL_MODEL)) {
			img_rotation1.setVisibility(View.VISIBLE);
			img_rotation2.setVisibility(View.INVISIBLE);
			btn_dell_model.setChecked(true);
			btn_normal_model.setChecked(false);
			btn_dell_model.setTextColor(getResources().getColor(R.color.white));
			btn_normal_model.setTextColor(getResources().getColor(R.color.btn_background_color));
			tv_model_hint.setText(getResources().getString(R.string.tv_model_hint1));
			tv_model1_titlehint.setTextColor(getResources().getColor(R.color.white));
			tv_model2_titlehint.setTextColor(getResources().getColor(R.color.btn_background_color));
			tv_hint.setText("戒烟模式、、、");
			
		}else if (SaveRegistInfo.getSmoke_flag(getApplicationContext()).equals(NORMAL_MODEL)) {
			img_rotation1.setVisibility(View.INVISIBLE);
			img_rotation2.setVisibility(View.VISIBLE);
			btn_dell_model.setChecked(false);
			btn_normal_model.setChecked(true);
			btn_dell_model.setTextColor(getResources().getColor(R.color.btn_background_color));
			btn_normal_model.setTextColor(getResources().getColor(R.color.white));
			tv_hint.setText("控烟模式、、、");
			tv_model2_titlehint.setTextColor(getResources().getColor(R.color.white));
			tv_model1_titlehint.setTextColor(getResources().getColor(R.color.btn_background_color));
			tv_model_hint.setText(getResources().getString(R.string.tv_model_hint2));
			
		}else if(SaveRegistInfo.getSmoke_flag(getApplicationContext()).equals("")){
			
			img_rotation1.setVisibility(View.VISIBLE);
			img_rotation2.setVisibility(View.INVISIBLE);
			tv_hint.setText("戒烟模式、、、");
			tv_model1_titlehint.setTextColor(getResources().getColor(R.color.white));
			btn_dell_model.setChecked(true);
			btn_normal_model.setChecked(false);
			tv_model_hint.setText(getResources().getString(R.string.tv_model_hint1));
			tv_model2_titlehint.setTextColor(getResources().getColor(R.color.btn_background_color));
			btn_dell_model.setTextColor(getResources().getColor(R.color.white));
			btn_normal_model.setTextColor(getResources().getColor(R.color.btn_background_color));
		} 
		
		
		
	}
	
	/**
	 * Draws the same first-mode state that initView draws for flag "1", then stores that flag so
	 * the next start and the register button see it.
	 */
	@Click
	void btn_dell_model() {
		
		img_rotation1.setVisibility(View.VISIBLE);
		img_rotation2.setVisibility(View.INVISIBLE);
		btn_dell_model.setChecked(true);
		btn_normal_model.setChecked(false);
		
		btn_dell_model.setTextColor(getResources().getColor(R.color.white));
		btn_normal_model.setTextColor(getResources().getColor(R.color.btn_background_color));
		
		tv_model_hint.setText(getResources().getString(R.string.tv_model_hint1));
		tv_model1_titlehint.setTextColor(getResources().getColor(R.color.white));
		tv_model2_titlehint.setTextColor(getResources().getColor(R.color.btn_background_color));
		tv_hint.setText("戒烟模式、、、");
		SaveRegistInfo.setSmoke_flag(getApplicationContext(), DELL_MODEL);
		
	}
	
	/**
	 * Mirrors btn_dell_model for the second mode: it swaps which image is visible and which texts
	 * are white, and stores flag "2".
	 */
	@Click
	void btn_normal_model() {
		
		img_rotation1.setVisibility(View.INVISIBLE);
		img_rotation2.setVisibility(View.VISIBLE);
		btn_dell_model.setChecked(false);
		btn_normal_model.setChecked(true);
		
		btn_dell_model.setTextColor(getResources().getColor(R.color.btn_background_color));
		btn_normal_model.setTextColor(getResources().getColor(R.color.white));
		
		tv_model_hint.setText(getResources().getString(R.string.tv_model_hint2));
		tv_model2_titlehint.setTextColor(getResources().getColor(R.color.white));
		tv_model1_titlehint.setTextColor(getResources().getColor(R.color.btn_background_color));
		tv_hint.setText("控烟模式、、、");
		
		SaveRegistInfo.setSmoke_flag(getApplicationContext(), NORMAL_MODEL);
		
	}
	
	/**
	 * Writes flag "1" only when nothing is stored, so a mode picked earlier is kept. The next
	 * screen's onStart then stores the flag of its own checked option, which replaces whatever is
	 * stored here.
	 */
	@Click
	void btn_regist_model() {
		
//		点击注册按钮同时写入默认模式方式“地狱模式”
		
		if (SaveRegistInfo.getSmoke_flag(getApplicationContext()).equals("")) {
			img_rotation1.setVisibility(View.VISIBLE);
			img_rotation2.setVisibility(View.INVISIBLE);
			tv_hint.setText("地狱模式、、、");
			SaveRegistInfo.setSmoke_flag(getApplicationContext(), DELL_MODEL);
		}
		
		// The underscore class is the subclass AndroidAnnotations generates from @EActivity. It is
		// the one that binds the @ViewById fields and click handlers, so it is the one that must
		// be started.
		Intent intent = new Intent(getApplicationContext(), RegistStartActivity_.class);
		startActivity(intent);
		
		
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with JPushInterface.onPause below so the push SDK is told when this screen gains
		// and loses the foreground.
		JPushInterface.onResume(this);
		
		}
		
	
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		
	}
	
	@Click
	void btn_login() {
		
		// Finishing after the start takes this registration screen off the back stack, so pressing
		// Back on the login screen does not return here.
		Intent intent = new Intent(getApplicationContext(), LoginActivity_.class);
		startActivity(intent);
		finish();
		
	}
	@Click
	void btn_back() {
		
		finish();
		
	}
	
}

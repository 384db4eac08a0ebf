/*
 * This is the last registration step. The user picks a daily cigarette target, and that choice
 * stores a mode flag, target and month count in SaveRegistInfo before registering. onStart
 * configures and starts the app-wide Baidu location client, loads the details saved by earlier
 * screens through initView, and re-applies the checked option. For party channels "1" to "3", the
 * register button shows a full-window overlay and calls RegistMember on a worker thread with empty
 * mobile, code and password; other channels go to RegistActivity_ instead. registUpdate then
 * dismisses the overlay and, when msg is 0, saves the returned user data, marks the user logged in
 * and opens MainActivity.
 */
package com.example.lbquitsmoke.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.example.lbquitsmoke.BLApplication;
import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.activity.utils.ActivityStack;
import com.example.lbquitsmoke.activity.utils.RegistHealthCircleBar;
import com.example.lbquitsmoke.activity.utils.ToolUtils;
import com.example.lbquitsmoke.db.data.LBDataManager;
import com.example.lbquitsmoke.db.save.data.SaveRegistInfo;
import com.example.lbquitsmoke.db.save.data.SaveUserInfo;
import com.example.lbquitsmoke.net.msg.user.RegistMsgS2C;
import com.example.lbquitsmoke.parser.utils.DisplayUtil;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_regist_start)
public class RegistStartActivity extends Activity{
	
	@ViewById(R.id.health_detailindex_circlebar)
	RegistHealthCircleBar health_detailindex_circlebar;
	@ViewById(R.id.tv_hint1)
	TextView tv_hint1;
	@ViewById(R.id.tv_hint2)
	TextView tv_hint2;
	@ViewById(R.id.tv_healthIndexPercent_start)
	TextView tv_healthIndexPercent_start;
	@ViewById(R.id.btn_regist_start)
	Button btn_regist_start;
	@ViewById(R.id.btn_back)
	ImageView btn_back;
	@ViewById(R.id.btn_num3)
	RadioButton btn_num3;
	@ViewById(R.id.btn_num7)
	RadioButton btn_num7;
	@ViewById(R.id.btn_num10)
	RadioButton btn_num10;
	@ViewById(R.id.btn_num15)
	RadioButton btn_num15;
	@ViewById(R.id.btn_login)
	Button btn_login;
	
	/**
	 * Owned by BLApplication and shared with the rest of the app. This screen sets its options and
	 * starts it, and stops it only after a successful registration.
	 */
	public LocationClient mLocationClient;

	public String smoke_day_num;
	public String smoke_time;
	public String smoke_day_num_target;
	public String smoke_flag;

	public String encryption_key;
	public String reg_mobile;
	public String proving_code;
	public String party_code;
	public String party_channel;
	public String userPassword;
	public String nlatitude;
	public String nlontitude;
	
	private View popupUI;
	private PopupWindow popup;
	private DisplayMetrics displaysMetrics;
	
	ActivityStack activityStack;
	private String day_smoke_num;
	private String months;
	private String numbers;
	private double width;
	private double fDensity;
	private double width_num;
	private double fDensity_num;
	
	/**
	 * Kept as a string: an empty stored value becomes "0" before it is parsed for the circle bar.
	 */
	private String health_index;
	private String smoke_month;
	
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Battery_Saving;
	private String tempcoor = "gcj02";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Fetched once in onCreate, so every later stop and start of this screen reuses the same
		// client reference.
		mLocationClient = ((BLApplication) getApplication()).mLocationClient;
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Applies the options through setLocOption before start(), so the client runs with them;
		// requestLocation then asks for a fix right away.
		InitLocation();
		mLocationClient.start();
		mLocationClient.requestLocation();
		// initView resets smoke_flag and smoke_day_num_target, so it has to run before the checked
		// option sets them below.
		initView();
		// The option keeps its check when the screen is left and shown again, so every start stores
		// what the checked option stands for (on the first start 0支: flag "1", target "0", month "3").
		if (btn_num7.isChecked()) {
			btn_num7();
		} else if (btn_num10.isChecked()) {
			btn_num10();
		} else if (btn_num15.isChecked()) {
			btn_num15();
		} else {
			btn_num3();
		}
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
	
	/**
	 * Runs on every start. It gets a fresh encryption key, reloads the stored registration values,
	 * resets the mode defaults and pushes this activity onto ActivityStack again.
	 */
	public void initView() {
		
		encryption_key = ToolUtils.getEncryptionKey();
		
		reg_mobile = SaveRegistInfo.getReg_mobile(getApplicationContext());
		proving_code = SaveRegistInfo.getProving_code(getApplicationContext());
		userPassword = SaveRegistInfo.getUserPassword(getApplicationContext());
		smoke_time = SaveRegistInfo.getSmoke_time(getApplicationContext());
		smoke_day_num = SaveRegistInfo.getSmoke_day_num(getApplicationContext());
		
		party_code = "-1";
		party_channel = "-1";
		smoke_flag = "1";
		smoke_day_num_target = "0";
		
		// For example, a stored "" gives "0" and a stored "65" is used as is. A value that is not
		// a whole number makes Integer.valueOf below throw NumberFormatException.
		if (SaveUserInfo.getHealth(getApplicationContext()).equals("")) {
			health_index = "0"; 
		} else {
			health_index = SaveUserInfo.getHealth(getApplicationContext()); 
		}
		
		health_detailindex_circlebar.update(Integer.valueOf(health_index), 10);
		
		// Taken from the starting intent; if that intent carries no "healthIndexPercent" extra,
		// getStringExtra returns null.
		tv_healthIndexPercent_start.setText(getIntent().getStringExtra("healthIndexPercent"));
		
		// Read once per start, so coordinates stored after this point are not sent as locationX
		// and locationY until the next onStart.
		nlatitude = SaveRegistInfo.getNlatitude(getApplicationContext());
		nlontitude = SaveRegistInfo.getNlontitude(getApplicationContext());
		
		activityStack = ActivityStack.getInstance();
		activityStack.pushActivity(this);
		
	}
	
	@Click
	void btn_back() {
		finish();
	}
	
	@Click
	void btn_regist_start() {
		
		// Channels "1", "2" and "3" register straight away with empty mobile, code and password.
		// Any other stored value, an empty one included, opens RegistActivity_ to collect those
		// details.
		if (SaveRegistInfo.getParty_channel(getApplicationContext()).equals("1")
				|| SaveRegistInfo.getParty_channel(getApplicationContext()).equals("2")
				|| SaveRegistInfo.getParty_channel(getApplicationContext()).equals("3")) {
			
			// The full-window overlay covers the screen while the request runs. Both outcomes of
			// registResponse (a null reply or a parsed one) dismiss it.
			createPopUp();
			
			// The target comes from the field set by the checked option, while the model month,
			// flag, party code and channel are read from SaveRegistInfo. The option handlers write
			// both places together, so the two sources agree.
			registResponse(encryption_key, "", "", "", smoke_time,
					smoke_day_num, SaveRegistInfo.getModelMonth(getApplicationContext()),
					smoke_day_num_target, SaveRegistInfo.getSmoke_flag(getApplicationContext()),
					SaveRegistInfo.getParty_code(getApplicationContext()), SaveRegistInfo.getParty_channel(getApplicationContext()),
					nlatitude, nlontitude);
			
			
		} else {
			
			Intent intent = new Intent(getApplicationContext(), RegistActivity_.class);
			startActivity(intent);
			
		}
		
	}
	
	@Background
	void registResponse(String encryption_key, 
			String reg_mobile, String proving_code, String userPassword, String smoke_time,
			String smoke_day_num, String quit_smoke_months, String smoke_day_num_target, 
			String smoke_flag, String party_code, String party_channel, String locationX,
			String locationY) {
		
		Object jsonString = LBDataManager.RegistMember(encryption_key, 
				reg_mobile, proving_code, userPassword, smoke_time,
				smoke_day_num, quit_smoke_months, smoke_day_num_target, 
				smoke_flag, party_code, party_channel, locationX,
				locationY);
		// A null reply is treated as a system error: showDialog removes the overlay and shows the
		// error hint.
		if (jsonString == null) {
			
			showDialog();
			
		} else {
			
			// fastjson maps the reply's JSON keys onto RegistMsgS2C fields, including the msg and
			// msginfo values that registUpdate reads.
			RegistMsgS2C result_data = JSON.parseObject(jsonString.toString(), RegistMsgS2C.class);
			System.out.println(result_data.toString());
			registUpdate(result_data);
			
		}
	}
	
	@UiThread
	void registUpdate(RegistMsgS2C result_data) {
		// Guarded because popup exists only after createPopUp has run.
		if (popup != null) {
			popup.dismiss();
		}
		// msg 0 is the success case. Any other value only shows the server's msginfo and leaves
		// the user on this screen, overlay gone, to try again.
		if (result_data.msg == 0) {
			
			if (activityStack != null) {
				activityStack.popActivity();
			}
			
			
			DisplayUtil.showToast(result_data.msginfo, this);
			
			// Clears the stored mobile, saves the returned account data through
			// saveUserRegistInfo, and resets the saved counters below so the new account starts
			// empty.
			SaveRegistInfo.setReg_mobile(getApplicationContext(), "");
			SaveUserInfo.saveUserRegistInfo(getApplicationContext(), result_data);
			SaveUserInfo.saveLoginBoo(getApplicationContext(), true);
			BLApplication.firstLogin = 1;
			// Stopped only on success; after a failure the client keeps running so a retry can
			// still use it.
			mLocationClient.stop();
			
			SaveUserInfo.saveSuppressNum(getApplicationContext(), 0);
			SaveUserInfo.saveMyNumScroe(getApplicationContext(), "");
			SaveUserInfo.saveMyNum(getApplicationContext(), "");
			
			SaveRegistInfo.getSmoke_flag(getApplicationContext()).equals("");
			
			Intent intent = new Intent(getApplicationContext(), MainActivity.class);
			startActivity(intent);
			finish();

			
		} else {
			
			DisplayUtil.showToast(result_data.msginfo, this);
			
		}
	}
	
	@UiThread
	void showDialog() {
		popup.dismiss();
		DisplayUtil.showToast(getResources().getString(R.string.system_error_hint), this);
	}
	
	
	/**
	 * Each option handler sets the target and flag fields, stores them along with a model month,
	 * and swaps the hint text. onStart also calls these handlers directly, so they must not rely
	 * on a real click. This one stores target "0", flag "1" and month "3".
	 */
	@Click
	void btn_num3() {
		//地狱模式，1
		smoke_day_num_target = "0";
		smoke_flag = "1";
		
		SaveRegistInfo.setSmoke_day_num_target(getApplicationContext(), smoke_day_num_target);
		SaveRegistInfo.setSmoke_flag(getApplicationContext(), smoke_flag);
		SaveRegistInfo.setModelMonth(getApplicationContext(), "3");
		
		tv_hint1.setText(getResources().getString(R.string.smoke_more_person1));
	}
	
	/**
	 * Options 7, 10 and 15 differ only in the target they store and the hint they show; all three
	 * store flag "2" and month "0".
	 */
	@Click
	void btn_num7() {
		//普通模式，2
		smoke_day_num_target = "7";
		smoke_flag = "2";
		
		SaveRegistInfo.setSmoke_day_num_target(getApplicationContext(), smoke_day_num_target);
		SaveRegistInfo.setSmoke_flag(getApplicationContext(), smoke_flag);
		SaveRegistInfo.setModelMonth(getApplicationContext(), "0");

		tv_hint1.setText(getResources().getString(R.string.smoke_more_person2));
	}
	
	@Click
	void btn_num10() {
		//普通模式，2
		smoke_day_num_target = "10";
		smoke_flag = "2";
		
		SaveRegistInfo.setSmoke_day_num_target(getApplicationContext(), smoke_day_num_target);
		SaveRegistInfo.setSmoke_flag(getApplicationContext(), smoke_flag);
		SaveRegistInfo.setModelMonth(getApplicationContext(), "0");

		tv_hint1.setText(getResources().getString(R.string.smoke_more_person2));
	}
	
	@Click
	void btn_num15() {
		//普通模式，2
		smoke_day_num_target = "15";
		smoke_flag = "2";
		
		SaveRegistInfo.setSmoke_day_num_target(getApplicationContext(), smoke_day_num_target);
		SaveRegistInfo.setSmoke_flag(getApplicationContext(), smoke_flag);
		SaveRegistInfo.setModelMonth(getApplicationContext(), "0");

		tv_hint1.setText(getResources().getString(R.string.smoke_more_person));
	}
	
	@Click
	void btn_login() {
		
		// Clears the values this registration flow filled in before leaving for login. The empty
		// flag makes RegistModelActivity show its default mode the next time it starts.
		SaveRegistInfo.setSmoke_time(getApplicationContext(), "");
		SaveRegistInfo.setSmoke_day_num(getApplicationContext(), "");
		SaveUserInfo.setHealth(getApplicationContext(), "");
		SaveRegistInfo.setSmoke_flag(getApplicationContext(), "");
		
		activityStack.popActivity();
		Intent intent = new Intent(getApplicationContext(), LoginActivity_.class);
		startActivity(intent);
		finish();
	}
//	百度定位
	private void InitLocation(){
		// Called from onStart before mLocationClient.start(), so each start of the client uses
		// these options.
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode);//设置定位模式
		option.setCoorType(tempcoor);//设置坐标类型
		int span=1000;
		option.setScanSpan(span);//设置发起定位请求的间隔时间为1000ms
		// Asks the SDK to include address details with each location result.
		option.setIsNeedAddress(true);
		option.setOpenGps(true);//设置是否使用gps
		option.setLocationNotify(true);//设置是否当gps有效时按照1S1次频率输出GPS结果
		option.setIgnoreKillProcess(true);//设置是否在stop的时候杀死定位服务进程
		mLocationClient.setLocOption(option);
	}
	
//	弹出对话框
	@UiThread
	public void createPopUp() {
		// Inflated with the application context and no parent, then sized from
		// BLApplication.getWindowSize() so the popup covers the whole window.
		final LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		final View parent = findViewById(android.R.id.content);
		popupUI = inflater.inflate(R.layout.layout_upload,null);
		popup = new PopupWindow(popupUI,
				BLApplication.getWindowSize().x,
				BLApplication.getWindowSize().y);
		// Anchored on android.R.id.content, the root view the activity's layout is placed in, and
		// shown centred with no offset.
		popup.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
	
}

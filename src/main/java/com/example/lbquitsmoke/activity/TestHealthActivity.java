/*
 * Health self-test screen with two seek bars, one for years of smoking and one for a daily
 * cigarette band, each with a label that slides with its thumb. Releasing a bar commits its value
 * to smoke_year or day_smoke_num. When both committed values are non-zero, a full-window cover
 * popup is requested and scalcHealthResponse sends the pair, the user id and the encryption key
 * off the UI thread. The reply is parsed with fastjson and applied on the UI thread: it updates
 * the circle bar and percent text, or shows an error toast. Every reply path closes the cover.
 */
package com.example.lbquitsmoke.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.example.lbquitsmoke.BLApplication;
import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.activity.utils.ActivityStack;
import com.example.lbquitsmoke.activity.utils.RegistHealthCircleBar;
import com.example.lbquitsmoke.activity.utils.ToolUtils;
import com.example.lbquitsmoke.db.data.LBDataManager;
import com.example.lbquitsmoke.db.save.data.SaveUserInfo;
import com.example.lbquitsmoke.net.msg.user.RegistHealthMsgS2C;
import com.example.lbquitsmoke.parser.utils.DisplayUtil;
import com.example.lbquitsmoke.parser.utils.DpToPxUtils;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_test_health)
public class TestHealthActivity extends Activity

{
	private PopupWindow popup;
	private View popupUI;

	/**
	 * Label offset in pixels per seek-bar step unit, set in initView as (width − px of 100dp) /
	 * 100. The year bar uses widthPixels + 20 and the count bar uses widthPixels. Example: on a
	 * 1080 px screen where 100dp is 300 px, fDensity = (1100 − 300) / 100 = 8.0 and fDensity_num =
	 * (1080 − 300) / 100 = 7.8.
	 */
	private double fDensity, width;
	private double fDensity_num, width_num;
	/**
	 * numbers and years track live progress during a drag. smoke_year and day_smoke_num change
	 * only on release, and only they are sent in the request.
	 */
	private String numbers;
	private String smoke_year;
	private String day_smoke_num;

	@ViewById(R.id.btn_regist_health)
	Button btn_regist_health;

	@ViewById(R.id.btn_back)
	ImageView btn_back;

	@ViewById(R.id.seekBar_year)
	SeekBar seekBar_year;
	@ViewById(R.id.tv_year)
	TextView tv_year;
	private String years;

	@ViewById(R.id.seekBar_smoke_num)
	SeekBar seekBar_smoke_num;
	@ViewById(R.id.tv_num)
	TextView tv_num;

	@ViewById(R.id.tv_healthIndexPercent)
	TextView tv_healthIndexPercent;
	private String healthIndexPercent;

	ActivityStack activityStack;

	private DisplayMetrics displaysMetrics;
	/**
	 * Fetched once in initView and reused for every request.
	 */
	private String encryption_key;

	@ViewById(R.id.health_detailindex_circlebar)
	RegistHealthCircleBar health_detailindex_circlebar;
	private int mTotalProgress;
	private int mCurrentProgress;
	/**
	 * Score string currently shown on the circle bar; it starts at "0" and is replaced on each
	 * successful reply.
	 */
	private String health_index;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
	}

	protected void onStart() {
		super.onStart();
		// Only the first start sets the screen up; a return keeps the chosen values and the score.
		if (smoke_year == null) {
			initView();
			initSeekBarProgress();
		}
	}

	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	private SeekBar.OnSeekBarChangeListener mSeekChangeYear = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Progress is kept as a string so the equals checks below can match it. Only 15 gets
			// the "or more" label suffix.
			years = progress+"";

			LinearLayout.LayoutParams paramsStrength_years =
					new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, 
							LinearLayout.LayoutParams.WRAP_CONTENT);
			// Moves the label along with the thumb: with fDensity 8.0, progress 5 gives 5 × 7 ×
			// 8.0 = 280 px.
			paramsStrength_years.leftMargin = (int) ((progress*7) * fDensity);

			tv_year.setLayoutParams(paramsStrength_years);

			if(years.equals("15")){
				tv_year.setText(years+"年以上");
			}else{
				tv_year.setText(years+"年");
			}

		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Committing the year and then checking the other bar's committed count means a
			// request is sent from whichever bar is released last, once both values are non-zero.
			smoke_year=years;
			// The both-zero case is tested first so it gets one combined toast instead of two
			// separate ones.
			if((smoke_year.equals("0"))&&(day_smoke_num.equals("0"))){
				DisplayUtil.showToast("请选择烟龄年数和每日抽烟支数~", getApplicationContext());
			}else{
				if(smoke_year.equals("0")){
					DisplayUtil.showToast("请选择烟龄年数~", getApplicationContext());
				}else if(day_smoke_num.equals("0")){
					DisplayUtil.showToast("请选择每日抽烟支数~", getApplicationContext());
				}else{
					// The cover is requested before the request starts; showDialog and
					// scalcHealthUpdate each dismiss it when the reply arrives.
					createPopUp();
					scalcHealthResponse(encryption_key,SaveUserInfo.getUserId(getApplicationContext()),smoke_year,day_smoke_num);
				}
			}

		}
	};

	private SeekBar.OnSeekBarChangeListener mSeekChangeNum = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			numbers = progress+"";

			LinearLayout.LayoutParams paramsStrength_num =
					new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, 
							LinearLayout.LayoutParams.WRAP_CONTENT);
			// Uses a step of 12 instead of 7: with fDensity_num 7.8, band 3 gives (int)(3 × 12 ×
			// 7.8) = 280 px.
			paramsStrength_num.leftMargin = (int) ((progress*12) * fDensity_num);

			tv_num.setLayoutParams(paramsStrength_num);
			String numbers_true=null;

			// Bands 1 to 8 label the range 5n−4 to 5n, so band 3 shows "11-15". Band 9 shows "40"
			// with the "or more" suffix and returns early, skipping the plain suffix line.
			if(numbers.equals("0")){				
				numbers_true="0";
			}else if(numbers.equals("1")){
				numbers_true="1-5";
			}else if(numbers.equals("2")){
				numbers_true="6-10";
			}else if(numbers.equals("3")){
				numbers_true="11-15";
			}else if(numbers.equals("4")){
				numbers_true="16-20";
			}else if(numbers.equals("5")){
				numbers_true="21-25";
			}else if(numbers.equals("6")){
				numbers_true="26-30";
			}else if(numbers.equals("7")){
				numbers_true="31-35";
			}else if(numbers.equals("8")){
				numbers_true="36-40";
			}else if(numbers.equals("9")){
				numbers_true="40";
				tv_num.setText(numbers_true+"支以上");
				return;
			}

			tv_num.setText(numbers_true+"支");

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

			// The request receives the band index as a digit string "0" to "9", not a cigarette
			// count.
			String numbers_num_true=null;

			if(numbers.equals("0")){				
				numbers_num_true="0";
			}else if(numbers.equals("1")){
				numbers_num_true="1";
			}else if(numbers.equals("2")){
				numbers_num_true="2";
			}else if(numbers.equals("3")){
				numbers_num_true="3";
			}else if(numbers.equals("4")){
				numbers_num_true="4";
			}else if(numbers.equals("5")){
				numbers_num_true="5";
			}else if(numbers.equals("6")){
				numbers_num_true="6";
			}else if(numbers.equals("7")){
				numbers_num_true="7";
			}else if(numbers.equals("8")){
				numbers_num_true="8";
			}else if(numbers.equals("9")){
				numbers_num_true="9";
			}

			day_smoke_num=numbers_num_true;

			if((smoke_year.equals("0"))&&(day_smoke_num.equals("0"))){
				DisplayUtil.showToast("请选择烟龄年数和每日抽烟支数~", getApplicationContext());
			}else{
				if(smoke_year.equals("0")){
					DisplayUtil.showToast("请选择烟龄年数~", getApplicationContext());					
				}else if(day_smoke_num.equals("0")){
					DisplayUtil.showToast("请选择每日抽烟支数~", getApplicationContext());

				}else{
					createPopUp();
					scalcHealthResponse(encryption_key,SaveUserInfo.getUserId(getApplicationContext()),smoke_year,day_smoke_num);
				}
			}
		}
	};

	/**
	 * Sets both committed values to "0" and computes the label offset factors. It also registers
	 * this activity on the shared ActivityStack and resets the circle bar to a score of 0.
	 */
	private void initView() {

		encryption_key=ToolUtils.getEncryptionKey();
		smoke_year="0";
		day_smoke_num="0";
		mTotalProgress=100;
		mCurrentProgress=0;
		displaysMetrics = getResources().getDisplayMetrics();
		width = displaysMetrics.widthPixels + 20;
		fDensity =(width - DpToPxUtils.dip2px(this,100)) / 100;

		width_num= displaysMetrics.widthPixels;
		fDensity_num= (width_num - DpToPxUtils.dip2px(this,100)) / 100;

		activityStack=ActivityStack.getInstance();
		// Pushed only once per instance, because the onStart guard lets initView run only once.
		activityStack.pushActivity(this);


		seekBar_year.setEnabled(true);
		seekBar_smoke_num.setEnabled(true);		

		health_index="0";
		health_detailindex_circlebar.update(Integer.valueOf(health_index), 10);

	}

	/**
	 * Must run after initView, which supplies day_smoke_num, smoke_year and the density factors.
	 * With both values at "0", each label starts at margin 0 with the plain suffix.
	 */
	private void initSeekBarProgress() {		

		numbers=day_smoke_num;
		// Progress is set before the listener is attached, so this initial value does not trigger
		// mSeekChangeNum.
		seekBar_smoke_num.setProgress(Integer.valueOf(numbers));
		seekBar_smoke_num.setOnSeekBarChangeListener(mSeekChangeNum);

		LinearLayout.LayoutParams paramsStrength_num =
				new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, 
						LinearLayout.LayoutParams.WRAP_CONTENT);
		paramsStrength_num.leftMargin = (int) ((Integer.valueOf(numbers)*12) * fDensity_num);
		tv_num.setLayoutParams(paramsStrength_num);

		String numbers_true=null;

		if(numbers.equals("0")){				
			numbers_true="0";
		}else if(numbers.equals("1")){
			numbers_true="1-5";
		}else if(numbers.equals("2")){
			numbers_true="6-10";
		}else if(numbers.equals("3")){
			numbers_true="11-15";
		}else if(numbers.equals("4")){
			numbers_true="16-20";
		}else if(numbers.equals("5")){
			numbers_true="21-25";
		}else if(numbers.equals("6")){
			numbers_true="26-30";
		}else if(numbers.equals("7")){
			numbers_true="31-35";
		}else if(numbers.equals("8")){
			numbers_true="36-40";
		}else if(numbers.equals("9")){
			numbers_true="40";
			tv_num.setText(numbers_true+"支以上");
			return;
		}

		tv_num.setText(numbers_true+"支");


		years=smoke_year;
		seekBar_year.setProgress(Integer.valueOf(years));
		seekBar_year.setOnSeekBarChangeListener(mSeekChangeYear);

		LinearLayout.LayoutParams paramsStrength_years =
				new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, 
						LinearLayout.LayoutParams.WRAP_CONTENT);
		paramsStrength_years.leftMargin = (int) ((Integer.valueOf(years)*7) * fDensity);

		tv_year.setLayoutParams(paramsStrength_years);

		if(years.equals("15")){
			tv_year.setText(years+"年以上");
		}else{
			tv_year.setText(years+"年");
		}

	}

	@Click
	void btn_regist_health(){

		finish();
	}

	@Click
	void btn_back(){

		finish();
	}

	@Background
	void scalcHealthResponse(String encryption_key,String user_id,String smoke_year,String day_smoke_num){
		// A null result is treated as a failed call. Otherwise the result's toString is parsed as
		// JSON into RegistHealthMsgS2C, and the UI work is handed to a @UiThread method.
		Object object=LBDataManager.registHealthResponse(encryption_key,user_id,smoke_year,day_smoke_num);
		if(object==null){
			showDialog();
		}else{
			RegistHealthMsgS2C response=JSON.parseObject(object.toString(), RegistHealthMsgS2C.class);
			scalcHealthUpdate(response);
		}
	}

	@UiThread
	void showDialog(){		
		// Closes the cover and shows the generic system error toast in the same UI step.
		popup.dismiss();
		DisplayUtil.showToast(getResources().getString(R.string.system_error_hint), TestHealthActivity.this);

	}

	@UiThread
	void scalcHealthUpdate(RegistHealthMsgS2C response){
		if(response.msg==0){
			// score arrives as a string; it is converted with Integer.valueOf for the circle bar
			// and kept as health_index.
			health_detailindex_circlebar.update(Integer.valueOf(response.score), 10);
			health_index=response.score;
			healthIndexPercent=response.healthIndexPercent;
			tv_healthIndexPercent.setText(healthIndexPercent);
		}else{
			DisplayUtil.showToast(response.msginfo, TestHealthActivity.this);
		}
		// Runs after both branches so the cover closes on success and on a server-reported error
		// alike.
		popup.dismiss();
	}

	@UiThread
	public void createPopUp() {
		// 获取LayoutInflater实例
		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		// 这里的android.R.id.content是整个应用内容的根元素
		View parent = findViewById(android.R.id.content);
		// A fresh cover view is inflated on every request.
		popupUI = inflater.inflate(R.layout.layout_upload, null);
		if (popup != null) {
			popup.dismiss();	// an earlier cover still shown is closed first
		}
		// Sized to the window size reported by BLApplication and shown centered, so the cover
		// spans the whole screen while the request runs.
		popup = new PopupWindow(popupUI, 
				BLApplication.getWindowSize().x,
				BLApplication.getWindowSize().y);
		popup.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
}

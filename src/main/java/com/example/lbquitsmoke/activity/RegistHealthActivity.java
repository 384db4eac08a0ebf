/*
 * Runs a registration step in which the user sets years smoked and cigarettes per day on two
 * SeekBars and gets a health score back from the server. Each slider's change listener keeps a
 * live value (years, numbers) and moves and relabels its marker; releasing the slider copies that
 * value into smoke_year or day_smoke_num. When both committed values are nonzero, a full-window
 * popup is shown and a background request is sent; its JSON reply updates the circle bar, the
 * percent text and health_index on the UI thread. The next button saves the answers and moves on
 * only once a nonzero score exists, while login and hardware back clear the stored answers.
 */
package com.example.lbquitsmoke.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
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
import com.example.lbquitsmoke.db.save.data.SaveRegistInfo;
import com.example.lbquitsmoke.db.save.data.SaveUserInfo;
import com.example.lbquitsmoke.net.msg.user.RegistHealthMsgS2C;
import com.example.lbquitsmoke.parser.utils.DisplayUtil;
import com.example.lbquitsmoke.parser.utils.DpToPxUtils;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/*根据吸烟习惯测试健康指数 */
@EActivity(R.layout.activity_regist_health)
public class RegistHealthActivity extends Activity {
	@ViewById(R.id.btn_back)
	ImageView btn_back;
	
	@ViewById(R.id.btn_regist_health)
	Button btn_regist_health;
	@ViewById(R.id.btn_login)
	Button btn_login;
	@ViewById(R.id.seekBar_year)
	SeekBar seekBar_year;
	@ViewById(R.id.seekBar_smoke_num)
	SeekBar seekBar_smoke_num;
	@ViewById(R.id.health_detailindex_circlebar)
	RegistHealthCircleBar health_detailindex_circlebar;			//圆环进度条
	@ViewById(R.id.tv_healthIndexPercent)
	TextView tv_healthIndexPercent;
	@ViewById(R.id.tv_year)
	TextView tv_year;
	@ViewById(R.id.tv_num)
	TextView tv_num;
	
	/**
	 * Read once in initView and passed with every score request.
	 */
	private String encryption_key;
	/**
	 * Follows the year slider on every move; smoke_year only takes this value when the touch is
	 * released, and the checks and the request use smoke_year.
	 */
	private String years;													//吸烟年数
	private String smoke_year;
	/**
	 * Follows the count slider on every move as a step index 0–9, not a cigarette count;
	 * day_smoke_num takes it on release.
	 */
	private String numbers;													//每天吸烟支数
	private String day_smoke_num;
	/**
	 * "0" means no score yet, and the next button refuses to continue while it is "0".
	 */
	private String health_index;			
	/**
	 * Set from the server reply and handed to RegistStartActivity_ as the "healthIndexPercent"
	 * extra.
	 */
	private String healthIndexPercent;										//健康指数
	
	private double width;
	/**
	 * Pixels per hundredth of the usable slider width, used to place the label above the thumb.
	 */
	private double fDensity;												//添加滑动条时计算滑动条的控件的位置  
	private double width_num;
	private double fDensity_num;
	private int mTotalProgress;								//总进度
	private int mCurrentProgress;
	private DisplayMetrics displaysMetrics;
	
	ActivityStack activityStack;							//登录页面退出  
	private PopupWindow popup;
	private View popupUI;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Only the first start sets the screen up; a return keeps the chosen values and the score.
		if (smoke_year == null) {
			initView();
			initSeekBarProgress();												//初始化滑动条
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reports resume and pause to JPush so its session tracking follows this screen.
		JPushInterface.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
	private void initView(){											    //初始化界面控件
		btn_regist_health.setText(getResources().getString(R.string.next_text));
		encryption_key = ToolUtils.getEncryptionKey();						//对称密钥
		// An empty stored answer means nothing chosen yet, which is mapped to "0" so the slider
		// and the checks treat it as unselected.
		if (SaveRegistInfo.getSmoke_time(getApplicationContext()).equals("")) {
			smoke_year = "0"; 
		} else {
			smoke_year = SaveRegistInfo.getSmoke_time(getApplicationContext());
		}
		if (SaveRegistInfo.getSmoke_day_num(getApplicationContext()).equals("")) {
			day_smoke_num = "0";
		} else {
			day_smoke_num = SaveRegistInfo.getSmoke_day_num(getApplicationContext());
			
		}
		
		mTotalProgress = 100;												//设置初始进度条
		mCurrentProgress = 0;
		
		displaysMetrics = this.getResources().getDisplayMetrics();			//获取屏幕分辨率
		// initView runs on the first onStart only, so the stored answers are read and this
		// activity is pushed onto ActivityStack once.
		width = displaysMetrics.widthPixels + 20;							//求得刻度的大小
		// If dip2px returns 300 on a 1080-pixel screen, fDensity = (1100 − 300) / 100 = 8.0.
		fDensity = (width - DpToPxUtils.dip2px(this, 100))/100;
		
		width_num = displaysMetrics.widthPixels;							//求得刻度的大小
		fDensity_num = (width_num - DpToPxUtils.dip2px(this, 100))/100;
		
		activityStack = ActivityStack.getInstance();
		activityStack.pushActivity(this);
		
		seekBar_year.setEnabled(true);
		seekBar_smoke_num.setEnabled(true);
		
		// An empty stored score becomes "0"; a non-numeric stored value would make Integer.valueOf
		// below throw.
		if (SaveUserInfo.getHealth(getApplicationContext()).equals("")) {
			health_index = "0";
		} else {
			health_index = SaveUserInfo.getHealth(getApplicationContext());
		}
		
		health_detailindex_circlebar.update(Integer.valueOf(health_index), 10);
	}
	
	/**
	 * Must run after initView, because it reads day_smoke_num, smoke_year and both density factors
	 * set there.
	 */
	private void initSeekBarProgress() {										//初始化滑动条
		
		numbers = day_smoke_num;
			// Progress is set before the listener is attached, so onProgressChanged does not fire
			// here and the margin and label are set by hand below.
			seekBar_smoke_num.setProgress(Integer.valueOf(numbers));
		seekBar_smoke_num.setOnSeekBarChangeListener(mSeekChangeNum);
		LinearLayout.LayoutParams paramsStrength_num = 
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Each step moves the label 12 density units; with fDensity_num 7.8, step 3 gives (int)(3
		// × 12 × 7.8) = 280 pixels.
		int Strength_WidthNum = (int)(Integer.valueOf(numbers) * 12 * fDensity_num);
		paramsStrength_num.leftMargin = Strength_WidthNum;
		tv_num.setLayoutParams(paramsStrength_num);
		
		String numbers_true = null;
		// Each step after 0 stands for a band of five cigarettes a day, and step 9 is shown as
		// "40支以上".
		if(numbers.equals("0")){
			numbers_true = "0";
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
			numbers_true = "40";
		}
		if (numbers.equals("9")) {
			tv_num.setText(numbers_true+"支以上");
		} else {
			tv_num.setText(numbers_true+"支");
		}
		
		
		
		years = smoke_year;											//默认滑动条刻度
			seekBar_year.setProgress(Integer.valueOf(years));
		seekBar_year.setOnSeekBarChangeListener(mSeekChangeYear);
		
		LinearLayout.LayoutParams paramsStrength_years = 
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Each year moves the label 7 units; with fDensity 8.0, ten years give a left margin of
		// 560 pixels.
		int Strength_Width = (int)(Integer.valueOf(years) * 7 * fDensity);//计算刻度1对应的HTextView的偏移像素
		paramsStrength_years.leftMargin = Strength_Width;
		tv_year.setLayoutParams(paramsStrength_years);
		
		// At 15 the label reads as fifteen years or more.
		if (years.equals("15")) {
			tv_year.setText(years+"年以上");
		} else {
			tv_year.setText(years+"年");
		}
	}
	 
	/*点击事件*/
	
	@Click
	void btn_regist_health() {											//点击按钮，保存参数并进入下一步  
		// With no network only a dialog is shown; the checks then run in order: both unset, years
		// unset, count unset.
		if (!ToolUtils.checkNet(this)) {
			ToolUtils.alertDialog(this);
		} else {
			if (smoke_year.equals("0") && day_smoke_num.equals("0")) {
				DisplayUtil.showToast("请选择烟龄年数和每日抽烟支数~", getApplicationContext());
			} else {
				if (smoke_year.equals("0")) {
					DisplayUtil.showToast("请选择烟龄年数~", getApplicationContext());
				} else {
					if (day_smoke_num.equals("0")) {
						DisplayUtil.showToast("请选择每日抽烟支数~", getApplicationContext());
					} else {
						// Saves the live slider values and the current score even when the score
						// is still "0", so the answers survive a return to this screen.
						SaveRegistInfo.setSmoke_time(getApplicationContext(), years);
						SaveRegistInfo.setSmoke_day_num(getApplicationContext(), numbers);
						SaveUserInfo.setHealth(getApplicationContext(), health_index);
						
						// The next screen opens only after a server reply has replaced the "0"
						// score.
						if (health_index.equals("0")) {
							DisplayUtil.showToast("请先测试健康指数~", getApplicationContext());
						} else {
							Intent intent = new Intent(getApplicationContext(),RegistStartActivity_.class);
							intent.putExtra("healthIndexPercent", healthIndexPercent);
							startActivity(intent);
						}
					}
				}
			}
		}
		
	}
	
	/**
	 * Clears the stored answers, score and smoke flag, removes this activity from ActivityStack,
	 * then opens the login screen.
	 */
	@Click
	void btn_login() {
		SaveRegistInfo.setSmoke_time(getApplicationContext(), "");
		SaveRegistInfo.setSmoke_day_num(getApplicationContext(), "");
		SaveUserInfo.setHealth(getApplicationContext(), "");
		SaveRegistInfo.setSmoke_flag(getApplicationContext(), "");
		activityStack.popActivity();
		Intent intent = new Intent(getApplicationContext(), LoginActivity_.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Finishes without clearing the stored answers, unlike the hardware back key in onKeyDown.
	 */
	@Click
	void btn_back() {
		finish();
	}
	//圆环
	@Background
	void scalcHealthResponse(String encryption_key,String user_id,
			String smoke_year,String day_smoke_num) {
		// Runs off the main thread; a null result is handled as a failure and the popup is closed
		// with an error toast.
		Object result = LBDataManager.registHealthResponse(encryption_key, user_id,
				smoke_year, day_smoke_num);
		if(result==null){
			showDialog();
		} else {
			// The raw reply text is parsed by fastjson into RegistHealthMsgS2C.
			RegistHealthMsgS2C registHealthResponse = JSON.parseObject(result.toString(), RegistHealthMsgS2C.class);
			scalcHealthUpdate(registHealthResponse);
		}
	}
	// 圆环
	@UiThread
	void showDialog(){
		// Assumes createPopUp has set popup; both listeners call it before starting the request.
		popup.dismiss();
		DisplayUtil.showToast(getResources().getString(R.string.system_error_hint), this);
	}
	// 圆环
	@UiThread
	void scalcHealthUpdate(RegistHealthMsgS2C response){
		// msg 0 means success; score must be numeric text, since Integer.valueOf parses it for the
		// circle bar.
		if(response.msg==0){
			health_detailindex_circlebar.update(Integer.valueOf(response.score), 10);
			
			health_index = response.score;
			// The button label changes to show a score is in hand and the next tap can proceed.
			btn_regist_health.setText("去戒烟");
			healthIndexPercent = response.healthIndexPercent;
			tv_healthIndexPercent.setText(healthIndexPercent);
		}else{
			DisplayUtil.showToast(response.msginfo, this);
		}
		// The popup is closed on both success and server error.
		popup.dismiss();
	}
	@UiThread
	public void createPopUp()
	{
		// The overlay covers the whole window as sized by BLApplication, blocking input until the
		// reply arrives; each call replaces the popup field.
		LayoutInflater inflater = LayoutInflater.from(this.getApplicationContext());
		View frameView = findViewById(android.R.id.content);
		popupUI  = inflater.inflate(R.layout.layout_upload, null);
		popup = new PopupWindow(popupUI,BLApplication.getWindowSize().x, BLApplication.getWindowSize().y);
		popup.showAtLocation(frameView, Gravity.CENTER, 0, 0);
	}
	
	/**
	 * onProgressChanged redraws on every move; only onStopTrackingTouch commits the value and may
	 * start a request.
	 */
	private SeekBar.OnSeekBarChangeListener mSeekChangeYear = new SeekBar.OnSeekBarChangeListener()
	{
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			//seekBar停止滑动触发
			smoke_year = years;
			// A request is sent on each release, and only when both committed answers are nonzero.
			if(smoke_year.equals("0") && day_smoke_num.equals("0")){
				DisplayUtil.showToast("请选择烟龄年数和每日抽烟支数~", getApplicationContext());
			}else{
				if(smoke_year.equals("0")){
					DisplayUtil.showToast("请选择烟龄年数~", getApplicationContext());
				} else {
					if(day_smoke_num.equals("0")) {
						DisplayUtil.showToast("请选择每日抽烟支数~", getApplicationContext());
					}else{
						createPopUp();
						scalcHealthResponse(encryption_key,SaveUserInfo.getUserId(getApplicationContext()),smoke_year,day_smoke_num);		//健康指数测试
					}
				}
			}
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			//seekBar开始滑动触发
			
		}
		@Override
		public void onProgressChanged(SeekBar seekBar,
				int progress, boolean fromUser) {
			//seekBar的进度值改变时触发
			//fromUser在进度是由用户触发变化的时候为true
			years = (progress)+"";
			
			
			// TextView的进度对应X偏移  
			LinearLayout.LayoutParams paramsStrength_years = 
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Same offset rule as in initSeekBarProgress, recomputed on every progress change.
			int Strength_Width = (int)(progress * 7 * fDensity);	//计算刻度1对应的HTextView的偏移像素  
			paramsStrength_years.leftMargin = Strength_Width;
			tv_year.setLayoutParams(paramsStrength_years);
			
			if (years.equals("15")) {
				tv_year.setText(years+"年以上");
			} else {
				tv_year.setText(years+"年");
			}
		}
	};
	/**
	 * Mirrors the year listener, with the count slider's band labels and its 12-unit step.
	 */
	private SeekBar.OnSeekBarChangeListener mSeekChangeNum = new SeekBar.OnSeekBarChangeListener()
	{
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			//seekBar停止滑动触发
			String numbers_num_true = null;
			// For the 0–9 range of the slider this copies numbers unchanged into numbers_num_true.
			if(numbers.equals("0")){
				numbers_num_true = "0";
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
			// The committed count is what the checks and the request use, not the live value.
			day_smoke_num = numbers_num_true;
			if(smoke_year.equals("0") && day_smoke_num.equals("0")){
				DisplayUtil.showToast("请选择烟龄年数和每日抽烟支数~", getApplicationContext());
			}else{
				if(smoke_year.equals("0")){
					DisplayUtil.showToast("请选择烟龄年数~", getApplicationContext());
				} else {
					if(day_smoke_num.equals("0")) {
						DisplayUtil.showToast("请选择每日抽烟支数~", getApplicationContext());
					}else{
						createPopUp();
						scalcHealthResponse(encryption_key,SaveUserInfo.getUserId(getApplicationContext()),smoke_year,day_smoke_num);		//健康指数测试
					}
				}
			}
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			//seekBar开始滑动触发
			
		}
		@Override
		public void onProgressChanged(SeekBar seekBar,
				int progress, boolean fromUser) {
			//seekBar的进度值改变时触发
			//fromUser在进度是由用户触发变化的时候为true
			numbers = progress+"";
			// TextView的进度对应X偏移  
			LinearLayout.LayoutParams paramsStrength_num = 
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// With fDensity_num 7.8, step 5 gives (int)(5 × 12 × 7.8) = 468 pixels.
			int Strength_Width_num = (int)(progress * 12 * fDensity_num);//计算刻度1对应的HTextView的偏移像素
			paramsStrength_num.leftMargin = Strength_Width_num;
			tv_num.setLayoutParams(paramsStrength_num);
			
			String numbers_true = null;
			if(numbers.equals("0")){
				numbers_true = "0";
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
				// The top step gets its own suffix and returns early so the generic "支" label
				// below does not overwrite it.
				numbers_true = "40";
				tv_num.setText(numbers_true+"支以上");
				return;
			}
			tv_num.setText(numbers_true+"支");
		}
	};
	/**
	 * Hardware back clears the stored years, count and score before finishing; every other key
	 * goes to the default handling.
	 */
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
		boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {  
        	//物理(Hardware)按键  
			SaveRegistInfo.setSmoke_time(getApplicationContext(), "");
			SaveRegistInfo.setSmoke_day_num(getApplicationContext(), "");
			SaveUserInfo.setHealth(getApplicationContext(), "");
			finish();
			result = true;  
        } else {  
        	result = super.onKeyDown(keyCode, event);  
        }  
        return result; 
    }  
}

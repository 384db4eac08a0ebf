/*
 * Lets the user choose a new daily cigarette target from five radio buttons and send it to the
 * server as a plan change. onStart checks the button that matches the stored SmokeNum, loads the
 * key and user id, sets months to "9" and animates an image. Either the update button sends type
 * "2" directly, or btn_plan_start asks for confirmation and sends smoke_flag. Both paths reach
 * updateSmokePlan, whose parsed reply goes to updateSmokePlaUpdate. On msg 0 that method stores
 * the target, plan type and times, resets the counters and finishes. Request values live in static
 * fields written by initView and the click handlers.
 */
package com.example.lbquitsmoke.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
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
import com.example.lbquitsmoke.parser.utils.DisplayUtil;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_update_plan)
public class UpdatePlanActivity extends Activity {
	
	/**
	 * Static, so the value outlives this instance; initView assigns it again on every onStart.
	 */
	public static String encryption_key;
	public static String user_id;
	
	/**
	 * Set to "1" in initView and sent only through the confirmation dialog.
	 */
	public static String smoke_flag;	//计划类型
	/**
	 * Sent as the daily target; each radio click overwrites it, and it is saved locally only after
	 * a successful reply.
	 */
	public static String smoke_day_num_target;	//每天吸烟目标数
	/**
	 * Fixed at "9" by initSeekBarProgress; mSeekChangeMonth writes progress + 1 when it fires.
	 */
	public static String months;	//戒烟月份
	
	private String smoke_month;	//戒烟月份
	private String numbers;
	private int updatePlane;
	
	private DisplayMetrics displaysMetrics;
	
	private double width,width_num;
	private double fDensity,fDensity_num;
	private String quit_smoke_months;
	
	/**
	 * While true, the next btn_plan_start click only clears the flag. Radio clicks clear it, and
	 * onPause and the dialog's confirm set it back.
	 */
	static boolean PLANSTART = true;
	static boolean CHANGEMODLESURE = false;

	ChartView chartView;
	
	@ViewById(R.id.btn_back)					ImageView btn_back;
	@ViewById(R.id.btn_plan_0)		RadioButton btn_plan_0;
	@ViewById(R.id.btn_plan_3)		RadioButton btn_plan_3;
	@ViewById(R.id.btn_plan_7)		RadioButton btn_plan_7;
	@ViewById(R.id.btn_plan_10)		RadioButton btn_plan_10;
	@ViewById(R.id.btn_plan_15)		RadioButton btn_plan_15;
	@ViewById(R.id.tv_plan_title)				TextView tv_plan_title;
	@ViewById(R.id.tv_smokenum_targer)			TextView tv_smokenum_targer;		//现在吸烟量
	@ViewById(R.id.btn_update_myplan)			Button btn_update_myplan;
	@ViewById(R.id.img_update_plane)			ImageView img_update_plane;
	@ViewById(R.id.img_rotation1)				ImageView img_rotation1;
	@ViewById(R.id.img_rotation2)				ImageView img_rotation2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onStart() {
		super.onStart();

		// Runs on every start, so after returning the checked button and target are taken from
		// storage again and months goes back to "9".
		initView();
		initSeekBarProgress();
	}
	
	//激光推送
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		
		// Reset so that the first btn_plan_start click after returning only clears the flag.
		PLANSTART = true;
	}
	
		private void initView(){
		
			tv_plan_title.setText("修改计划");
		// The stored value is compared with "0", "3", "7", "10" and "15"; any other value, for
		// example "5", falls back to checking btn_plan_0.
		if (SaveUserInfo.getSmokeNum(getApplicationContext())
				.equals("0")) {
			btn_plan_0.setChecked(true);
		}else if(SaveUserInfo.getSmokeNum(getApplicationContext())
				.equals("3")){
			btn_plan_3.setChecked(true);
		}
		else if(SaveUserInfo.getSmokeNum(getApplicationContext())
				.equals("7")){
			btn_plan_7.setChecked(true);
		}else if(SaveUserInfo.getSmokeNum(getApplicationContext())
				.equals("10")){
			btn_plan_10.setChecked(true);
		}else if(SaveUserInfo.getSmokeNum(getApplicationContext())
				.equals("15")){
			btn_plan_15.setChecked(true);
		}else{
			btn_plan_0.setChecked(true);
		}
		ImageAnimation(img_update_plane);
		
		encryption_key 	= ToolUtils.getEncryptionKey();	//密钥
		user_id			= SaveUserInfo.getUserId(getApplicationContext());	//用户id
		chartView = new ChartView(this);
		smoke_flag = "1";
		// In the fallback case the target sent is "0" while the text view still shows the stored
		// value, for example "5".
		smoke_day_num_target = btn_plan_0.isChecked() ? "0" : SaveUserInfo.getSmokeNum(getApplicationContext());
		tv_smokenum_targer.setText(SaveUserInfo.getSmokeNum(getApplicationContext()));
		// Defaults to 0 when the intent has no "updatePlane" extra.
		updatePlane = getIntent().getIntExtra("updatePlane", 0) ;
		
	}
	
	private void initSeekBarProgress(){
		
		LinearLayout.LayoutParams paramsStrength_years = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,          //宽
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);       //高
		
		
		months = "9";
		
		
		paramsStrength_years.leftMargin = (int) (60 * fDensity);
	}
	
	@Click
	void btn_back() {
		finish();
	}
	
	@Click
	void btn_update_myplan() {
			// Sends type "2" straight away, with no network check or confirmation.
			updateSmokePlan(encryption_key, user_id, "2" ,smoke_day_num_target, months);	//2:修改计划
	}
	
	@Click
	void btn_plan_0() {
		smoke_day_num_target = "0";
		
		PLANSTART = false;
	}
	
	@Click
	void btn_plan_3() {
		smoke_day_num_target = "3";
		
		PLANSTART = false;
	}
	
	@Click
	void btn_plan_7() {
		smoke_day_num_target = "7";
		
		PLANSTART = false;
	}
	
	@Click
	void btn_plan_10() {
		smoke_day_num_target = "10";
		
		PLANSTART = false;
	}
	
	@Click
	void btn_plan_15() {
		smoke_day_num_target = "15";
		
		PLANSTART = false;
	}
	
	@Click
	void btn_plan_start() {
		// Example: after opening the screen, the first tap only clears the flag and the second tap
		// shows the dialog. Tapping a radio button first makes the next tap show the dialog.
		if (PLANSTART) {
			PLANSTART = false;
		} else {

			if (!ToolUtils.checkNet(this)) {
				ToolUtils.alertDialog(this);
			} else {

				changeModelSureDialog(
						this,
						"修改计划",
						"修改即视为放弃确认要修改计划重新来过？");

			}
		}
	}
	
	/**
	 * 改变模式确认对话框
	 * 
	 * @param context  activity
	 * @param title 对话框的标题
	 * @param content 对话框的内容
	 */
	public void changeModelSureDialog(Context context, String title,
			String content) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle(title);		//设置标题
		builder.setMessage(content);
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// Uses smoke_flag ("1" from initView), unlike btn_update_myplan, which passes "2".
				updateSmokePlan(encryption_key, user_id, smoke_flag ,smoke_day_num_target, months);
				PLANSTART = true;
				
			}
		});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		builder.create();
		builder.show();
	}

	//提示系统错误
	@UiThread
	void showDialog(){
		DisplayUtil.showToast(getResources().getString(R.string.system_error_hint), this);
	}
	
	//修改戒烟计划
	@Background
	void updateSmokePlan(String encryption_key, String user_id,
			String type ,String day_smoke_tarrage, String quit_smoke_months){
	
	Object data = LBDataManager.updateSmokePlan(encryption_key,user_id,type,day_smoke_tarrage,quit_smoke_months);
	
	// A null result means the request failed, and only the system error toast is shown.
	if(data == null){
		showDialog();
	}else{
		UpdateSmokePlanMsgS2C smokePlanMsgS2C = JSON.parseObject(data.toString(), UpdateSmokePlanMsgS2C.class);
		System.out.println(smokePlanMsgS2C.toString());
		updateSmokePlaUpdate(smokePlanMsgS2C);
	}
}
	
	//回调修改戒烟计划
	@UiThread
	void updateSmokePlaUpdate(UpdateSmokePlanMsgS2C smokePlanMsgS2C){
		// The saved target comes from this activity's field, not from the response; the plan type
		// and start and end times come from the response.
		if(smokePlanMsgS2C.msg == 0){
			
			SaveUserInfo.saveSmokeNum(getApplicationContext(), smoke_day_num_target);	//保存吸烟量
			SaveUserInfo.saveSmokeType(getApplicationContext(), smokePlanMsgS2C.smoke_type);//保存计划状态
			SaveUserInfo.saveSmokePlanStartTime(getApplicationContext(), smokePlanMsgS2C.smoke_plan_start_time);//保存计划开始时间
			SaveUserInfo.saveSmokeEndTime(getApplicationContext(), smokePlanMsgS2C.plan_end_time);//保存计划结束时间
			
			// Both counters go back to zero because the plan starts over.
			SaveUserInfo.saveSuppressNum(getApplicationContext(), 0);
			SaveUserInfo.saveMyNum(getApplicationContext(), "0");
			
			// Both application-wide flags are set before finishing, so the next screen can read
			// them.
			BLApplication.isUpdatePlan = true;
			DisplayUtil.showToast(smokePlanMsgS2C.msginfo, this);
			BLApplication.challengeBoo = true;	//现在发起挑战
			finish();
		}else{
			DisplayUtil.showToast(smokePlanMsgS2C.msginfo, this);
		}
	}
	
	/**
	 * 为ImageView添加动画
	 * 
	 * @param v
	 *            添加动画的View
	 */
	public void ImageAnimation(View v) {
		// Runs the update_plan_anim animation on the given view; initView applies it to
		// img_update_plane.
		Animation animation = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.update_plan_anim);
		v.startAnimation(animation);
	}

	  private SeekBar.OnSeekBarChangeListener mSeekChangeMonth = new SeekBar.OnSeekBarChangeListener() {
						   
		        @Override
		         public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		             // Progress is 0-based, so progress 0 gives "1" and progress 8 gives "9".
		             months = (progress+1)+"";
		             
		             LinearLayout.LayoutParams paramsStrength_years = new LinearLayout.LayoutParams(
		 					android.view.ViewGroup.LayoutParams.WRAP_CONTENT,          //宽
		 					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);       //高
		             // The margin grows by 20 × fDensity per step; progress 3 gives 60 × fDensity.
		             paramsStrength_years.leftMargin=(int)(progress*20 * fDensity);
		        } 

		         @Override
		         public void onStartTrackingTouch(SeekBar seekBar) {
		         } 

		         @Override
		         public void onStopTrackingTouch(SeekBar seekBar) {
		        	 
		        	 // Copies months into smoke_month only when dragging ends.
		        	 smoke_month=months;
		        } 
    };
}

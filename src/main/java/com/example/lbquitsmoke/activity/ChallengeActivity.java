/*
 * Runs a breath challenge. Pressing the start button starts a CapacityChallengThread that is given
 * BallonHandler. The handler reads a volume from arg1 of each what=1 message, drives the
 * animations in rocket.html by volume band and adds the volume to a running total. Once a loud
 * sample has been seen, the first sample below 50 stops the thread, averages the total over
 * elapsed time and sends the time and average to the server in the background. The reply, handled
 * on the UI thread, is copied into BLApplication statics and opens the result screen, then this
 * activity finishes.
 */
package com.example.lbquitsmoke.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.example.lbquitsmoke.BLApplication;
import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.activity.utils.CapacityChallengThread;
import com.example.lbquitsmoke.activity.utils.ChallageDialogOne;
import com.example.lbquitsmoke.activity.utils.ToolUtils;
import com.example.lbquitsmoke.db.data.LBDataManager;
import com.example.lbquitsmoke.db.save.data.SaveUserInfo;
import com.example.lbquitsmoke.net.msg.user.ChallengeCapacityMsgS2C;
import com.example.lbquitsmoke.parser.utils.DisplayUtil;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_challenge)
public class ChallengeActivity extends Activity {
	@ViewById(R.id.webView_challenge)
	WebView webView_challenge;
	@ViewById(R.id.btn_challenge_start)
	Button btn_challenge_start;
	@ViewById(R.id.btn_back)
	ImageView btn_back;
	private int volume;
	public String encryption_key;
	private long totalTime;
	private long endTime;
	private long startTime;
	public String decibel_capacity;
	public String time_capacity;
	private int capacity_num = 0;
	private CapacityChallengThread capacityChallengeThread;
	
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// The saved flag is cleared before the dialog is shown, so it appears only on the first
		// start while the flag is true.
		if(SaveUserInfo.getShowDialogBoo(getApplicationContext())){
			SaveUserInfo.saveShowDialogBoo(getApplicationContext(), false);
			ChallageDialogOne challageDialogOne = new ChallageDialogOne(ChallengeActivity.this);
			Window dialogWindow = challageDialogOne.getWindow(); 
			dialogWindow.setWindowAnimations(R.style.dialogWindowAnim);
			dialogWindow.setGravity(Gravity.CENTER); 
			challageDialogOne.showDialog(ChallengeActivity.this);
		}
		
		// A new thread object and touch listener are made on each start; onPause stops the
		// previous thread.
		capacityChallengeThread = new CapacityChallengThread(new BallonHandler());
		CompentOnTouch cot = new CompentOnTouch();
		
		encryption_key = ToolUtils.getEncryptionKey();
		
		btn_challenge_start.setOnTouchListener(cot);
		
		initView();
	}
	
	/**
	 * Becomes true only at a sample of 75 or more, so quiet samples before the user blows never
	 * end the session.
	 */
	public boolean isOnLongClick = false;
	int totalVolume = 0;
	/**
	 * True means the next press starts a new session. It is set false when a session starts and
	 * true again in onPause and after a failed send.
	 */
	public boolean challageButtonBoo = true;
	class BallonHandler extends Handler {

		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				volume = msg.arg1;

				// After these two steps capacity_num equals the current volume, or 0 if the volume
				// is negative; the average replaces it when the blow ends.
				capacity_num = 0;

				if (volume > capacity_num)
					capacity_num = volume;

				endTime = System.currentTimeMillis();

				// Measured from the latest ACTION_DOWN, because every press resets startTime.
				totalTime = endTime - startTime;

				Log.e("============分贝值===========", volume + "");
				Log.e("============总耗时为===========", totalTime + "");

				/*
				 * 给肺活量进行求平均 获取时间 + 分贝值
				 */

				totalVolume += volume;
				// Volumes 75 to 84 play slow1 and 85 to 99 play fast2. Volumes from 50 to 74, or
				// 100 and above, only add to the total.
				if (volume >= 75 && volume < 85) { // 中音
					webView_challenge.loadUrl("javascript:slow1()");
					isOnLongClick = true;
					// 我的总耗时（毫秒）/100 = 肺活量 传值
				} else if (volume >= 85 && volume < 100) {// 高音
					webView_challenge.loadUrl("javascript:fast2()");
					isOnLongClick = true;
				} else if (volume < 50 && isOnLongClick) {
					// 100毫秒一次抽样
					isOnLongClick = false;
					capacityChallengeThread.stopThead();
					// Leaves the value unchanged while it fits in an int.
					totalTime = Integer.parseInt(String.valueOf(totalTime));
					// Samples come roughly every 100 ms. For example, 2500 ms gives sampleCount = 25, and
					// totalVolume 2000 then averages to 80. A blow shorter than 100 ms counts as one
					// sample.
					long sampleCount = Math.max(totalTime / 100, 1);
					capacity_num = totalVolume / (int) sampleCount; // 平均分贝值
					Log.e("============总肺活量阿婶地方===========", totalVolume + "");
					Log.e("============pi平均分贝===========", capacity_num + "");

					// The thread is already stopped, so no more samples change the values being
					// sent.
					challengeCapacity(String.valueOf(totalTime),String.valueOf(capacity_num));
					Log.e("MotionEvent.ACTION_DOWN", "按钮被抬起了~~~~~~~！");
					webView_challenge.loadUrl("javascript:stop()");
				}
			} else if (msg.what == 0) {
				capacityChallengeThread.stopThead();
				isOnLongClick = false;
				challengeCapacity(String.valueOf(totalTime),String.valueOf(capacity_num));
			}
		}
	};
	
	// 展示界面
	void initView() {
		webView_challenge.getSettings().setJavaScriptEnabled(true);
		webView_challenge.getSettings().setSupportZoom(true);
		webView_challenge.getSettings().setBuiltInZoomControls(true);
		webView_challenge.loadUrl("file:///android_asset/rocket.html");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		// Resetting the gate means the first press after returning starts a fresh session with the
		// totals at zero.
		challageButtonBoo = true;
		if(capacityChallengeThread != null ){
			capacityChallengeThread.stopThead();
			isOnLongClick = false;
		}
	}
	
	// 返回
	@Click
	void  btn_back(){
		if(capacityChallengeThread != null)
			capacityChallengeThread.stopThead();
		finish();
	}
	class CompentOnTouch implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (v.getId()) {
			case R.id.btn_challenge_start:
				onTouchChange(event.getAction());
				btn_challenge_start.setFocusable(false);
				break;
			}
			// Consumes every touch event, but onTouchChange acts only on ACTION_DOWN; releasing
			// the button does not end a blow, the volume does.
			return true;
		}
	}
	
	private void onTouchChange(int eventAction) {
		if (eventAction == MotionEvent.ACTION_DOWN) { // 按钮被人按住 ，写数
			startTime = System.currentTimeMillis();
			// Only the first press of a session, or the first after a failed send, starts the
			// thread and the animation, with the totals from zero.
			if(challageButtonBoo){
				totalVolume = 0;
				capacityChallengeThread.startThead();
				webView_challenge.loadUrl("javascript:start()");
				challageButtonBoo = false;
				Log.e("MotionEvent.ACTION_DOWN", "我被点击了~~~~~~~！");
			}
		}
	}
	
	@Background
	void challengeCapacity(String time,String decibel) {
		// Runs off the UI thread through @Background. A null response re-enables the start button
		// and shows an error toast; otherwise the JSON is parsed and passed to the UI thread.
		Object response = LBDataManager.challengeCapacity(encryption_key, SaveUserInfo.getUserId(getApplicationContext()),time,decibel);
		
		if(response == null)
			showDialog();
		else{
			ChallengeCapacityMsgS2C challengeResponse = JSON.parseObject(response.toString(), ChallengeCapacityMsgS2C.class);
			System.out.println(challengeResponse.toString());
			challengeCapacityResponse(challengeResponse);
		}
	}
	
	@UiThread
	void showDialog(){
		challageButtonBoo = true;
		DisplayUtil.showToast(getResources().getString(R.string.system_error_hint), this);
	}
	
	@UiThread
	void challengeCapacityResponse(ChallengeCapacityMsgS2C challengeResponse){
		
		// A msg of 0 sets BLApplication.challengeBoo. Any other value shows msginfo as a toast,
		// but the result screen still opens.
		if(challengeResponse.msg == 0){
			BLApplication.challengeBoo = true;
			
		}else{
			DisplayUtil.showToast(challengeResponse.msginfo, this);
		}
		// An empty score is sent to the result screen as 0.
		if(challengeResponse.vital_score.equals("")){
			challengeResponse.vital_score = "0";
		}
		btn_challenge_start.setFocusable(true);
		Intent intent = new Intent(getApplicationContext(), ChallengeResualtActivity_.class);
		intent.putExtra("discription", challengeResponse.discription);
		intent.putExtra("vital_score", challengeResponse.vital_score);
		intent.putExtra("vital_capacity", challengeResponse.vital_capacity+"");
		
		// The same three values are also copied into BLApplication statics, apart from the intent
		// extras.
		BLApplication.discription = challengeResponse.discription;
		BLApplication.vital_capacity = challengeResponse.vital_capacity;
		BLApplication.vital_score = challengeResponse.vital_score;
		startActivity(intent);
		// Finishing here means going back from the result screen does not return to this
		// challenge.
		finish();
	}
	
	
	
}

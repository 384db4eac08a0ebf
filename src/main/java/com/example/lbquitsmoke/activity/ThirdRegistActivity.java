/*
 * Binds a third-party login to a mobile number, in the order the user goes through it. When the
 * number field reaches 11 characters and passes ToolUtils.isMobileNO, the number is saved and
 * checked on the server. An unregistered number (flag 0) reveals the verification section, and any
 * other flag moves on to RegistHealthActivity_. Requesting an SMS code starts a countdown on its
 * button, and submitting sends the number, code and stored party code and channel; msg 0 stores
 * the user and opens MainActivity. Every network call runs in a @Background method whose parsed
 * reply goes to a @UiThread method that dismisses the loading overlay held in popup.
 */
package com.example.lbquitsmoke.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.example.lbquitsmoke.BLApplication;
import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.activity.utils.MyCountTimer;
import com.example.lbquitsmoke.activity.utils.ToolUtils;
import com.example.lbquitsmoke.db.data.LBDataManager;
import com.example.lbquitsmoke.db.save.data.SaveRegistInfo;
import com.example.lbquitsmoke.db.save.data.SaveUserInfo;
import com.example.lbquitsmoke.net.msg.user.GetSmsMsgS2C;
import com.example.lbquitsmoke.net.msg.user.IsRegistMsgS2C;
import com.example.lbquitsmoke.net.msg.user.LoginMsgS2C;
import com.example.lbquitsmoke.parser.utils.DisplayUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_regist_third)
public class ThirdRegistActivity extends Activity{
	
	/**
	 * Number read by the SMS-code button only; reg_mobile holds the number used for the registered
	 * check and for submitting.
	 */
	private String mobile_number;
	
	/**
	 * Shared client taken from BLApplication in onCreate and started in onStart; nothing in this
	 * activity stops it.
	 */
	public LocationClient mLocationClient = null;
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Battery_Saving;
	
	@ViewById(R.id.btn_regist_third)		Button btn_regist_third;
	@ViewById(R.id.btn_getsmscode)			Button btn_getsmscode;
	@ViewById(R.id.et_mobile_number)		EditText et_mobile_number;
	@ViewById(R.id.et_identifying_code)		EditText et_identifying_code;
	/**
	 * Stays hidden until the server reports the typed number as unregistered.
	 */
	@ViewById(R.id.ll_verification)			LinearLayout ll_verification;
	
	/**
	 * Set once in initView and passed to every server request this screen makes.
	 */
	public String encryption_key;		//密钥
	public String party_code;				//第三方唯一标识
	public String party_channel;	//渠道
	public String type;	//登陆类型
	public String mobile_phone_num;			//手机号   
	public String et_password_num;		//密码   
	public String identifying_code;		//验证码
	/**
	 * Written by both the text watcher and the submit button; isRegistUpdate saves whichever value
	 * was written last.
	 */
	public String reg_mobile;
	
	/**
	 * Starts as "0" and is replaced by the code in a successful SMS reply.
	 */
	private String get_identify_code = "0";	//获取到的验证码
	GetSmsMsgS2C sendSmsLBData;
	
	private PopupWindow popup;	//弹框中的popupWindow
	private  View popupUI; // 自定义布局文件
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be assigned here, because onStart calls start() on it right afterwards.
		mLocationClient = ((BLApplication) getApplication()).mLocationClient;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		mLocationClient.start();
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
	}
	
	@AfterViews
	public void initView(){
		party_channel = SaveRegistInfo.getParty_channel(getApplicationContext());
		party_code = SaveRegistInfo.getParty_code(getApplicationContext());
		
		et_mobile_number.addTextChangedListener(new EditviewUtil());	//监听输入手机号码
		encryption_key = ToolUtils.getEncryptionKey();	//密钥
		
		ll_verification.setVisibility(View.GONE);
	}
	
	@Click
	void btn_regist_third(){
		if (!ToolUtils.checkNet(this)) {
			ToolUtils.alertDialog(this);
		} else {
			Log.i("======BaiduLocationApiDem========", 
					((BLApplication) getApplication()).nlatitude + ":" + ((BLApplication) getApplication()).nlontitude);
			
			reg_mobile			= et_mobile_number.getText().toString();
			identifying_code	= et_identifying_code.getText().toString();
			
			// Checks run in order: empty number, then number format, then empty code. Each failure
			// shows a toast and sends nothing.
			if(!reg_mobile.equals("")){
				if(ToolUtils.isMobileNO(reg_mobile)){
					if(!identifying_code.equals("")){
						// The overlay is shown before the request so thirdLoginUpdate has a popup
						// to dismiss; the password argument is passed as an empty string.
						createPopUp();
						thirdLoginResponse(encryption_key, reg_mobile, BLApplication.party_type_third_bind, "", 
								party_code, party_channel, identifying_code);
					}else if(identifying_code.equals("")){
						DisplayUtil.showToast("请输入验证码~", getApplicationContext());
					}
						
				}else{
					DisplayUtil.showToast("输入手机号有误~", getApplicationContext());
				}
			}else if(reg_mobile.equals("")){
				DisplayUtil.showToast("请输手机号~", getApplicationContext());
			}
				
		}
		
	}
	
	@Click
	void btn_getsmscode(){
		if (!ToolUtils.checkNet(this)) {
			ToolUtils.alertDialog(this);
		} else {
			
			mobile_number	= et_mobile_number.getText().toString();
			if(mobile_number == null || mobile_number.equals("")){
				DisplayUtil.showToast("请输入手机号~", getApplicationContext());
			}else{
				if(ToolUtils.isMobileNO(mobile_number)){
					// Creates the overlay first, because getSmsCode dismisses popup without a null
					// check.
					createPopUp();
					sendSms(mobile_number);	
				}else{
					DisplayUtil.showToast("输入手机号有误~", getApplicationContext());
				}
					
			}
			
		}
	}
	
	@Background
	void sendSms(String mobile_number){
		Object data = LBDataManager.sendSmsLBData(mobile_number,"3",encryption_key);
		// A null result is treated as a failed request: showDialog drops the overlay and shows the
		// system error text.
		if(data == null){
			showDialog();
		}else{
			GetSmsMsgS2C sendSmsMsgS2C = JSON.parseObject(data.toString(), GetSmsMsgS2C.class);
			System.out.println(sendSmsMsgS2C.toString());
			getSmsCode(sendSmsMsgS2C);
		}
	}
	
	@UiThread
	void showDialog(){
		// Null check needed because this can run before any overlay was created.
		if(popup != null)
			popup.dismiss();	//取消弹框
		DisplayUtil.showToast(getResources().getString(R.string.system_error_hint), this);
	}
	
	@UiThread
	void getSmsCode(GetSmsMsgS2C sendSmsMsgS2C){
		popup.dismiss();	//取消弹框
		// A msg of 0 locks the button with a countdown timer; any other value shows the server's
		// msginfo.
		if(sendSmsMsgS2C.msg == 0){
			MyCountTimer timeCount = new MyCountTimer(btn_getsmscode);	//计时控件
			timeCount.start();
			get_identify_code = sendSmsMsgS2C.identifying_code;
		}else{
			DisplayUtil.showToast(sendSmsMsgS2C.msginfo, this);
		}
	}
	
	
	/**
	 * Watches the number field and starts the registered check as soon as a full-length number has
	 * been typed.
	 */
	class EditviewUtil implements TextWatcher{
		 private CharSequence temp; // 监听前的文本
		 private int editStart;// 光标开始位置
		 private int editEnd;// 光标结束位置
		 private final int charMaxNum = 11;// 最大输入长度
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			temp = s;
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			editStart = et_mobile_number.getSelectionStart();
			editEnd = et_mobile_number.getSelectionEnd();
			
			// The length checked is that of the sequence kept from beforeTextChanged; only a
			// length of exactly 11 triggers the check, so 10 or 12 characters do nothing.
			if (temp.length() == charMaxNum){
				Toast.makeText(getApplicationContext(),
						"最多输入10个字符", Toast.LENGTH_SHORT)
						.show();
				Log.e("最多输入10个字符", et_mobile_number.getText().toString());
				reg_mobile = et_mobile_number.getText().toString();
				
				if(ToolUtils.isMobileNO(reg_mobile)){
					isRegistResponse(encryption_key, reg_mobile);
					// The number is saved here before the server has replied.
					SaveRegistInfo.setReg_mobile(getApplicationContext(), reg_mobile);
				}else{
					DisplayUtil.showToast("输入手机号有误~", getApplicationContext());
				}
				}	
			}
	}
	
	//判断手机号是否已注册
	@Background
	void isRegistResponse(String encryption_key, String reg_mobile){
		
		IsRegistMsgS2C isRegistMsgS2C;
		Object object = LBDataManager.IsRegistMember(encryption_key, reg_mobile);
		if (object == null) {
			showDialog();
		}else {
			// createPopUp is a @UiThread method, so it is posted to the UI thread ahead of
			// isRegistUpdate and the overlay exists by the time that method dismisses it.
			createPopUp();
			isRegistMsgS2C = JSON.parseObject(object.toString(), IsRegistMsgS2C.class);
			System.out.println(isRegistMsgS2C.toString());
			isRegistUpdate(isRegistMsgS2C);
		}
	}
	
	//判断手机号是否注册 回调
	@UiThread
	void isRegistUpdate(IsRegistMsgS2C isRegistMsgS2C){
		popup.dismiss();	//取消弹框
		// Flag 0 keeps the user here to enter a code; any other flag saves the number again and
		// replaces this screen with the health registration screen.
		if(isRegistMsgS2C.flag == 0){
			ll_verification.setVisibility(View.VISIBLE);
			
		}else{
			SaveRegistInfo.setReg_mobile(getApplicationContext(), reg_mobile);
			
			Intent intent = new Intent(getApplicationContext(), RegistHealthActivity_.class);
			startActivity(intent);
			finish();
		}
	}
	
	
	@Background
	void thirdLoginResponse(String encryption_key, String mobile_phone_num, String type, 
			String et_password_num, String party_code, String party_channel, String identifying_code){
		
		Object data = LBDataManager.loginThirdMansger(encryption_key, mobile_phone_num, type, et_password_num, party_code, party_channel, identifying_code);
		if (data == null) {
			showDialog();
		}else{
			LoginMsgS2C loginMsgS2C = JSON.parseObject(data.toString(), LoginMsgS2C.class);
			System.out.println(loginMsgS2C.toString());
			thirdLoginUpdate(loginMsgS2C);
		}
	}
	
	@UiThread
	void thirdLoginUpdate(LoginMsgS2C loginMsgS2C){
		popup.dismiss();	//取消弹框
		// msg 0 saves the user and the logged-in flag, then finishes. msg 2 also opens
		// RegistActivity_ without finishing, and every non-zero msg shows msginfo.
		if(loginMsgS2C.msg == 0){
			SaveUserInfo.saveUserInfo(getApplicationContext(), loginMsgS2C);	//保存用户信息
			SaveUserInfo.saveLoginBoo(getApplicationContext(), true);

			Intent intent = new Intent(getApplicationContext(), MainActivity.class);//登陆跳主页
			startActivity(intent);
			finish();
			
		}else{
			if(loginMsgS2C.msg == 2){
				Intent intent = new Intent(getApplicationContext(), RegistActivity_.class);//注册页面
				startActivity(intent);
			}
			DisplayUtil.showToast(loginMsgS2C.msginfo, this);
		}
		
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event (repeat count 0) opens LoginActivity_ and finishes this
		// screen.
		if ( keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent(getApplicationContext(), LoginActivity_.class);
			startActivity(intent);
			finish();
		}
		return false;
		
	}
	
	//加载进度条
	@UiThread
	public void createPopUp() {
		// Any earlier overlay is dismissed first, so at most one is showing; the new one is sized
		// from BLApplication.getWindowSize and centred on the content root.
		if(popup != null)
			popup.dismiss();	//取消前一个弹框
		// 获取LayoutInflater实例
		LayoutInflater inflater = LayoutInflater
				.from(getApplicationContext());
		// 得到当前activity的内容根布局
		View parent = findViewById(android.R.id.content);
		// 调用LayoutInflater实例的inflate()方法来创建View对象
		popupUI = inflater.inflate(R.layout.layout_upload, null);
		// 创建PopupWindow对象
		popup = new PopupWindow(popupUI,BLApplication.getWindowSize().x,BLApplication.getWindowSize().y);
		// 显示PopupWindow，这里是相对于根布局管理器居中显示
		popup.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
	

}

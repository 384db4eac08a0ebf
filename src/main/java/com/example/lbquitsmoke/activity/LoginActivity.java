/*
 * Signs the user in with phone and password, or through Weibo, QQ or WeChat. Every route ends in
 * the background loginResponse, which receives an account type, a channel, and either an MD5
 * password or a third-party code. The parsed reply is handled on the UI thread. On msg 0 it saves
 * the user and opens MainActivity, on msg 2 it opens registration, and otherwise it shows the
 * server message. Third-party routes first store their channel and code through SaveRegistInfo and
 * show a full-screen popup, which the reply handlers dismiss. A WeChat code arrives through
 * BLApplication.WachartCode, which onResume checks and onPause clears.
 */
package com.example.lbquitsmoke.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.example.lbquitsmoke.BLApplication;
import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.activity.utils.ActivityStack;
import com.example.lbquitsmoke.activity.utils.ToolUtils;
import com.example.lbquitsmoke.db.data.LBDataManager;
import com.example.lbquitsmoke.db.save.data.SaveRegistInfo;
import com.example.lbquitsmoke.db.save.data.SaveUserInfo;
import com.example.lbquitsmoke.net.msg.user.LoginMsgS2C;
import com.example.lbquitsmoke.parser.utils.DisplayUtil;
import com.example.lbquitsmoke.thirdlogin.utils.AccessTokenKeeper;
import com.example.lbquitsmoke.thirdlogin.utils.TencentUtil;
import com.example.lbquitsmoke.thirdlogin.utils.WeiBoConstants;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_login)
public class LoginActivity extends Activity {
	@ViewById(R.id.btn_login)Button btn_login;
	@ViewById(R.id.et_password)EditText et_password;
	@ViewById(R.id.btn_regist)Button btn_regist;
	@ViewById(R.id.btn_forget_password)Button btn_forget_password;
	@ViewById(R.id.btn_weibo_login)Button btn_weibo_login;
	@ViewById(R.id.btn_qq_login)Button btn_qq_login;
	@ViewById(R.id.btn_wachart_login)Button btn_wachart_login;
	@ViewById(R.id.mobile_phone)EditText mobile_phone;
	String mobile_phone_num;
	String et_password_num;
	public String encryption_key;
	private long exitTime = 0;
	ActivityStack activityStack; 
	private SsoHandler mSsoHandler;
	private AuthInfo mAuthInfo;
	private Oauth2AccessToken mAccessToken;
	public LocationClient mLocationClient;
	public String nlatitude;
	public  String nlontitude;
	public boolean isExit = false;
	private int appVersionCode;
	private static final String SDCARD_ROOT = Environment
			.getExternalStorageDirectory().getAbsolutePath();
	private PopupWindow popup;
	private View popupUI;
	/**
	 * Static and replaced with a new instance on each QQ button tap.
	 */
	public static Tencent mTencent;
	private UserInfo mInfo;
	public static String mAppid = BLApplication.Tencent_APPID;
	private IWXAPI mWeixinAPI;
	String WEIXIN_SCOPE = "snsapi_userinfo";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the application's shared LocationClient; InitLocation sets its options before
		// start.
		mLocationClient = ((BLApplication) getApplication()).mLocationClient;
		InitLocation();
	    mLocationClient.start();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.e("code==========",""+appVersionCode);
		// Refreshed on every start and passed to each login request made from this screen.
		encryption_key = ToolUtils.getEncryptionKey();
	}
	@Override
	protected void onResume() {
		super.onResume();
		 JPushInterface.onResume(this);
		 //判断是微信登录是否成功
		 if(BLApplication.WachartCode!=null&&!BLApplication.WachartCode.equals("")){
			 SaveRegistInfo.setParty_code(getApplicationContext(), BLApplication.WachartCode);
			 SaveRegistInfo.setParty_channel(getApplicationContext(), BLApplication.party_channel_wechat);
			 loginResponse(encryption_key, "", BLApplication.party_type_third, "", BLApplication.WachartCode, BLApplication.party_channel_wechat);
			 Log.e("微信登录=====", "aaaaaaaa");
		 }
	}
	 @Override  
	    protected void onPause() {  
	        super.onPause();
	        JPushInterface.onPause(this);
			// Clearing the code means a later onResume only logs in again if a new code has
			// arrived.
			BLApplication.WachartCode  = "";
			// The shared ActivityStack receives this activity on each pause, on register and after
			// a successful login.
			activityStack = ActivityStack.getInstance(); 
			activityStack.pushActivity(this);
	    }
	 
	 @Click void btn_regist(){
		 activityStack = ActivityStack.getInstance(); 
		 activityStack.pushActivity(this);
		 //清楚注册信息
		 SaveRegistInfo.setParty_channel(getApplicationContext(), "-1");
		 SaveRegistInfo.setParty_code(getApplicationContext(), "-1");
			Intent intent = new Intent(getApplicationContext(), RegistHealthActivity_.class);
			startActivity(intent);
	 }
	 
	 @Click void btn_login(){
		 if(!ToolUtils.checkNet(this)){
				ToolUtils.alertDialog(this);
			}else{
				// Taps that ToolUtils.isFastDoubleClick reports as too close together are ignored,
				// so one tap starts at most one request.
				if (!ToolUtils.isFastDoubleClick()) {
				// Location is reconfigured, started and requested again before each phone login;
				// the coordinates held in BLApplication are logged below but not passed to
				// loginResponse.
				InitLocation();
			    mLocationClient.start();
			    mLocationClient.requestLocation();
			    mobile_phone_num = mobile_phone.getText().toString();
			    et_password_num = et_password.getText().toString();
			    //手机号 & 填写密码
			    if(mobile_phone_num.equals("")||et_password_num.equals("")||
			    		mobile_phone_num  == null||et_password_num == null){
			    	// The phone is checked first, so when both fields are empty only the phone
			    	// prompt appears.
			    	if(mobile_phone_num.equals("")){
			    		DisplayUtil.showToast("请输手机号~", getApplicationContext());
			    	}else if(et_password_num.equals("")){
			    		DisplayUtil.showToast("请输入密码~", getApplicationContext());
			    	}
			    }else{
			    	// The number must pass ToolUtils.isMobileNO, then the password must have at
			    	// least 6 characters, e.g. a 5-character password shows the length prompt and
			    	// sends nothing.
			    	if(ToolUtils.isMobileNO( mobile_phone_num)){
			    		if(et_password_num.length()<6){
			    			DisplayUtil.showToast("请输入6位以上密码~", getApplicationContext());
			    		}else{
			    			// Only the MD5 of the password is sent; the party code is empty and
			    			// the type and channel mark a phone login.
			    			String userPasswordMd5 = ToolUtils.MD5(et_password_num);
			    			loginResponse(encryption_key, mobile_phone_num, BLApplication.party_type_mobile, userPasswordMd5, "", BLApplication.party_channel_mobile);
			    			Log.i("======BaiduLocationApiDem========", ((BLApplication) getApplication()).nlatitude+":"+((BLApplication) getApplication()).nlontitude);
			    		}
			    	}else{
			    		DisplayUtil.showToast("请输入手机号~", getApplicationContext());
			    	}
			    }
			}
		 }
	}
	 
	 @Click void btn_forget_password(){
		 	Intent intent = new Intent(getApplicationContext(), GetPasswordActivity_.class);
			startActivity(intent);
	 }
	 
	 @Background
		void loginResponse(String encrypt_key,String account_num , String type,String password,String party_code,String party_channel){
			// A null result means no data came back and shows the generic error; otherwise the
			// text is parsed into LoginMsgS2C and handled on the UI thread.
			Object object = LBDataManager.loginMansger(encrypt_key,account_num, type, password,party_code, party_channel);
			if(object==null){
				showDialog();
			}else{
				LoginMsgS2C to = JSON.parseObject(object.toString(), LoginMsgS2C.class);  
		        System.out.println(to.toString());
		        loginResponse (to);
			}
		}
		
		@UiThread
		void showDialog(){
			// The popup exists only after a third-party route called createPopUp, hence the null
			// check.
			if(popup!=null)
	    		popup.dismiss();
			DisplayUtil.showToast(getResources().getString(R.string.system_error_hint), this);
		}
		
		@UiThread void loginResponse(LoginMsgS2C to){
			if(popup!=null)
	    		popup.dismiss();
			// On success the user info and login flag are saved before MainActivity starts, and
			// finishing removes this screen from the back stack.
			if(to.msg == 0){
				DisplayUtil.showToast(to.msginfo, this);
				BLApplication.firstPhotoImage = false;
				SaveUserInfo.saveUserInfo(getApplicationContext(),to);   //保存信息
				SaveUserInfo.saveLoginBoo(getApplicationContext(), true);
				activityStack = ActivityStack.getInstance(); 
				activityStack.pushActivity(this);
				JPushInterface.resumePush(getApplicationContext());
				Intent intent = new Intent(getApplicationContext(), MainActivity.class);
				startActivity(intent);
				this.finish();
			}else if(to.msg==2){
				Intent intent = new Intent(getApplicationContext(), RegistHealthActivity_.class);
				startActivity(intent);
			}else{
				DisplayUtil.showToast(to.msginfo, LoginActivity.this);
			}
		}
		
		/**
		 * Location settings that InitLocation applies each time it runs.
		 */
		private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Battery_Saving;
		private String tempcoor="gcj02";
		/***
		 * 初始化定位参数配置 
		 */
		
		private void InitLocation(){		
			LocationClientOption option = new LocationClientOption();		
			option.setLocationMode(tempMode);//设置定位模式		
			option.setCoorType(tempcoor);//设置坐标类型		
			int span=1000;		
			option.setScanSpan(span);//设置发起定位请求的间隔时间为1000ms		
			option.setIsNeedAddress(true);//返回的定位结果包含地址信息		
			option.setOpenGps(true);//打开GPS		
			option.setLocationNotify(true);
			option.setIgnoreKillProcess(true);
			// Options must be in place before mLocationClient.start(), which is why onCreate and
			// btn_login call this first.
			mLocationClient.setLocOption(option);	 
		 }

		@Click void btn_weibo_login(){
			// 创建微博实例
			 mAuthInfo = new AuthInfo(this, WeiBoConstants.APP_KEY, "https://api.weibo.com/oauth2/default.html",
					 "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
			// Kept in a field because onActivityResult forwards the SSO result to it through
			// authorizeCallBack.
			mSsoHandler = new SsoHandler(LoginActivity.this, mAuthInfo);
			mSsoHandler.authorize(new AuthListener());
		}
		class AuthListener implements WeiboAuthListener {

			@Override
			public void onComplete(Bundle values) {
				// The uid from the token serves as the Weibo party code for both the stored
				// registration info and the login request.
				mAccessToken = Oauth2AccessToken.parseAccessToken(values);
				mAccessToken.getPhoneNum();
				Log.e("===========唯一标示=========", mAccessToken.getUid());
				if (mAccessToken.isSessionValid()) {
					updateTokenView(false);
					AccessTokenKeeper.writeAccessToken(LoginActivity.this, mAccessToken);
					//保存第三方唯一值，登陆时用
					SaveRegistInfo.setParty_channel(getApplicationContext(), BLApplication.party_channel_weibo);
					SaveRegistInfo.setParty_code(getApplicationContext(), mAccessToken.getUid());
					Toast.makeText(LoginActivity.this, 
							R.string.weibosdk_demo_toast_auth_success, Toast.LENGTH_SHORT).show();
					// The popup is shown before the background request and covers the screen until
					// a reply handler dismisses it.
					createPopUp();
					// Third-party logins send an empty account and password, with the uid as the
					// party code.
					loginResponse(encryption_key, "", BLApplication.party_type_third, "", mAccessToken.getUid(), BLApplication.party_channel_weibo);
				} else {
					// With an invalid session no login starts; any code found in the bundle is
					// appended to the failure toast.
					String code = values.getString("code");
					String message = getString(R.string.weibosdk_demo_toast_auth_failed);
					if (!TextUtils.isEmpty(code)) {
						message = message + "\nObtained the code: " + code;
					}
					Toast.makeText(LoginActivity.this, message, Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onCancel() {
				Toast.makeText(LoginActivity.this,
						R.string.weibosdk_demo_toast_auth_canceled, Toast.LENGTH_LONG).show();
			}

			@Override
			public void onWeiboException(WeiboException e) {
				Toast.makeText(LoginActivity.this, 
						"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
			}
			
		}
		/**
		 * Formats the token's expiry time as a date string and logs it.
		 */
		private void updateTokenView(boolean hasExisted) {
			String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
					.format(new Date(mAccessToken.getExpiresTime()));
			String format = getString(R.string.weibosdk_demo_token_to_string_format_1);
			Log.e("=========微薄签名======", date);
			String message = String.format(format, mAccessToken.getToken(), date);
			if (hasExisted) {
				message = getString(R.string.weibosdk_demo_token_has_existed) + "\n" + message;
			}
		}

		  /**
		    * QQ登陆的监听器
		    * */
		    IUiListener loginListener = new IUiListener() {
		        @Override
		        public void onError(UiError e) {

		        }

		    	@Override
		        public void onComplete(Object response) {
				    	Log.d("SDKQQAgentPref", "AuthorSwitch_SDK:"+ SystemClock.elapsedRealtime());
						// The QQ response is cast to a JSONObject and its openid becomes the party
						// code; if openid is missing, the JSONException is printed and no login
						// starts.
						JSONObject json = (JSONObject) response;
		    	        try {
		    	        	 String openidString =  json.getString("openid");
		    	        	 //保存qq的唯一值
		    	        	 SaveRegistInfo.setParty_channel(getApplicationContext(), BLApplication.party_channel_qq);
		    	        	 SaveRegistInfo.setParty_code(getApplicationContext(), openidString);
		    	 			createPopUp();
		    	        	 loginResponse(encryption_key, "", BLApplication.party_type_third, "", openidString, BLApplication.party_channel_qq);
		    	        } catch (JSONException e1) {
		    	        	e1.printStackTrace();
		    	        }
		      }

				@Override
				public void onCancel() {
					
				}
		      };
		      
	      private void QQLogin(){
				if (!mTencent.isSessionValid()) {
					mTencent.login(this, "all", loginListener);
					Log.d("SDKQQAgentPref", "FirstLaunch_SDK:" + SystemClock.elapsedRealtime());
				} else {
					mTencent.login(this, "all", loginListener);
					Log.d("SDKQQAgentPref", "FirstLaunch_SDK:" + SystemClock.elapsedRealtime());
		        }
		}
      
		@Click void btn_qq_login(){
			// A new Tencent instance is created from mAppid before each login attempt.
			mTencent = Tencent.createInstance(mAppid, this);
			QQLogin();
		}
		
			 /**
			  * Sends a WeChat authorization request whose result does not return here directly; it
			  * arrives through BLApplication.WachartCode, which onResume checks.
			  */
			 private void WachartLogin(){
					 BLApplication.isShare = false;
					// The API object is created once and reused on later taps.
					if (mWeixinAPI == null) {
						mWeixinAPI = WXAPIFactory.createWXAPI(this,"YOUR_WECHAT_APP_ID", false);
					}
					boolean installed = mWeixinAPI.isWXAppInstalled();
					// Without the WeChat app installed, a toast appears and no request is sent.
					if(!installed){
						DisplayUtil.showToast(getResources().getString(R.string.no_wachart), LoginActivity.this);
					}else{ 
			         mWeixinAPI.registerApp("YOUR_WECHAT_APP_ID");
			         SendAuth.Req req = new SendAuth.Req();
			         req.scope = WEIXIN_SCOPE;
			         req.state = "none";
			         mWeixinAPI.sendReq(req);
				}
			}
		
			@Click void btn_wachart_login(){
				BLApplication.wachatLoginRegist = 1;
				WachartLogin(); 
			}
			
			
			@Override
			protected void onActivityResult(int requestCode, int resultCode, Intent data) {
				// When requestCode and resultCode match these values, the intent goes to
				// Tencent.handleResultData with loginListener, whose onComplete then starts the QQ
				// login.
				if (requestCode == 10100) {
					if (resultCode == 10101) {
						Tencent.handleResultData(data, loginListener);
					}

				} else if (requestCode == 10102) {
					if (resultCode == 10101) {
						String json = data.getStringExtra("login_info");
						TencentUtil.showResultDialog(this, json, "登录成功");
					}
				}
				super.onActivityResult(requestCode, resultCode, data);
				// 微博SSO授权回调
			    if (mSsoHandler != null) {  
			        mSsoHandler.authorizeCallBack(requestCode, resultCode, data);  
			    }  
			}
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				boolean finish;
				// For back, super is not called and false is returned, so the default back
				// handling does not run and exit alone decides what happens.
				if(keyCode == KeyEvent.KEYCODE_BACK){
					exit();
					if(activityStack!=null){
						activityStack = ActivityStack.getInstance(); 
						activityStack.popActivity();
					}
					finish = false;
				}else{
					finish = super.onKeyDown(keyCode, event);
				}
				return finish;
			}
			  public void exit() {
					// The first press, or one more than 2000 ms after the last, shows a hint and
					// records the time; a second press within 2000 ms finishes and ends the
					// process, e.g. presses at 0 and 1500 ms exit, at 0 and 2500 ms only the hint
					// repeats.
					if ((System.currentTimeMillis() - exitTime) > 2000) {
						DisplayUtil.showToast(getResources().getString(R.string.double_out), getApplicationContext());
						exitTime = System.currentTimeMillis();
						isExit = true;
					} else {
						this.finish();
						System.exit(0);
					}
				}
			  
			  @UiThread
				public void createPopUp(){
					LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
					View parent = findViewById(android.R.id.content);
					popupUI = inflater.inflate(R.layout.layout_upload, null);
					popup = new PopupWindow(popupUI,
							BLApplication.getWindowSize().x,
							BLApplication.getWindowSize().y);
					popup.showAtLocation(parent, Gravity.CENTER, 0, 0);
				}
	    
}

/*
 * Registers a new user either with a phone number, SMS verification code and password, or through
 * a QQ, Weibo or WeChat authorization whose returned id is sent as the party code. initView
 * reloads smoking habits, party channel and code, and location from SaveRegistInfo on every
 * onStart, and every registration path sends them along with its own values. Network calls run on
 * background threads (sendSms, registResponse) and pass parsed server replies to UI-thread
 * methods, which dismiss the full-screen loading popup from createPopUp before showing the result.
 * An SmsObserver is registered in onResume and unregistered in onPause; it posts incoming codes to
 * handler, which fills the code field. A successful registration stores the user data, marks the
 * user as logged in and opens MainActivity.
 */
package com.example.lbquitsmoke.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.example.lbquitsmoke.BLApplication;
import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.activity.utils.ActivityStack;
import com.example.lbquitsmoke.activity.utils.MyCountTimer;
import com.example.lbquitsmoke.activity.utils.SmsObserver;
import com.example.lbquitsmoke.activity.utils.ToolUtils;
import com.example.lbquitsmoke.db.data.LBDataManager;
import com.example.lbquitsmoke.db.save.data.SaveRegistInfo;
import com.example.lbquitsmoke.db.save.data.SaveUserInfo;
import com.example.lbquitsmoke.net.msg.user.GetSmsMsgS2C;
import com.example.lbquitsmoke.net.msg.user.RegistMsgS2C;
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

@EActivity(R.layout.activity_regist)
public class RegistActivity extends Activity {

	/**
	 * Created during construction on the main thread, so it handles messages there. Only
	 * MSG_RECEIVED_CODE is acted on: msg.obj is taken as the received code, kept in
	 * get_identify_code and written into the code field; any other what value is ignored.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_RECEIVED_CODE:
				get_identify_code = (String)msg.obj;
				et_identifying_code.setText(get_identify_code);
				break;
			}
		};
	};
	/**
	 * Static and replaced with a new instance on every QQ button click, so it always belongs to
	 * the latest login attempt.
	 */
	public static Tencent mTencent;
	public static String mAppid = BLApplication.Tencent_APPID;
	/**
	 * The what value that handler reacts to; messages from the SMS observer need this value to
	 * fill the code field.
	 */
	public static final int  MSG_RECEIVED_CODE = 1;
	@ViewById(R.id.et_mobile_number)
	EditText et_mobile_number;
	@ViewById(R.id.et_identifying_code)
	EditText et_identifying_code;
	@ViewById(R.id.et_password)
	EditText et_password;
	@ViewById(R.id.btn_back)
	ImageView btn_back;
	@ViewById(R.id.btn_login)
	Button btn_login;
	@ViewById(R.id.btn_regist)
	Button btn_regist;
	@ViewById(R.id.btn_getsmscode)
	Button btn_getsmscode;
	@ViewById(R.id.btn_qq_register)
	Button btn_qq_register;
	@ViewById(R.id.btn_wachart_register)
	Button btn_wachart_register;
	@ViewById(R.id.btn_weibo_register)
	Button btn_weibo_register;
	private String mobile_number;
	private String password;
	private String identifying_code;
	/**
	 * Starts as "0" and is overwritten by a successful getSmsCode reply or by a code that handler
	 * receives.
	 */
	private String get_identify_code = "0";
	private View popupUI;
	/**
	 * Holds only the most recently created loading popup; every result path dismisses it when it
	 * is non-null.
	 */
	private PopupWindow popup;
	/**
	 * Request values collected by initView and btn_regist. The third-party paths reuse the smoke,
	 * month and location values but pass empty mobile, code and password.
	 */
	public String encryption_key;
	public String reg_mobile;
	public String proving_code;
	public String userPassword;
	public String smoke_flag;
	public String smoke_time;
	public String smoke_day_num;
	public String smoke_day_num_target;
	public String party_channel;
	public String party_code;
	public String nlatitude;
	public String nlontitude;
	public String quit_smoke_months;
	public LocationClient mLocationClient;
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Battery_Saving;
	ActivityStack activityStack;
	GetSmsMsgS2C sendSmsLBData;
	SmsObserver smsObserver;
	//微博登陆
    private Oauth2AccessToken mAccessToken;
    private SsoHandler mSsoHandler;
    private AuthInfo mAuthInfo;
    private UserInfo mInfo;
	//微信登陆
	private IWXAPI mWeixinAPI;
	/**
	 * Scope sent in the WeChat SendAuth request.
	 */
	String WEIXIN_SCOPE = "snsapi_userinfo";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The location client is shared through the application object, so start and stop here act
		// on that shared client. The SMS observer is only created here and receives nothing until
		// onResume registers it.
		super.onCreate(savedInstanceState);
		//获取百度定位服务
		mLocationClient = ((BLApplication)getApplication()).mLocationClient;
		//短信内容监听，onResume中注册
		smsObserver = new SmsObserver(getApplicationContext(), handler);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Started on every onStart but stopped only after a successful registration in
		// registUpdate.
		mLocationClient.start();
		// Runs on every start, so values stored while another screen was in front are picked up
		// when this screen becomes visible again.
		initView();
	}
	
	public void initView(){
		// A new key is fetched on each start and used by both sendSms and registResponse.
		encryption_key = ToolUtils.getEncryptionKey();
		smoke_time = SaveRegistInfo.getSmoke_time(getApplicationContext());
		smoke_day_num = SaveRegistInfo.getSmoke_day_num(getApplicationContext());
		reg_mobile = SaveRegistInfo.getReg_mobile(getApplicationContext());
		// onPause clears the stored mobile number, so this prefill only happens on the first start
		// after the number was saved.
		if(!reg_mobile.equals("") && reg_mobile != null){
			et_mobile_number.setText(reg_mobile);
		}
		// An empty party code or channel is saved as "-1" and read back. The phone path therefore
		// sends "-1" unless an authorization has stored a real value.
		if(SaveRegistInfo.getParty_code(getApplicationContext()).equals("")){
			SaveRegistInfo.setParty_code(getApplicationContext(), "-1");
			party_code = SaveRegistInfo.getParty_code(getApplicationContext());
		} else {
			party_code = SaveRegistInfo.getParty_code(getApplicationContext());
		}
		if(SaveRegistInfo.getParty_channel(getApplicationContext()).equals("")){
			SaveRegistInfo.setParty_channel(getApplicationContext(), "-1");
			party_channel = SaveRegistInfo.getParty_channel(getApplicationContext());
		} else {
			party_channel = SaveRegistInfo.getParty_channel(getApplicationContext());
		}
		nlatitude = SaveRegistInfo.getNlatitude(getApplicationContext());
		nlontitude = SaveRegistInfo.getNlontitude(getApplicationContext());
		smoke_flag = SaveRegistInfo.getSmoke_flag(getApplicationContext());
		smoke_day_num_target = SaveRegistInfo.getSmoke_day_num_target(getApplicationContext());
		quit_smoke_months = SaveRegistInfo.getModelMonth(getApplicationContext());
		// Singleton stack popped by registUpdate and btn_login before they open another screen.
		activityStack = ActivityStack.getInstance();
	}

	/**
	 * Submits the phone form. It checks the network, drops a fast double click, refreshes
	 * location, then checks the three inputs, the number format, the stored registration values
	 * and the password length, in that order. Only when all pass does it show the popup and start
	 * registResponse with the MD5 of the password.
	 */
	@Click
	void btn_regist(){
		if(!ToolUtils.checkNet(this)){
			ToolUtils.alertDialog(this);
		} else {
			if(!ToolUtils.isFastDoubleClick()){
				// The location from BLApplication is persisted even when it is empty, before the
				// fallback below is applied.
				Log.i("======BaiduLocationApiDem========", ((BLApplication)getApplication()).nlatitude +":" + ((BLApplication)getApplication()).nlontitude);
				nlatitude = ((BLApplication)getApplication()).nlatitude;
		        SaveRegistInfo.setNlatitude(getApplicationContext(), nlatitude);
		        nlontitude = ((BLApplication)getApplication()).nlontitude;
		        SaveRegistInfo.setNlontitude(getApplicationContext(), nlontitude);
				// An empty application latitude is replaced by "31.2"; otherwise the value just
				// saved is read back from SaveRegistInfo. Example: application latitude "" is
				// saved as "", and "31.2" is sent. The longitude below works the same way with
				// "121.4".
				if(nlatitude == null || nlatitude.equals("")){
					nlatitude = "31.2";
				} else {
					nlatitude = SaveRegistInfo.getNlatitude(getApplicationContext());
				}
				if(nlontitude == null || "".equals(nlontitude)){
					nlontitude = "121.4";
				} else {
					nlontitude = SaveRegistInfo.getNlontitude(getApplicationContext());
				}
				mobile_number = et_mobile_number.getText().toString();
				identifying_code =  et_identifying_code.getText().toString();
				password = et_password.getText().toString();
				Log.e("identify====", identifying_code);
				// When any field is empty, the else-if chain below reports only the first one,
				// checking mobile, then code, then password.
				if (mobile_number != null&&!mobile_number.equals("") &&identifying_code != null&&!identifying_code.equals("") && password != null&&!password.equals("")) {
					if (ToolUtils.isMobileNO(mobile_number)) {
							reg_mobile = et_mobile_number.getText().toString();
							proving_code = et_identifying_code.getText().toString();
							userPassword = et_password.getText().toString();
							// Besides the re-read form fields, every value loaded by initView must
							// be non-empty. An empty smoking or party value gets the same generic
							// toast as an empty form field.
							if(reg_mobile.equals("")||proving_code.equals("")||userPassword.equals("")||smoke_time.equals("")||smoke_day_num.equals("")||smoke_day_num_target.equals("")||smoke_flag.equals("")||party_code.equals("")||party_channel.equals("")||quit_smoke_months.equals("")||nlatitude.equals("")||nlontitude.equals("")||reg_mobile==null||proving_code==null||userPassword==null||smoke_time==null||smoke_day_num==null||smoke_day_num_target==null||smoke_flag==null||party_code==null||party_channel==null||nlatitude==null||nlontitude==null){
								DisplayUtil.showToast("注册用户名信息不能为空~", getApplicationContext());
							} else {
								// At least 6 characters are required: "abcde" is rejected and
								// "abcdef" passes.
								if(userPassword.length()<6){
									DisplayUtil.showToast("请输入6位以上密码~", getApplicationContext());
								} else {
									// The hash is computed on the UI thread, and only the hash is
									// passed to registResponse.
									String userPasswordMd5 = ToolUtils.MD5(userPassword);
									// The popup is shown before the background call starts;
									// showDialog or registUpdate removes it.
									createPopUp();
									registResponse(encryption_key, reg_mobile, proving_code, userPasswordMd5, smoke_time, smoke_day_num, quit_smoke_months, smoke_day_num_target, smoke_flag, party_code, party_channel, nlatitude, nlontitude);
								}
							}
					} else {
						DisplayUtil.showToast("手机号有误~", getApplicationContext());
					}
				} else if(mobile_number.equals("")){
					DisplayUtil.showToast("请输手机号~", getApplicationContext());
				} else if(identifying_code.equals("")){
					DisplayUtil.showToast("请输入正确的验证码~", getApplicationContext());
				} else if(password.equals("")){
					DisplayUtil.showToast("请输入密码~", getApplicationContext());
				}
			}
		}
	}
	
	/**
	 * Requests an SMS code for a non-empty number that passes isMobileNO. It shows the loading
	 * popup, and sendSms does the request off the UI thread.
	 */
	@Click
	void btn_getsmscode(){
		if(!ToolUtils.checkNet(this)){
			ToolUtils.alertDialog(this);
		} else {
			mobile_number = et_mobile_number.getText().toString();	
			if(mobile_number != null&&!mobile_number.equals("")){
				if(ToolUtils.isMobileNO(mobile_number)){
					createPopUp();
					sendSms(mobile_number);
				} else {
					DisplayUtil.showToast("手机号有误~", getApplicationContext());
				}
			} else {
				DisplayUtil.showToast("请输入手机号~", getApplicationContext());
			}
		}
	}
	
	/**
	 * Resets the stored mobile number, the party channel and WachartCode, so a WeChat code left by
	 * an authorization triggers at most one registration on the next onResume. The SMS observer
	 * stops listening while the screen is not in front.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		SaveRegistInfo.setReg_mobile(getApplicationContext(), "");
		SaveRegistInfo.setParty_channel(getApplicationContext(), "-1");
		BLApplication.WachartCode = "";
		getContentResolver().unregisterContentObserver(smsObserver);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		//注册短信内容监听
        Uri uri = Uri.parse("content://sms");
        getContentResolver().registerContentObserver(uri, true, smsObserver);
		// WachartCode is not set in this class. When it holds a value on resume, it is saved as
		// the party code with the WeChat channel, and a registration is sent with empty mobile,
		// code and password and without a loading popup.
		if (BLApplication.WachartCode != null && !BLApplication.WachartCode.equals("")) {
			SaveRegistInfo.setParty_code(getApplicationContext(), BLApplication.WachartCode);
			SaveRegistInfo.setParty_channel(getApplicationContext(), BLApplication.party_channel_wechat);
			registResponse(encryption_key, "", "", "", smoke_time, smoke_day_num, quit_smoke_months, smoke_day_num_target, smoke_flag, BLApplication.WachartCode, BLApplication.party_channel_wechat, nlatitude, nlontitude);
			Log.e("微信登录=====", "aaaaaaaa");
		}
	}
	
	/**
	 * Runs on a background thread. A null result from LBDataManager leads to the generic error in
	 * showDialog; otherwise the reply is parsed from JSON into GetSmsMsgS2C and handed to
	 * getSmsCode on the UI thread.
	 */
	@Background
	void sendSms(String mobile_number){
		Object result = LBDataManager.sendSmsLBData(mobile_number, "1", encryption_key);
		if (result == null) {
			showDialog();
		} else {
			GetSmsMsgS2C smsMessage = JSON.parseObject(result.toString(), GetSmsMsgS2C.class);
			System.out.println(smsMessage.toString());
			getSmsCode(smsMessage);
		}
	}
	
	@UiThread
	void showDialog(){
		if (popup != null) {
			popup.dismiss();
		}
		DisplayUtil.showToast(getResources().getString(R.string.system_error_hint), this);
	}
	
	/**
	 * A msg of 0 starts a countdown on the code button and keeps the server's identifying_code;
	 * any other msg only shows msginfo, and the button stays usable.
	 */
	@UiThread
	void getSmsCode(GetSmsMsgS2C sms){
		if (popup != null) {
			popup.dismiss();
		}
		//msg代表該回应值是否成功：0：成功，其他均为失败
		//msginfo表示获取失败后的错误信息
		if(sms.msg==0){
			// A new timer is created for each successful request and drives btn_getsmscode.
			MyCountTimer timeCount = new MyCountTimer(btn_getsmscode);
			timeCount.start();
			get_identify_code = sms.identifying_code;
		} else {
			DisplayUtil.showToast(sms.msginfo, this);
		}
	}
	
	/**
	 * Runs on a background thread. All values come in as parameters, so the phone, QQ, Weibo and
	 * WeChat paths can share it with different mobile, password and party values. The reply is
	 * parsed into RegistMsgS2C and passed to registUpdate on the UI thread.
	 */
	@Background
	void registResponse(String encryption_key,String reg_mobile,String proving_code,String userPassword,String smoke_time,String smoke_day_num,String quit_smoke_months,String smoke_day_num_target, String smoke_flag, String party_code, String party_channel,String locationX, String locationY){
		Object result = LBDataManager.RegistMember(encryption_key, reg_mobile, proving_code, userPassword, smoke_time, smoke_day_num, quit_smoke_months,smoke_day_num_target, smoke_flag, party_code, party_channel, locationX, locationY);
		if (result == null) {
			showDialog();
		} else {
			RegistMsgS2C registMessage = JSON.parseObject(result.toString(), RegistMsgS2C.class);
			System.out.println(registMessage.toString());
			registUpdate(registMessage);
		}	
	}
	/**
	 * Runs on the UI thread and always removes the loading popup first. On msg 0 it clears the
	 * stored mobile number, pops the activity stack, saves the user data and login flag, sets
	 * firstLogin, stops location, and resets the suppress count and score values. Any other msg
	 * only shows msginfo.
	 */
	@UiThread
	void registUpdate(RegistMsgS2C regist){
		if (popup != null) {
			popup.dismiss();
		}
		if(regist.msg==0){
			DisplayUtil.showToast(regist.msginfo, this);
			//登陆成功後清空注册的用户名用于切換账户
			SaveRegistInfo.setReg_mobile(getApplicationContext(), "");
			activityStack.popActivity();
			//保存用戶數據信息
			SaveUserInfo.saveUserRegistInfo(getApplicationContext(), regist);
			//設置保存用戶信息為true
			SaveUserInfo.saveLoginBoo(getApplicationContext(), true);
			BLApplication.firstLogin = 1;
			mLocationClient.stop();
			//注册成功后，清除保存抑制数值时间
			SaveUserInfo.saveSuppressNum(getApplicationContext(),0);
			SaveUserInfo.saveMyNumScroe(getApplicationContext(), "");
			SaveUserInfo.saveMyNum(getApplicationContext(), "");
			// Either value of the stored smoke flag leads to MainActivity, and finish removes this
			// screen from the back stack.
			if(SaveRegistInfo.getSmoke_flag(getApplicationContext()).equals("")){
				Intent intent = new Intent(getApplicationContext(), MainActivity.class);
	 			startActivity(intent);
	 			finish();
			} else {
				Intent intent = new Intent(getApplicationContext(), MainActivity.class);
	 			startActivity(intent);
	 			finish();
			}
		} else {
			DisplayUtil.showToast(regist.msginfo, this);
		}
	}
	
	 /**
	  * Starts Weibo single sign-on with the app key, redirect address and scope list. The result
	  * comes back through onActivityResult, which forwards it to mSsoHandler, which calls
	  * AuthListener.
	  */
	 @Click
	void btn_weibo_register(){
		 // 快速授权
		 mAuthInfo = new AuthInfo(this, WeiBoConstants.APP_KEY, "https://api.weibo.com/oauth2/default.html", "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
	        mSsoHandler = new SsoHandler(this, mAuthInfo);
	        mSsoHandler.authorize(new AuthListener());
	}
	 
	@Click
	void btn_qq_register(){
		// A new SDK instance is created for each click, and QQLogin then uses it.
		mTencent = Tencent.createInstance(mAppid, this);
		QQLogin();
	}
	
	@Click
	void btn_wachart_register(){
		// Sets BLApplication.wachatLoginRegist to 0 before requesting authorization; this class
		// never reads the value.
		BLApplication.wachatLoginRegist = 0;
		WachartLogin();

	}
    /**
     * Receives the Weibo authorization result. A valid token saves the token, the Weibo channel
     * and the uid as party code, then registers with that uid and empty mobile, code and password.
     */
    class AuthListener implements WeiboAuthListener {
        
        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            mAccessToken.getPhoneNum();
            Log.e("===========唯一标示=========",mAccessToken.getUid());
            if (mAccessToken.isSessionValid()) {
                // 打印 Token 信息
                updateTokenView(false);
                
                // 保存 Token
                AccessTokenKeeper.writeAccessToken(RegistActivity.this, mAccessToken);
                //设置third channel是微博
				SaveRegistInfo.setParty_channel(getApplicationContext(), BLApplication.party_channel_weibo);
				SaveRegistInfo.setParty_code(getApplicationContext(), mAccessToken.getUid());
                Toast.makeText(RegistActivity.this, R.string.weibosdk_demo_toast_auth_success, Toast.LENGTH_SHORT).show();
                registResponse(encryption_key, "", "", "", smoke_time, smoke_day_num, quit_smoke_months, smoke_day_num_target, smoke_flag, mAccessToken.getUid(), BLApplication.party_channel_weibo, nlatitude, nlontitude);
            } else {
                // An invalid session gives a failure toast; the returned code is appended to it
                // when present.
                String code = values.getString("code");
                String message = getString(R.string.weibosdk_demo_toast_auth_failed);
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }
                Toast.makeText(RegistActivity.this, message, Toast.LENGTH_LONG).show();
            }
        }
        
        @Override
        public void onCancel() {
            Toast.makeText(RegistActivity.this, R.string.weibosdk_demo_toast_auth_canceled, Toast.LENGTH_LONG).show();
        }

        /**
         * The exception message is shown in a long toast and no registration is attempted.
         */
        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(RegistActivity.this,
                    "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Formats the token expiry time in milliseconds as yyyy/MM/dd HH:mm:ss and logs it. When
     * hasExisted is true, the message is prefixed with the token-existed text.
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
     * Both branches start QQ login with scope "all". The outcome reaches loginListener through
     * onActivityResult and Tencent.handleResultData.
     */
    private void QQLogin() {
		if (mTencent.isSessionValid()) {
			mTencent.login(this, "all", loginListener);
			Log.d("SDKQQAgentPref", "FirstLaunch_SDK:" + SystemClock.elapsedRealtime());
		} else {
			mTencent.login(this, "all", loginListener);
			Log.d("SDKQQAgentPref", "FirstLaunch_SDK:" + SystemClock.elapsedRealtime());
		}
	}
    
	/**
	 * onComplete treats the response as a JSONObject and reads openid. It saves the QQ channel and
	 * the openid as party code, then registers with empty mobile, code and password. A missing
	 * openid only prints the JSONException, so nothing is sent; onError and onCancel do nothing.
	 */
	IUiListener loginListener = new IUiListener() {
		@Override
		public void onError(UiError e) {}
		@Override
		public void onComplete(Object response) {
			Log.d("SDKQQAgentPref", "AuthorSwitch_SDK:" + SystemClock.elapsedRealtime());
			try {
				JSONObject json = (JSONObject) response;
				String openidString = json.getString("openid");
				SaveRegistInfo.setParty_channel(getApplicationContext(), BLApplication.party_channel_qq);
				SaveRegistInfo.setParty_code(getApplicationContext(), openidString);
				registResponse(encryption_key, "", "", "", smoke_time, smoke_day_num, quit_smoke_months, smoke_day_num_target, smoke_flag, openidString, BLApplication.party_channel_qq, nlatitude, nlontitude);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onCancel() {
		}
	};
	

	/**
	 * Clears BLApplication.isShare and creates the WeChat API once per activity instance. Without
	 * the WeChat app installed only a toast appears. Otherwise a SendAuth request with
	 * WEIXIN_SCOPE and state "none" is sent, and this class sees the outcome only through
	 * BLApplication.WachartCode in onResume.
	 */
	private void WachartLogin() {
		BLApplication.isShare = false;
		if (mWeixinAPI == null) {
			mWeixinAPI = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		}
		if (!mWeixinAPI.isWXAppInstalled()) {
			//提醒用户没有安装微信
			DisplayUtil.showToast(getResources().getString(R.string.no_wachart), this);
		} else {
			mWeixinAPI.registerApp("YOUR_WECHAT_APP_ID");
			final SendAuth.Req req = new SendAuth.Req();
	        req.scope = WEIXIN_SCOPE;
	        req.state = "none";
	        mWeixinAPI.sendReq(req);
		}
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 10100 with result 10101 is handed to the QQ SDK, which calls loginListener.
        // Request 10102 with the same result shows the login_info extra in a dialog.
        if (requestCode == 10100) {
            if (resultCode == 10101) {
                Tencent.handleResultData(data, loginListener);
            }
        } else if (requestCode == 10102) {
            if (resultCode == 10101) {
                TencentUtil.showResultDialog(RegistActivity.this, data.getStringExtra("login_info"), "登录成功");
            }
        }
        // The Weibo callback is forwarded for every result once a Weibo authorization has created
        // mSsoHandler, whatever the request code.
        super.onActivityResult(requestCode, resultCode, data);
        // 微博授权回调
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }    
    
    /**
     * Clears the stored smoke time, day number, health and smoke flag, pops the activity stack,
     * and replaces this screen with LoginActivity_.
     */
    @Click
	void btn_login(){
		SaveRegistInfo.setSmoke_time(getApplicationContext(), "");
		SaveRegistInfo.setSmoke_day_num(getApplicationContext(), "");
		SaveUserInfo.setHealth(getApplicationContext(), "");
		SaveRegistInfo.setSmoke_flag(getApplicationContext(), "");
		activityStack.popActivity();
    	Intent intent = new Intent(getApplicationContext(), LoginActivity_.class);
		startActivity(intent);
		finish();
	}
	
	@Click
	void btn_back(){
		finish();
	}
	
	/**
	 * Runs on the UI thread, so the background methods can call it safely. It inflates
	 * layout_upload into a popup the size of the window, centred over the content view, and keeps
	 * it in popup so the result handlers can dismiss it.
	 */
	@UiThread
	public void createPopUp() {
		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
    	View parent = this.findViewById(android.R.id.content);
		popupUI = inflater.inflate(R.layout.layout_upload,null);
		popup = new PopupWindow(popupUI, BLApplication.getWindowSize().x,BLApplication.getWindowSize().y);
		popup.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
}

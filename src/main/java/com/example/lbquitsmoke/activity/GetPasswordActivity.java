/*
 * Runs a password-reset screen: the user enters a phone number, asks for an SMS code, types or
 * receives the code, and submits a new password. Click handlers check the input on the main
 * thread. The @Background methods then call LBDataManager with the encryption key fetched in
 * onStart and parse the JSON reply with fastjson. They pass the result to @UiThread methods, which
 * show toasts, start the resend countdown or close the screen. A content observer on the SMS
 * provider is registered only while the activity is resumed, and incoming codes reach the code
 * field through the handler.
 */
package com.example.lbquitsmoke.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.activity.utils.MyCountTimer;
import com.example.lbquitsmoke.activity.utils.SmsObserver;
import com.example.lbquitsmoke.activity.utils.ToolUtils;
import com.example.lbquitsmoke.db.data.LBDataManager;
import com.example.lbquitsmoke.net.msg.user.GetPasswordS2C;
import com.example.lbquitsmoke.net.msg.user.GetSmsMsgS2C;
import com.example.lbquitsmoke.parser.utils.DisplayUtil;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_fergort_secret)
public class GetPasswordActivity extends Activity {
	@ViewById(R.id.btn_back)
	ImageView btn_back;
	@ViewById(R.id.et_mobile_number)
	EditText et_mobile_number;
	@ViewById(R.id.btn_getsmscode)
	Button btn_getsmscode;
	@ViewById(R.id.et_identifying_code)
	EditText et_identifying_code;
	@ViewById(R.id.et_password)
	EditText et_password;
	@ViewById(R.id.btn_getpassword)
	Button btn_getpassword;
	private String mobile_number;
	private String encryption_key;
	private String identifying_code;
	private String password;
	public static final int MSG_RECEIVED_CODE = 1;
	private String get_identify_code = "0";
	private String get_identifying_code;
	/**
	 * Created in onCreate with the handler, so it exists before onResume registers it; onPause
	 * unregisters it so no callbacks reach a paused activity.
	 */
	SmsObserver smsObserver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		smsObserver = new SmsObserver(getApplicationContext(), handler);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		Uri smsUri = Uri.parse("content://sms");

		// Watches the whole SMS tree (notifyForDescendants is true); this must stay paired with
		// the unregister in onPause.
		getContentResolver().registerContentObserver(smsUri, true, smsObserver);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		getContentResolver().unregisterContentObserver(smsObserver);
	}

	// Fills in the verification code read from an incoming SMS
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Messages with any other what value are ignored, and msg.obj must be a String or the
			// cast throws.
			if (msg.what == MSG_RECEIVED_CODE) {
				get_identifying_code = ((String) msg.obj);
				et_identifying_code.setText(get_identifying_code);
			}
		};
	};

	@Override
	protected void onStart() {
		super.onStart();
		// Refreshed on every start, so both network calls use the key from the most recent
		// onStart.
		encryption_key = ToolUtils.getEncryptionKey();
	}

	@Click
	void btn_getpassword() {
		if (!ToolUtils.checkNet(this)) {
			ToolUtils.alertDialog(this);
		} else {
			mobile_number = et_mobile_number.getText().toString();
			identifying_code = et_identifying_code.getText().toString();
			password = et_password.getText().toString();
			if (mobile_number != null && !mobile_number.equals("")
					&& identifying_code != null
					&& !identifying_code.equals("")
					&& password != null
					&& !password.equals("")) {
					mobile_number = et_mobile_number.getText().toString();
					identifying_code = et_identifying_code.getText().toString();
					password = et_password.getText().toString();
					if (!(mobile_number.equals("")) && !(identifying_code.equals("")) && !(password.equals(""))) {
						if (mobile_number != null && identifying_code != null
								&& password != null) {
							// Empty fields were rejected above; a password shorter than six
							// characters stops here with a toast, and only the ToolUtils.MD5
							// result of the password is sent.
							if(password.length()<6){
								DisplayUtil.showToast("请输入6位以上密码~", getApplicationContext());
							}else{
							String userPasswordMd5 = ToolUtils.MD5(password);
							 registResponse(encryption_key, mobile_number,
							 identifying_code,
							 userPasswordMd5);
							}
						}
				}else {
					DisplayUtil.showToast("注册用户名信息不能为空~", getApplicationContext());
				}
			}else {
				// Only the first empty field gets a toast, checked in the order phone number,
				// code, password.
				if (mobile_number.equals("")) {
					DisplayUtil.showToast("请输手机号~", getApplicationContext());
				} else if (identifying_code.equals("")) {
					DisplayUtil.showToast("请输入正确的验证码~", getApplicationContext());
				} else if (password.equals("")) {
					DisplayUtil.showToast("请输入密码~", getApplicationContext());
				}
			}
		}
	}

	@Click
	void btn_back() {
		finish();
	}

	@Click
	void btn_getsmscode() {
		if (!ToolUtils.checkNet(this)) {
			ToolUtils.alertDialog(this);
		} else {
			mobile_number = et_mobile_number.getText().toString();
			if (mobile_number != null && !mobile_number.equals("")) {
				// Only a number that passes ToolUtils.isMobileNO triggers the request; the type
				// argument is the string "2".
				if (ToolUtils.isMobileNO(mobile_number)) {
					sendSms(mobile_number, 2 + "");
				} else {
					DisplayUtil.showToast("手机号有误~", getApplicationContext());
				}
			} else {
				DisplayUtil.showToast("请输入手机号~", getApplicationContext());
			}
		}
	}

	@Background
	void sendSms(String mobile_number, String tpye) {
		Object data = LBDataManager.sendSmsLBData(mobile_number, tpye, encryption_key);
		// A null result from LBDataManager counts as a failure and is reported on the UI thread
		// through showDialog.
		if (data == null) {
			showDialog();
		} else {
			GetSmsMsgS2C response = JSON.parseObject(data.toString(),
					GetSmsMsgS2C.class);
			System.out.println(response.toString());
			getSmsCode(response);
		}
	}

	@UiThread
	void getSmsCode(GetSmsMsgS2C response) {
		// A msg of 0 starts the countdown on the code button; any other value shows the server's
		// msginfo instead.
		if (response.msg == 0) {
			MyCountTimer timeCount = new MyCountTimer(btn_getsmscode);
			timeCount.start();
			get_identify_code = response.identifying_code;
		} else {
			DisplayUtil.showToast(response.msginfo, this);
		}
	}

	@Background
	void registResponse(String encryption_key, String reg_mobile,
			String identifying_code, String newpwd) {
		Object data = LBDataManager.UpdatePasswordMember(encryption_key, reg_mobile,
				identifying_code, newpwd);
		if (data == null) {
			showDialog();
		} else {
			GetPasswordS2C response = JSON.parseObject(data.toString(),
					GetPasswordS2C.class);
			System.out.println(response.toString());
			registUpdate(response);
		}
	}

	@UiThread
	void showDialog() {
		DisplayUtil.showToast(
				getResources().getString(R.string.system_error_hint), this);
	}

	@UiThread
	void registUpdate(GetPasswordS2C response) {
		// On msg 0 the server text is shown and the screen closes; otherwise it stays open so the
		// user can try again.
		if (response.msg == 0) {
			DisplayUtil.showToast(response.msginfo, this);
			finish();
		} else {
			DisplayUtil.showToast(response.msginfo, this);

		}

	}
}

/*
 * Receives the WeChat SDK's callback and keeps the authorisation code of a successful login in
 * BLApplication.WachartCode.
 */
package com.example.lbquitsmoke.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.example.lbquitsmoke.BLApplication;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * 微信登录回调：保存授权码，登录、注册页面在 onResume 中用它登录
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false).handleIntent(getIntent(), this);
		// The activity shows nothing and closes right after handing its intent to the SDK.
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Other response types, and logins that failed or were cancelled, leave the stored code
		// unchanged.
		if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
			BLApplication.WachartCode = ((SendAuth.Resp) resp).code;
		}
	}
}

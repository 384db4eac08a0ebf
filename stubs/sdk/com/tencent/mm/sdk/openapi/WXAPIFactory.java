// Stand-in for the WeChat SDK: no WeChat client here; it counts as installed only when a test sets installed.
// A sign-in request is answered as the client would: the app's wxapi.WXEntryActivity is opened with a code.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {
	/** Test hook: whether isWXAppInstalled() answers true. */
	public static boolean installed;

	public static IWXAPI createWXAPI(Context context, String appId) { return createWXAPI(context, appId, false); }

	public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override public boolean registerApp(String id) { return true; }
			@Override public boolean isWXAppInstalled() { return installed; }
			// Only a sign-in gets an answer, and it never reaches a WeChat client. A share request
			// returns true but nothing is sent, while WeChat's SDK passes both kinds of request to
			// its client.
			@Override public boolean sendReq(BaseReq req) {
				if (req instanceof SendAuth.Req) {
					Intent intent = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity");
					intent.putExtra("_wxapi_sendauth_resp_token", "wx-" + Integer.toHexString(appId.hashCode()));
					context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}
				return true;
			}
			@Override public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				String code = intent.getStringExtra("_wxapi_sendauth_resp_token");
				if (code == null) {
					return false;
				}
				SendAuth.Resp resp = new SendAuth.Resp();
				resp.errCode = BaseResp.ErrCode.ERR_OK;
				resp.code = code;
				handler.onResp(resp);
				return true;
			}
		};
	}
}

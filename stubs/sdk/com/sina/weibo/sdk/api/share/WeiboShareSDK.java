// Stand-in for the Weibo SDK: no Weibo client here; a share succeeds at once and comes back, as the client would, as a new intent to the sharing activity that handleWeiboResponse turns into an OK BaseResponse.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.constant.WBConstants;

public class WeiboShareSDK {
	private static final String ERR_CODE = "com.sina.weibo.sdk.stand_in.errCode";

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {
			@Override public boolean registerApp() { return true; }

			@Override public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
				if (intent == null || !intent.hasExtra(ERR_CODE)) return false;
				BaseResponse response = new BaseResponse();
				response.errCode = intent.getIntExtra(ERR_CODE, WBConstants.ErrorCode.ERR_FAIL);
				handler.onResponse(response);
				return true;
			}

			// The request, token and listener are ignored and ERR_OK comes back at once. With
			// SINGLE_TOP, onNewIntent gets it if the activity is on top; otherwise a new instance
			// starts. Weibo's SDK opens its client instead.
			@Override public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request, AuthInfo authInfo, String token, WeiboAuthListener listener) {
				Intent back = new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				activity.startActivity(back.putExtra(ERR_CODE, WBConstants.ErrorCode.ERR_OK));
				return true;
			}
		};
	}
}

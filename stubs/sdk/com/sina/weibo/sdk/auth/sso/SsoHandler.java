// Stand-in for the Weibo SDK: no Weibo client here; authorize succeeds at once with a uid derived from the app key.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
	private final AuthInfo authInfo;

	public SsoHandler(Activity activity, AuthInfo authInfo) { this.authInfo = authInfo; }

	/**
	 * onComplete is called before this returns, on the caller's thread, while Weibo's handler
	 * opens its client and answers later through authorizeCallBack.
	 */
	public void authorize(WeiboAuthListener listener) {
		String id = Integer.toHexString(String.valueOf(authInfo.getAppKey()).hashCode());
		Bundle values = new Bundle();
		values.putString("uid", "wb-" + id);
		values.putString("access_token", "wb-token-" + id);
		values.putString("expires_in", "7776000");
		listener.onComplete(values);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {}
}

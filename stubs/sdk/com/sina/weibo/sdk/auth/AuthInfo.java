// Stand-in for the Weibo SDK: the app key, redirect URL and scope of a sign-in or share.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
	private final String appKey;

	/**
	 * Only the app key is kept, and the redirect URL and scope are dropped, unlike Weibo's
	 * AuthInfo.
	 */
	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) { this.appKey = appKey; }

	/** Read by the stand-in SsoHandler to derive a stable uid. */
	public String getAppKey() { return appKey; }
}

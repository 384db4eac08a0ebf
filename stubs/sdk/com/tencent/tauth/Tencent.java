// Stand-in for the QQ Connect SDK: no QQ client here; login succeeds at once with an openid derived from the app id, and shares answer as done.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	private final String appId;
	private boolean session;

	private Tencent(String appId) { this.appId = appId; }

	public static Tencent createInstance(String appId, Context context) { return new Tencent(appId); }

	public boolean isSessionValid() { return session; }

	public void login(Activity activity, String scope, IUiListener listener) {
		String id = Integer.toHexString(String.valueOf(appId).hashCode());
		JSONObject answer = json("openid", "qq-" + id);
		try {
			answer.put("access_token", "qq-token-" + id);
			answer.put("expires_in", 7776000);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		session = true;
		listener.onComplete(answer);
	}

	/**
	 * Always returns false and never calls the listener in this stub, unlike the SDK, which passes
	 * the returned activity result on to the listener.
	 */
	public static boolean handleResultData(Intent data, IUiListener listener) { return false; }

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) { listener.onComplete(json("ret", 0)); }

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) { listener.onComplete(json("ret", 0)); }

	public void releaseResource() {}

	private static JSONObject json(String key, Object value) {
		try {
			return new JSONObject().put(key, value);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}

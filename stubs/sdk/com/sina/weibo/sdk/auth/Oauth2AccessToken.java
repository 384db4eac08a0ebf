// Stand-in for the Weibo SDK: a token read from the Bundle of a sign-in (keys uid, access_token, expires_in in seconds, phone_num).
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
	private String uid, token, phoneNum;
	private long expiresTime;

	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		Oauth2AccessToken t = new Oauth2AccessToken();
		if (values == null) return t;
		t.uid = values.getString("uid");
		t.token = values.getString("access_token");
		t.phoneNum = values.getString("phone_num");
		try {
			t.expiresTime = System.currentTimeMillis() + Long.parseLong(values.getString("expires_in")) * 1000L;
		} catch (NumberFormatException e) {
			t.expiresTime = 0;
		}
		return t;
	}

	public String getUid() { return uid; }

	public String getToken() { return token; }

	public String getPhoneNum() { return phoneNum; }

	public long getExpiresTime() { return expiresTime; }

	public boolean isSessionValid() { return !TextUtils.isEmpty(token) && expiresTime > System.currentTimeMillis(); }
}

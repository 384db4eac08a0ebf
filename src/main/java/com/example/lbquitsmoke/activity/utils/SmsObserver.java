/*
 * On any change to the SMS store, reads the body of the newest inbox message and posts the first
 * run of 4 to 6 digits to the Handler as what=1 with the digits as obj. The same Handler also
 * delivers the change callbacks.
 */
package com.example.lbquitsmoke.activity.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

/**
 * 监听短信库：收到新短信时取出其中的验证码，以 what=1 发给页面的 Handler
 */
public class SmsObserver extends android.database.ContentObserver {
	private final Context context;
	private final Handler handler;

	public SmsObserver(Context context, Handler handler) {
		super(handler);
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void onChange(boolean selfChange) {
		Cursor cursor = null;
		try {
			// Sorted by date, newest first, so moveToFirst gives the latest message.
			cursor = context.getContentResolver().query(Uri.parse("content://sms/inbox"),
					new String[] { "body" }, null, null, "date desc");
			if (cursor != null && cursor.moveToFirst()) {
				// find() takes the first match only. A longer digit run yields its first six
				// digits.
				Matcher matcher = Pattern.compile("\\d{4,6}").matcher(cursor.getString(0));
				if (matcher.find()) {
					handler.obtainMessage(1, matcher.group()).sendToTarget();
				}
			}
		} catch (RuntimeException e) {
			// 无读短信权限或无短信库
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}

/*
 * Reads every phone number in the contacts provider into the shared static list. Spaces and dashes
 * are removed, a leading +86 is dropped, and entries that end up null or empty are skipped.
 * Callers read lists after getNumber returns.
 */
package com.example.lbquitsmoke.activity.utils;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

/**
 * 读取通讯录中的电话号码：每次调用 getNumber 重新填充 lists（去掉空格、横线和 +86 前缀）
 */
public class GetPhoneNumber {

	public static List<PhoneInfo> lists = new ArrayList<PhoneInfo>();

	public static void getNumber(Context context) {
		// The field is given a new list rather than cleared, so earlier callers holding the old
		// list keep their copy.
		lists = new ArrayList<PhoneInfo>();
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
			while (cursor != null && cursor.moveToNext()) {
				String number = cursor.getString(0);
				if (number == null) {
					continue;
				}
				// Removing separators first lets the +86 check see the number even when it was
				// written with spaces or dashes after the code.
				number = number.replace(" ", "").replace("-", "");
				if (number.startsWith("+86")) {
					number = number.substring(3);
				}
				// Skipped when nothing is left; for example, an entry of only "+86" becomes empty.
				if (number.length() > 0) {
					lists.add(new PhoneInfo(number));
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/** 通讯录中的一个号码 */
	public static class PhoneInfo {
		private final String number;

		public PhoneInfo(String number) {
			this.number = number;
		}

		public String getNumber() {
			return number;
		}
	}
}

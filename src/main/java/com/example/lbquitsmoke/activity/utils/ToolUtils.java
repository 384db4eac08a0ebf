/*
 * Stateless helpers shared by the screens: network checks and dialogs, a one-second double-click
 * guard, phone-number matching, MD5 hex, Base64 text decoding, date formatting and day
 * differences, version lookup, number extraction and rounded bitmaps. Only isFastDoubleClick keeps
 * state between calls.
 */
package com.example.lbquitsmoke.activity.utils;

import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.util.Base64;

import com.example.lbquitsmoke.BLApplication;
import com.example.lbquitsmoke.activity.UpdatePlanActivity;

/**
 * 公用工具方法
 */
public class ToolUtils {
	/**
	 * Shared by every caller of isFastDoubleClick, so a click anywhere in the app counts toward
	 * the one-second window.
	 */
	private static long lastClickTime;

	public static String getEncryptionKey() {
		return BLApplication.encryption_key;
	}

	/** 是否有可用网络 */
	public static boolean checkNet(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null manager or no active network both count as offline.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 无网络提示，可去设置网络 */
	public static void alertDialog(final Context context) {
		new AlertDialog.Builder(context).setTitle("网络不可用").setMessage("当前网络不可用，是否去设置网络？")
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Opens the system wireless settings. After returning, the calling screen
						// does not retry by itself.
						context.startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
					}
				}).setNegativeButton("取消", null).show();
	}

	/** 修改戒烟计划提示：确定后打开修改计划页 */
	public static void changeModelDialog(final Context context, String title, String message) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Goes through GeneratedClassUtils so that the generated
						// UpdatePlanActivity_ is started when it exists.
						context.startActivity(new Intent(context, GeneratedClassUtils.get(UpdatePlanActivity.class)));
					}
				}).setNegativeButton("取消", null).show();
	}

	/** 一秒内的重复点击 */
	public static boolean isFastDoubleClick() {
		long time = SystemClock.elapsedRealtime();
		long diff = time - lastClickTime;
		lastClickTime = time;
		// Each call records the time, so a second call 400 ms after the first returns true and a
		// call 1500 ms later returns false. The very first call compares against 0 and is normally
		// false.
		return diff >= 0 && diff < 1000;
	}

	/** 11 位手机号 */
	public static boolean isMobileNO(String mobiles) {
		// Requires 11 digits: a 1, then a digit from 3 to 9, then nine more digits. Separators or
		// a +86 prefix make it fail.
		return mobiles != null && mobiles.matches("1[3-9]\\d{9}");
	}

	public static String MD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff avoids sign extension, so every byte becomes exactly two
				// lowercase hex digits, 32 characters in total.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			// MD5 and UTF-8 are always available on the platform, so the failure is rethrown
			// rather than returned as null.
			throw new IllegalStateException(e);
		}
	}

	public static String getFromBASE64(String s) {
		if (s == null) {
			return null;
		}
		try {
			// Invalid Base64 or decoding errors give null, the same as a null input.
			return new String(Base64.decode(s, Base64.DEFAULT), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	/** 当前日期 yyyy-MM-dd */
	public static String GetCurrentTime() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
	}

	/** 从 time（yyyy-MM-dd...）到今天的天数 */
	public static int getDiffDay(String time, Context context) {
		// Shorter inputs give 0 days instead of failing in substring.
		if (time == null || time.length() < 10) {
			return 0;
		}
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
			long start = format.parse(time.substring(0, 10)).getTime();
			long today = format.parse(GetCurrentTime()).getTime();
			// Both dates are parsed at local midnight, so the result counts whole calendar days.
			// For example, a start of 2 days ago gives 2, and a future date gives a negative
			// number.
			return (int) ((today - start) / (24L * 60 * 60 * 1000));
		} catch (ParseException e) {
			return 0;
		}
	}

	/** 毫秒时间转成 yyyy-MM-dd HH:mm，其他原样返回 */
	public static String TimeToDate(String time) {
		// Only all-digit strings of at least 10 characters are read as milliseconds. Anything
		// else, including null, is returned unchanged.
		if (time != null && time.matches("\\d{10,}")) {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(Long.parseLong(time)));
		}
		return time;
	}

	public static int getAppVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			return 0;
		}
	}

	/** 描述中的第一个数字，无数字为 0 */
	public static int getDescriptTwoNum(String descript) {
		Matcher matcher = Pattern.compile("\\d+").matcher(descript == null ? "" : descript);
		// Takes the first run of digits; for example, "smoke 12 a day, 3 left" gives 12.
		return matcher.find() ? Integer.parseInt(matcher.group()) : 0;
	}

	/** 圆角图片 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		// The rounded rectangle is drawn first as a mask. SRC_IN then keeps only the bitmap pixels
		// inside it, so the corners become transparent.
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}

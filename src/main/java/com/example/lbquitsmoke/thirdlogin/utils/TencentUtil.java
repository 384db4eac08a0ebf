/*
 * Helpers for the QQ flows: a result dialog and a lookup from a Uri to a file path.
 */
package com.example.lbquitsmoke.thirdlogin.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * QQ 登录、分享用到的工具
 */
public class TencentUtil {
	public static void showResultDialog(Context context, String msg, String title) {
		if (msg == null) {
			return;
		}
		// Literal backslash-n sequences in the message become real line breaks.
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg.replace("\\n", "\n"))
				.setNegativeButton("知道了", null).show();
	}

	/** 图片 Uri 对应的文件路径 */
	public static String getPath(Context context, Uri uri) {
		// A file Uri already holds the path. Other Uris are resolved through the media store's
		// DATA column.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			// When there is no matching row the result is null; the cursor is closed either way.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}

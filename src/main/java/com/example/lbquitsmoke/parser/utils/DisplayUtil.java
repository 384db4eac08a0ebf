/*
 * Shows short toasts from any thread.
 */
package com.example.lbquitsmoke.parser.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class DisplayUtil {
	/** 显示提示；后台线程调用时转到主线程 */
	public static void showToast(final String text, final Context context) {
		// On the main thread the toast is shown at once. From any other thread it is posted to the
		// main looper, so Toast is always created there.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}

// Stand-in for the JPush SDK: no push service here, the calls only keep a stopped/resumed flag.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	private static boolean stopped;

	public static void setDebugMode(boolean debug) {}

	/**
	 * Registers nothing and starts no push service, unlike JPush's init.
	 */
	public static void init(Context context) {}

	public static void onResume(Context context) {}

	public static void onPause(Context context) {}

	public static void stopPush(Context context) { stopped = true; }

	public static void resumePush(Context context) { stopped = false; }
}

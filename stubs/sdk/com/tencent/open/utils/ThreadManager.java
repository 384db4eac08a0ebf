// Stand-in for the QQ Connect SDK: hands out a Handler on the main looper.
package com.tencent.open.utils;

import android.os.Handler;
import android.os.Looper;

public class ThreadManager {
	public static Handler getMainHandler() { return new Handler(Looper.getMainLooper()); }
}

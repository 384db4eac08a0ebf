/*
 * A single shared stack of activities. Each activity is pushed once, and all of them are finished
 * together by popActivity.
 */
package com.example.lbquitsmoke.activity.utils;

import java.util.Stack;

import android.app.Activity;

/**
 * 登录、注册页面栈：注册成功或登录页面退出时，关闭压入的页面
 */
public class ActivityStack {
	private static ActivityStack instance;
	private final Stack<Activity> activityStack = new Stack<Activity>();

	/**
	 * Created on the first call and reused afterwards.
	 */
	public static ActivityStack getInstance() {
		if (instance == null) {
			instance = new ActivityStack();
		}
		return instance;
	}

	public void pushActivity(Activity activity) {
		// Pushing an activity that is already on the stack does nothing, so it is finished only
		// once later.
		if (!activityStack.contains(activity)) {
			activityStack.push(activity);
		}
	}

	/** 关闭并移出所有压入的页面 */
	public void popActivity() {
		while (!activityStack.isEmpty()) {
			Activity activity = activityStack.pop();
			// Activities that are already finishing are just dropped from the stack, without a
			// second finish().
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}

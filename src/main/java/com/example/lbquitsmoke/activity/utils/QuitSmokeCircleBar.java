/*
 * The same ring as RegistHealthCircleBar, with the maximum set to 10 in both constructors.
 */
package com.example.lbquitsmoke.activity.utils;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 首页健康指数圆环：与注册页的圆环画法相同，满分为 10（health_index_max）
 */
public class QuitSmokeCircleBar extends RegistHealthCircleBar {

	public QuitSmokeCircleBar(Context context) {
		super(context);
		setMaxstepnumber(10);
	}

	public QuitSmokeCircleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMaxstepnumber(10);
	}
}

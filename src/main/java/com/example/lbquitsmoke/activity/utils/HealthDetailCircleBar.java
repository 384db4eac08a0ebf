/*
 * The same ring as RegistHealthCircleBar, with the maximum set to 10 in both constructors.
 */
package com.example.lbquitsmoke.activity.utils;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 健康详情页的健康指数圆环：与注册页的圆环画法相同，满分为 10（health_index_max）
 */
public class HealthDetailCircleBar extends RegistHealthCircleBar {

	public HealthDetailCircleBar(Context context) {
		super(context);
		// Called after the superclass constructor, so it overrides whatever maximum the superclass
		// set.
		setMaxstepnumber(10);
	}

	public HealthDetailCircleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMaxstepnumber(10);
	}
}

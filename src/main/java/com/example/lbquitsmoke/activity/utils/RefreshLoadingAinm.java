/*
 * Restarts the loading animation on the activity's R.id.loading view, if the context is an
 * activity and the view exists.
 */
package com.example.lbquitsmoke.activity.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.example.lbquitsmoke.R;

/**
 * 加载中的菊花：列表加载完后重新启动页面上 loading 图标的旋转动画，下次显示加载界面时即在转动
 */
public class RefreshLoadingAinm {

	public static void ininLoding(Context context) {
		// Only an Activity can look up views, so other contexts are ignored.
		if (!(context instanceof Activity)) {
			return;
		}
		View loading = ((Activity) context).findViewById(R.id.loading);
		if (loading != null) {
			// Clearing first makes the rotation start again from the beginning instead of stacking
			// on a running animation.
			loading.clearAnimation();
			loading.startAnimation(AnimationUtils.loadAnimation(context, R.anim.loading));
		}
	}
}

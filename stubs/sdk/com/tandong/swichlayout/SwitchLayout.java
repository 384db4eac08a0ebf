// Stand-in for the SwitchLayout library: slides the activity's content in or out with a TranslateAnimation, finishing the activity afterwards when asked.
package com.tandong.swichlayout;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;

public class SwitchLayout {
	private static final int SELF = Animation.RELATIVE_TO_SELF;

	public static void getSlideFromBottom(Activity activity, boolean finish, Interpolator interpolator) {
		slide(activity, finish, interpolator, new TranslateAnimation(SELF, 0f, SELF, 0f, SELF, 1f, SELF, 0f));
	}

	public static void getSlideToRight(Activity activity, boolean finish, Interpolator interpolator) {
		slide(activity, finish, interpolator, new TranslateAnimation(SELF, 0f, SELF, 1f, SELF, 0f, SELF, 0f));
	}

	private static void slide(final Activity activity, final boolean finish, Interpolator interpolator, Animation animation) {
		View content = activity.findViewById(android.R.id.content);
		if (content == null) return;
		animation.setDuration(500);
		animation.setFillAfter(true);
		if (interpolator != null) animation.setInterpolator(interpolator);
		if (finish) animation.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationStart(Animation a) {}
			@Override public void onAnimationRepeat(Animation a) {}
			@Override public void onAnimationEnd(Animation a) { if (!activity.isFinishing()) activity.finish(); }
		});
		content.startAnimation(animation);
	}
}

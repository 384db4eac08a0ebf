// Stand-in for the SwitchLayout library: the interpolators the animations use.
package com.tandong.swichlayout;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

public class BaseEffects {
	public static Interpolator getQuickToSlowEffect() { return new DecelerateInterpolator(); }
}

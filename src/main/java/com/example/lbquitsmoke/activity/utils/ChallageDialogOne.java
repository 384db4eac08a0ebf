/*
 * A title-less dialog that explains the lung-capacity challenge. showDialog inflates the layout,
 * makes the rel_click area dismiss it, and then sizes the window to five sixths of the screen
 * width.
 */
package com.example.lbquitsmoke.activity.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.example.lbquitsmoke.R;

/**
 * 肺活量挑战第一次进入时的玩法说明，点“我知道了”关闭
 */
public class ChallageDialogOne extends Dialog {

	public ChallageDialogOne(Context context) {
		super(context);
		// Window features must be requested before any content is set, which is why this happens
		// in the constructor.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public void showDialog(Activity activity) {
		View view = LayoutInflater.from(activity).inflate(R.layout.show_challage_dialog_one, null);
		view.findViewById(R.id.rel_click).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(view);
		show();
		// Set after show(), when the window exists. For example, a 1080-pixel-wide screen gives a
		// 900-pixel-wide dialog.
		getWindow().setLayout(activity.getResources().getDisplayMetrics().widthPixels * 5 / 6,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}

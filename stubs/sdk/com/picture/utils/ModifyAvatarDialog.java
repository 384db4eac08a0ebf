// Stand-in for the avatar picker dialog: three buttons built in code, 从相册选择 (doGoToImg), 拍照 (doGoToPhone) and 取消 (dismiss).
package com.picture.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

public abstract class ModifyAvatarDialog extends Dialog {
	public ModifyAvatarDialog(Context context) {
		super(context);
		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		box.addView(button(context, "从相册选择", v -> doGoToImg()));
		box.addView(button(context, "拍照", v -> doGoToPhone()));
		box.addView(button(context, "取消", v -> dismiss()));
		setContentView(box);
	}

	public abstract void doGoToImg();

	public abstract void doGoToPhone();

	private static Button button(Context context, String text, View.OnClickListener listener) {
		Button b = new Button(context);
		b.setText(text);
		b.setOnClickListener(listener);
		b.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return b;
	}
}

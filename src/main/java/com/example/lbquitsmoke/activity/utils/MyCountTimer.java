/*
 * Counts down 60 seconds in one-second ticks. The button stays disabled and shows the seconds
 * left, then its original label comes back.
 */
package com.example.lbquitsmoke.activity.utils;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 获取验证码倒计时：60 秒内按钮不可用
 */
public class MyCountTimer extends CountDownTimer {
	private final Button btn;
	private final CharSequence text;

	public MyCountTimer(Button btn) {
		super(60000, 1000);
		this.btn = btn;
		// The label is saved at construction so onFinish can restore it.
		this.text = btn.getText();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		btn.setEnabled(false);
		// Integer division rounds down; for example, 59500 ms left shows "59秒后重发".
		btn.setText(millisUntilFinished / 1000 + "秒后重发");
	}

	@Override
	public void onFinish() {
		btn.setEnabled(true);
		btn.setText(text);
	}
}

/*
 * A title-less dialog with five share buttons, placed at an offset from the screen centre. Each
 * showDialog call inflates a fresh layout, wires every button to start a share activity through
 * the given context, and then shows the dialog. The two WeChat buttons and the two QQ buttons each
 * launch a shared activity class and differ only in the value they first write to a static field
 * on BLApplication. Tapping the layout's background cancels the dialog; touches outside the window
 * do not.
 */
package com.example.lbquitsmoke.activity.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.example.lbquitsmoke.BLApplication;
import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.thirdlogin.utils.QZoneShareActivity;
import com.example.lbquitsmoke.thirdlogin.utils.WachartShareActivity;
import com.example.lbquitsmoke.thirdlogin.utils.WeiBoShareActivity;

public class ShareShowDialog extends Dialog {

	private LayoutInflater inflater;
	private ShareShowDialog dialog;
	private View dialgoView;
	private Window window = null;
	Button btn_wechart_share;
	Button btn_wechartzone_share;
	Button btn_weibo_share;
	Button btn_qq_share;
	Button btn_qqzone_share;

	public ShareShowDialog(Context context){
		super(context);
		// This must come before setContentView, or Android throws an exception; here it runs once
		// however often showDialog is called.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public void showDialog(final Context context,int x,int y){
		inflater=LayoutInflater.from(context);
		// With a null root, the layout's own layout_ attributes on its top view are not applied.
		dialgoView=inflater.inflate(R.layout.show_share_dialog_layout, null);
		btn_weibo_share = (Button) dialgoView.findViewById(R.id.btn_wb_share);
		btn_wechart_share = (Button) dialgoView.findViewById(R.id.btn_wechart_share);
		btn_qq_share = (Button) dialgoView.findViewById(R.id.btn_qq_share);
		btn_qqzone_share = (Button) dialgoView.findViewById(R.id.btn_qqzone_share);
		btn_wechartzone_share = (Button) dialgoView.findViewById(R.id.btn_wechartzone_share);
		// The Weibo button writes no type field before starting its activity.
		btn_weibo_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,WeiBoShareActivity.class);
				context.startActivity(intent);
			}
		});
		//微信
		btn_wechart_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both WeChat buttons start WachartShareActivity and differ only in the value
				// written here first: 1 here and 2 for the moments button.
				BLApplication.WachartTyple = 1;
				Intent intent = new Intent(context,WachartShareActivity.class);
				context.startActivity(intent);
			}
		});
		//微信圈
		btn_wechartzone_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				BLApplication.WachartTyple = 2;
				Intent intent = new Intent(context,WachartShareActivity.class);
				context.startActivity(intent);
			}
		});
		//qq
		btn_qq_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The two QQ buttons work the same way: QQTyple is 1 here and 2 for the zone
				// button, then QZoneShareActivity starts.
				BLApplication.QQTyple = 1;
				Intent intent = new Intent(context,QZoneShareActivity.class);
				context.startActivity(intent);
			}
		});
		
		//qq空间
		btn_qqzone_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BLApplication.QQTyple = 2;
				Intent intent = new Intent(context,QZoneShareActivity.class);
				context.startActivity(intent);
			}
		});
		// Buttons take their own clicks, so only taps on the bare background reach this listener
		// and close the dialog.
		dialgoView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShareShowDialog.this.cancel();
				
			}
		});
		setContentView(dialgoView);
		windowDeploy(x, y);
		// Outside touches do not dismiss the dialog; it closes through the background tap above or
		// the back key.
		this.setCanceledOnTouchOutside(false);
		show();
	}


	/**
	 * With CENTER gravity, x and y act as offsets from the centred position; 0 and 0 leave the
	 * dialog centred.
	 */
	public void windowDeploy(int x, int y){
		window = getWindow(); // 得到对话框
		// A transparent window background leaves only the inflated layout visible.
		window.setBackgroundDrawableResource(android.R.color.transparent); // 设置窗口背景
		window.setGravity(Gravity.CENTER);
		android.view.WindowManager.LayoutParams wl = window.getAttributes(); 
		// 设置显示位置
		wl.x = x; 
		wl.y = y; 
		window.setAttributes(wl);
	}
	
}

/*
 * Shows an operation-guide web page with a caller-supplied title. The operation_type extra selects
 * the page: 1 gives LB_OPERATION_CERATION and any other value gives LB_OPERATION_APP. The user id
 * and encryption key are added as query parameters.
 */
package com.example.lbquitsmoke.activity;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.activity.utils.ToolUtils;
import com.example.lbquitsmoke.db.save.data.SaveUserInfo;
import com.example.lbquitsmoke.net.ServerCommand;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 操作指南：operation_type 1 为生命特征运营页，2 为首页运营页，标题由 OperationTitle 传入
 */
@EActivity(R.layout.activity_setting_detail)
public class SettingWebViewActivity extends Activity {
	@ViewById(R.id.btn_back)
	ImageView btn_back;
	@ViewById(R.id.tv_setting_detail_title)
	TextView tv_setting_detail_title;
	@ViewById(R.id.webview_setting_detail)
	WebView webview_setting_detail;
	@Extra("OperationTitle")
	String operationTitle;
	/**
	 * Only the value 1 is tested below. For example, 2, or any other number, loads the app
	 * operation page.
	 */
	@Extra("operation_type")
	int operationType;

	@AfterViews
	void initView() {
		tv_setting_detail_title.setText(operationTitle);
		// Any operationType other than 1 falls through to LB_OPERATION_APP.
		String url = operationType == 1 ? ServerCommand.LB_OPERATION_CERATION : ServerCommand.LB_OPERATION_APP;
		webview_setting_detail.getSettings().setJavaScriptEnabled(true);
		// Keeps link navigation inside this WebView instead of handing it to a browser.
		webview_setting_detail.setWebViewClient(new WebViewClient());
		webview_setting_detail.loadUrl(url + "?user_id=" + SaveUserInfo.getUserId(this) + "&encryption_key="
				+ ToolUtils.getEncryptionKey());
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Click
	void btn_back() {
		finish();
	}
}

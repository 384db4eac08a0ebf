/*
 * Settings menu screen whose layout and views are wired by AndroidAnnotations. Each row tap does
 * one of three things: it opens the about or instructions screen through their generated
 * underscore-suffixed classes, shows the R.string.developing toast, or closes the screen. Resume
 * and pause are reported to JPush.
 */
package com.example.lbquitsmoke.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;

import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.parser.utils.DisplayUtil;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_setting_main)
public class SettingMainActivity extends Activity
{
	@ViewById(R.id.btn_back)
	ImageView btn_back;
	@ViewById(R.id.rel_mine_about)
	RelativeLayout rel_mine_about;
	@ViewById(R.id.rel_mine_instructions)
	RelativeLayout rel_mine_instructions;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	protected void onResume()
	{
		super.onResume();
		// Paired with the JPushInterface.onPause call below so JPush receives matching lifecycle
		// reports.
		JPushInterface.onResume(this);
	}

	protected void onPause()
	{
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Click
	void rel_mine_privacy_secret()
	{
		DisplayUtil.showToast(getResources().getString(R.string.developing), getApplicationContext());
	}

	@Click
	void btn_back()
	{
		finish();
	}

	@Click
	void rel_mine_secret()
	{
		DisplayUtil.showToast(getResources().getString(R.string.developing), getApplicationContext());
	}

	@Click
	void rel_mine_good_reward()
	{
		DisplayUtil.showToast(getResources().getString(R.string.developing), getApplicationContext());
	}

	@Click
	void rel_mine_about()
	{
		// Starting the plain AboutLanbaiActivity instead of the generated class would skip its
		// layout and view injection.
		Intent intent = new Intent(getApplicationContext(), AboutLanbaiActivity_.class);
		startActivity(intent);
	}

	@Click
	void rel_mine_instructions()
	{
		Intent intent = new Intent(getApplicationContext(), SettingOperationActivity_.class);
		startActivity(intent);
	}
}

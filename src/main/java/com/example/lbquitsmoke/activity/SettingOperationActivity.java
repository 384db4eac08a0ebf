/*
 * Instructions menu with two rows that both open SettingWebViewActivity_. Each row passes a title
 * string and an operation_type extra: 1 for ll_vecation_operation and 2 for ll_app_operation. The
 * back button closes the screen.
 */
package com.example.lbquitsmoke.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.lbquitsmoke.R;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_setting_operation)
public class SettingOperationActivity extends Activity
{
	@ViewById(R.id.btn_back)
	ImageView btn_back;
	@ViewById(R.id.ll_app_operation)
	LinearLayout ll_app_operation;
	@ViewById(R.id.ll_vecation_operation)
	LinearLayout ll_vecation_operation;

	protected void onCreate(Bundle savedInstanceState)
	{		
		super.onCreate(savedInstanceState);		
	}

	protected void onStart()
	{
		super.onStart();
	}

	@Click
	void ll_vecation_operation()
	{
		Intent intent = new Intent(getApplicationContext(), SettingWebViewActivity_.class);
		// The extra keys "OperationTitle" and "operation_type" must match what
		// SettingWebViewActivity reads. The title comes from a string resource, so it follows the
		// device locale.
		intent.putExtra("OperationTitle", getResources().getString(R.string.setting_operation_vecation));
		intent.putExtra("operation_type", 1);
		startActivity(intent);
	}

	@Click
	void ll_app_operation()
	{
		// Sends the same extras as the other row; only the title resource and the type value 2
		// differ.
		Intent intent = new Intent(getApplicationContext(), SettingWebViewActivity_.class);
		intent.putExtra("OperationTitle", getResources().getString(R.string.setting_operation_app));
		intent.putExtra("operation_type", 2);
		startActivity(intent);
	}

	@Click
	void btn_back()
	{
		finish();
	}
}

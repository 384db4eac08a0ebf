/*
 * Shows a bundled about page from the app assets in a WebView and closes on the back button.
 * AndroidAnnotations binds btn_back and webView_about before onStart loads the page, and JPush is
 * told about each resume and pause.
 */
package com.example.lbquitsmoke.activity;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.example.lbquitsmoke.R;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_about)
public class AboutLanbaiActivity extends Activity {
	@ViewById(R.id.btn_back)
	 ImageView btn_back;
	@ViewById(R.id.webView_about)
	WebView webView_about;
	
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so the page reloads whenever the activity comes back to the
		// foreground.
		initView();
	}
	
	void initView(){
		webView_about.getSettings().setJavaScriptEnabled(true);
		webView_about.getSettings().setSupportZoom(true);
		webView_about.getSettings().setBuiltInZoomControls(true);
		webView_about.loadUrl("file:///android_asset/about.html");
	}
	@Override
	public void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
	@Click
	void btn_back(){
		finish();
	}

}

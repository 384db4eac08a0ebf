/*
 * Shows the member-level page in a WebView. The page URL carries the stored user id and the app's
 * encryption key as query parameters. The back button only closes the screen.
 */
package com.example.lbquitsmoke.activity;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.activity.utils.ToolUtils;
import com.example.lbquitsmoke.db.save.data.SaveUserInfo;
import com.example.lbquitsmoke.net.ServerCommand;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 我的等级：会员的综合数据页面（LB_MEMBER_TREE）
 */
@EActivity(R.layout.activity_member_tree)
public class MemberTreeActivity extends Activity {
	@ViewById(R.id.btn_back)
	ImageView btn_back;
	@ViewById(R.id.webViewTree)
	WebView webViewTree;

	@AfterViews
	void initView() {
		webViewTree.getSettings().setJavaScriptEnabled(true);
		// Without a WebViewClient, links would leave the app for an external browser; with one,
		// navigation stays in this WebView.
		webViewTree.setWebViewClient(new WebViewClient());
		// The user id and key are appended as plain query parameters. LB_MEMBER_TREE is therefore
		// expected to carry no query string of its own.
		webViewTree.loadUrl(ServerCommand.LB_MEMBER_TREE + "?user_id=" + SaveUserInfo.getUserId(this)
				+ "&encryption_key=" + ToolUtils.getEncryptionKey());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with the onPause call below so the push SDK can track this screen's lifecycle.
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

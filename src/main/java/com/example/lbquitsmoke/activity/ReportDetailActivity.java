/*
 * Shows the current user's smoking report as a web page. Each start builds a URL from
 * ServerCommand.LB_REPORT_DETAIL, adding the stored user id and a fresh encryption key as query
 * parameters. It then enables JavaScript, DOM storage, the database and the app cache (stored in
 * private app directories) and loads that URL. The WebViewClient hides the loading overlay when a
 * page finishes and swaps in an error view when a load fails. The record button opens
 * FillDataActivity.
 */
package com.example.lbquitsmoke.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.activity.utils.ToolUtils;
import com.example.lbquitsmoke.db.save.data.SaveUserInfo;
import com.example.lbquitsmoke.net.ServerCommand;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_report_detail)
public class ReportDetailActivity extends Activity{

	
	@ViewById(R.id.btn_back)
	ImageView btn_back;
	@ViewById(R.id.btn_smoke_record)
	TextView btn_smoke_record;
	
	@ViewById(R.id.webView_report_detail)
	WebView webView_report_detail;
	
	@ViewById(R.id.txt_title)
	TextView txt_title;
	
	@ViewById(R.id.loading_over)
	RelativeLayout loading_over;
	
	
    public String reportURL;
    
    /**
     * Load callbacks: onPageFinished hides the loading overlay, and onReceivedError calls
     * showErrorPage, which puts the error view into the WebView's parent.
     */
    WebViewClient webClient = new WebViewClient() {
    	
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            showErrorPage();
        }

		@Override
		public void onPageFinished(WebView view, String url) {
			
			loading_over.setVisibility(View.GONE);
			
		}
    };
    
    /**
     * Static, so these two values are shared by every instance; initView refreshes both on each
     * start.
     */
    private static String encryption_key;
    
    private static String user_id;
	
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		
		}
	@Override
	protected void onStart() {
		super.onStart();
		
		// Because this runs from onStart, the URL is rebuilt and the page reloaded each time the
		// screen becomes visible.
		initView();
		
		
	}
	
	void initView() {
		
		txt_title.setText(getResources().getString(R.string.smoke_report));
		
		user_id = SaveUserInfo.getUserId(this);
		encryption_key = ToolUtils.getEncryptionKey();
		
		// For example, user id 42 and key k give LB_REPORT_DETAIL followed by
		// "?user_id=42&encryption_key=k", with both values appended exactly as they are.
		StringBuilder sb = new StringBuilder();
		sb.append(ServerCommand.LB_REPORT_DETAIL);
		sb.append("?user_id=");
		sb.append(user_id);
		sb.append("&");
		sb.append("encryption_key=");
		sb.append(encryption_key);
		
		String reportURL = sb.toString();

		
		WebSettings settings = webView_report_detail.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		
		settings.setDatabaseEnabled(true); 
		
		// getDir creates the folder if it is missing and returns it; MODE_PRIVATE keeps it inside
		// the app's own storage.
		String dir = this.getApplicationContext().getDir("database",
				Context.MODE_PRIVATE).getPath();
		settings.setDatabasePath(dir); 
		
		settings.setAppCacheEnabled(true);
		
		String appCaceDir = this.getApplicationContext().getDir("cache",
				Context.MODE_PRIVATE).getPath();
		settings.setAppCachePath(appCaceDir);
		
		webView_report_detail.loadUrl(reportURL);
		
		webView_report_detail.setWebViewClient(webClient);
		
	}
	
	/**
	 * Set to true by showErrorPage and back to false by hideErrorPage.
	 */
	boolean mIsErrorPage;
	private WebSettings mWebSettings;
	private View mErrorView;
	
    protected void showErrorPage() {
    	
    	// Removes children from the front until only the last one is left, then inserts the error
    	// view at index 0, filling the parent. For example, children [A, B, C] become [C] and then
    	// [error, C].
    	RelativeLayout webParentView = (RelativeLayout) webView_report_detail.getParent();
        if(webParentView !=null){
            initErrorPage();
            while (webParentView.getChildCount() > 1)
                webParentView.removeViewAt(0);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            webParentView.addView(mErrorView, 0, lp);
            mIsErrorPage = true;
        }
    }
    
    protected void hideErrorPage() {
    	
    	// Removes children from the front until one is left, which drops the error view that
    	// showErrorPage inserted at index 0.
    	LinearLayout webParentView = (LinearLayout) webView_report_detail.getParent();
        mIsErrorPage = false;
        while (webParentView.getChildCount() > 1)
            webParentView.removeViewAt(0);
    }
    
    protected void initErrorPage() {
    	
        // Inflated only once; every later error reuses the same view.
        if (mErrorView == null) {
        	mErrorView = View.inflate(this, R.layout.activity_url_error, null);
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }
	
	
	@Click
	void btn_back() {
		
		finish();
		
	}
	
	@Click
	void btn_smoke_record() {
		
		Intent intent = new Intent(getApplicationContext(), FillDataActivity.class);
		// Sends the int extra "REPORT" with value 0 for FillDataActivity to read.
		intent.putExtra("REPORT", 0);
		startActivity(intent);
	}
}

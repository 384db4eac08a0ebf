/*
 * Shows one story's detail page in a WebView and lets the user like or unlike it and share it to
 * QQ, Qzone, Weibo or WeChat. onCreate sets up the Tencent, Weibo and WeChat SDK handles. onStart
 * reads the story id, like count, like state, image URL and title from the launching intent into
 * fields (several of them static) and loads the page. Like clicks update the count on screen first
 * and then send operation 2 or -2 through getZanResponse on a background thread. Completed QQ,
 * Weibo and WeChat shares send operation 3 through that same call, some directly and some through
 * the BLApplication flags checked in onResume.
 */
package com.example.lbquitsmoke.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.example.lbquitsmoke.BLApplication;
import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.activity.utils.ToolUtils;
import com.example.lbquitsmoke.db.data.LBDataManager;
import com.example.lbquitsmoke.db.save.data.SaveUserInfo;
import com.example.lbquitsmoke.net.ServerCommand;
import com.example.lbquitsmoke.net.msg.user.StopStoryZanMsgS2C;
import com.example.lbquitsmoke.parser.utils.DisplayUtil;
import com.example.lbquitsmoke.thirdlogin.utils.AccessTokenKeeper;
import com.example.lbquitsmoke.thirdlogin.utils.TencentUtil;
import com.example.lbquitsmoke.thirdlogin.utils.WeiBoShareActivity;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_stop_story_detail)
public class InteractStopStoryDetailActivity extends Activity implements IWeiboHandler.Response,IWXAPIEventHandler{

	@ViewById(R.id.webViewStoryDetail)
	WebView webViewStoryDetail;
	private WebSettings mWebSettings;
	/**
	 * Story id, parsed from the "id" extra on every onStart. It is used in both page URLs and in
	 * every like or share report.
	 */
	private static int id;
	@ViewById(R.id.main_tab_four_new_tv)
	TextView main_tab_four_new_tv;
	@ViewById(R.id.btn_zan)
	ImageView btn_zan;
	/**
	 * Like count kept as text. btn_zan parses it with Integer.valueOf, so a non-numeric extra
	 * throws NumberFormatException there.
	 */
	private static String praiseNum;
	@ViewById(R.id.tv_story_detai)
	TextView tv_story_detai;
	@ViewById(R.id.rel_share_detail)
	RelativeLayout rel_share_detail;
	
	@ViewById(R.id.btn_qqzone_share) Button btn_qqzone_share;	// QQ空间分享按钮
	@ViewById(R.id.btn_qq_share) Button btn_qq_share;	// QQ分享按钮
	@ViewById(R.id.btn_weibo_share) Button btn_weibo_share;	// 微博分享按钮
	@ViewById(R.id.btn_wechart_share) Button btn_wechart_share;	// 微信分享按钮
	@ViewById(R.id.btn_wechartzone_share) Button btn_wechartzone_share;	// 微信朋友圈分享按钮
	
	private static String user_id;
	/**
	 * Refetched on every onStart and sent both in the URLs and with each like request.
	 */
	private static String encryption_key;
	// Tencent类是SDK的主要实现类，开发者可通过Tencent类访问腾讯开放的OpenAPI。
	public static Tencent mTencent;
	/**
	 * Holds the last like operation sent: 2 to like, -2 to unlike. Share reports pass 3 directly.
	 */
	private static int type;
	/**
	 * The initial true is always replaced in onStart by the "isPraise" extra, which defaults to
	 * false.
	 */
	private static boolean isPraise =true;
	public static String mAppid;
	 private String title = null;
	 private String imageUrl = null;
	 private String targetUrl = null;
	 private String summary = null;
	 private String appName = null;
	 /**
	  * Only read in the shown code. The value 6 would drop targetUrl from Qzone shares, and the
	  * value 5 would silence the QQ cancel toast.
	  */
	 private int shareType = 1;
	 private IWXAPI wxApi;
	 
	@ViewById(R.id.btn_back) ImageView btn_back;
	@ViewById(R.id.btn_share) ImageView btn_share;
	@ViewById (R.id.loading_over) RelativeLayout loading_over;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mTencent is static, so each new instance replaces it, and onDestroy releases whichever
		// instance it holds at that time.
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		mWeiboShareAPI.registerApp();  // 将应用注册到微博客户端
	    // 从当前应用唤起微博并进行分享后，返回到当前应用时，需要在此处调用该函数
        // 来接收微博客户端返回的数据；执行成功，返回 true，并调用
        // {@link IWeiboHandler.Response#onResponse}；失败返回 false，不调用上述回调
		if (savedInstanceState != null) {
			// The launching intent is passed to the Weibo SDK only when the activity is re-created
			// from saved state. A fresh start skips this.
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
        }
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");//WXAPIFactory为工厂类，此处为当前应用的appid
		//将该app注册到微信
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// 从当前应用唤起微博并进行分享后，返回到当前应用时，需要在此处调用该函数
        // 来接收微博客户端返回的数据；执行成功，返回 true，并调用
        // {@link IWeiboHandler.Response#onResponse}；失败返回 false，不调用上述回调

		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}
	
	// 微博分享结果回调
	@Override
	public void onResponse(BaseResponse baseResp) {
		// Only ERR_OK reports the share to the server. Cancel and failure just show a toast, and
		// any other code is ignored.
		switch (baseResp.errCode) {
        case WBConstants.ErrorCode.ERR_OK:
            Toast.makeText(this, 
            		getResources().getString(R.string.weibosdk_demo_toast_share_success), 
            		Toast.LENGTH_LONG).show();
            getZanResponse(3);
            break;
            case WBConstants.ErrorCode.ERR_CANCEL:
            	Toast.makeText(this, 
            			getResources().getString(R.string.weibosdk_demo_toast_share_canceled), 
            			Toast.LENGTH_LONG).show();
            break;
            case WBConstants.ErrorCode.ERR_FAIL:
            	Toast.makeText(this, 
		            	getResources().getString(R.string.weibosdk_demo_toast_share_failed) + "错误信息： " + baseResp.errMsg, 
		            	Toast.LENGTH_LONG).show();
	            break;
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// onStart also runs when the user returns from a share app. Each return re-reads the
		// intent, reloads the page and hides the share panel again.
		rel_share_detail.setVisibility(View.INVISIBLE);
		// A missing or non-numeric "id" extra makes Integer.valueOf throw here.
		id = Integer.valueOf(getIntent().getStringExtra("id"));
		praiseNum = getIntent().getStringExtra("praiseNum");
		// btn_zan writes isPraise and praiseNum back into this same intent, so re-reading them
		// here keeps the toggled state after a return.
		isPraise = getIntent().getBooleanExtra("isPraise",false);
		if(isPraise){
			btn_zan.setImageDrawable(getResources().getDrawable(R.drawable.zan_stroy_an));
		}else{
			btn_zan.setImageDrawable(getResources().getDrawable(R.drawable.zan_stroy));
		}
		System.out.println("isPraise========1"+isPraise);
		main_tab_four_new_tv.setText(praiseNum);
		encryption_key = ToolUtils.getEncryptionKey();
		// For id 15 this gives LB_STORY_DETAIL + "?id=15&encryption_key=" + key.
		final String url = ServerCommand.LB_STORY_DETAIL+"?id="+id+"&"+"encryption_key="+encryption_key;
		mWebSettings = webViewStoryDetail.getSettings();
		//设置webview支持javascript  
		mWebSettings.setJavaScriptEnabled(true);  
		//启用内置缩放控件  
		mWebSettings.setBuiltInZoomControls(true);  
		webViewStoryDetail.loadUrl(url);
		webViewStoryDetail.setWebViewClient(webClient);
		
		user_id = SaveUserInfo.getUserId(this);
		
		// useful for QQ share
		imageUrl = getIntent().getStringExtra("imgUrl");		// 分享图片的链接URL
		title = getIntent().getStringExtra("title");										// 分享的标题
		// Uses the same query string as the detail URL, but on the share endpoint.
		targetUrl = ServerCommand.LB_STORY_SHARE+"?id="+id+"&"+"encryption_key="+encryption_key;					// 点击分享这条动态消息，跳转的地址
		summary = "蓝白戒烟故事";																// 分享的描述
		appName = "蓝白戒烟";								// 分享应用的来源
		
		// Keeps the header short. A 10-character title "ABCDEFGHIJ" shows as "ABCDEFGH…", and
		// titles of 8 characters or fewer show unchanged.
		if(title.length()>8){
			tv_story_detai.setText(title.subSequence(0, 8) + "…");
		}else{
			tv_story_detai.setText(title);
		}
	}
	/**
	 * Set by showErrorPage and hideErrorPage to record whether the error view has taken the page's
	 * place.
	 */
	boolean mIsErrorPage;
	/**
	 * Swaps in the error view when loading fails and removes the loading overlay when a page
	 * finishes.
	 */
	WebViewClient webClient = new WebViewClient()  
	{  
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			showErrorPage();
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			// Also fires after a failed load, so the overlay is removed in both cases.
			loading_over.setVisibility(View.GONE);
		}
	};  
	
	private View mErrorView;

    protected void showErrorPage ()
    {
        // The cast needs the WebView's parent to be a RelativeLayout.
        RelativeLayout webParentView = (RelativeLayout) webViewStoryDetail.getParent();

        // The error view is inflated once and reused on later errors.
        initErrorPage();
        // Removing index 0 repeatedly leaves only the parent's last child. The error view is then
        // inserted in front of it and fills the parent.
        while (webParentView.getChildCount() > 1)
        {
            webParentView.removeViewAt (0);
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams (
        		RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        webParentView.addView (mErrorView, 0, lp);
        mIsErrorPage = true;
    }
    
    protected void hideErrorPage ()
    {
        // Clears every child except the last one, and does not add anything back.
        LinearLayout webParentView = (LinearLayout) webViewStoryDetail.getParent();
        mIsErrorPage = false;
        while (webParentView.getChildCount() > 1)
        {
            webParentView.removeViewAt (0);
        }
    }

    protected void initErrorPage ()
    {
        if (mErrorView == null)
        {
            // Inflated with no root, so its size comes from the layout params passed to addView.
            mErrorView = View.inflate (this, R.layout.activity_url_error, null);
        }
    }
	
	@Click
	void rel_share_detail(){
		// Tapping the share overlay's background closes it again.
		rel_share_detail.setVisibility(View.INVISIBLE);
	}
	
	@Click
	void btn_share(){
		rel_share_detail.setVisibility(View.VISIBLE);
	}
	
	@Click
	void btn_zan(){
		// With no network, only the alert appears. The count, the icon and the server stay
		// unchanged.
		if(!ToolUtils.checkNet(this)){
			ToolUtils.alertDialog(this);
		}else{
			// The operation is the opposite of the current state. For example, with praiseNum "7"
			// and isPraise false, type is 2, the count becomes "8" and isPraise becomes true.
			// Tapping again gives -2 and "7".
			if(isPraise){
				type = -2;
			}else{
				type = 2;
			}
			if(type == 2){
				int j = Integer.valueOf(praiseNum)+1;
				praiseNum = String.valueOf(j);
				btn_zan.setImageDrawable(getResources().getDrawable(R.drawable.zan_stroy_an));
				isPraise = true;
			}else if(type == -2){
				int j = Integer.valueOf(praiseNum)-1;
				praiseNum = String.valueOf(j);
				btn_zan.setImageDrawable(getResources().getDrawable(R.drawable.zan_stroy));
				isPraise = false;
			}
			
			// The screen is updated before the server answers, and a failed request does not roll
			// it back.
			main_tab_four_new_tv.setText(praiseNum);
			// This lets onStart restore the new state when the activity becomes visible again.
			getIntent().putExtra("isPraise", isPraise).putExtra("praiseNum", praiseNum);
			getZanResponse(type);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// JPush is told about resume and pause in matching lifecycle calls.
		JPushInterface.onResume(this);
		// A finished Weibo share (ShareTyple -1) or a WeChat share sent is reported once, then
		// cleared. btn_weibo_share sets ShareTyple to 4, not -1.
		if(BLApplication.ShareTyple == -1){
			BLApplication.ShareTyple = 0;
			getZanResponse(3);
		}
		if(BLApplication.WXShareSuccess == 1){
			BLApplication.WXShareSuccess = 0;
			getZanResponse(3);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
	
	@Click
	void btn_back(){
		finish();
	}
	
	/**
	 * Runs on a worker thread. A null reply shows the system error toast. Otherwise fastjson maps
	 * the reply onto StopStoryZanMsgS2C and the result is handed to the UI thread.
	 */
	@Background
	void getZanResponse(int praise_oper){
		
		Object data = LBDataManager.
				getStopStoryZan(encryption_key, user_id, String.valueOf(id),String.valueOf(praise_oper));
		if(data == null){
			showDialog();
		}else {
			StopStoryZanMsgS2C response = JSON.parseObject(data.toString(), StopStoryZanMsgS2C.class);
			System.out.println(response.toString());
			zanStoryUpdate(response);
		}
	}
	
	@UiThread
	void showDialog(){
			DisplayUtil.showToast(getResources().getString(R.string.system_error_hint), this);
	}
	
	@UiThread
	void zanStoryUpdate(StopStoryZanMsgS2C response){
		// A zero msg means success and shows nothing. Any other value shows the server's msginfo
		// text.
		if(response.msg != 0){
			DisplayUtil.showToast(response.msginfo, this);
		}
	}
	
	@Click
	void btn_qqzone_share() {
		// With no network, only the alert is shown and nothing is shared.
		if (!ToolUtils.checkNet(this)) {// 无网络连接
			ToolUtils.alertDialog(getApplicationContext());
		} else {
			final Bundle params = new Bundle();
			//分享的类型
	        params.putInt("req_type", shareType);
	        params.putString("title", title);// 标题
	        params.putString("summary", summary);// 摘要
	        if(shareType != 6) {		// 纯图分享时不传内容地址
	        	params.putString("targetUrl", targetUrl);// 内容地址
	        }
	        ArrayList<String> imageUrls = new ArrayList<String>();
	        // An empty image URL is replaced in the field itself, so later shares reuse the
	        // default icon URL.
	        if(imageUrl.equals("")){
	        	imageUrl = "http://images.example/ic_launcher.png";
	        }
	        imageUrls.add(imageUrl);
	        params.putStringArrayList("imageUrl", imageUrls);
	        // The image is sent as a one-element list under "imageUrl", while the QQ share below
	        // sends a single string.
	        doShareToQzone(params);
		}
	}
	
	@Click
	void btn_qq_share() {
		// This check has the same effect as in the Qzone share and likewise rewrites the field.
		if(imageUrl.equals("")){
        	imageUrl = "http://images.example/ic_launcher.png";
        }
		Bundle paramstoqq = new Bundle();
		paramstoqq.putString("title", title);
		paramstoqq.putString("targetUrl", targetUrl);
		paramstoqq.putString("summary", summary);
		paramstoqq.putString("imageUrl", imageUrl);
		paramstoqq.putString("appName", appName);
		doShareToQQ(paramstoqq);
	}
	
	@Click
	void btn_weibo_share(){
		BLApplication.ShareTyple = 4;
		Intent intent = new Intent(this, WeiBoShareActivity.class);
		// The key is spelled "targeUrl". WeiBoShareActivity receives the URL only under that exact
		// key.
		intent.putExtra("targeUrl", targetUrl);
		intent.putExtra("title", title);
		startActivity(intent);
		
	}
	
	@Click
	void btn_wechart_share(){
		// Flag 0 targets a WeChat chat session.
		wechatShare(0);	
	}
	
	@Click
	void btn_wechartzone_share() {
		// Flag 1 targets the WeChat timeline.
		wechatShare(1);
	}
	
	private void doShareToQzone(final Bundle params) {
		// Posts the call to the SDK's main-thread handler so shareToQzone runs on the UI thread.
		// It does nothing if no Tencent instance exists.
		ThreadManager.getMainHandler().post(
				new Runnable() {
			        @Override
			        public void run() {
			        	if(mTencent != null){
			        		mTencent.shareToQzone(InteractStopStoryDetailActivity.this, params, qqShareListener);
			        	}
			        }
				}
		);
	}
	
	private void doShareToQQ(final Bundle params) {
		// Same pattern as the Qzone share, but calls shareToQQ with the single-image bundle.
		ThreadManager.getMainHandler().post(
				new Runnable() {
			        @Override
			        public void run() {
			        	if(mTencent != null){
			        		mTencent.shareToQQ(InteractStopStoryDetailActivity.this, params, qqShareListener);
			        	}
			        }
				}
		);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	    
		// 释放SDK资源
		if(mTencent != null){
			// Frees the SDK instance that the Qzone and QQ share paths depend on.
			mTencent.releaseResource();
		}
	}
	
	/**
	 * 处理QQ分享的返回结果；其他请求视为选择图片，将所选图片的路径作为分享图片。
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result that is not OK for these request codes is dropped. 10103 answers a QQ share,
		// 10104 a Qzone share.
		if (requestCode == 10103 || requestCode == 10104) {
			if (resultCode == RESULT_OK) {
				// The SDK decodes the result and calls qqShareListener.
				Tencent.handleResultData(data, qqShareListener);
			}
		}else{
			// Any other request is treated as an image pick. Only requestCode 0 with RESULT_OK and
			// a data Uri yields a path. That path then replaces imageUrl for later shares, and in
			// every other case imageUrl is left alone.
			String path = null;
			// 选择图片
            if (resultCode == RESULT_OK && requestCode == 0) {
                if (data != null) {
                    if (data.getData() != null) {
                        Uri uri = data.getData();
                        // 调用方法将Uri转换为文件路径
                        path = TencentUtil.getPath(this, uri);
                    }
                }
            }
            if (path != null) {
                imageUrl = path;
            }
		}
	};
	
	/**
	 * Receives both QQ and Qzone share results. Only completion reports the share with operation
	 * 3.
	 */
	IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {
        	if(shareType != 5)
        	DisplayUtil.showToast(getResources()
        			.getString(R.string.weibosdk_demo_toast_share_canceled),InteractStopStoryDetailActivity.this);
        	
        }
        @Override
        public void onComplete(Object response) {
        	DisplayUtil.showToast(getResources()
        			.getString(R.string.weibosdk_demo_toast_share_success),InteractStopStoryDetailActivity.this);
        	getZanResponse(3);
        }
        @Override
        public void onError(UiError e) {
        	DisplayUtil.showToast(getResources()
        			.getString(R.string.weibosdk_demo_toast_share_failed) + e.errorMessage,InteractStopStoryDetailActivity.this);
        }
    };

	/**
	 * Created and registered in onCreate, and used again in onNewIntent to pass Weibo replies to
	 * onResponse.
	 */
	private IWeiboShareAPI mWeiboShareAPI = null;
	
	/**
	 * 当 Web 被作为微博分享的内容时使用
	 * 用于完成微博分享 WebObject 的数据组装
	 */
	private WebpageObject getWebpageObj() {
		WebpageObject mediaObject = new WebpageObject();
		// Each call gets a fresh GUID, so no two webpage objects share an identifier.
		mediaObject.identify = Utility.generateGUID();
		// The title embeds BLApplication.vital_score as it is at the time of the call.
		mediaObject.title = "我在肺活量测试中得了"+BLApplication.vital_score+"分！";
		mediaObject.description = "刚刚与外星人肺活量比赛中我战绩显赫，你也来试一下。";
		// 设置缩略图
		mediaObject.setThumbImage(((BitmapDrawable) getResources().getDrawable(R.drawable.ic_launcher)).getBitmap());
		mediaObject.actionUrl = targetUrl;
		mediaObject.defaultText = "Webpage 默认文案";
		return mediaObject;
	}
	
	/**
	 * 组装文本、图片和网页对象，发送到微博进行分享。
	 */
	private void sendMultiMessage() {
		// 1. 初始化微博的分享消息
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		//分享微博文本
			weiboMessage.textObject = getTextObj();
		//分享微博图片
					weiboMessage.imageObject = getImageObj();

		//分享微博图文
			weiboMessage.mediaObject = getWebpageObj();

		// 2. 初始化从第三方到微博的消息请求
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		// The request carries the text, image and webpage objects together, tagged with the
		// current time in milliseconds.
		request.multiMessage = weiboMessage;

		// 3. 发送请求消息到微博，唤起微博分享界面
        	AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://www.sina.com",
        			"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        	
			Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(getApplicationContext());
			// If no token is stored, an empty token is sent and the SDK may run its own
			// authorization.
			String token = "";
			if (accessToken != null) {
				token = accessToken.getToken();
			}
			mWeiboShareAPI.sendRequest(this, request, authInfo, token, new WeiboAuthListener() {
				@Override
				public void onWeiboException(WeiboException e) {
				}

				@Override
				public void onComplete(Bundle bundle) {
					// A token returned by authorization is saved so the next share can reuse it.
					Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
					AccessTokenKeeper.writeAccessToken(getApplicationContext(), newToken);
					Toast.makeText(getApplicationContext(), "onAuthorizeComplete token = " + newToken.getToken(), Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onCancel() {
				}
			});
	}
	
	/**
	 * 获取分享的文本。
	 * 
	 * @return 分享的文本
	 */
	private String getSharedText() {
		String text = "test";
		String descrition = "descrition";
		// The format string "test" has no specifiers, so String.format ignores the extra arguments
		// and returns "test".
		return String.format(text, descrition, targetUrl);
	}
	
	/**
	 * 创建文本消息对象。
	 * 
	 * @return 文本消息对象。
	 */
	private TextObject getTextObj() {
		TextObject textObject = new TextObject();
		textObject.text = getSharedText();
		return textObject;
	}
	
	private ImageObject getImageObj() {
		ImageObject imageObject = new ImageObject();
		// The image sent to Weibo is always the bundled launcher icon, not the story image.
		imageObject.setImageObject(((BitmapDrawable) getResources().getDrawable(R.drawable.ic_launcher)).getBitmap());
		return imageObject;
	}
	
	// 分享到微信，缩略图从网络加载
	@Background
	void wechatShare(int flag)
	{
		// Set only when the message goes to WeChat; onResume then reports the share.
		if( wxApi != null && !wxApi.isWXAppInstalled() ) 
		{
			// Only shown when WeChat is not installed. Nothing is sent and the success flag stays
			// unset.
			DisplayUtil.showToast("您还未安装微信客户端呢", getApplicationContext());
		}
		else
		{
			BLApplication.WXShareSuccess = 1;
			WXWebpageObject webpage = new WXWebpageObject();
			WXMediaMessage msg = new WXMediaMessage(webpage);
			webpage.webpageUrl = targetUrl;
			// Chat and timeline swap the two strings. A chat share shows the summary as its title
			// and the story title as its description, while a timeline share does the reverse.
			if(flag == 0) {
				msg.title = summary;
				msg.description = title;
			} else if(flag == 1) {
				msg.title = title;
				msg.description = summary;
			}
			
			try {
				// An empty URL uses the bundled icon as the thumbnail. Any other URL is downloaded
				// with a 6000 ms connect timeout and no caching.
				if(imageUrl.equals("")){
					Bitmap thumb = BitmapFactory.decodeResource(getResources(),R.drawable.ic_launcher);
					msg.setThumbImage(thumb);
			    }else{
			    	URL picurl = new URL(imageUrl);
					// 获取连接
			    	HttpURLConnection conn = (HttpURLConnection) picurl.openConnection();
					conn.setConnectTimeout(6000);//设置超时
					conn.setDoInput(true);
					conn.setUseCaches(false);//不缓存
					conn.connect();
					InputStream in = conn.getInputStream();
					Bitmap thumb = BitmapFactory.decodeStream(in);
					in.close();
					conn.disconnect();
					msg.setThumbImage(thumb);//设置缩略图
			    }
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			// Flag 0 sends to a chat session, and every other flag value sends to the timeline.
			req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
			wxApi.sendReq(req);
		}
	}

	@Override
	public void onReq(BaseReq req) {
		
	}

	//微信发送结果
	@Override
	public void onResp(BaseResp resp) {
        // Only ERR_OK reports the share. Cancel and denial show a toast and close the activity,
        // and any other code only shows a toast.
        switch (resp.errCode) {
        case BaseResp.ErrCode.ERR_OK:
        	getZanResponse(3);
        	Toast.makeText(this, "发送成功", Toast.LENGTH_LONG).show();   
        	finish();
            break;  
        case BaseResp.ErrCode.ERR_USER_CANCEL:  
        	Toast.makeText(this, "分享取消", Toast.LENGTH_LONG).show();  
        	finish();
            break;  
        case BaseResp.ErrCode.ERR_AUTH_DENIED:  
        	Toast.makeText(this, "分享被拒绝", Toast.LENGTH_LONG).show();
        	finish();
            break;  
        default:
        	Toast.makeText(this, "分享返回", Toast.LENGTH_LONG).show();
            break;  
        }
	}
}

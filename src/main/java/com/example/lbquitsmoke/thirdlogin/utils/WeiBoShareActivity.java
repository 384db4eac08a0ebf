/*
 * Shows a share screen whose content depends on the global BLApplication.ShareTyple, then sends a
 * Weibo multi-message holding text, an image and a webpage link through the Weibo share SDK.
 * onCreate creates and registers the SDK handle and sets up the image loader, then calls
 * initViews, which fills the panel for the current share type and sets targetUrl. sendMultiMessage
 * later reads targetUrl and the share type to build the webpage object. Weibo's answer comes back
 * through onNewIntent into onResponse, which shows a toast and, for type 4, resets the type and
 * closes the screen.
 */
package com.example.lbquitsmoke.thirdlogin.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.lbquitsmoke.BLApplication;
import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.activity.utils.ToolUtils;
import com.example.lbquitsmoke.db.save.data.SaveUserInfo;
import com.example.lbquitsmoke.image.utils.CircularImage;
import com.example.lbquitsmoke.image.utils.ImageCache;
import com.example.lbquitsmoke.net.ServerCommand;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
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

/**
 * 点击主页分享按钮，跳出分享窗体
 * 
 *
 */
public class WeiBoShareActivity extends Activity implements View.OnClickListener, IWeiboHandler.Response{
	private static final String TAG = "WBShareActivity";
	
	
	/**
	 * Created and registered in onCreate before any send or response handling; onNewIntent,
	 * onResponse paths and sendMultiMessage all assume it is already set.
	 */
	private IWeiboShareAPI mWeiboShareAPI = null;
	private ImageView mImageView;
	private String mTitleView;
	private RelativeLayout relMain, relVecatical, relPkshare;
	private TextView tv_health_scroe, tv_precent, tv_nickname, tv_stop_smoke_day, //展示主页的分享数据
						tv_precent_challage, challenge_vital_score, tv_vacitcal_num; //展示肺活量分享详细内容
	private CircularImage img_photo_id;
	private LruCache<String, Bitmap> lruCache;
	private String imageUrl = null;
	/**
	 * Set only in initViews, one value per share type 1 to 4; for any other type it stays null, so
	 * the webpage object's actionUrl is null too.
	 */
	private String targetUrl = null;
	private String title = null;
	private String user_id;
	String create_time;
	/**
	 * Days between the stored quit-plan start time and now, as computed by ToolUtils.getDiffDay;
	 * read by the main panel's day text and by the type 2 webpage title.
	 */
	int diffDay;
	String storyTitle;
	WebView webView_pkshare;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wachart_share);

        // 创建微博 SDK 接口实例
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		// 缓存 LruCache
		lruCache = ImageCache.GetLruCache(getApplicationContext());
		// Must run before initViews, because the main panel may call
		// ImageLoader.getInstance().displayImage, which needs the loader singleton configured.
		configImageLoader();
		
		// 注册
        mWeiboShareAPI.registerApp();
        initViews();
        // The launching intent is checked for a Weibo response only when the activity is recreated
        // from saved state; on a fresh launch it is not.
        if(savedInstanceState != null)
        mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
        // 点击图片直接分享，不进行跳转
        if(BLApplication.ShareTyple == 4){
        	// 隐藏布局
        	relVecatical.setVisibility(View.INVISIBLE);
        	relMain.setVisibility(View.INVISIBLE);
        	relPkshare.setVisibility(View.INVISIBLE);
        	
        	
			// With no network only an alert is shown and nothing is sent, so the screen stays open
			// with all panels hidden.
			if (!ToolUtils.checkNet(getApplicationContext())) { // 无网络
				ToolUtils.alertDialog(getApplicationContext());
			} else { //有网络
				// 发送数据
	            sendMultiMessage();
			}
        }
		
	}
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 从当前应用唤起微博并进行分享后，返回到当前应用时，需要在此处调用该函数
        // 来接收微博客户端返回的数据；执行成功，返回 true，并调用
        // { IWeiboHandler.Response#onResponse}；失败返回 false，不调用上述回调
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }
    
    @Override
    public void onResponse(BaseResponse baseResp) {
        // Codes other than OK, cancel and fail show nothing. For type 4, success resets the type
        // to -1 while cancel and failure reset it to 0; either value sends the next visit to this
        // screen into the main-panel branch of initViews.
        switch (baseResp.errCode) {
        case WBConstants.ErrorCode.ERR_OK:
            Toast.makeText(this, getResources().getString(R.string.weibosdk_demo_toast_share_success), Toast.LENGTH_LONG).show();
            if(BLApplication.ShareTyple == 4){
            	BLApplication.ShareTyple = -1;
            	finish();
            }
            break;
        case WBConstants.ErrorCode.ERR_CANCEL:
            Toast.makeText(this, getResources().getString(R.string.weibosdk_demo_toast_share_canceled), Toast.LENGTH_LONG).show();
            if(BLApplication.ShareTyple == 4){
            	BLApplication.ShareTyple = 0;
            	finish();
            }
            break;
        case WBConstants.ErrorCode.ERR_FAIL:
            Toast.makeText(this, 
            			getResources().getString(R.string.weibosdk_demo_toast_share_failed) + "错误信息： " + baseResp.errMsg, 
                    Toast.LENGTH_LONG).show();
            if(BLApplication.ShareTyple == 4){
            	BLApplication.ShareTyple = 0;
            	finish();
            }
            break;
        }
    }
    
	@Override
	public void onClick(View v) {
		// All three buttons do the same thing: check the network, then call sendMultiMessage. The
		// message content depends on ShareTyple, not on which button was pressed.
		switch (v.getId()) {
		case R.id.share_to_pk_btn:
			if (!ToolUtils.checkNet(getApplicationContext())) { // 无网络
				ToolUtils.alertDialog(getApplicationContext());
				return;
			}else{ //有网络
				// 发送数据
	            sendMultiMessage();
			}
			break;
		case R.id.share_to_main_btn:
			if (!ToolUtils.checkNet(getApplicationContext())) { // 无网络
				ToolUtils.alertDialog(getApplicationContext());
				return;
			}else{ //有网络
				// 发送数据
	            sendMultiMessage();
			}
			break;
		case R.id.share_to_vacital_btn:
			if (!ToolUtils.checkNet(getApplicationContext())) { // 无网络
				ToolUtils.alertDialog(getApplicationContext());
				return;
			}else{ //有网络
				// 发送数据
	            sendMultiMessage();
			}
			break;

		default:
			break;
		}
		
	}

	/**
	 * 初始化View  
	 */
	private void initViews() {
		// The stored user id is decoded with ToolUtils.getFromBASE64 and appended as the user_id
		// query value of every server share URL built below and in initWebview.
		user_id = ToolUtils.getFromBASE64(SaveUserInfo.getUserId(getApplicationContext()));
		
		mImageView = (ImageView) findViewById(R.id.img_weibo_share);
		findViewById(R.id.share_to_main_btn).setOnClickListener(this);
		findViewById(R.id.share_to_vacital_btn).setOnClickListener(this);
		findViewById(R.id.share_to_pk_btn).setOnClickListener(this);
		
		relMain = (RelativeLayout)findViewById(R.id.rel_main);
		relVecatical = (RelativeLayout)findViewById(R.id.rel_vecatical);
		relPkshare = (RelativeLayout)findViewById(R.id.rel_pkshare);
		
		webView_pkshare = (WebView)findViewById(R.id.webView_pkshare);
		
		// 判断显示分享页面的类型
		if(BLApplication.ShareTyple == 1) { // 活量
			relMain.setVisibility(View.GONE);
			relVecatical.setVisibility(View.VISIBLE);
			relPkshare.setVisibility(View.GONE);
			
			tv_precent_challage = (TextView)findViewById(R.id.tv_precent_challage);
			challenge_vital_score = (TextView)findViewById(R.id.challenge_vital_score); // 活量
			tv_vacitcal_num = (TextView)findViewById(R.id.tv_vacitcal_num); // 活量数
			
			// The value from getDescriptTwoNum is treated as a percentage. Below 65 its complement
			// is shown, so 40 becomes "60%", while 70 stays "70%".
			int discription = ToolUtils.getDescriptTwoNum(BLApplication.discription);
			if(discription < 65){ // 低于65%时显示其补数
				tv_precent_challage.setText((100 - discription) + "%");
			}else{
				tv_precent_challage.setText(discription + "%");
			}
			challenge_vital_score.setText(BLApplication.vital_score);
			// vital_score must parse as an integer, or Integer.valueOf throws
			// NumberFormatException. The shown number is the score times 80, so a score of 12
			// gives 960.
			int vital = Integer.valueOf(BLApplication.vital_score)*40*2;
			tv_vacitcal_num.setText(String.valueOf(vital));
		}else if(BLApplication.ShareTyple == 2) { // PK分享
			relMain.setVisibility(View.GONE);
			relVecatical.setVisibility(View.GONE);
			relPkshare.setVisibility(View.VISIBLE);
			diffDay = ToolUtils.getDiffDay(SaveUserInfo.getSmokePlanStartTime(getApplicationContext()), getApplicationContext());
			// Uses user_id, which is set at the top of this method, so that assignment must stay
			// first.
			initWebview();
		}else{ // 主页，和朋友圈分享
			relMain.setVisibility(View.VISIBLE);
			relVecatical.setVisibility(View.GONE);
			relPkshare.setVisibility(View.GONE);
			// 用户的戒烟开始时间和当前时间的时间差
			create_time = SaveUserInfo.getSmokePlanStartTime(getApplicationContext());
			// diffDay is set here and in the type 2 branch, whose title reads it.
			diffDay = ToolUtils.getDiffDay(create_time, getApplicationContext());
			
			tv_nickname = (TextView)findViewById(R.id.tv_nickname);
			tv_health_scroe = (TextView)findViewById(R.id.tv_health_scroe);
			tv_precent = (TextView)findViewById(R.id.tv_precent);
			tv_stop_smoke_day = (TextView)findViewById(R.id.tv_stop_smoke_day);
			img_photo_id = (CircularImage)findViewById(R.id.img_photo_id);
			
			// Both getters must return non-null, since equals is called on them. When the created
			// photo is empty, a placeholder with corner radius 10 is drawn, else the created photo.
			// Otherwise the stored photo URI loads.
			if (BLApplication.firstPhotoImage || SaveUserInfo.getPhotoImage(getApplicationContext()).equals("")) { 
				if (SaveUserInfo.getPhotoImageCreate(getApplicationContext()).equals("")) {
					// 没有头像时显示圆角占位图
					BitmapDrawable bdmap = (BitmapDrawable) getResources()
							.getDrawable(R.drawable.photo_placeholder_small);
					Bitmap bitmap = bdmap.getBitmap();
					Bitmap bitmap2 = ToolUtils.toRoundCorner(bitmap, 10);
					BitmapDrawable bitmapDrawable = new BitmapDrawable(
							bitmap2);
					img_photo_id.setBackgroundDrawable(bitmapDrawable);
				} else {
					// 显示本地创建的头像
					img_photo_id.setImageBitmap(BitmapFactory.decodeFile(
							SaveUserInfo.getPhotoImageCreate(getApplicationContext())));
				}
			}else{
				ImageLoader.getInstance().displayImage(
						SaveUserInfo.getPhotoImage(getApplicationContext()), img_photo_id);
			}
			
			tv_nickname.setText(SaveUserInfo.getNickName(getApplicationContext()));
			tv_health_scroe.setText(SaveUserInfo.getHealth(getApplicationContext()));
			// Shows the complement of the stored percent, so a stored 30 is displayed as "70%".
			tv_precent.setText((100-SaveUserInfo.getPercent(getApplicationContext())) + "%");
			// Type "1" gives the quit wording and "2" the control wording. Any other value leaves
			// the layout's own text in place, and a null type would throw on equals.
			if(SaveUserInfo.getSmokeType(getApplicationContext()).equals("1")){
				tv_stop_smoke_day.setText("我成功戒烟"+ diffDay + "天");
			}else if(SaveUserInfo.getSmokeType(getApplicationContext()).equals("2")){
				tv_stop_smoke_day.setText("我成功控烟"+ diffDay + "天");
			}
			
			
		}
		
		// 设置分享的链接
		if(BLApplication.ShareTyple == 1){ // 活量
			targetUrl = ServerCommand.LB_SHARE_VITALCAPACITY + "user_id=" + user_id;
		}else if(BLApplication.ShareTyple == 2){ // pk
			targetUrl = ServerCommand.LB_PKSHARE + "user_id=" + user_id;
		}else if(BLApplication.ShareTyple == 3) { // 朋友  主页第三个模块
			targetUrl = ServerCommand.LB_SHARE_FIRST_PAGE + "user_id=" + user_id;
		}else if(BLApplication.ShareTyple == 4) { // 点击图片分享
			// For type 4 the link comes only from the "targeUrl" intent extra, spelled as written;
			// if the caller did not supply it, targetUrl is null.
			targetUrl = getIntent().getStringExtra("targeUrl");
		}
	}
	
	
	/**
	 * 点击分享按钮进行分享
	 * 
	 */
	private void sendMultiMessage() {    
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		weiboMessage.textObject = getTextObj();
		weiboMessage.imageObject = getImageObj();
		weiboMessage.mediaObject = getWebpageObj();

        // 2. 初始化从第三方到微博的消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

		// App key, redirect URL and permission scope passed to the SDK for the case where it has
		// to authorize before sharing.
		AuthInfo authInfo = new AuthInfo(WeiBoShareActivity.this, "YOUR_WEIBO_APP_KEY", "http://www.sina.com",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		// If no token is stored, an empty string is passed and the SDK may run authorization;
		// onComplete then saves the new token through AccessTokenKeeper.
		Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(getApplicationContext());
        String token = "";
        if (accessToken != null) {
            token = accessToken.getToken();
        }
        // This listener only covers authorization. The share result itself arrives later through
        // onNewIntent and onResponse.
        mWeiboShareAPI.sendRequest(WeiBoShareActivity.this, request, authInfo, token, new WeiboAuthListener() {
            
            @Override
            public void onWeiboException( WeiboException e ) {
            }
            
            @Override
            public void onComplete( Bundle bundle ) {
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
	 * The text comes from String.format with title as the pattern. That pattern has no format
	 * specifiers, so the result is "test" and the other two arguments do not appear in it.
	 */
	private String getSharedText() {
		String title = "test";
		String descrition = "descrition";
		return String.format( title, descrition, targetUrl );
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
	
	/**
	 * 创建图片消息对象。
	 * 
	 * @return 图片消息对象。
	 */
	private ImageObject getImageObj() {
		// The image is the launcher icon's bitmap, the same bitmap used below as the webpage
		// thumbnail.
		ImageObject imageObject = new ImageObject();
		BitmapDrawable bitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_launcher);
		imageObject.setImageObject(bitmapDrawable.getBitmap());
		return imageObject;
	}
	
	/**
	 * 创建多媒体（网页）消息对象。
	 * 
	 * @return 多媒体（网页）消息对象。
	 */
	private WebpageObject getWebpageObj() {
		WebpageObject mediaObject = new WebpageObject();
		// A fresh GUID is generated for every message, so each share gets its own identity.
		mediaObject.identify = Utility.generateGUID();
		
		// Title and description are chosen per share type. For types outside 1 to 4 they stay
		// unset, while actionUrl and defaultText are still filled in.
		if(BLApplication.ShareTyple == 1) { // 活量
            mediaObject.title = "我在肺活量测试中得了" + BLApplication.vital_score + "分！";
            mediaObject.description = "刚刚与外星人肺活量比赛中我战绩显赫，你也来试一下。";
        }else if(BLApplication.ShareTyple == 2) { // PK
        	mediaObject.title = "我已经成功戒烟" + diffDay +"天，默默超越了你！";
            mediaObject.description = "在这段戒烟日子里，有蓝白戒烟倍伴，再也不孤单了呢。";
        }else if(BLApplication.ShareTyple == 3) { // 朋友
        	mediaObject.title = "我的烟民身体健康指数" + SaveUserInfo.getHealth(getApplicationContext()) + "分！";
            mediaObject.description = "自从用了蓝白戒烟后肺不咳了、咽不疼了、胸不闷了，你也来试一下。";
        }else if(BLApplication.ShareTyple == 4) { // 点击图片分享
        	// For type 4 the title comes from the "title" intent extra and is null if the caller
        	// did not supply it.
        	mediaObject.title = getIntent().getStringExtra("title");
            mediaObject.description = "蓝白戒烟故事";
        }
		mediaObject.setThumbImage(((BitmapDrawable) getResources().getDrawable(R.drawable.ic_launcher)).getBitmap());
		mediaObject.actionUrl = targetUrl;
		mediaObject.defaultText = "Webpage 默认文案";
		return mediaObject;
	}
	
	void initWebview() {
		// The PK page loaded from the server runs with JavaScript enabled and pinch zoom with
		// built-in controls.
		webView_pkshare.getSettings().setJavaScriptEnabled(true);
		webView_pkshare.getSettings().setSupportZoom(true);
		webView_pkshare.getSettings().setBuiltInZoomControls(true);
		// 加载链接
		webView_pkshare.loadUrl(ServerCommand.LB_PKSHARE + "user_id=" + user_id);

	}

	// ImageLoader配置
	private void configImageLoader() {
		// Default display options for every ImageLoader call: stub, empty-URI and error drawables,
		// with caching both in memory and on disk.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.icon_stub)
				.showImageForEmptyUri(R.drawable.icon_empty)
				.showImageOnFail(R.drawable.icon_error).cacheInMemory(true)
				.cacheOnDisc(true).build();
		// Loader threads run below normal priority and take the newest request first (LIFO). Only
		// one size of each image is kept in memory, and disk cache files are named by an MD5 of
		// the URI.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.defaultDisplayImageOptions(defaultOptions)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);
	}
	
}

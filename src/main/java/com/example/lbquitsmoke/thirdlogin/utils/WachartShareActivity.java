/*
 * Shows one of three share cards and sends a link to it to WeChat. onCreate registers the WeChat
 * API and sets up the global ImageLoader, then initView reads the static BLApplication.ShareTyple
 * to choose a card: 1 is the vital-score card, 2 is a page loaded in a WebView, and any other
 * value is the profile card. initView fills the chosen card from BLApplication and SaveUserInfo
 * and builds shareURL from the same type and the decoded user id. Each share button checks the
 * network and calls wechatShare, which reads ShareTyple again for the title and uses WachartTyple
 * to pick chat or timeline. BLApplication's static fields must be set before this activity starts.
 */
package com.example.lbquitsmoke.thirdlogin.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.lbquitsmoke.BLApplication;
import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.activity.utils.ToolUtils;
import com.example.lbquitsmoke.db.save.data.SaveUserInfo;
import com.example.lbquitsmoke.image.utils.CircularImage;
import com.example.lbquitsmoke.image.utils.ImageCache;
import com.example.lbquitsmoke.net.ServerCommand;
import com.example.lbquitsmoke.parser.utils.DisplayUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WachartShareActivity extends Activity{
	
	private TextView tv_defeat,tv_nickname,tv_stop_smoke_day,tv_health_scroe,tv_precent,tv_precent_challage,challenge_vital_score,tv_vacitcal_num;
	private CircularImage img_photo_id;
	private RelativeLayout relMain,relVecatical,relPkshare;
	
	Button share_to_vacital_btn;
	Button share_to_main_btn;
	Button share_to_pk_btn;
	
	/**
	 * Built in initView for ShareTyple 1, 2 or 3 and read later by wechatShare as the shared page
	 * address.
	 */
	private String shareURL;
	
	private IWXAPI wxApi; 
	private String user_id;
	String create_time;
	/**
	 * Day count from ToolUtils.getDiffDay on the plan start time. It is set only for ShareTyple 2
	 * and the default branch, and the type 2 share title reads it.
	 */
	int diffDay;
	
	private LruCache<String, Bitmap> lruCache; 
	WebView webView_pkshare;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wachart_share);
		
		// The same app id string is passed to createWXAPI and registerApp, so later sendReq calls
		// go out under that registered id.
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		lruCache = ImageCache.GetLruCache(getApplicationContext());
		// Must run before initView, because the default branch calls
		// ImageLoader.getInstance().displayImage, which needs the configuration set here.
		configImageLoader();
		initView();
	}
	
	private void initView(){
		// The stored id goes through ToolUtils.getFromBASE64 first, and that result is the value
		// appended to every share and WebView URL.
		user_id = ToolUtils.getFromBASE64(SaveUserInfo.getUserId(getApplicationContext()));
		relMain = (RelativeLayout) findViewById(R.id.rel_main);
		relVecatical = (RelativeLayout) findViewById(R.id.rel_vecatical);
		relPkshare = (RelativeLayout) findViewById(R.id.rel_pkshare);
		webView_pkshare = (WebView) findViewById(R.id.webView_pkshare);
		
		
		if(BLApplication.ShareTyple == 1){
			relMain.setVisibility(View.GONE);
			relVecatical.setVisibility(View.VISIBLE);
			relPkshare.setVisibility(View.GONE);
			
			tv_precent_challage  = (TextView) findViewById(R.id.tv_precent_challage);
			challenge_vital_score  = (TextView) findViewById(R.id.challenge_vital_score);
			tv_vacitcal_num = (TextView)findViewById(R.id.tv_vacitcal_num);
			
			// The value shown is the int from ToolUtils.getDescriptTwoNum with a percent sign
			// appended.
			int discription = ToolUtils.getDescriptTwoNum(BLApplication.discription);
			
			tv_precent_challage.setText(discription+"%");
			challenge_vital_score.setText(BLApplication.vital_score);
			
			// vital_score must parse as a decimal integer. For example, "12" becomes 12 * 80 =
			// 960, and that is the text shown.
			int capacity = Integer.valueOf(BLApplication.vital_score) * 80 ;
			tv_vacitcal_num.setText(String.valueOf(capacity));
		
		}else if(BLApplication.ShareTyple == 2){
			relMain.setVisibility(View.GONE);
			relVecatical.setVisibility(View.GONE);
			relPkshare.setVisibility(View.VISIBLE);
			// The day count is computed here because the type 2 share title needs it, even though
			// this card shows no day text itself.
			diffDay = ToolUtils.getDiffDay(SaveUserInfo.getSmokePlanStartTime(getApplicationContext()),getApplicationContext());
			initWebview();
		}else{
			relMain.setVisibility(View.VISIBLE);
			relVecatical.setVisibility(View.GONE);
			relPkshare.setVisibility(View.GONE);
			
			create_time = SaveUserInfo.getSmokePlanStartTime(getApplicationContext());
			diffDay = ToolUtils.getDiffDay(create_time,getApplicationContext());
			
			tv_nickname = (TextView) findViewById(R.id.tv_nickname);
			tv_health_scroe = (TextView) findViewById(R.id.tv_health_scroe);
			tv_precent = (TextView) findViewById(R.id.tv_precent);
			tv_stop_smoke_day = (TextView) findViewById(R.id.tv_stop_smoke_day); 
			img_photo_id = (CircularImage) findViewById(R.id.img_photo_id);
		
			// The placeholder is used only when the first-photo flag is set or no photo is stored,
			// and no created photo exists either; with a created photo that file is shown. Every
			// other case loads the stored photo path through ImageLoader.
			if((BLApplication.firstPhotoImage == true) || (SaveUserInfo.getPhotoImage(getApplicationContext()).equals(""))){
				if(SaveUserInfo.getPhotoImageCreate(getApplicationContext()).equals("")){
					BitmapDrawable bdmap = (BitmapDrawable) getResources().getDrawable(R.drawable.photo_placeholder_small);
					Bitmap bitmap = bdmap.getBitmap();
					BitmapDrawable bitmapDrawable = new BitmapDrawable(ToolUtils.toRoundCorner(bitmap, 10));
					img_photo_id.setBackgroundDrawable(bitmapDrawable);
				}else{
					img_photo_id.setImageBitmap(BitmapFactory.decodeFile(SaveUserInfo.getPhotoImageCreate(getApplicationContext())));
				}
				
			}else{
				ImageLoader.getInstance().displayImage(SaveUserInfo.getPhotoImage(getApplicationContext()), img_photo_id);
			}
			
			tv_nickname.setText(SaveUserInfo.getNickName(getApplicationContext()));
			tv_health_scroe.setText(SaveUserInfo.getHealth(getApplicationContext()));
			// The stored percent is shown as its complement; a stored 30 is displayed as "70%".
			tv_precent.setText(String.valueOf(100 - SaveUserInfo.getPercent(getApplicationContext()))+"%");
			// Smoke type "1" and "2" get different day texts. Any other value leaves the view's
			// layout text unchanged.
			if(SaveUserInfo.getSmokeType(getApplicationContext()).equals("1")){
				tv_stop_smoke_day.setText("我成功戒烟"+diffDay+"天");
			}else if(SaveUserInfo.getSmokeType(getApplicationContext()).equals("2")){
				tv_stop_smoke_day.setText("我成功控烟"+diffDay+"天");
			}
		}
	
		// The base URL is chosen by ShareTyple and user_id is appended, so each server constant is
		// expected to end ready for a query parameter.
		if(BLApplication.ShareTyple == 1){
			shareURL = ServerCommand.LB_SHARE_VITALCAPACITY
					+ "user_id=" + user_id ;
		}else if(BLApplication.ShareTyple == 2){
			shareURL = ServerCommand.LB_PKSHARE
					+ "user_id=" + user_id ;
		}else if(BLApplication.ShareTyple == 3){
			shareURL = ServerCommand.LB_SHARE_FIRST_PAGE
					+ "user_id=" + user_id ;
		}
		share_to_vacital_btn = (Button) findViewById(R.id.share_to_vacital_btn);
		// The three button handlers are identical: with no network an alert is shown, otherwise
		// WachartTyple 1 shares to a chat (flag 0) and any other value shares to the timeline
		// (flag 1).
		share_to_vacital_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!ToolUtils.checkNet(getApplicationContext())){
					ToolUtils.alertDialog(getApplicationContext());
				}else{
					if(BLApplication.WachartTyple == 1){
						wechatShare(0);
					}else{
						wechatShare(1);
					}  		
					// isShare is set whenever the network check passes, including when wechatShare
					// only shows the not-installed toast.
					BLApplication.isShare = true; 
				}
			}
		});
		share_to_main_btn = (Button) findViewById(R.id.share_to_main_btn);
		share_to_main_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(!ToolUtils.checkNet(getApplicationContext())){
					ToolUtils.alertDialog(getApplicationContext());
				}else{
					if(BLApplication.WachartTyple == 1){
						wechatShare(0);
					}else{
						wechatShare(1);
					}  		
					BLApplication.isShare = true; 
				}
			}
		});
		share_to_pk_btn = (Button) findViewById(R.id.share_to_pk_btn);
		share_to_pk_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(!ToolUtils.checkNet(getApplicationContext())){
					ToolUtils.alertDialog(getApplicationContext());
				}else{
					if(BLApplication.WachartTyple == 1){
						wechatShare(0);
					}else{
						wechatShare(1);
					}  		
					BLApplication.isShare = true; 
				}
			}
		});
		
	}
	
	/**
	 * flag 0 sends to WXSceneSession and any other value sends to WXSceneTimeline. The toast path
	 * is taken only when the API object exists and reports no installed client.
	 */
	private void wechatShare(int flag)
	{
		if (wxApi != null && !wxApi.isWXAppInstalled()) {
			DisplayUtil.showToast("您还未安装微信客户端呢", getApplicationContext());
		} else {
			WXWebpageObject webpage = new WXWebpageObject();

			WXMediaMessage msg = new WXMediaMessage(webpage);
			webpage.webpageUrl = shareURL;
			// The title and description follow the same ShareTyple values as shareURL. For type 3
			// the health score is read fresh from SaveUserInfo.
			if(BLApplication.ShareTyple == 1){
				msg.title      = "我在肺活量测试中得了"+BLApplication.vital_score+"分！";
				msg.description = "刚刚与外星人肺活量比赛中我战绩显赫，你也来试一下。";
			}else if(BLApplication.ShareTyple == 2){
				msg.title      = "我已经成功戒烟"+diffDay+"天，默默超越了你！";
				msg.description = "在这段戒烟日子里，有蓝白戒烟倍伴，再也不孤单了呢。";
			}else if(BLApplication.ShareTyple == 3){
				msg.title      = "我的烟民身体健康指数"+SaveUserInfo.getHealth(getApplicationContext())+"分！";
				msg.description = "自从用了蓝白戒烟后肺不咳了、咽不痛了、胸不闷了，你也来试一下。";
			}
			// Every share uses the launcher icon as its thumbnail, whichever card was shown.
			Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
			msg.setThumbImage(thumb);          

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The current time in milliseconds serves as the transaction tag, so requests sent at
			// different moments carry different tags.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;  
			wxApi.sendReq(req); 
		}
	}
	
	private void configImageLoader(){
        // Stub, empty-URI and failure drawables stand in while a photo loads or when it cannot be
        // shown. Results are cached in memory and on disc.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
        .showStubImage(R.drawable.icon_stub)          
                .showImageForEmptyUri(R.drawable.icon_empty)  
                .showImageOnFail(R.drawable.icon_error)      
                .cacheInMemory(true)                        
                .cacheOnDisc(true)              
                .build();  
        // Priority NORM_PRIORITY - 2 is 3, below normal threads. LIFO loads the most recently
        // requested images first. Disc cache files are named by the MD5 of the URI, and only one
        // decoded size per URI is kept in memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(  
        		getApplicationContext())
        .defaultDisplayImageOptions(options)           
                .threadPriority(Thread.NORM_PRIORITY - 2)   
                .denyCacheImageMultipleSizesInMemory()     
                .discCacheFileNameGenerator(new Md5FileNameGenerator())  
                .tasksProcessingOrder(QueueProcessingType.LIFO)  
                .build();  
        // The configuration is applied to the process-wide ImageLoader singleton, not just to this
        // activity.
        ImageLoader.getInstance().init(config);  
	}

	/**
	 * Called only from the ShareTyple 2 branch, after user_id is set, and loads the same address
	 * that branch uses as shareURL.
	 */
	void initWebview(){
		// JavaScript and zoom are turned on so the loaded page can run its scripts and be
		// pinch-zoomed with the built-in controls.
		webView_pkshare.getSettings().setJavaScriptEnabled(true);
		webView_pkshare.getSettings().setSupportZoom(true);
		webView_pkshare.getSettings().setBuiltInZoomControls(true);
		webView_pkshare.loadUrl(ServerCommand.LB_PKSHARE + "user_id=" +user_id); 
		
	}
}

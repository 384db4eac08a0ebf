/*
 * Share screen that shows one of three layouts and sends its content to QQ or Qzone through the
 * Tencent SDK. onCreate reads BLApplication.ShareTyple to pick the vital-capacity, PK or home
 * layout. It fills that layout from SaveUserInfo or BLApplication values and sets title, summary
 * and targetUrl. onClick later packs those fields into a Bundle for the target chosen by
 * BLApplication.QQTyple. Share results reach qqShareListener, either straight from the SDK or
 * through onActivityResult.
 */
package com.example.lbquitsmoke.thirdlogin.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.view.View;
import android.webkit.WebView;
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
import com.example.lbquitsmoke.parser.utils.DisplayUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class QZoneShareActivity extends Activity implements View.OnClickListener {

	public static String mAppid;
	/**
	 * Static, so every instance shares it; onCreate replaces it and onDestroy releases it.
	 */
	public static Tencent mTencent;
	private String title = null;
	private String imageUrl = null;
	private String targetUrl = null;
	private String summary = null;
	private String appName = null;
	private CircularImage img_photo_id;
	private TextView tv_nickname;
	private TextView tv_health_scroe;
	private TextView tv_precent;
	private TextView tv_stop_smoke_day;
	private TextView tv_precent_challage;
	private TextView challenge_vital_score;
	private TextView tv_vacitcal_num;
	private RelativeLayout relMain;
	private RelativeLayout relVecatical;
	private RelativeLayout relPkshare;
	private String user_id;

	String create_time;// 吸烟开始计划时间
	int diffDay;// 戒烟天数

	private LruCache<String, Bitmap> lruCache;
	/**
	 * Sent as req_type for Qzone shares and checked against 5 and 6 below; no code in this class
	 * changes it from 1.
	 */
	private int shareType = 1;

	/**
	 * One listener serves both QQ and Qzone shares and the results passed on in onActivityResult;
	 * each outcome becomes a toast.
	 */
	IUiListener qqShareListener = new IUiListener() {
		@Override
		public void onCancel() {
			// With shareType 5 a cancel is silent; every other type shows the cancel toast.
			if (shareType != 5) {
				DisplayUtil.showToast(
						getResources().getString(
								R.string.weibosdk_demo_toast_share_canceled),
						QZoneShareActivity.this);
			}
		}

		@Override
		public void onComplete(Object response) {
			DisplayUtil.showToast(
					getResources().getString(
							R.string.weibosdk_demo_toast_share_success),
					QZoneShareActivity.this);
		}

		// The SDK's errorMessage is appended to the failure text, so the user sees the cause.
		@Override
		public void onError(UiError e) {
			DisplayUtil.showToast(
					getResources().getString(
							R.string.weibosdk_demo_toast_share_failed)
							+ e.errorMessage, QZoneShareActivity.this);
		}
	};
	WebView webView_pkshare;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wachart_share);
		// 获取用户的user_id
		user_id = ToolUtils.getFromBASE64(SaveUserInfo
				.getUserId(getApplicationContext()));

		lruCache = ImageCache.GetLruCache(getApplicationContext());

		// Default share image; a picture picked through onActivityResult replaces it.
		imageUrl = "http://img.example/ic_launcher.png";
		appName = "蓝白戒烟";

		// Must run before the ImageLoader.displayImage calls in the home branch, since it sets up
		// the global ImageLoader they use.
		configImageLoader();

		findViewById(R.id.share_to_main_btn).setOnClickListener(this);// 首页
		findViewById(R.id.share_to_vacital_btn).setOnClickListener(this);// 肺活量
		findViewById(R.id.share_to_pk_btn).setOnClickListener(this);// pk

		relMain = (RelativeLayout) findViewById(R.id.rel_main);
		relVecatical = (RelativeLayout) findViewById(R.id.rel_vecatical);
		relPkshare = (RelativeLayout) findViewById(R.id.rel_pkshare);

		webView_pkshare = (WebView) findViewById(R.id.webView_pkshare);

		// ShareTyple 1 shows the vital-capacity layout and 2 the PK page; any other value falls to
		// the home layout.
		if (BLApplication.ShareTyple == 1) {// 肺活量
			relMain.setVisibility(View.GONE);
			relVecatical.setVisibility(View.VISIBLE);
			relPkshare.setVisibility(View.GONE);
			title = "我在肺活量测试中得了" + BLApplication.vital_score + "分！";
			summary = "刚刚与外星人肺活量比赛中我战绩显赫，你也来试一下。";

			tv_precent_challage = (TextView) findViewById(R.id.tv_precent_challage);
			challenge_vital_score = (TextView) findViewById(R.id.challenge_vital_score);
			tv_vacitcal_num = (TextView) findViewById(R.id.tv_vacitcal_num);
			
			// The percentage shown depends on the score. With num 30, a score of 85 shows "30%"
			// and a score of 70 shows "70%". Integer.valueOf throws NumberFormatException if
			// vital_score is not a whole number.
			int num = ToolUtils.getDescriptTwoNum(BLApplication.discription);
			if (Integer.valueOf(BLApplication.vital_score) < 80) {
				// This evaluates left to right as (100 - num) then "%", so num 30 gives "70%" and
				// not text concatenation of 100.
				tv_precent_challage.setText(100 - num + "%");
			} else if (Integer.valueOf(BLApplication.vital_score) >= 80) {
				tv_precent_challage.setText(num + "%");
			}
			challenge_vital_score.setText(BLApplication.vital_score);
			// The displayed number is the score times 80, so a score of 85 shows 6800.
			int vital = Integer.valueOf(BLApplication.vital_score) * 80;
			tv_vacitcal_num.setText(String.valueOf(vital));

		} else if (BLApplication.ShareTyple == 2) {// pk数据分享

			relMain.setVisibility(View.GONE);
			relVecatical.setVisibility(View.GONE);
			relPkshare.setVisibility(View.VISIBLE);

			// The day count comes from the stored plan start time and fills the title, e.g. 12
			// days gives a title containing 12.
			create_time = SaveUserInfo
					.getSmokePlanStartTime(getApplicationContext());
			diffDay = ToolUtils.getDiffDay(create_time,
					getApplicationContext());

			title = "我已经成功戒烟" + diffDay + "天，默默超越了你！";
			summary = "在这段戒烟日子里，有蓝白戒烟倍伴，再也不孤单了呢。";
			// The PK layout shows the server page in a WebView instead of filling local views.
			initWebview();

		} else {
			// 正常首页分享
			relMain.setVisibility(View.VISIBLE);
			relVecatical.setVisibility(View.GONE);
			relPkshare.setVisibility(View.GONE);
			title = "我的烟民身体健康指数" + SaveUserInfo.getHealth(getApplicationContext())
					+ "分！";
			summary = "自从用了蓝白戒烟后肺不咳了、咽不痛了、胸不闷了，你也来试一下。";

			create_time = SaveUserInfo
					.getSmokePlanStartTime(getApplicationContext());
			diffDay = ToolUtils.getDiffDay(create_time,
					getApplicationContext());

			tv_nickname = (TextView) findViewById(R.id.tv_nickname);
			tv_health_scroe = (TextView) findViewById(R.id.tv_health_scroe);
			tv_precent = (TextView) findViewById(R.id.tv_precent);
			tv_stop_smoke_day = (TextView) findViewById(R.id.tv_stop_smoke_day);

			img_photo_id = (CircularImage) findViewById(R.id.img_photo_id);
			// Picks the avatar source. With firstPhotoImage set, an empty getPhotoImageCreate
			// gives the placeholder, and otherwise the getPhotoImage URL is loaded. Without it, a
			// non-empty getPhotoImage URL is loaded first; failing that, the getPhotoImageCreate
			// file is decoded, or the placeholder is used when that value is empty too.
			if (BLApplication.firstPhotoImage) {
				if (SaveUserInfo.getPhotoImageCreate(
						getApplicationContext()).equals("")) {

					// The placeholder drawable's bitmap goes through ToolUtils.toRoundCorner with
					// 10 and is set as the view background, not its image.
					BitmapDrawable bdmap = (BitmapDrawable) getResources()
							.getDrawable(R.drawable.photo_placeholder_small);
					Bitmap bitmap = bdmap.getBitmap();
					Bitmap scalebitmap = ToolUtils.toRoundCorner(bitmap, 10);
					BitmapDrawable mBitmapDrawable = new BitmapDrawable(
							scalebitmap);
					img_photo_id.setBackgroundDrawable(mBitmapDrawable);
				} else {
					ImageLoader.getInstance().displayImage(
							SaveUserInfo.getPhotoImage(getApplicationContext()),
							img_photo_id);
				}
			} else {
				if (!SaveUserInfo.getPhotoImage(getApplicationContext())
						.equals("")) {
					ImageLoader.getInstance().displayImage(
							SaveUserInfo.getPhotoImage(getApplicationContext()),
							img_photo_id);
				} else {
					if (SaveUserInfo.getPhotoImageCreate(
							getApplicationContext()).equals("")) {

						BitmapDrawable bdmap = (BitmapDrawable) getResources()
								.getDrawable(R.drawable.photo_placeholder_small);
						Bitmap bitmap = bdmap.getBitmap();
						Bitmap scalebitmap = ToolUtils.toRoundCorner(bitmap, 10);
						BitmapDrawable mBitmapDrawable = new BitmapDrawable(
								scalebitmap);
						img_photo_id.setBackgroundDrawable(mBitmapDrawable);
					} else {
						// getPhotoImageCreate is treated here as a local file path for
						// BitmapFactory.decodeFile.
						img_photo_id.setImageBitmap(BitmapFactory.decodeFile(
								SaveUserInfo.getPhotoImageCreate(getApplicationContext())));
					}
				}
			}

			tv_nickname.setText(SaveUserInfo.getNickName(getApplicationContext()));
			tv_health_scroe.setText(SaveUserInfo.getHealth(getApplicationContext()));
			// getPercent is subtracted from 100 before "%" is appended, so a stored 35 shows
			// "65%".
			tv_precent.setText(100 - SaveUserInfo.getPercent(getApplicationContext())
					+ "%");

			// Smoke type "1" shows the quit text and "2" the control text; any other value leaves
			// the view's layout text as is.
			if (SaveUserInfo.getSmokeType(getApplicationContext()).equals("1")) {
				// 戒烟
				tv_stop_smoke_day.setText("我成功戒烟" + diffDay + "天");
			} else if (SaveUserInfo.getSmokeType(getApplicationContext()).equals("2")) {
				// 控烟
				tv_stop_smoke_day.setText("我成功控烟" + diffDay + "天");
			}
		}

		// targetUrl is set only for ShareTyple 1, 2 or 3. With any other value the home layout
		// still shows, but targetUrl stays null.
		if (BLApplication.ShareTyple == 1) {// 肺活量

			targetUrl = ServerCommand.LB_SHARE_VITALCAPACITY + "user_id="
					+ user_id;
		} else if (BLApplication.ShareTyple == 2) {// pk

			targetUrl = ServerCommand.LB_PKSHARE + "user_id=" + user_id;
		} else if (BLApplication.ShareTyple == 3) {// 首页分享
			targetUrl = ServerCommand.LB_SHARE_FIRST_PAGE + "user_id="
					+ user_id;
		}

		// The client is created on every onCreate and assigned to the static field, so the newest
		// instance replaces any earlier one.
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
	}

	/**
	 * Sets up the global ImageLoader singleton: images are cached in memory and on disk, one size
	 * per image is kept in memory, disk files get MD5 names, and the newest request loads first at
	 * lowered thread priority.
	 */
	private void configImageLoader() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.icon_stub)// 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.icon_empty)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.icon_error)// 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
				.build(); // 创建配置过得DisplayImageOption对象

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.defaultDisplayImageOptions(options)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);
	}

	@Override
	public void onClick(View v) {
		// All three buttons build the same Bundle from the fields set in onCreate, so the content
		// depends on ShareTyple and not on which button was pressed.
		final int id = v.getId();
		switch (id) {
		case R.id.share_to_main_btn:// 首页分享
			// Without a network connection nothing is shared and an alert dialog is shown instead.
			if (ToolUtils.checkNet(getApplicationContext())) {

				// QQTyple 1 shares to QQ with a single imageUrl string and appName. QQTyple 2
				// shares to Qzone with an image list. Any other value does nothing.
				if (BLApplication.QQTyple == 1) {
					Bundle paramstoqq = new Bundle();
					paramstoqq.putString("title", title);
					paramstoqq.putString("targetUrl", targetUrl);
					paramstoqq.putString("summary", summary);
					paramstoqq.putString("imageUrl", imageUrl);
					paramstoqq.putString("appName", appName);
					doShareToQQ(paramstoqq);

				} else if (BLApplication.QQTyple == 2) {
					final Bundle params = new Bundle();
					params.putInt("req_type", shareType);
					params.putString("title", title);
					params.putString("summary", summary);
					// targetUrl is left out only when shareType is 6.
					if (shareType != 6) {
						params.putString("targetUrl", targetUrl);
					}
					ArrayList<String> imageUrls = new ArrayList<String>();
					imageUrls.add(imageUrl);
					params.putStringArrayList("imageUrl", imageUrls);
					doShareToQzone(params);

				}
			} else {
				ToolUtils.alertDialog(getApplicationContext());
			}
			break;
		case R.id.share_to_vacital_btn:// 肺活量
			if (ToolUtils.checkNet(getApplicationContext())) {

				if (BLApplication.QQTyple == 1) {
					Bundle paramstoqq = new Bundle();
					paramstoqq.putString("title", title);
					paramstoqq.putString("targetUrl", targetUrl);
					paramstoqq.putString("summary", summary);
					paramstoqq.putString("imageUrl", imageUrl);
					paramstoqq.putString("appName", appName);
					doShareToQQ(paramstoqq);

				} else if (BLApplication.QQTyple == 2) {
					final Bundle params = new Bundle();
					params.putInt("req_type", shareType);
					params.putString("title", title);
					params.putString("summary", summary);
					if (shareType != 6) {
						params.putString("targetUrl", targetUrl);
					}
					ArrayList<String> imageUrls = new ArrayList<String>();
					imageUrls.add(imageUrl);
					params.putStringArrayList("imageUrl", imageUrls);
					doShareToQzone(params);

				}
			} else {
				ToolUtils.alertDialog(getApplicationContext());
			}
			break;
		case R.id.share_to_pk_btn:// pk分享
			if (ToolUtils.checkNet(getApplicationContext())) {

				if (BLApplication.QQTyple == 1) {
					Bundle paramstoqq = new Bundle();
					paramstoqq.putString("title", title);
					paramstoqq.putString("targetUrl", targetUrl);
					paramstoqq.putString("summary", summary);
					paramstoqq.putString("imageUrl", imageUrl);
					paramstoqq.putString("appName", appName);
					doShareToQQ(paramstoqq);

				} else if (BLApplication.QQTyple == 2) {

					final Bundle params = new Bundle();
					params.putInt("req_type", shareType);
					params.putString("title", title);
					params.putString("summary", summary);
					if (shareType != 6) {
						params.putString("targetUrl", targetUrl);
					}
					ArrayList<String> imageUrls = new ArrayList<String>();
					imageUrls.add(imageUrl);
					params.putStringArrayList("imageUrl",
							imageUrls);
					doShareToQzone(params);

				}
			} else {
				ToolUtils.alertDialog(getApplicationContext());
			}
			break;
		
		default:
			break;
		}
	}

	/**
	 * 调用 Qzone分享,主线程执行
	 * 
	 * @param params
	 */
	private void doShareToQzone(final Bundle params) {
		// QZone分享要在主线程做
		ThreadManager.getMainHandler().post(new Runnable() {

			// Runs on the main thread, as the SDK call needs. It checks mTencent for null first,
			// because the static field may be empty or released by the time the post runs.
			@Override
			public void run() {
				if (null != mTencent) {
					mTencent.shareToQzone(QZoneShareActivity.this, params,
							qqShareListener);
				}
			}
		});
	}

	/**
	 * 调用 QQ分享,主线程执行
	 * 
	 * @param params
	 */
	private void doShareToQQ(final Bundle params) {
		ThreadManager.getMainHandler().post(new Runnable() {

			@Override
			public void run() {
				if (null != mTencent) {
					mTencent.shareToQQ(QZoneShareActivity.this, params,
							qqShareListener);
				}
			}
		});
	}

	/**
	 * Releases the shared static client; another instance still holding it would then use a
	 * released object.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != mTencent) {
			mTencent.releaseResource();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for request code 10103 with RESULT_OK go to Tencent.handleResultData, so
		// qqShareListener receives the share outcome.
		if (requestCode == 10103) {
			if (resultCode == RESULT_OK) {
				// 完成回调，并开始处理它。。。
				Tencent.handleResultData(data, qqShareListener);
			}
		} else {
			// For request code 0 with a returned Uri, TencentUtil.getPath resolves a path that
			// becomes imageUrl for later shares. A null path leaves the previous image in place.
			String path = null;
			// 取得了从系统相册或系统图库返回的数据
			if (resultCode == RESULT_OK && requestCode == 0) {
				if (data != null && data.getData() != null) {
					Uri uri = data.getData();
					path = TencentUtil.getPath(this, uri);
				}
			}
			if (path != null) {
				imageUrl = path;
			}
		}

	}

	/**
	 * A single Toast is reused so that repeated messages replace the shown text instead of
	 * stacking.
	 */
	Toast mToast = null;

	private void showToast(String text) {
		// A new Toast is made when none exists yet or the activity is finishing; otherwise the
		// existing one is updated.
		if (mToast == null || super.isFinishing()) {
			mToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
			mToast.show();
		} else {
			mToast.setText(text);
			mToast.show();
		}
	}

	void initWebview() {
		webView_pkshare.getSettings().setJavaScriptEnabled(true);// 可用JS
		webView_pkshare.getSettings().setSupportZoom(true);
		webView_pkshare.getSettings().setBuiltInZoomControls(true);
		
		// Loads the same server page that the PK share links to, built from user_id.
		webView_pkshare.loadUrl(ServerCommand.LB_PKSHARE + "user_id="
				+ user_id);

	}
}

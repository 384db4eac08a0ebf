/*
 * Holds app-wide static settings and flags, and handles network request events for the whole
 * process. onCreate publishes the instance, registers with EventBus, and sets up Baidu location
 * and JPush. Request events keep a count of outstanding requests. The count shows one full-screen
 * loading popup over currentActivity and hides it when the count drops back to zero. Server error
 * events end a request and may show a toast. The location listener writes each fix to fields and
 * to SaveRegistInfo.
 */
package com.example.lbquitsmoke;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.example.lbquitsmoke.constant.ErrorCode;
import com.example.lbquitsmoke.db.save.data.SaveRegistInfo;
import com.example.lbquitsmoke.event.MklServerErrorEvent;
import com.example.lbquitsmoke.event.MklServerRequestEvent;
import com.example.lbquitsmoke.parser.utils.DisplayUtil;
import com.example.lbquitsmoke.parser.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds app-wide static state. onCreate stores the running instance so static helpers such as
 * getWindowSize can reach a Context.
 */
public class BLApplication extends Application {

	/**
	 * Must point to the foreground activity before any ON_REQUEST event arrives, because the
	 * loading popup is attached to its content view.
	 */
	public static Activity currentActivity;
	public static String versionCode = "1.0.7";
	public static String currentTab = "home";
	
	public static String imageKey;
	public static String type_today = "1";
	public static String type_suppress = "2";
	public static String type_smoke = "3";
	public static int firstLogin = 0;
	public static boolean firstPhotoImage = false;
	public static boolean updateModel = true;
	public static boolean firstShitHeaderBoo = true;
	public static int isForceUpdate = 0;
	public static boolean challengeBoo = false;
	public static boolean updateTime = true;
	public static int REGIST_MODEL = 1;
	public static int diffDay = 1;

	public static int offset = 1000;
	public static boolean isUpdatePlan = false;
	public static boolean isMineCenter = false;
	public static boolean isUpdateManager = false;
	public static boolean isShare = true;
	public static int WachartTyple = 0;
	public static int QQTyple = 0;
	public static int ShareTyple = 0;
	public static int WXShareSuccess = 0;
	public static boolean hasLogin = false;
	public static Date lastUpdateTime = null;
	public static boolean FragmentChange = false;

	// 第三方党伴
	public static  String Tencent_APPID = "TENCENT_APPID_PLACEHOLDER";
	public static  String Weibo_APPKEY = "WEIBO_APPKEY_PLACEHOLDER";
	public int windowWidth;
	public int windowHeight;
	public float density;
	public static int wachatLoginRegist;

	// 党伴统一
	public static  String encryption_key = "ENCRYPTION_KEY_PLACEHOLDER";
	/** 通道 */
	public static String party_channel_qq = "1";
	public static String party_channel_wechat = "2";
	public static String party_channel_weibo = "3";
	public static String party_channel_mobile = "-1";
	/** 类型 */
	public static String party_type_mobile = "1";
	public static String party_type_third = "2";
	public static String party_type_third_bind = "3";
	public static String WachartCode;
	public static String vital_capacity;
	public static String vital_score;
	public static String discription;

	public LocationClient mLocationClient;
	public MyLocationListener mMyLocationListener;
	public String mLocationResult;
	public TextView logMsg;
	public TextView trigger, exit;
	public Vibrator mVibrator;
	public String nlatitude;
	public String nlontitude;

	public final static Logger logger = LoggerFactory
			.getLogger(BLApplication.class);
	public final static String Weibo_APPkey = null;

	private static BLApplication instance;

	/**
	 * Returns null until onCreate has run, so getWindowSize cannot be called before then.
	 */
	public static BLApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		Log.d(TAG, "[ExampleApplication] onCreate");
		super.onCreate();
		// Set before EventBus registration, so event handlers that call getWindowSize find a
		// Context.
		instance = this;
		this.registerParser();
		// EventBus delivers both onEventMainThread overloads on the main thread, which the popup
		// and toast code require.
		EventBus.getDefault().register(this);
		getDeviceUid();

		// Each fix delivered to this listener is stored in nlatitude and nlontitude and in
		// SaveRegistInfo.
		mLocationClient = new LocationClient(getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
		mVibrator =(Vibrator)getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);

		// Debug mode is set before init; the activities pair this with JPushInterface.onResume and
		// onPause.
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);

	}

	/**
	 * 获取屏幕信息
	 */
	private void getWindowInfo() {
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metric = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metric);
		windowWidth = metric.widthPixels; // 屏幕宽度（像素）
		windowHeight = metric.heightPixels; // 屏幕高度（像素）
		density = metric.density; // 屏幕密度（0.75 / 1.0 / 1.5）
	}

	private void registerParser() {

	}

	public void onEventMainThread(MklServerErrorEvent event) {
		// A NO_LOGIN error returns at once, with no request-end event and no toast, so the loading
		// count is not decremented for it.
		if (event.parm.toString().equals(ErrorCode.NO_LOGIN)) {
			return;
		}
		// Ends one outstanding request, so the loading popup can close if this was the last one.
		EventBus.getDefault().post(new MklServerRequestEvent(MklServerRequestEvent.ON_REQUEST_END));
		String msg = "";
		// A parameter starting with hello gives an empty message and no toast. Any other parameter
		// must parse as a decimal integer error code, or parseInt throws NumberFormatException.
		if (event.parm.toString().startsWith("hello")) {
			msg = "";
		} else {
			msg = ErrorCode.getErrorMsg(Integer.parseInt(event.parm.toString()));
		}
		if (!StringUtils.isEmpty(msg)) {
			DisplayUtil.showToast(msg, this);
		}
	}
	/**
	 * Created on first use and then reused; requestNum counts requests started but not yet ended.
	 */
	private PopupWindow requestPopup;
	private int requestNum;

	public void onEventMainThread(MklServerRequestEvent event) {
		if (MklServerRequestEvent.ON_REQUEST.equals(event.type)) {
			requestNum++;
			if (requestPopup == null) {
				View contentView = LayoutInflater.from(this).inflate(
						R.layout.layout_reqloading, null);
				requestPopup = new PopupWindow(contentView, getWindowSize().x,
						getWindowSize().y);
			}
			if (!requestPopup.isShowing()) {
				View parent = BLApplication.currentActivity.findViewById(android.R.id.content);
				// If the content view is not visible, the popup stays hidden and the increment is
				// undone, so this request is not counted.
				if (parent.isShown()) {
					requestPopup.showAtLocation(parent, Gravity.CENTER, 0, 0);
				} else {
					requestNum--;
				}
			}
		} else {
			// Any type other than ON_REQUEST counts as an end. The count is clamped at zero and
			// the popup closes only at zero: two starts and one end leave it showing at 1, and the
			// second end dismisses it.
			requestNum--;
			requestNum = Math.max(0, requestNum);
			if (requestPopup != null && requestPopup.isShowing()
					&& requestNum <= 0) {
				requestPopup.dismiss();
			}
		}
	}

	/**
	 * 获取屏幕的分辨率
	 */
	@SuppressLint("NewApi")
	public static Point getWindowSize() {
		// Fills pt with the default display size in pixels through the instance context, so
		// onCreate must have run first.
		Point pt = new Point();
		WindowManager wm = (WindowManager) getInstance().getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getSize(pt);
		return pt;
	}
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			StringBuffer sb = new StringBuffer(256);
			sb.append(location.getLatitude());
			sb.append("\nlontitude : ");
			sb.append(location.getLongitude());
			// Each fix overwrites the previous one, both in these fields and in SaveRegistInfo.
			nlatitude = String.valueOf(location.getLatitude());
			nlontitude = String.valueOf(location.getLongitude());
			SaveRegistInfo.setNlatitude(getApplicationContext(),nlatitude);
			SaveRegistInfo.setNlontitude(getApplicationContext(),nlontitude);
			Log.i("=========nlatitude=========", nlatitude);
			Log.i("=========nlontitude=========", nlontitude);
		}

	}

	private static final String TAG = "JPush";
	// 根据设备信息生成唯一标识
	public String getDeviceUid(){

	TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);

	final String tmDevice, tmSerial, androidId;
	// Concatenating with an empty string turns a null result into the text null, so the hashCode
	// calls below cannot throw.
	tmDevice = "" + tm.getDeviceId();

	tmSerial = "" + tm.getSimSerialNumber();

	androidId = "" + Settings.Secure.getString(getContentResolver(),
	Settings.Secure.ANDROID_ID);

	// The high 64 bits come from the Android ID hash. The low 64 bits put the device ID hash in
	// the upper 32 and the SIM serial hash in the lower 32, masked so its sign does not spread
	// into the upper half.
	UUID deviceUuid = new UUID(
	androidId.hashCode(), ((long)tmDevice.hashCode() << 32)| (tmSerial.hashCode() & 0xffffffffL));

	return deviceUuid.toString();
	}
}

/*
 * Drives the quit-smoking home tab: it draws the health score, lung capacity and two disease risks
 * from values kept by SaveUserInfo, shows a disease web page, and handles taps on the pet, the
 * suppress button and the smoke button. Each network action follows one pattern: createPopUp puts
 * up a full-window cover, an @Background method calls the server and parses the JSON reply with
 * fastjson, and an @UiThread method dismisses the cover and updates storage and views. Without a
 * network, suppress and smoke taps are counted in fields and saved, and the next onStart with a
 * network sends the saved totals in one request. A successful user-data refresh saves the reply
 * and reruns initView to redraw the cards from storage.
 */
package com.example.lbquitsmoke.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.example.lbquitsmoke.BLApplication;
import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.activity.ChallengeActivity;
import com.example.lbquitsmoke.activity.FillDataActivity;
import com.example.lbquitsmoke.activity.ReportDetailActivity;
import com.example.lbquitsmoke.activity.utils.GeneratedClassUtils;
import com.example.lbquitsmoke.activity.utils.QuitSmokeCircleBar;
import com.example.lbquitsmoke.activity.utils.ShareShowDialog;
import com.example.lbquitsmoke.activity.utils.ToolUtils;
import com.example.lbquitsmoke.activity.utils.UpdateManager;
import com.example.lbquitsmoke.db.data.LBDataManager;
import com.example.lbquitsmoke.db.save.data.SaveUserInfo;
import com.example.lbquitsmoke.net.ServerCommand;
import com.example.lbquitsmoke.net.http.MklHttpClient;
import com.example.lbquitsmoke.net.msg.user.ClickPetMsgS2C;
import com.example.lbquitsmoke.net.msg.user.LoginMsgS2C;
import com.example.lbquitsmoke.net.msg.user.SignInMsgS2C;
import com.example.lbquitsmoke.net.msg.user.SmokeMsgS2C;
import com.example.lbquitsmoke.net.msg.user.SuppressMsgS2C;
import com.example.lbquitsmoke.parser.utils.DisplayUtil;
import com.example.lbquitsmoke.parser.utils.DpToPxUtils;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment
public class FragmentQuitsmoke extends BaseFragment {
	
	@ViewById(R.id.health_index_circlebar)
	QuitSmokeCircleBar health_index_circlebar;
	@ViewById(R.id.tv_quitsmoke_title)
	TextView tv_quitsmoke_title;
	@ViewById(R.id.index_desc)
	TextView tv_index_desc;
	@ViewById(R.id.btn_report)
	Button btn_report;
	@ViewById(R.id.ll_challage)
	LinearLayout ll_challage;
	@ViewById(R.id.tv_challage_name)
	TextView tv_challage_name;
	@ViewById(R.id.tv_challageNum)
	TextView tv_challageNum;
	@ViewById(R.id.vital_capacity_desc)
	TextView tv_vital_capacity_desc;
	@ViewById(R.id.img_challage)
	ImageView img_challage;
	@ViewById(R.id.tv_respiratory_disease_name)
	TextView tv_respiratory_disease_name;
	@ViewById(R.id.respiratory_disease_desc)
	TextView tv_respiratory_disease_desc;
	@ViewById(R.id.tv_respiratory_disease_grade)
	TextView tv_respiratory_disease_grade;
	@ViewById(R.id.img_respiratory_disease)
	ImageView img_respiratory_disease;
	@ViewById(R.id.ll_symptom_type)
	LinearLayout ll_symptom_type;
	@ViewById(R.id.tv_respiratory_disease)
	TextView tv_respiratory_disease;
	@ViewById(R.id.tv_coronary_heart_disease_name)
	TextView tv_coronary_heart_disease_name;
	@ViewById(R.id.coronary_heart_disease_desc)
	TextView tv_coronary_heart_disease_desc;
	@ViewById(R.id.tv_coronary_heart_disease_grade)
	TextView tv_coronary_heart_disease_grade;
	@ViewById(R.id.img_coronary_heart_disease)
	ImageView img_coronary_heart_disease;
	@ViewById(R.id.tv_coronary_heart_disease)
	TextView tv_coronary_heart_disease;
	@ViewById(R.id.ll_coronary_heart_disease_desc)
	LinearLayout ll_coronary_heart_disease_desc;
	@ViewById(R.id.img_anim)
	ImageView img_anim;
	@ViewById(R.id.webVeiw_disease)
	WebView webVeiw_disease;
	@ViewById(R.id.tv_toast_add_data)
	TextView tv_toast_add_data;
	@ViewById(R.id.rel_toast)
	LinearLayout rel_toast;

	@ViewById(R.id.btn_smoke_suppress)
	Button btn_smoke_suppress;
	@ViewById(R.id.btn_smoke_my)
	Button btn_smoke_my;
	@ViewById(R.id.rel_webview_hint)
	RelativeLayout rel_webview_hint;
	@ViewById(R.id.rel_webview)
	RelativeLayout rel_webview;
	@ViewById(R.id.loading_over)
	RelativeLayout loading_over;
	/**
	 * Frame animation of the pet image; it is reloaded from the drawable on each onStart and each
	 * pet tap, and updownAll starts it.
	 */
	private AnimationDrawable frameAnim;
	/**
	 * Values read from storage by initView; the three description fields stay null until a
	 * non-empty value is saved, which is why their colour checks test for null first.
	 */
	private String numbers_health, numbers_smoke, numbers_chellage, user_id,
			encryption_key, challageNum, respiratory_disease,
			coronary_heart_disease, index_desc, respiratory_disease_desc,
			coronary_heart_disease_desc, vital_capacity_desc;
	/**
	 * btn_smoke records the last action for showToast (0 pet, 1 suppress, 2 smoke); SMOKENUM and
	 * SUPPRESSCOUNTNUM count taps made offline in this instance; scroe is the health score passed
	 * to the circle bar.
	 */
	private int btn_smoke, btn_suppress_curr,SMOKENUM,SUPPRESSCOUNTNUM,scroe;
	private DisplayMetrics displaysMetrics;
	private double fDensity, width;
	private WebSettings mWebSettings;
	private String Url_vital;
	private boolean webviewBoo=true;							//用来判断normal加载完成后不在加载了
	private PopupWindow popup;
	private View popupUI;
	private String currentTime,clickPetCountNum;
	private int maxSuppressNum=15;
	private String COUNT,SUPPRESSORSMOKETYPE;
	private int dateDay,hour,minute;							//获取当前时间 用来判断点击宠物的时间
	private boolean updateTimeBoo=true;
	private int appVersionCode;
	private View mErrorView;
	private boolean clickPetAddDataBoo=true;
	private int myNum,quitNum,myNumScroe,maxMyNum;
	/**暂停时是否继续关闭水晶球*/
	private boolean m_bPaused = false;
	/**true 时计时结束后关水晶球，false 时立即关闭*/
	private boolean m_bCloseLoadingPage = true;
	/**加载过程时间*/
	private long m_closeLoadingPage = 3000;
	int diffDay,diffHour,diffMin,diffS;
	boolean mIsErrorPage;
	private int mCurrentProgress;
	private int mTotalProgress;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inherited rootView is inflated only while null, so a recreated view hierarchy reuses
		// the same root.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.quitsmoke_fragment, container,
					false);
			
		}
		return rootView;
		
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	@Override
	public void onStart() {
		super.onStart();
		// A fresh AnimationDrawable is set on each start so updownAll has a stopped animation to
		// start.
		frameAnim=(AnimationDrawable) getResources().getDrawable(R.drawable.bullet_anim);
		img_anim.setBackgroundDrawable(frameAnim);
		updownAll();
		user_id = SaveUserInfo.getUserId(getActivity());
		encryption_key = ToolUtils.getEncryptionKey();
		initView();
		
		// The disease page URL carries the user id and key as query parameters; it is loaded once
		// per start, and webClient decides when the page becomes visible.
		Url_vital = ServerCommand.LB_DISEASE + "user_id=" + user_id + "&disease=respiratory_disease"
				+ "&" + "encryption_key=" + encryption_key;
		mWebSettings = webVeiw_disease.getSettings();
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setSupportZoom(true);
		mWebSettings.setBuiltInZoomControls(true);
		webVeiw_disease.setWebViewClient(webClient);
		webVeiw_disease.loadUrl(Url_vital);

		// Pending offline totals are sent only when at least one is non-empty and a network is
		// present; otherwise they stay saved for a later start.
		if((!SaveUserInfo.getCurrentSuppressNumSum(getActivity()).equals("")||
				!SaveUserInfo.getCurrentSmokeNumSum(getActivity()).equals(""))&&ToolUtils.checkNet(getActivity()))
		{
			// An empty stored total counts as 0, so with only "3" suppresses saved the request
			// sends suppress_count=3 and smoked_count=0.
			int suppress_count = 0,Smoke_count=0;
			if(!SaveUserInfo.getCurrentSuppressNumSum(getActivity()).equals("")){
				suppress_count=Integer.valueOf(SaveUserInfo.getCurrentSuppressNumSum(getActivity()));
			}
			if(!SaveUserInfo.getCurrentSmokeNumSum(getActivity()).equals("")){
				Smoke_count=Integer.valueOf(SaveUserInfo.getCurrentSmokeNumSum(getActivity()));
			}
			createPopUp();
			String dataString="user_id="+SaveUserInfo.getUserId(getActivity())+"&suppress_count="+suppress_count+
					"&smoked_count="+Smoke_count+"&encryption_key="+encryption_key+"&app_version_code="+String.valueOf(ToolUtils.getAppVersionCode(getActivity()))+
					"&app_type=1";
			NonetAddData(dataString);
			// Setting challengeBoo here matters because onResume runs after onStart and uses it to
			// refresh user data after the offline totals are sent.
			BLApplication.challengeBoo=true;
			// The timer thread dismisses the cover after about three seconds even when the request
			// fails and no UI callback dismisses it.
			closeLoadingPage closeLoadingPage = new closeLoadingPage();
			closeLoadingPage.start();
		}
      
	}

	@Override
	public void onPause() {
		
		super.onPause();
		// These application flags are cleared when the tab leaves the foreground, so a later
		// resume refreshes only if onStart sets challengeBoo again.
		BLApplication.firstLogin=0;
		BLApplication.challengeBoo=false;
		// Saving "true" marks that a refresh has run; onResume refreshes unconditionally only
		// while this stored value is still empty.
		SaveUserInfo.saveUpdateUserDate(getActivity(), "true");
		Thread closeLoadingPage_ = new closeLoadingPage();
		closeLoadingPage_.interrupt();
		// A dialog is created on demand so cancel always has an object to act on.
		if (shareDialog == null) {
			shareDialog = new ShareShowDialog(getActivity());
		}
		shareDialog.cancel();
	}
	ShareShowDialog shareDialog;
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Both conditions can hold at once, in which case two refresh requests are issued.
		if(BLApplication.challengeBoo){
			updateUserData(encryption_key,user_id);
		}
		if (SaveUserInfo.getUpdateUserDate(getActivity()).equals("")) {
				updateUserData(encryption_key, user_id);
		}
	}
	
	private void initView() {
		// Only the day of month, hour and minute are kept; the day is compared as a string with
		// the stored day to detect a new day.
		Time t=new Time();
		t.setToNow(); // 取得系统时间。
		dateDay = t.monthDay;
		 hour=t.hour;    		 // 0-23
		 minute=t.minute;
		Log.i("获取东区时间=====", dateDay+"日"+hour+"时"+minute+"分");
		// The update check runs once per process, guarded by the application-wide isUpdateManager
		// flag.
		if(!BLApplication.isUpdateManager){
		appVersionCode=ToolUtils.getAppVersionCode(getActivity());
		new UpdateManager(getActivity()).checkUpdate(appVersionCode);
		BLApplication.isUpdateManager=true;
		}
		//点击次数
		if(SaveUserInfo.getCurrentTime(getActivity()).equals("")||
				!SaveUserInfo.getCurrentTime(getActivity()).equals(String.valueOf(dateDay))||
						clickPetCountNum==null)
		{
			// The pet-tap counter restarts at "0" when no day is stored, the stored day is not
			// today, or the field has never been set, so the first tap of a day sends "1".
			clickPetCountNum="0";	
		}
		//保存日期
		if(SaveUserInfo.getCurrentTime(getActivity()).equals("")){
			SaveUserInfo.saveCurrentTime(getActivity(), String.valueOf(dateDay));	
		}
		SaveUserInfo.getCurrentTime(getActivity());
		// On a new day the evening pet prompt is re-enabled, because rel_toast and the tail of
		// this method clear the flag once used.
		if(!SaveUserInfo.getCurrentTime(getActivity()).equals(String.valueOf(dateDay))){
			SaveUserInfo.saveClickPetAddDataBoo(getActivity(), true);
		}
		// Pending offline suppress taps saved on another day are discarded here instead of being
		// sent.
		if(!SaveUserInfo.getCurrentSuppressTime(getActivity()).equals(String.valueOf(dateDay))){
			SaveUserInfo.saveCurrentSuppressNumSum(getActivity(), "");
		}
		SaveUserInfo.getClickPetAddDataBo(getActivity()).booleanValue();
		// The prompt window is 20:00 through 20:30 inclusive: hour 20 with minute 0 to 30. Outside
		// it, or offline, the banner is hidden and the flag is cleared, so after 20:30 the prompt
		// does not return that day.
		if(hour==20&&minute<=30&&SaveUserInfo.getClickPetAddDataBo(getActivity())
				&&ToolUtils.checkNet(getActivity())){
			createPopUp();
			rel_toast.setVisibility(View.VISIBLE);
			// The count "-1" is sent for the prompt request, not the running tap count.
			petHintAddData(encryption_key,"-1");
		}else{
			rel_toast.setVisibility(View.GONE);
			clickPetAddDataBoo=false;
			SaveUserInfo.saveClickPetAddDataBoo(getActivity(), clickPetAddDataBoo);
		}
		//健康指数
		if (!SaveUserInfo.getHealth(getActivity()).equals("")) {
			// The stored health value must be numeric; Integer.valueOf throws on any other
			// non-empty text.
			scroe = Integer.valueOf(SaveUserInfo.getHealth(getActivity()));
		}else{
			scroe = 0;
		}
		
		health_index_circlebar.update(scroe, 10);
		//肺活量
		if (!SaveUserInfo.getLungCapacity(getActivity()).equals("")) {
			challageNum = SaveUserInfo.getLungCapacity(getActivity());
		}else{
			challageNum = "0";
		}
		//冠心病
		if (!SaveUserInfo.getCoronaryHeartDisease(getActivity()).equals("")) {
			coronary_heart_disease = SaveUserInfo.getCoronaryHeartDisease(getActivity());
		}else{
			coronary_heart_disease = "0";
		}
		//呼吸道
		if (!SaveUserInfo.getRespiratoryDisease(getActivity()).equals("")) {
			respiratory_disease = SaveUserInfo.getRespiratoryDisease(getActivity());
		}else{
			respiratory_disease = "0";
		}
		//今日指数描述
		if (!SaveUserInfo.getIndexDesc(getActivity()).equals("")) {
			index_desc = SaveUserInfo.getIndexDesc(getActivity());
		}
		//冠心病描述
		if (!SaveUserInfo.getCoronaryHeartDiseaseDesc(getActivity()).equals("")) {
			coronary_heart_disease_desc = SaveUserInfo.getCoronaryHeartDiseaseDesc(getActivity());
		}
		//呼吸道描述
		if (!SaveUserInfo.getRespiratoryDiseaseDesc(getActivity()).equals("")) {
			respiratory_disease_desc = SaveUserInfo.getRespiratoryDiseaseDesc(getActivity());
		}
		//肺活量描述
		if (!SaveUserInfo.getVitalCapacityDesc(getActivity()).equals("")) {
			vital_capacity_desc = SaveUserInfo.getVitalCapacityDesc(getActivity());
		}
		tv_index_desc.setText(index_desc);
		//肺活量
		tv_challageNum.setText(challageNum + " ml");
		tv_challage_name.setText(getResources().getString(
				R.string.main_challage));
		tv_vital_capacity_desc.setText(vital_capacity_desc);
		if(vital_capacity_desc!=null) {
		// Each grade picks a red, yellow or blue background; any other value leaves the current
		// background unchanged.
		if (vital_capacity_desc.equals("差")) {
			img_challage.setBackground(getResources().getDrawable(
					R.drawable.image_red_background_shap));
		} else if (vital_capacity_desc.equals("良")) {
			img_challage.setBackground(getResources().getDrawable(
					R.drawable.image_yellow_background_shap));
		} else if (vital_capacity_desc.equals("优")) {
			img_challage.setBackground(getResources().getDrawable(
					R.drawable.image_blue_background_shap));
		}
		}
		//呼吸道
		int respiratory = 100 - Integer.valueOf(respiratory_disease);
		// The card shows the complement of the stored risk: a stored "30" gives 100 - 30 = 70,
		// shown as "70 %". A missing value becomes "0" and shows "100 %".
		tv_respiratory_disease_desc.setText(respiratory + " %");
		tv_respiratory_disease_name.setText(getResources().getString(
				R.string.main_respiratory_disease));
		tv_respiratory_disease_grade.setText(respiratory_disease_desc);
		if(respiratory_disease_desc!=null) {
		if (respiratory_disease_desc.equals("高")) {
			img_respiratory_disease.setBackground(getResources().getDrawable(
					R.drawable.image_red_background_shap));
		} else if (respiratory_disease_desc.equals("中")) {
			img_respiratory_disease.setBackground(getResources().getDrawable(
					R.drawable.image_yellow_background_shap));
		} else if (respiratory_disease_desc.equals("低")) {
			img_respiratory_disease.setBackground(getResources().getDrawable(
					R.drawable.image_blue_background_shap));
		}
		}
		//冠心病
		int coronaryheart = 100 - Integer.valueOf(coronary_heart_disease);
		// Same complement as the respiratory card: a stored "45" displays "55 %".
		tv_coronary_heart_disease_desc.setText(coronaryheart + " %");
		tv_coronary_heart_disease_name.setText(getResources().getString(
				R.string.main_coronary_heart_disease));
		tv_coronary_heart_disease_grade.setText(coronary_heart_disease_desc);
		if(coronary_heart_disease_desc!=null) {
		if (coronary_heart_disease_desc.equals("高")) {
			img_coronary_heart_disease.setBackground(getResources()
					.getDrawable(R.drawable.image_red_background_shap));
		} else if (coronary_heart_disease_desc.equals("中")) {
			img_coronary_heart_disease.setBackground(getResources()
					.getDrawable(R.drawable.image_yellow_background_shap));
		} else if (coronary_heart_disease_desc.equals("低")) {
			img_coronary_heart_disease.setBackground(getResources()
					.getDrawable(R.drawable.image_blue_background_shap));
		}
		}
		displaysMetrics = getResources().getDisplayMetrics();
		width = displaysMetrics.widthPixels;
		fDensity = (width - DpToPxUtils.dip2px(getActivity(), 190)) / 100;// PROGRESSBAR进度条每1%像素宽度

	}
	
	
	/**
	 * The error field carries the last error code from onReceivedError to the following
	 * onPageFinished and is reset after use.
	 */
	WebViewClient webClient = new WebViewClient() {
		int error=0;
		@Override
		public void onReceivedError(WebView view, int errorCode,
		         String description, String failingUrl) {
			showErrorPage();
			error=errorCode;
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			// The loading cover is hidden on every finished load, but visibility is decided only
			// for the first finish, while webviewBoo is true; a host-lookup failure keeps the page
			// invisible.
			loading_over.setVisibility(View.GONE);
			if(webviewBoo){
				if(error==WebViewClient.ERROR_HOST_LOOKUP){
					webVeiw_disease.setVisibility(View.INVISIBLE);
				}else{
					webVeiw_disease.setVisibility(View.VISIBLE);
				}
				error=0;
				webviewBoo=false;  
			}
		}

	};
	
	@Click
	void rel_webview_hint(){
		// Tapping the hint hides the whole web view container, not just the hint.
		rel_webview.setVisibility(View.GONE);
	}
	
	@Click
	void ll_challage() {
		Intent intent = new Intent(getActivity(),GeneratedClassUtils.get(ChallengeActivity.class));
		startActivity(intent);
	}
	
	@Click
	void ll_coronary_heart_disease_desc() {
		Intent intent = new Intent(getActivity(),GeneratedClassUtils.get(ReportDetailActivity.class));
		startActivity(intent);
	}
	
	@Click
	void ll_symptom_type() {
		Intent intent = new Intent(getActivity(),GeneratedClassUtils.get(ReportDetailActivity.class));
		startActivity(intent);
	}
	
	@Click
	void btn_report() {
		Intent intent = new Intent(getActivity(),GeneratedClassUtils.get(ReportDetailActivity.class));
		startActivity(intent);
	}
	
	@Click
	void rel_toast() {
		// Clearing the flag and saving today keeps initView from showing the prompt again until
		// the stored day differs from the current day.
		clickPetAddDataBoo=false;
		SaveUserInfo.saveClickPetAddDataBoo(getActivity(), clickPetAddDataBoo);
		SaveUserInfo.saveCurrentTime(getActivity(), String.valueOf(dateDay));
		Intent intent = new Intent(getActivity(),FillDataActivity.class);
		// The extra REPORT=1 is passed to FillDataActivity.
		intent.putExtra("REPORT", 1);
		startActivity(intent);
	}
	
	
	@Click
	void img_anim() {
		 frameAnim=(AnimationDrawable) getResources().getDrawable(R.drawable.bullet_anim);
		img_anim.setBackgroundDrawable(frameAnim);
		
			// During the evening prompt window, or offline, a pet tap only plays the animation and
			// sends nothing.
			if(hour==20&&minute<=30&&SaveUserInfo.getClickPetAddDataBo(getActivity())){
				updownAll();
			}else if(!ToolUtils.checkNet(getActivity())){
				updownAll();
			}else{
			// Fast repeated taps are dropped, so the counter rises by one per accepted tap: "2"
			// becomes "3" and "3" is sent.
			boolean fastClick=ToolUtils.isFastDoubleClick();
			if(!fastClick){
				clickPetCountNum=String.valueOf(Integer.valueOf(clickPetCountNum).intValue()+1);
				createPopUp();
				// btn_smoke=0 makes showToast hide both "+1" labels for a pet tap.
				btn_smoke=0;
				closeLoadingPage closeLoadingPage = new closeLoadingPage();
				closeLoadingPage.start();
				clickPet(encryption_key,clickPetCountNum);
				updownAll();
			} 
		}
	}
	
	
	@Background
	void petHintAddData(String encryption_key,String count){
		Object object=LBDataManager.clickPet(encryption_key,count);
		if (object == null) {
			// On a failed request the cover is closed here, since no UI callback will run to
			// dismiss it.
			popupDismissUI();
			showDialog();
		}else{
			ClickPetMsgS2C response = JSON.parseObject(object.toString(),ClickPetMsgS2C.class);
			System.out.println(response.toString());
			petHintAddDataUI(response);
		}
	}
	@UiThread
	void petHintAddDataUI(ClickPetMsgS2C clickPetResponse){
		// On msg 0 the banner shows the server's msginfo; any other code only closes the cover.
		if (clickPetResponse.msg == 0) {
			popup.dismiss();
			rel_toast.setVisibility(View.VISIBLE);
			tv_toast_add_data.setText(clickPetResponse.msginfo);
			Log.i("获取今日时间+点击次数=====", clickPetResponse.msginfo);
		} else {
			popup.dismiss();
		}
	}
	
	@Background
	void NonetAddData(String dataString){
		// The request string built in onStart is sent as the query for the supplement endpoint; a
		// failed call leaves the cover to the three-second timer started in onStart.
		Object object=MklHttpClient.getUrl("/user/signForSupplement?",dataString);
		if (object == null) {
			showDialog();
		}else{
			ClickPetMsgS2C response = JSON.parseObject(object.toString(),ClickPetMsgS2C.class);
			System.out.println(response.toString());
			NonetAddDataUI(response);
		}
	}
	@UiThread
	void NonetAddDataUI(ClickPetMsgS2C clickPetResponse){
		if (clickPetResponse.msg == 0) {
			popup.dismiss();
			// Saved and in-memory pending counts are cleared only on success, so a failed send
			// keeps them for the next start.
			SaveUserInfo.saveCurrentSuppressNumSum(getActivity(), "");
			SaveUserInfo.saveCurrentSmokeNumSum(getActivity(), "");
			SUPPRESSCOUNTNUM=0;
			SMOKENUM=0;
		} 
	}
	@Background
	void clickPet(String encryption_key,String count){
		Object object=LBDataManager.clickPet(encryption_key,count);
		if (object == null) {
			// Only the error toast is shown on failure; the cover is closed by the timer thread
			// that img_anim starts.
			showDialog();
		}else{
			ClickPetMsgS2C response = JSON.parseObject(object.toString(),ClickPetMsgS2C.class);
			System.out.println(response.toString());
			clickPetUI(response);
		}
	}
	@UiThread
	void clickPetUI(ClickPetMsgS2C clickPetResponse){
		if (clickPetResponse.msg == 0) {
			popup.dismiss();
			showToast("", clickPetResponse.msginfo);
			// The tap count and today's day are saved only after the server accepts the tap,
			// keeping the stored count in step with what was sent.
			SaveUserInfo.clickPetCount(getActivity(), clickPetCountNum);
			SaveUserInfo.saveCurrentTime(getActivity(), String.valueOf(dateDay));
			Log.i("获取今日时间+点击次数=====", dateDay+"======"+clickPetCountNum);
		} 
	}
	
	private int suppressNum;
	@Click
	void btn_smoke_suppress() {
		boolean fastClick=ToolUtils.isFastDoubleClick();
		if(!fastClick){
		btn_smoke = 1;
		if(!ToolUtils.checkNet(getActivity())){
			// Offline taps add to the in-memory count and overwrite the saved total, so three
			// offline taps store "3" for onStart to send later.
			SUPPRESSCOUNTNUM=SUPPRESSCOUNTNUM+1;
			SUPPRESSORSMOKETYPE="SUPPRESSTYPE";
			SaveUserInfo.saveCurrentSuppressNumSum(getActivity(), String.valueOf(SUPPRESSCOUNTNUM));
			showToast("","");
			// The day is stored so initView can drop these pending taps if they are still unsent
			// on another day.
			SaveUserInfo.saveCurrentSuppressTime(getActivity(), String.valueOf(dateDay));
		}else{
			//WEB接口调用次数
			COUNT="1";
			createPopUp();
			suppressSmoke(encryption_key, user_id, BLApplication.type_suppress, COUNT, String.valueOf(ToolUtils.getAppVersionCode(getActivity())), "1");
		}
		
		// The pet animation plays for every accepted tap, whether or not a request was made.
		suppressAll(img_anim);
		}
	}

	@Background
	void suppressSmoke(String encryption_key, String user_id, String type,
			String count, String app_version_code, String app_type) {
		Object object = LBDataManager.suppressSmoke(encryption_key, user_id,
				type, count, app_version_code, app_type);
		if (object == null) {
			popupDismissUI();
			showDialog();
		} else {
			SuppressMsgS2C response = JSON.parseObject(object.toString(),
					SuppressMsgS2C.class);
			System.out.println(response.toString());
			suppressUpdate(response);
		}
	}

	@UiThread
	void suppressUpdate(SuppressMsgS2C suppressResponse) {
		if (suppressResponse.msg == 0) {
			// Success clears the saved pending suppress total before anything else.
			SaveUserInfo.saveCurrentSuppressNumSum(getActivity(), "");
			popup.dismiss();
			// descript_four reaches showToast as its second argument, which is the text shown when
			// online.
			showToast(suppressResponse.descript_one, suppressResponse.descript_four);
			int num = ToolUtils.getDescriptTwoNum(suppressResponse.descript_two);
			//判断是否需要请求接口 
			if (suppressResponse.node) {
				updateUserData(encryption_key, SaveUserInfo.getUserId(getActivity()));
			} 
			// descript_two is parsed into the day's suppress count, which the offline toast later
			// adds pending taps to.
			suppressNum = num;
			SaveUserInfo.saveSuppressNum(getActivity(), suppressNum);
			Log.e("suppressNum====",String.valueOf(suppressNum));
		} else if (suppressResponse.msg == 5) {// 修改戒烟计划
			popup.dismiss();
			ToolUtils.changeModelDialog(getActivity(), "修改戒烟计划","是否想要修改戒烟计划~");
		} else {
			popup.dismiss();
			DisplayUtil.showToast(suppressResponse.msginfo, getActivity());
		}
	}

	@Click
	void btn_smoke_my() {
		boolean fastClick=ToolUtils.isFastDoubleClick();
		if(!fastClick){
		btn_smoke = 2;
		if(ToolUtils.checkNet(getActivity())){
			COUNT="1";
			// the cover goes up before the request, so that its answer finds it to dismiss
			createPopUp();
			smokeSmoke(encryption_key,user_id,BLApplication.type_smoke,COUNT,String.valueOf(ToolUtils.getAppVersionCode(getActivity())),"1");
		}else{
			// Offline smoke taps are counted and saved like suppress taps, but they stamp the
			// suppress day key.
			SMOKENUM=SMOKENUM+1;
			SUPPRESSORSMOKETYPE="SMOKETYPE";
			SaveUserInfo.saveCurrentSmokeNumSum(getActivity(), String.valueOf(SMOKENUM));
			showToast("","");
			SaveUserInfo.saveCurrentSuppressTime(getActivity(), String.valueOf(dateDay));
		}
		smokeAll(img_anim);
	}
	}
	
	@Background
	void smokeSmoke(String encryption_key, String user_id, String type,
			String count, String app_version_code, String app_type) {
		Object object = LBDataManager.smokeMy(encryption_key, user_id,
				type, count, app_version_code, app_type);
		if (object == null) {
			popupDismissUI();
			showDialog();
		} else {
			SmokeMsgS2C response = JSON.parseObject(object.toString(),
					SmokeMsgS2C.class);
			System.out.println(response.toString());
			smokeUpdate(response);
		}
	}
	
	@UiThread
	void smokeUpdate(SmokeMsgS2C smokeResponse) {
		if (smokeResponse.msg == 0) {
			popup.dismiss();
			showToast(smokeResponse.descript_one, smokeResponse.descript_four);
			//判断是否需要请求接口 
			if (smokeResponse.node) {
				updateUserData(encryption_key, SaveUserInfo.getUserId(getActivity()));
			} 
			// This local shadows the field myNum; the parsed count is saved both as today's smoke
			// count and as myNum.
			int myNum = ToolUtils.getDescriptTwoNum(smokeResponse.descript_two);
			SaveUserInfo.saveTodaySmokeNum(getActivity(), String.valueOf(myNum));
			SaveUserInfo.saveMyNum(getActivity(), String.valueOf(myNum));
		} else if (smokeResponse.msg == 5) { // 修改戒烟计划
			popup.dismiss();
			// For the smoke action, code 5 shows a stricter prompt about restarting the plan.
			ToolUtils.changeModelDialog(getActivity(), "修改戒烟计划","你确定要放弃，并重新来过？地狱戒烟模式下，抽烟就代表放弃！");
		} else {
			popup.dismiss();
			DisplayUtil.showToast(smokeResponse.msginfo, getActivity());
		}
	}

	@Background
	void updateUserData(String encryption_key, String user_id) {
		// Failures only show the generic error; there is no cover to close on this path.
		Object object = LBDataManager.updateUserInfo(encryption_key, user_id);
		if (object == null) {
			showDialog();
		} else {
			LoginMsgS2C response = JSON.parseObject(object.toString(),
					LoginMsgS2C.class);
			System.out.println(response.toString());
			updateUserInfoUI(response);
		}
	}

	@UiThread
	void updateUserInfoUI(LoginMsgS2C response) {
		if (response.msg == 0) {
			// The whole reply is saved first so initView reads the new values when it redraws.
			SaveUserInfo.saveUserInfo(getActivity(), response);
			initView();
		} else {
			DisplayUtil.showToast(response.msginfo, getActivity());
		}
	}
	
	@UiThread
	void showDialog(){
		DisplayUtil.showToast(getResources().getString(R.string.system_error_hint), getActivity());
	}
	
	@Background
	void signInEveryDay(String encryption_key, String user_id,String type) {
		Object object = LBDataManager.signInEveryDay(encryption_key,user_id,type);
		if (object == null) {
			showDialog();
		} else {
			SignInMsgS2C response = JSON.parseObject(object.toString(),SignInMsgS2C.class);
			System.out.println(response.toString());
			signInUpdate(response);
		}
	}

	@UiThread
	void signInUpdate(SignInMsgS2C signInResponse) {
		if (signInResponse.msg != 0 && signInResponse.msg == 5) {
			ToolUtils.changeModelDialog(getActivity(), "修改戒烟计划","是否想要修改戒烟计划~");
		}
	}

	
	/**
	 * When offline, the text is built from the saved count plus the taps pending in this instance,
	 * and both args are ignored. When online, only descript_two is shown. The stored suppress,
	 * today-smoke and smoke-target values must be numeric, because Integer.valueOf throws on "" (today-smoke
	 * reads "0" until saved).
	 */
	public void showToast(String descript_one, String descript_two) {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_layout, null);
		TextView tv_supNum=(TextView) layout.findViewById(R.id.tv_supNum);
		TextView tv_smokNum=(TextView) layout.findViewById(R.id.tv_smokNum);
		TextView tv_toast = (TextView) layout.findViewById(R.id.tv_toast);
		if(!ToolUtils.checkNet(getActivity())){
			// The offline branch reads SUPPRESSORSMOKETYPE, so it must already have been set by a
			// suppress or smoke tap; with the count above 0 this holds. Example: saved suppress
			// count 4 plus two pending taps gives 6.
			if(SUPPRESSCOUNTNUM>0&&SUPPRESSORSMOKETYPE.equals("SUPPRESSTYPE")){
				int supp=Integer.valueOf(SaveUserInfo.getSuppressNum(getActivity()))+SUPPRESSCOUNTNUM;
				tv_toast.setText("成功压制1次，加10分，今日累计"+supp+"次喽！");
			}
			if(SMOKENUM>0&&SUPPRESSORSMOKETYPE.equals("SMOKETYPE")){
				 int smoke=Integer.valueOf(SaveUserInfo.getTodaySmokeNum(getActivity()))+SMOKENUM;
				 // With 3 saved for today plus 1 pending, smoke is 4; a target of "4" gives the
				 // over-target text, since equality counts as reaching it.
				 if(smoke>=Integer.valueOf(SaveUserInfo.getSmokeNum(getActivity()))){
					 tv_toast.setText("抽了1次，减5分奥！，今日已抽"+smoke+"次。好伤心哦，主人今日抽烟超目标了！");
				 }else{
					 tv_toast.setText("抽了1次，减5分奥！，今日已抽"+smoke+"次。");
				 }
			}
		}else{
			tv_toast.setText(descript_two);
		}
		
		// Only the label for the last action is made visible and animated; both labels read "+1".
		if(btn_smoke==0){
			tv_smokNum.setVisibility(View.INVISIBLE);
			tv_supNum.setVisibility(View.INVISIBLE);
		}else if(btn_smoke==1){
			tv_supNum.setVisibility(View.VISIBLE);
			tv_smokNum.setVisibility(View.INVISIBLE);
			updownText(tv_supNum);
		}else if(btn_smoke==2){
			tv_smokNum.setVisibility(View.VISIBLE);
			tv_supNum.setVisibility(View.INVISIBLE);
			updownText(tv_smokNum);
		}
		tv_smokNum.setText("+1");
		tv_supNum.setText("+1");
	
		// A custom-view Toast is built each call, so showToast needs an attached activity.
		Toast toast = new Toast(getActivity());
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();

	}
	
	
	@UiThread
	public void createPopUp() {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View parent = getActivity().findViewById(android.R.id.content);
		popupUI = inflater.inflate(R.layout.layout_upload, null);
		// a cover still shown is closed first, since only the newest one is kept to be dismissed
		if (popup != null) {
			popup.dismiss();
		}
		// The popup is sized from the x and y of BLApplication.getWindowSize() and centered over
		// the content view.
		popup = new PopupWindow(popupUI,BLApplication.getWindowSize().x, BLApplication.getWindowSize().y);
		popup.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	public void updownAll() {
		// Starting only when stopped keeps repeated taps from restarting the frames mid-cycle.
		if (frameAnim != null && !frameAnim.isRunning()) {
			frameAnim.start();
			Log.i("main", "index 为5的帧持续时间为：" + frameAnim.getDuration(5) + "毫秒"); 
			Log.i("main","当前AnimationDrawable一共有"+frameAnim.getNumberOfFrames()+"帧"); 
		}
	}

	protected void showErrorPage() {
		// Called from onReceivedError; onPageFinished then keeps a host-lookup failure hidden.
		webVeiw_disease.setVisibility(View.INVISIBLE);
	}
	protected void initErrorPage() {
		if (mErrorView == null) {
			mErrorView = View.inflate(getActivity(),R.layout.activity_url_error, null);
			RelativeLayout button = (RelativeLayout) mErrorView.findViewById(R.id.online_error_btn_retry);
			button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					webVeiw_disease.reload();
				}
			});
			mErrorView.setOnClickListener(null);
		}
	}
	@UiThread
	void popupDismissUI() {
		// Runs on the UI thread, so the background methods and the timer thread can all close the
		// cover through it.
		popup.dismiss();
	}
	public void updownText(View v) {
		Animation animation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.updown_translate_anim);
		v.startAnimation(animation);
	}
	public void suppressAll(View v) {
		// Played on the pet image after every accepted suppress tap.
		Animation animation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.suppress_translate_anim);
		v.startAnimation(animation);
	}

	public void smokeAll(View v) {
		// Played on the pet image after every accepted smoke tap.
		Animation animation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.smoke_translate_anim);
		v.startAnimation(animation);
	}
	
	/**
	 * Each instance counts up to m_closeLoadingPage in 100 ms sleeps, adding 100 only while not
	 * paused, so 3000 ms takes 30 unpaused ticks. If m_bCloseLoadingPage is false the loop ends at
	 * once, and the cover is dismissed right away.
	 */
	class closeLoadingPage extends Thread {

		@Override
		public void run() {
			try {
				long ms = 0;
				while(m_bCloseLoadingPage
					&& ms < m_closeLoadingPage){
					sleep(100);
					if(!m_bPaused)
						ms += 100;
				}
				popupDismissUI();
				
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}
}

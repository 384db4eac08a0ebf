/*
 * Shows a ranked list of either the user's phone contacts or nearby users, loaded from a server
 * inside a fragment. On its first start it reads the phone's contact numbers, joins them with "|"
 * and requests page one on a background thread. The near tab instead sends coordinates held by the
 * application object. Both background requests parse the JSON reply into the same response type
 * and pass it to a UI-thread method, which switches from the loading layout to the data layout and
 * rebinds the adapter. The shared location client is configured and started when the view is first
 * built.
 */
package com.example.lbquitsmoke.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.example.lbquitsmoke.BLApplication;
import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.activity.utils.GetPhoneNumber;
import com.example.lbquitsmoke.activity.utils.RefreshLoadingAinm;
import com.example.lbquitsmoke.activity.utils.ShareShowDialog;
import com.example.lbquitsmoke.activity.utils.ToolUtils;
import com.example.lbquitsmoke.adapter.FriendPKAdapter;
import com.example.lbquitsmoke.db.data.LBDataManager;
import com.example.lbquitsmoke.db.save.data.SaveUserInfo;
import com.example.lbquitsmoke.net.msg.user.FriendPKListMsgS2C;
import com.example.lbquitsmoke.net.msg.user.bean.FriendPKBean;
import com.example.lbquitsmoke.parser.utils.DisplayUtil;
import com.example.lbquitsmoke.widget.PullToRefreshLayout;

import java.util.ArrayList;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * EFragment makes AndroidAnnotations generate a subclass that injects the ViewById fields and
 * wires up the Click, Background and UiThread methods, so the generated class is the one that
 * should be instantiated.
 */
@EFragment
public class FragmentPK extends BaseFragment implements
		PullToRefreshLayout.OnRefreshListener {

	private FriendPKAdapter friendPKAdapter;
	private PullToRefreshLayout pullToRefreshManager;
	private PullToRefreshLayout pullToLoadManager;
	
	private String curr_page;
	String friendData;
	String nearData;
	
	private LinearLayout pkLinearLayout;
	
	/**
	 * Static, so every instance shares it. It is set in initViews and onStart and read by
	 * frienPKResponse when building the request.
	 */
	private static String user_id;

	private static String IMAGEHOME;
	private ArrayList<FriendPKBean> friendPKList = new ArrayList<FriendPKBean>();
	String number;
	/**
	 * Gates the first data load in onStart, so returning to the fragment does not refetch page
	 * one.
	 */
	boolean isLoad = true;
	
	@ViewById(R.id.dataRinearLayout)
	RelativeLayout dataRinearLayout;//获取数据后显示的布局
	@ViewById(R.id.lodingRefreshRelativeLayout)
	RelativeLayout lodingRefreshRelativeLayout;//数据未得到之前加载的界面(菊花形状的加载)
	@ViewById(R.id.pk_listview)
	public ListView listView;
	@ViewById(R.id.friend_pk)
	Button friend_pk;
	@ViewById(R.id.near_pk)
	Button near_pk;
	@ViewById(R.id.pk_sel_line1)
	ImageView pk_sel_line1;
	@ViewById(R.id.pk_sel_line2)
	ImageView pk_sel_line2;
	@ViewById(R.id.pk_nofriend_lin)
	LinearLayout pk_nofriend_lin;
	@ViewById(R.id.btn_share)
	Button btn_share;
	
	String number1;
	String totalNumbers;
	
	@ViewById(R.id.img_share)
	ImageView img_share;
	
	/**
	 * Current page. It is reset to 1 by tab clicks and pull-to-refresh, and raised by one on
	 * load-more.
	 */
	int pageNum;
	
	String encryption_key;
	
	ShareShowDialog shareDialog;

	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Battery_Saving;
	// Device_Sensors ;Hight_Accuracy;Battery_Saving
	private String tempcoor="gcj02";
	// gcj02;bd09ll
	public int repush = 0;
	public LocationClient mLocationClient;
	public String nlatitude;
	public String nlontitude;
	/**
	 * rootView is inflated only once per fragment instance, so initViews, and with it the location
	 * start, does not run again when the view is recreated.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.pk_fragment, container, false);
			initViews(rootView);
		}
		return rootView;
	}
		
	@Override
	public void onStart() {
		super.onStart();
		if(isLoad){
			// Cleared before loading so that only the first onStart triggers a request.
			isLoad=false;
			pageNum = 1;
			// Stored in a field because frienPKResponse reads encryption_key and user_id from
			// fields, not from its parameters.
			encryption_key = ToolUtils.getEncryptionKey();
			user_id = SaveUserInfo.getUserId(getActivity()); 
			initFriendPkData(pageNum);
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		// Creates a dialog when none was ever shown, so cancel always has a target.
		if(shareDialog==null){
			shareDialog = new ShareShowDialog(getActivity());
		}
		shareDialog.cancel();
	}
	
	
	private void initViews(View view) {
		lodingRefreshRelativeLayout = (RelativeLayout)view.findViewById(R.id.lodingRefreshRelativeLayout);
    	dataRinearLayout = (RelativeLayout)view.findViewById(R.id.dataRinearLayout);
		// The spinner layout stays visible until pkFriendListUpdate receives a successful reply.
		lodingRefreshRelativeLayout.setVisibility(View.VISIBLE);
		dataRinearLayout.setVisibility(View.GONE);
		user_id = SaveUserInfo.getUserId(getActivity()); 
		IMAGEHOME = getResources().getString(R.string.image_path);
		friendPKAdapter = new FriendPKAdapter(getActivity());
		pkLinearLayout = (LinearLayout) view.findViewById(R.id.pk_Linearlayout);
		
		// The location client is owned by the application object. Its options are applied before
		// start so the first request uses them.
		mLocationClient =  ((BLApplication)getActivity().getApplication()).mLocationClient;
		InitLocation();
		mLocationClient.start();
		mLocationClient.requestLocation();
	}
	
	private void initFriendPkData(int pageNum) {
		GetPhoneNumber.getNumber(getActivity());
		friend_pk.setTextColor(getResources().getColor(R.color.title_background_color));
		near_pk.setTextColor(getResources().getColor(R.color.relogin_health_starthint_color));
		pk_sel_line1.setBackgroundColor(getResources().getColor(R.color.title_background_color));
		pk_sel_line2.setBackgroundColor(getResources().getColor(R.color.relogin_health_startline_color));
		// Reads GetPhoneNumber.lists after getNumber has been called. When the list is empty, no
		// request is sent.
		if(GetPhoneNumber.lists.size()>0){
			// The first number is taken unchecked. Later ones are appended only if isMobileNO
			// accepts them and they are 11 characters long. For example, ["A","13800000000","123"]
			// gives "A|13800000000" when the second entry passes isMobileNO.
			number1 = GetPhoneNumber.lists.get(0).getNumber();
			totalNumbers = number1;
			for(int i=1;i<GetPhoneNumber.lists.size();i++){
				number = GetPhoneNumber.lists.get(i).getNumber();
				if(ToolUtils.isMobileNO(number) && number.length()==11){
					totalNumbers = totalNumbers+"|"+number;
					
				}
			}
			Log.e("============totalNum============",totalNumbers);
				
				friendData = "?encryption_key="
						+ encryption_key
						+ "&user_id="
						+ SaveUserInfo.getUserId(getActivity())
						+ "&curr_page=" + pageNum + "&tels=" + totalNumbers;
				frienPKResponse(String.valueOf(pageNum),totalNumbers);
				 
		}
		else{
			// With no contacts, the empty-friends hint is shown in place of the list.
			lodingRefreshRelativeLayout.setVisibility(View.GONE);
			dataRinearLayout.setVisibility(View.VISIBLE);
			pk_nofriend_lin.setVisibility(View.VISIBLE);
			return;
		}
		
		
	}
	
	private void initNearPkData(int pageNum) {
		// Coordinates come from application fields rather than from this fragment's client, and
		// latitude is sent as locationX.
		nlatitude = ((BLApplication)getActivity().getApplication()).nlatitude;
		nlontitude = ((BLApplication)getActivity().getApplication()).nlontitude;
		nearData = "?encryption_key=" + encryption_key
				+ "&user_id=" + SaveUserInfo.getUserId(getActivity()) 
				+ "&locationX=" + nlatitude
				+ "&locationY=" + nlontitude
				+ "&curr_page=" + pageNum;
		nearPKResponse(encryption_key,SaveUserInfo.getUserId(getActivity()),
				nlatitude,nlontitude,String.valueOf(pageNum));
	}
	
	@Click
	void img_share(){
		// Share type 2 marks the image share. btn_share sets 3 before opening the same dialog.
		BLApplication.ShareTyple = 2;
		Log.e("precent=====",String.valueOf(SaveUserInfo.getPercent(getActivity())));
		shareDialog = new ShareShowDialog(getActivity());
		Window dialogWindow = shareDialog.getWindow();  
		dialogWindow.setWindowAnimations(R.style.dialogWindowAnim);//设置窗口弹出动画
		dialogWindow.setGravity(Gravity.CENTER);//设置对话框位置
		shareDialog.showDialog(getActivity(), 0,0);
	}
	
	@Click
	void btn_share(){
		BLApplication.ShareTyple = 3;
		Log.e("precent=====",String.valueOf(SaveUserInfo.getPercent(getActivity())));
		shareDialog = new ShareShowDialog(getActivity());
		Window dialogWindow = shareDialog.getWindow();  
		dialogWindow.setWindowAnimations(R.style.dialogWindowAnim);//设置窗口弹出动画
		dialogWindow.setGravity(Gravity.CENTER);//设置对话框位置
		shareDialog.showDialog(getActivity(), 0,0);
	}
	@Click
	void friend_pk(){
		lodingRefreshRelativeLayout.setVisibility(View.VISIBLE);
		dataRinearLayout.setVisibility(View.GONE);
		
		// When offline, only an alert is shown, and the loading layout set above stays visible.
		if(!ToolUtils.checkNet(getActivity())){
			ToolUtils.alertDialog(getActivity());
		}else{
			pk_sel_line1.setBackgroundColor(getResources().getColor(R.color.title_background_color));
			pk_sel_line2.setBackgroundColor(getResources().getColor(R.color.relogin_health_startline_color));
			friend_pk.setTextColor(getResources().getColor(R.color.title_background_color));
			near_pk.setTextColor(getResources().getColor(R.color.relogin_health_starthint_color));
			pageNum = 1;
			initFriendPkData(pageNum);
		}
		
	}
	
	@Click
	void near_pk(){
		lodingRefreshRelativeLayout.setVisibility(View.VISIBLE);
	    dataRinearLayout.setVisibility(View.GONE);
	    
		if(!ToolUtils.checkNet(getActivity())){
			ToolUtils.alertDialog(getActivity());
		}else{
			pk_sel_line2.setBackgroundColor(getResources().getColor(R.color.title_background_color));
			pk_sel_line1.setBackgroundColor(getResources().getColor(R.color.relogin_health_startline_color));
			near_pk.setTextColor(getResources().getColor(R.color.title_background_color));
			friend_pk.setTextColor(getResources().getColor(R.color.relogin_health_starthint_color));
			// Hides the empty-friends hint, which applies only to the contact list.
			pk_nofriend_lin.setVisibility(View.GONE);
			pageNum = 1;
			initNearPkData(pageNum);
		}	
	}

    /**
     * Runs on a worker thread. A null result leads to the error toast via the UI-thread
     * showDialog, and any other result is parsed and handed to pkFriendListUpdate.
     */
    @Background
	void frienPKResponse(String curr_page,String tels){
		//异步请求服务器获取数据
		Object object = LBDataManager.getFriendPKList(encryption_key,user_id,curr_page,tels);
		if (object == null) {
			showDialog();
		} else {
			FriendPKListMsgS2C response = JSON.parseObject(object
					.toString(), FriendPKListMsgS2C.class);
			System.out.println(response.toString());
			pkFriendListUpdate(response);
		}
	}
    
    
    /**
     * Same flow as frienPKResponse, but it uses the key and user id passed in and sends the
     * coordinates in place of phone numbers.
     */
    @Background
	void nearPKResponse(String encryption_key,String user_id,String locationX,String locationY,String curr_page){
		//异步请求服务器获取数据
		Object object = LBDataManager.getNearPKList(encryption_key,user_id,locationX,locationY,curr_page);
		if (object == null) {
			showDialog();
		} else {
			FriendPKListMsgS2C response = JSON.parseObject(object
					.toString(), FriendPKListMsgS2C.class);
			System.out.println(response.toString());
			pkFriendListUpdate(response);
		}
	}
    

 // 提示系统错误
 	@UiThread
 	void showDialog() {
	 		DisplayUtil.showToast(getResources().getString(
					R.string.system_error_hint), getActivity());
 	}
	

	@UiThread
	void pkFriendListUpdate(FriendPKListMsgS2C response) {
		// Only msg 0 is handled. Any other code leaves the loading layout as it was.
		if (response.msg == 0) {
			lodingRefreshRelativeLayout.setVisibility(View.GONE);
			dataRinearLayout.setVisibility(View.VISIBLE);
			// The list is replaced, not appended, so a load-more page takes the place of the rows
			// already shown.
			friendPKList = response.information_list;
			
				if(friendPKList.size()>0){
					pk_nofriend_lin.setVisibility(View.GONE);
					lodingRefreshRelativeLayout.setVisibility(View.GONE);
					dataRinearLayout.setVisibility(View.VISIBLE);
				}
				else{
					pk_nofriend_lin.setVisibility(View.VISIBLE);
					lodingRefreshRelativeLayout.setVisibility(View.GONE);
					dataRinearLayout.setVisibility(View.VISIBLE);
				}
	
			friendPKAdapter.notifyDataSetChanged();
			// Binds the new list and image base path. setAdapter then re-attaches the adapter so
			// the list redraws from the first row.
			friendPKAdapter.bindData(friendPKList,IMAGEHOME);
			listView.setAdapter(friendPKAdapter);
			
			RefreshLoadingAinm.ininLoding(getActivity());
		} 
		}
	
    /**
     * Sets battery-saving mode, gcj02 coordinates, a 1000 ms scan interval, address lookup and
     * GPS. It must run before mLocationClient.start for these to apply.
     */
    private void InitLocation(){
    	LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode);//设置定位模式
		option.setCoorType(tempcoor);//设置返回的坐标类型
		int span=1000;
		option.setScanSpan(span);//设置发起定位请求的间隔时间为1000ms
		option.setIsNeedAddress(true);
		option.setOpenGps(true);//设置是否使用gps
		option.setLocationNotify(true);//设置是否当gps有效时按照1S/1次频率输出GPS结果
		option.setIgnoreKillProcess(true);//定位SDK内部是一个SERVICE，并放到了独立进程。设置是否在stop的时候杀死这个进程，默认杀死
		mLocationClient.setLocOption(option);
    }
	
    /**
     * Pull-to-refresh keeps the layout reference, resets to page 1 and reloads the contact list,
     * whichever tab is selected.
     */
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // 下拉刷新操作
    	pullToRefreshManager = pullToRefreshLayout;
    	repush = 1;
    	pageNum =1;
    	initFriendPkData(pageNum);
    }
    
    
    /**
     * Load-more asks for the next contact-list page. With pageNum at 1 it requests page 2.
     */
    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // 加载操作
    	pullToLoadManager = pullToRefreshLayout;
    	repush = 2;
    	pageNum=pageNum+1;
    	initFriendPkData(pageNum);
    }
	
	
}

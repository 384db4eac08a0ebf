/*
 * Records how many cigarettes the user held off and how many they smoked today, picked from two
 * image galleries, and submits both counts to the server while a web page shows the smoking
 * record. onCreate calls initView, which loads the record page; webClient then hides the loading
 * view and shows or hides the input dialog according to the REPORT extra. Pressing confirm shows a
 * full-window popup and starts MyThread, whose result goes to MyHandler; on success that starts
 * UpdateUserDateThread, and UpdateUserDateHandler saves the returned user info. The gallery
 * listeners write suppress_count and Smoke_count, the threads read them, and the popup field is
 * shared by createPopUp and both handlers' dismiss calls.
 */
package com.example.lbquitsmoke.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.lbquitsmoke.BLApplication;
import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.activity.utils.ToolUtils;
import com.example.lbquitsmoke.db.data.LBDataManager;
import com.example.lbquitsmoke.db.save.data.SaveUserInfo;
import com.example.lbquitsmoke.net.ServerCommand;
import com.example.lbquitsmoke.net.http.MklHttpClient;
import com.example.lbquitsmoke.net.msg.user.FillDataS2C;
import com.example.lbquitsmoke.net.msg.user.LoginMsgS2C;
import com.example.lbquitsmoke.parser.utils.DisplayUtil;

/**
 * Handles clicks for the four views registered in initView: open dialog, close dialog, confirm and
 * back.
 */
public class FillDataActivity extends Activity implements View.OnClickListener{
	
	ImageView img_tbn_close;
	Button btn_sure_fill;
	RelativeLayout rel_dialog;
	Gallery gallery_smoke;        //抽烟
	Gallery gallery_suppress;    //记录欲吸烟的感觉
	Thread thread;
	MyHandler mHandler = null;
	UpdateUserDateHandler updateUserDateHandler = null;
	Thread updateUserDateThread;
	TextView btn_text_filldata;
	
	private WebSettings mWebSettings; 
	WebView webView_smoke_record ;
	TextView txt_stop_day;     
	
	Integer[] integer;  //烟
	
	public String create_time;
	/**
	 * Days since registration plus one, so a getDiffDay result of 0 is shown as day 1.
	 */
	int diffDay;         //相差天数
	
	/*parms*/
	public String user_id;                      //user_id
	/**
	 * Holds the selected gallery position as text; onCreate starts it at "0" and the suppress
	 * gallery's listener overwrites it.
	 */
	public String suppress_count;               //压制支数
	/**
	 * Holds the smoke gallery's selected position as text; it is sent to the server as
	 * smoked_count.
	 */
	public String Smoke_count;                 //抽烟支数
	public String encryption_key;             //执行密钥
	public String reportURL;                 //抽烟日记的url路径
	
	TextView txt_title;
	TextView txt_curr_time;                    //当前时间
	ImageView btn_back;
	TextView tv_suppress_num;
	TextView tv_smorke_num;
	RelativeLayout loading_over;
	/**
	 * Read from the "REPORT" intent extra in initView, defaulting to 0 when the extra is absent.
	 */
	int REPORT;       //根据是否有数据来判断弹窗时否显示    0 代表没有数据  1时代表有数据
	
	/**
	 * Replaced by each createPopUp call; the handlers dismiss whichever popup was created last.
	 */
	private PopupWindow popup;       
	private View popupUI;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_smokenum);
		
			initView();
			Gallery gallery=(Gallery) findViewById(R.id.gallery_suppress);
	        gallery.setAdapter(new SuppressImageAdapter(this));
	        setTitle("Gallery 实现循环浏览图片");
	        encryption_key = ToolUtils.getEncryptionKey();
	        // Both counts start at "0", the value of the first gallery position, so a submit with
	        // no selection sends zeros.
	        suppress_count = "0";
	        Smoke_count = "0";
	        //-----------------------------------------------
	        gallery.setCallbackDuringFling(false);
	        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	            @Override
	            public void onItemSelected(AdapterView<?> parent, View view,
	                    int position, long id) {  
	                System.out.println("item = " + position);
	                // The position is the count itself: landing on the fourth image gives position
	                // 3 and "3". The suppress adapter has 31 images, so values run 0 to 30.
	                suppress_count = String.valueOf(position);
	            }

	            @Override
	            public void onNothingSelected(AdapterView<?> parent) {
	            }
	        });
	        //---------------------------------------------------------------
	        Gallery gallery_smoke=(Gallery) findViewById(R.id.gallery_smoke);
	        gallery_smoke.setAdapter(new SmokeImageAdapter(this));
	        setTitle("Gallery 实现循环浏览图片");
	       
	        //-----------------------------------------------
	        gallery_smoke.setCallbackDuringFling(false);
	        gallery_smoke.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	            @Override
	            public void onItemSelected(AdapterView<?> parent, View view,
	                    int position, long id) {  
	                System.out.println("item = " + position);
	                // The smoke adapter has 21 images, so this count runs 0 to 20.
	                Smoke_count = String.valueOf(position);
	            }

	            @Override
	            public void onNothingSelected(AdapterView<?> parent) {
	            }
	        });
	}
	
	WebViewClient webClient = new WebViewClient() {

		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Swaps the custom error view into the web view's parent and hides the dialog.
			showErrorPage();
		};
		
		/*  ------------画面加载完成后隐藏loading页面-----------  */
		public void onPageFinished(WebView view, String url){
			// A REPORT other than 0 or 1 leaves the dialog as it was.
			loading_over.setVisibility(View.GONE);
			
			if(REPORT == 0){
				rel_dialog.setVisibility(View.GONE);
			}else if(REPORT == 1){
				rel_dialog.setVisibility(View.VISIBLE);
			}
		}
	};
	
	   /**
	    * Shows a toast with the system error text, not a dialog; both handlers call it when a
	    * request returns null.
	    */
	   void showDialog(){
			DisplayUtil.showToast(getResources().getString(R.string.system_error_hint),FillDataActivity.this);
		}
	
	@SuppressWarnings("deprecation")
	public void initView(){
		// Decides whether the dialog is shown once the page finishes loading.
		REPORT = getIntent().getIntExtra("REPORT", 0);
		
		btn_sure_fill = (Button) findViewById(R.id.btn_sure_fill);
		img_tbn_close = (ImageView) findViewById(R.id.img_tbn_close);
		rel_dialog = (RelativeLayout) findViewById(R.id.rel_dialog);
		btn_text_filldata = (TextView) findViewById(R.id.btn_text_filldata);
		webView_smoke_record = (WebView) findViewById(R.id.webView_smoke_record);
		txt_title = (TextView) findViewById(R.id.txt_title);
		btn_back = (ImageView) findViewById(R.id.btn_back);
		txt_curr_time = (TextView) findViewById(R.id.txt_curr_time);
		txt_stop_day = (TextView) findViewById(R.id.txt_stop_day);
		tv_suppress_num = (TextView) findViewById(R.id.tv_suppress_num);
		tv_smorke_num = (TextView) findViewById(R.id.tv_smorke_num);
		loading_over = (RelativeLayout) findViewById(R.id.loading_over);
		
		btn_sure_fill.setOnClickListener(this);
		img_tbn_close.setOnClickListener(this);
		btn_text_filldata.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		
		//获取当前时间..
	    String NowCurrentTime = ToolUtils.GetCurrentTime();
	    System.out.println("获取当前时间====="+NowCurrentTime);
	    txt_curr_time.setText(NowCurrentTime);
		
		create_time = SaveUserInfo.getRegistTime(getApplicationContext());
		// Registration time comes from saved user info and is compared against today inside
		// getDiffDay.
		diffDay = ToolUtils.getDiffDay(create_time,getApplicationContext())+1;
		txt_title.setText(getResources().getString(R.string.smoke_recoder));
		
		Log.i("今日已抽==============", SaveUserInfo.getTodaySmokeNum(getApplicationContext()));
		
		//加载抽烟记录网页
		user_id = SaveUserInfo.getUserId(this);
		encryption_key = ToolUtils.getEncryptionKey();
		// The page is loaded with the same user_id and encryption_key query parameters the submit
		// request sends.
		String reportURL = ServerCommand.LB_SMOKE_RECODE + "?user_id=" + user_id + "&" + "encryption_key=" + encryption_key;
		
		WebSettings settings = webView_smoke_record.getSettings();  
		//设置WebView属性，能够执行Javascript脚本  
		settings.setJavaScriptEnabled(true);  
		//开启DOM存储  
		settings.setDomStorageEnabled(true);  

		//设置是否开启数据库存储API权限  
		settings.setDatabaseEnabled(true);         
		
		//设置数据库路径  
		String dbPath = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();  
		// Web storage goes under an app-private "database" directory, and the app cache under a
		// separate "cache" directory.
		settings.setDatabasePath(dbPath);  

		//设置是否自动开启缓存机制,默认为false  
		settings.setAppCacheEnabled(true);  
		String appCaceDir = this.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();  
		settings.setAppCachePath(appCaceDir);  

		webView_smoke_record.loadUrl(reportURL);
		// webClient's onPageFinished hides loading_over and applies REPORT; onReceivedError
		// replaces the page with the error view.
		webView_smoke_record.setWebViewClient(webClient);
	}
	 /**
	  * 访问失败
	  */
	  protected void showErrorPage() {
		  	// The dialog is hidden first so it does not sit over the error view.
		  	rel_dialog.setVisibility(View.GONE);
	        RelativeLayout webParentView = (RelativeLayout) webView_smoke_record.getParent();
	        initErrorPage();//初始化自定义页面
	        // Removing index 0 until one child is left drops every earlier child, including an
	        // error view added by an earlier failure. mErrorView is inflated once and reused, so
	        // it must be detached before it is added again.
	        while (webParentView.getChildCount() > 1) {
	        	webParentView.removeViewAt(0);//删除自定义的布局
	        }

	        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
	                LinearLayout.LayoutParams.FILL_PARENT,
	                LinearLayout.LayoutParams.FILL_PARENT);
	        // Index 0 puts the error view before the remaining child.
	        webParentView.addView(mErrorView, 0, lp);
	        mIsErrorPage = true;
	    }

	    private View mErrorView;
	    boolean mIsErrorPage;
	 
	    /**
	     * 删除自定义错误页面
	     */
	    protected void hideErrorPage() {
	        // Trims the parent back to its last child, the same way showErrorPage does.
	        LinearLayout webParentView = (LinearLayout) webView_smoke_record.getParent();
	        mIsErrorPage = false;
	        while (webParentView.getChildCount() > 1) {
	        	webParentView.removeViewAt(0);
	        }
	    }

	    /**
	     * 显示加载失败时自定义的网页
	     */
	    protected void initErrorPage() {
	        // Inflated only on first use, so every failure shows the same view instance.
	        if (mErrorView == null) {
	            mErrorView = View.inflate(this, R.layout.activity_url_error, null);
	        }
	    }
		
		
		/**
		 * 创建PopUp
		 * */
		  public void createPopUp() {
		      LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		      // The window's content root serves as the popup's anchor.
		      View parent = findViewById(android.R.id.content); //这个是获取窗口层的View
		      popupUI = inflater.inflate(R.layout.layout_upload, null);
		      // The popup takes its width and height from the x and y of the point
		      // BLApplication.getWindowSize() returns.
		      popup = new PopupWindow(popupUI,BLApplication.getWindowSize().x, BLApplication.getWindowSize().y);
		      // CENTER with a 0,0 offset places the popup in the middle of the window.
		      popup.showAtLocation(parent, Gravity.CENTER, 0, 0);
		  }
		
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_text_filldata:
			// The counts come from saved user info, not from the galleries; e.g. diffDay 5 shows
			// day 5, with whitespace literals around the number.
			txt_stop_day.setText("戒烟第"+"	"+diffDay+"	"+"天");
			tv_suppress_num.setText("今日已压制"+"	"+SaveUserInfo.getSuppressNum(getApplicationContext())+"	"+"支");
			tv_smorke_num.setText("今日已抽烟"+"	"+SaveUserInfo.getMyNum(getApplicationContext())+"	"+"支");
			SaveUserInfo.getMyNum(getApplicationContext());
			rel_dialog.setVisibility(View.VISIBLE);
			break;
		case R.id.img_tbn_close:
			rel_dialog.setVisibility(View.GONE);
			break;
		case R.id.btn_sure_fill:
			// With no network only an alert is shown; no popup appears and no thread starts.
			if(!ToolUtils.checkNet(FillDataActivity.this)){
				ToolUtils.alertDialog(FillDataActivity.this);
			}else {
				// The popup is shown before the thread starts so it covers the screen until a
				// handler dismisses it.
				createPopUp();
				thread = new MyThread();
				thread.start();
			}
			break;
		case R.id.btn_back:          //返回
			this.finish();
			break;
		default:
			break;
		}
	}
	
	
    //提交补签数据的线程
    private class MyThread extends Thread{
		@Override
		public void run() {
			
			//looper here
			Looper looper = Looper.myLooper();
			Looper mainLooper = Looper.getMainLooper();
			if (looper == null)            //如果looper线程没定义，就用主looper
			{
				mHandler = new MyHandler(mainLooper);
			}
			else
			{
				mHandler = new MyHandler(looper);
			}
			
			// Form-encoded body; e.g. suppress 3 and smoke 2 give
			// "suppress_count=3&smoked_count=2" between the user_id and encryption_key pairs.
			String data = 
			"user_id=" + SaveUserInfo.getUserId(getApplicationContext()) +"&"+
			"suppress_count="+ suppress_count+ "&" +
			"smoked_count="+ Smoke_count+ "&" +
			"encryption_key=" + encryption_key + "&"+ 
			"app_version_code="+ ToolUtils.getAppVersionCode(getApplicationContext()) + "&" +
			"app_type=1";
			
			// A null result is taken as failure by MyHandler; any other result is parsed as JSON.
			Object result = MklHttpClient.getUrl("/user/signForSupplement?", data);        //向服务器提交补签数据
			// Clears any pending what-0 message so only this request's result is handled.
			mHandler.removeMessages(0);
			
			Message msg = mHandler.obtainMessage(0, result);   
			mHandler.sendMessage(msg);
		}
    }
	
   /**
    * Runs on the looper passed in, which MyThread resolves to the main looper as described there.
    */
   private class MyHandler extends Handler{

	   public MyHandler(Looper looper)
	   {
		   super(looper);
	   }   
	   @Override
	   public void handleMessage(Message msg) {
		   	// A null result from MklHttpClient.getUrl is treated as a failed request: the popup
		   	// is taken down and the system error toast shown.
		   	if (msg.obj == null)
			{
				popup.dismiss();
				showDialog();
			}
			else
			{
				// The response's msginfo is logged and shown as a toast whatever the server
				// reported.
				FillDataS2C response = JSON.parseObject(msg.obj.toString(), FillDataS2C.class); /*此处是服务器发过来json，使用FastJson 转成相应的对象就行了*/
				Log.i("msg=======", response.msg + "");
				Log.i("msg=======", response.msginfo);
				DisplayUtil.showToast(response.msginfo, getApplicationContext());
				//关闭对话，显示web页面
				popup.dismiss();     //销毁弹出框
				rel_dialog.setVisibility(View.GONE);
				webView_smoke_record.setVisibility(View.VISIBLE);
				
				//数据重新往下拿
				if (!ToolUtils.checkNet(getApplicationContext())) {
					ToolUtils.alertDialog(getApplicationContext());
				} else {
					createPopUp();
					updateUserDateThread = new UpdateUserDateThread();
					updateUserDateThread.start();
				}
			}
	   }
   }
   
   /*同步所有数据进系统*/
   private class UpdateUserDateThread extends Thread {   
		@Override
		public void run() {
			// looper here
			Looper looper = Looper.myLooper();
			Looper mainLooper = Looper.getMainLooper();
			if (looper == null) // 如果looper线程没定义，就用主looper
			{
				updateUserDateHandler = new UpdateUserDateHandler(mainLooper);
			} else
			{
				updateUserDateHandler = new UpdateUserDateHandler(looper);
			}
			// updateUserData wraps LBDataManager.updateUserInfo; this call runs on the background
			// thread.
			Object result = updateUserData(encryption_key, user_id);
			updateUserDateHandler.removeMessages(0);
			Message msg = updateUserDateHandler.obtainMessage(0, result);
			updateUserDateHandler.sendMessage(msg);
		}
	}
   
   /**
    * Same null-means-failure rule as MyHandler; a result is parsed as LoginMsgS2C.
    */
   private class UpdateUserDateHandler extends Handler {
		public UpdateUserDateHandler(Looper looper) {
			super(looper);
		}   
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj == null) {
				popup.dismiss();
				showDialog();
			} else {
				LoginMsgS2C response = JSON.parseObject(msg.obj.toString(),
						LoginMsgS2C.class); /*此处是服务器发过来json，使用FastJson 转成相应的对象就行了*/
				Log.i("msg=======", response.msg + "");
				Log.i("msg=======", response.msginfo);
				popup.dismiss();     //销毁弹出框
				// The parsed response is stored through SaveUserInfo, which the dialog counts in
				// onClick read from.
				SaveUserInfo.saveUserInfo(getApplicationContext(), response); // 用户信息保存
				rel_dialog.setVisibility(View.GONE);
				webView_smoke_record.setVisibility(View.VISIBLE);
			}
		}
	}
   
   Object updateUserData(String encryption_key, String user_id) {
		return LBDataManager.updateUserInfo(encryption_key, user_id);
	}
	
	
	/**
	 * Items are the counts 0 to 30; getItem and getItemId return the position, and that position
	 * becomes suppress_count.
	 */
	public class SuppressImageAdapter extends BaseAdapter {
	    int mGalleryItemBackground;
	    private Context mContext;

	    private Integer[] mImageIds = {
	    		R.drawable.aadapter_gallery_shap,R.drawable.abca_adapter_gallery_shap,R.drawable.adba_adapter_gallery_shap,
	    		R.drawable.aeba_adapter_gallery_shap,R.drawable.afba_adapter_gallery_shap,R.drawable.agba_adapter_gallery_shap,
	    		R.drawable.ahba_adapter_gallery_shap,R.drawable.arba_adapter_gallery_shap,R.drawable.ajba_adapter_gallery_shap,
	    		R.drawable.akba_adapter_gallery_shap,R.drawable.alba_adapter_gallery_shap,R.drawable.aqba_adapter_gallery_shap,
	    		R.drawable.awba_adapter_gallery_shap,R.drawable.atba_adapter_gallery_shap,R.drawable.ayba_adapter_gallery_shap,
	    		R.drawable.auba_adapter_gallery_shap,R.drawable.aiba_adapter_gallery_shap,R.drawable.aoba_adapter_gallery_shap,
	    		R.drawable.apba_adapter_gallery_shap,R.drawable.azba_adapter_gallery_shap,R.drawable.axba_adapter_gallery_shap,
	    		R.drawable.aceea_adapter_gallery_shap,R.drawable.adeea_adapter_gallery_shap,R.drawable.aeeea_adapter_gallery_shap,
	    		R.drawable.afeea_adapter_gallery_shap,R.drawable.ageea_adapter_gallery_shap,R.drawable.aheea_adapter_gallery_shap,
	    		R.drawable.areea_adapter_gallery_shap,R.drawable.aeeja_adapter_gallery_shap,R.drawable.akeea_adapter_gallery_shap,
	    		R.drawable.aaeea_adapter_gallery_shap
	    };

	    public SuppressImageAdapter(Context c) {
	        mContext = c;
	    
	    }

	    public int getCount() {
	        return mImageIds.length;
	    }

	    public Object getItem(int position) {
	        return position;
	    }

	    public long getItemId(int position) {
	        return position;
	    }

	    public View getView(int position, View convertView, ViewGroup parent) {
	        // A new ImageView is built on every call rather than reusing convertView.
	        ImageView iv = new ImageView(mContext);
	        iv.setImageResource(mImageIds[position]);
	        // Each view's id is set to its drawable resource id.
	        iv.setId(mImageIds[position]);
	        // Every item is 250 by 130 with 60 of horizontal padding on each side, and FIT_XY
	        // stretches the image to fill it.
	        iv.setLayoutParams(new Gallery.LayoutParams(250, 130));//图片大小
	        iv.setPadding(60, 0, 60, 0);
	        iv.setScaleType(ImageView.ScaleType.FIT_XY);
	        // mGalleryItemBackground keeps its default 0 here, and setBackgroundResource(0) leaves
	        // the view without a background.
	        iv.setBackgroundResource(mGalleryItemBackground);
	        return iv;
	    }
	}
	
	
	/**
	 * Same layout as SuppressImageAdapter, but with 21 images, so the smoked count it feeds runs 0
	 * to 20.
	 */
	public class SmokeImageAdapter extends BaseAdapter {
	    int mGalleryItemBackground;
	    private Context mContext;

	    private Integer[] mImageIds = {
	    		R.drawable.adapter_gallery_shap,R.drawable.abc_adapter_gallery_shap,R.drawable.adb_adapter_gallery_shap,
	    		R.drawable.aeb_adapter_gallery_shap,R.drawable.afb_adapter_gallery_shap,R.drawable.agb_adapter_gallery_shap,
	    		R.drawable.ahb_adapter_gallery_shap,R.drawable.arb_adapter_gallery_shap,R.drawable.ajb_adapter_gallery_shap,
	    		R.drawable.akb_adapter_gallery_shap,R.drawable.alb_adapter_gallery_shap,R.drawable.aqb_adapter_gallery_shap,
	    		R.drawable.awb_adapter_gallery_shap,R.drawable.atb_adapter_gallery_shap,R.drawable.ayb_adapter_gallery_shap,
	    		R.drawable.aub_adapter_gallery_shap,R.drawable.aib_adapter_gallery_shap,R.drawable.aob_adapter_gallery_shap,
	    		R.drawable.apb_adapter_gallery_shap,R.drawable.azb_adapter_gallery_shap,R.drawable.axb_adapter_gallery_shap
	    };

	    public SmokeImageAdapter(Context c) {
	        mContext = c;
	    
	    }

	    public int getCount() {
	        return mImageIds.length;
	    }

	    public Object getItem(int position) {
	        return position;
	    }

	    public long getItemId(int position) {
	        return position;
	    }

	    public View getView(int position, View convertView, ViewGroup parent) {
	        ImageView iv = new ImageView(mContext);
	        iv.setImageResource(mImageIds[position]);
	        iv.setId(mImageIds[position]);
	        iv.setLayoutParams(new Gallery.LayoutParams(250, 130));//图片大小
	        iv.setPadding(60, 0, 60, 0);
	        iv.setScaleType(ImageView.ScaleType.FIT_XY);
	        iv.setBackgroundResource(mGalleryItemBackground);
	        return iv;
	    }
	}
	
}

/*
 * Shows a paged list of story entries from the server, where pulling down reloads page one and
 * pulling up appends the next page. Each fetch runs in getStoryInfoResponse on a background
 * thread. The result goes to storyInfoUpdate on the UI thread, and a null response goes to
 * showDialog. The field repush records which gesture started the fetch and is reset to 0 once a
 * result is handled. storyInfoUpdate reads it to choose between replacing and appending, and
 * pullFailed reads it to pick the layout to finish with a failure code.
 */
package com.example.lbquitsmoke.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.example.lbquitsmoke.BLApplication;
import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.activity.utils.ToolUtils;
import com.example.lbquitsmoke.adapter.MethodAdapter;
import com.example.lbquitsmoke.db.data.LBDataManager;
import com.example.lbquitsmoke.db.save.data.SaveUserInfo;
import com.example.lbquitsmoke.image.utils.ImageCache;
import com.example.lbquitsmoke.net.http.MklHttpClient;
import com.example.lbquitsmoke.net.msg.user.StoryInfoMsgS2C;
import com.example.lbquitsmoke.net.msg.user.bean.MethodBean;
import com.example.lbquitsmoke.parser.utils.DisplayUtil;
import com.example.lbquitsmoke.widget.PullToRefreshLayout;

import java.util.ArrayList;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_interact_story)
public class InteractStoryActivity extends Activity implements PullToRefreshLayout.OnRefreshListener{
	@ViewById(R.id.btn_back)ImageView btn_back;
	@ViewById(R.id.story_listview)ListView story_listview;
	@ViewById(R.id.refresh_view)public PullToRefreshLayout refresh_view;
	private ArrayList<MethodBean> storyList = new ArrayList<MethodBean>();
	private MethodAdapter storyAdapter;
	/**
	 * Number of the page last requested: set to 1 by initView and refresh, raised by one for each
	 * load more.
	 */
	public int curr_page;
	private String user_id  ;
	private String encryption_key;
	private static String IMAGEHOME;
	private String imgPath;
	private LruCache<String, Bitmap> lruCache;
	private PullToRefreshLayout pullToRefreshManager;
	private PullToRefreshLayout pullToLoadManager;
	/**
	 * 0 means the first load from initView, 1 a pull-to-refresh, 2 a load more; it selects the
	 * branch in storyInfoUpdate and pullFailed.
	 */
	public int repush = 0;
	private LinearLayout shitLinearLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so coming back to this screen fetches page 1 again with repush at 0
		// and replaces the list.
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}
	@Override  
	    protected void onPause() {  
	        super.onPause();
	        JPushInterface.onPause(this);
	        showMessageBoo = true;
	    }
	/** 
	 * 初始化 
	 * */  
	public void initView(){
		refresh_view.setOnRefreshListener(this);
		storyAdapter = new MethodAdapter(getApplicationContext());
		user_id = SaveUserInfo.getUserId(this);
		encryption_key = ToolUtils.getEncryptionKey();
		imgPath = MklHttpClient.serverURL;
		lruCache = ImageCache.GetLruCache(getApplicationContext());
		curr_page = 1;
		//初始化数据
		getStoryInfoResponse(String.valueOf(curr_page));
	}
	@Click void btn_back(){
		this.finish();
	}
	@Background
	void getStoryInfoResponse(String curr_no){
		// The data manager returns null when there is no response; any other value is parsed as
		// JSON from its toString.
		Object data = LBDataManager.getStoryInfo(encryption_key,user_id,curr_no);
		if(data==null){
			showDialog();
		}else{
			StoryInfoMsgS2C response = JSON.parseObject(data.toString(), StoryInfoMsgS2C.class);  
	        System.out.println(response.toString());
	        storyInfoUpdate(response);
		}
	}
	
	@UiThread
	void showDialog(){
		DisplayUtil.showToast(getResources().getString(R.string.system_error_hint), this);
		pullFailed();
	}
	
	/** A refresh or load more that got no page ends as failed; a failed load more asks for the same page next time. */
	void pullFailed(){
		if(repush==1){
			pullToRefreshManager.refreshFinish(1);
		}else if(repush==2){
			pullToLoadManager.loadmoreFinish(1);
			curr_page = curr_page-1;
		}
		repush = 0;
	}
	
	boolean showMessageBoo = true;
	@UiThread void storyInfoUpdate(StoryInfoMsgS2C response){
		// msg 0 means success; any other value shows the server's msginfo and goes through
		// pullFailed.
		if(response.msg == 0){
			if(repush==0){
				// First load: the response list becomes the adapter's data and the adapter is set
				// on the list view.
				curr_page = 1;
				storyList = response.information_list; 
				storyAdapter.bindData(storyList,imgPath);
				story_listview.setAdapter(storyAdapter);
				storyAdapter.notifyDataSetChanged();
			}else if(repush==1){
				storyList.clear();
				storyList = response.information_list; 
				storyAdapter.bindData(storyList,imgPath);
				story_listview.setAdapter(storyAdapter);
				storyAdapter.notifyDataSetChanged();
				// 0 tells the refresh layout the reload succeeded.
				pullToRefreshManager.refreshFinish(0);
				repush = 0;
			}else if(repush==2){
				// Load more appends to the current list and rebinds; setAdapter resets the scroll
				// position, so setSelection moves to BLApplication.offset.
				storyList.addAll(response.information_list); 
				storyAdapter.bindData(storyList,imgPath);
				story_listview.setAdapter(storyAdapter);
				story_listview.setSelection(BLApplication.offset);
				pullToLoadManager.loadmoreFinish(0);
				storyAdapter.notifyDataSetChanged();
				repush = 0;
			}
			 story_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
					}
				});
		}else{
			DisplayUtil.showToast(response.msginfo, this);
			pullFailed();
		}
	}
	
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		pullToRefreshManager = pullToRefreshLayout;
		// The layout is kept so the result handlers can finish it with 0 on success or 1 on
		// failure.
		repush = 1;
		curr_page = 1;
		getStoryInfoResponse(String.valueOf(curr_page));
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		pullToLoadManager = pullToRefreshLayout;
		repush = 2;
		// The page rises before the request, e.g. 2 to 3; if the fetch fails, pullFailed returns
		// it to 2.
		curr_page = curr_page+1;
		getStoryInfoResponse(String.valueOf(curr_page));
	} 
}

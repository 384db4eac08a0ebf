/*
 * Shows a paged list of posts fetched through LBDataManager, topped by a cycling image banner that
 * is built from the first successful response that carries banner items. Each fetch runs off the
 * main thread through AndroidAnnotations' @Background. Its JSON answer is parsed with fastjson and
 * passed to a @UiThread method that replaces or appends the list. Which of the two happens depends
 * on repush, which onRefresh and onLoadMore set before fetching; shitInfoUpdate or pullFailed sets
 * it back to 0 afterwards. Tapping a banner image or a list row opens a detail screen with that
 * item's title, formatted time and id as extras.
 */
package com.example.lbquitsmoke.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.androiddevelop.cycleviewpager.lib.CycleViewPager;
import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.example.lbquitsmoke.BLApplication;
import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.activity.utils.ToolUtils;
import com.example.lbquitsmoke.adapter.ShitAdapter;
import com.example.lbquitsmoke.db.data.LBDataManager;
import com.example.lbquitsmoke.db.save.data.SaveUserInfo;
import com.example.lbquitsmoke.net.msg.user.ShitListMsgS2C;
import com.example.lbquitsmoke.net.msg.user.bean.ShitBean;
import com.example.lbquitsmoke.parser.utils.DisplayUtil;
import com.example.lbquitsmoke.widget.PullToRefreshLayout;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.stevenhu.android.viewpager.bean.ADInfo;
import com.stevenhu.android.viewpager.bean.ViewFactory;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@SuppressWarnings("deprecation")
@EActivity(R.layout.activity_interact_shit)
public class InteractShitActivity extends Activity implements PullToRefreshLayout.OnRefreshListener{
	@ViewById(R.id.btn_back)
	ImageView btn_back;
	@ViewById(R.id.refresh_view)
	public PullToRefreshLayout refresh_view;
	@ViewById(R.id.shit_listview)
	public ListView shit_listview;
	@ViewById(R.id.btn_publish_shit)
	public LinearLayout btn_publish_shit;
	
	private LinearLayout shitLinearLayout;
	private ShitAdapter shitAdapter;
	/**
	 * Static, so these values are shared by every instance; initView fills them before each fetch
	 * reads them.
	 */
	private static String user_id;
	private static String encryption_key,title,content;
	private ArrayList<ShitBean> shitList = new ArrayList<ShitBean>();
	private CycleViewPager cycleViewPager;
	/**
	 * Stays true until a response with banner items has built the banner, so later pages and
	 * refreshes do not add banner entries again.
	 */
	private boolean isGinfos = true;
	private List<ImageView> views = new ArrayList<ImageView>();
	private List<ADInfo> infos = new ArrayList<ADInfo>();
	private String[] imageUrls = {
			"http://img.taodiantong.cn/v55183/infoimg/2013-07/130720115322ky.jpg"};
	/**
	 * One-based page number, sent to the server as a string.
	 */
	private int curr_page;
	/**
	 * Fetch mode: 0 for initView's plain load, REFRESH for pull down, LOAD for load more.
	 */
	public int repush=0;
	private static final int REFRESH=1;
	private static final int LOAD=2;
	/**
	 * The layouts passed to the latest onRefresh and onLoadMore, kept so their pull animation can
	 * be ended when the answer arrives.
	 */
	private PullToRefreshLayout pullToRefreshManager;
	private PullToRefreshLayout pullToLoadManager;
	private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {
		@Override
		public void onImageClick(ADInfo info, int position, View imageView) {
			// In cycle mode the pager holds an extra copy of the last item at index 0 (see
			// initialize), so the position is shifted back by one; position 1 maps to infos index
			// 0.
			if (cycleViewPager.isCycle()) {
				position = position - 1;
				Intent itemIntent = new Intent(getApplicationContext(),
						InteractShitWebsitReplayActivity_.class);
				itemIntent.putExtra("title", infos.get(position).getTitle());
				itemIntent.putExtra("create_time",ToolUtils.TimeToDate(infos.get(position).getCreate_time()));
				itemIntent.putExtra("img_url", infos.get(position).getImg_url());
				itemIntent.putExtra("id",String.valueOf(infos.get(position).getId()));
				startActivity(itemIntent);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// initView runs here and again in onResume, and each run builds a new adapter and requests
		// page 1.
		initView();
		configImageLoader();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		initView();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isGinfos = true;
	}

	/**
	 * Reads the user id and encryption key into the static fields that getShitInfoResponse sends,
	 * so it must run before any fetch.
	 */
	public void initView(){
		user_id = SaveUserInfo.getUserId(InteractShitActivity.this);
		encryption_key = ToolUtils.getEncryptionKey();
		refresh_view.setOnRefreshListener(this);
		shitAdapter = new ShitAdapter(getApplicationContext());
		curr_page=1;
		getShitInfoResponse(String.valueOf(curr_page));
	}
	
	@SuppressLint("NewApi")
	private void initialize(List<ADInfo> infos) {
		cycleViewPager = (CycleViewPager) getFragmentManager()
				.findFragmentById(R.id.fragment_cycle_viewpager_content);

		/* add head and bottom img_url */
		views.add(ViewFactory.getImageView(this, infos.get(infos.size() - 1)
				.getImg_url()));
		for (int i = 0; i < infos.size(); i++) {
			views.add(ViewFactory
					.getImageView(this, infos.get(i).getImg_url()));
		}
		views.add(ViewFactory.getImageView(this, infos.get(0).getImg_url()));

		cycleViewPager.setCycle(true);
		cycleViewPager.setData(views, infos, mAdCycleViewListener);
		cycleViewPager.setWheel(true);
		cycleViewPager.setTime(2000);
		cycleViewPager.setIndicatorCenter();
	}
	
	/**
	 * Sets up the process-wide ImageLoader singleton with stub, empty-URI and failure images,
	 * memory and disk caching, MD5 disk file names and LIFO order, so the newest request is loaded
	 * first.
	 */
	private void configImageLoader() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.icon_stub)
				.showImageForEmptyUri(R.drawable.icon_empty)
				.showImageOnFail(R.drawable.icon_error)
				.cacheInMemory(true).cacheOnDisc(true).build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.defaultDisplayImageOptions(options)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();

		ImageLoader.getInstance().init(config);
	}
	
	@Click
	void btn_publish_shit(){
		Intent intent = new Intent(getApplicationContext(),InteractAddShitActivity_.class);
		startActivity(intent);
	}
	
	@Click
	void btn_back(){
		finish();
	}
	
	/**
	 * A null answer from LBDataManager counts as a failed request and goes to showDialog; anything
	 * else is parsed into ShitListMsgS2C and handed to the UI thread.
	 */
	@Background
	void getShitInfoResponse(String curr_page) {
		Object data = LBDataManager.getShitList(encryption_key, user_id,
				curr_page);
		if (null==data) {
			showDialog();
		} else {
			ShitListMsgS2C response = JSON.parseObject(data.toString(),
					ShitListMsgS2C.class);
			System.out.println(response.toString());
			shitInfoUpdate(response);
		}
	}

	@UiThread
	void showDialog() {
		DisplayUtil.showToast(
				getResources().getString(R.string.system_error_hint), this);
		pullFailed();
	}

	/** A refresh or load more that got no page ends as failed; a failed load more asks for the same page next time. */
	void pullFailed() {
		// A load more that moved curr_page from 2 to 3 and then failed sets it back to 2, so the
		// next pull asks for page 3 again.
		if (repush==REFRESH) {
			pullToRefreshManager.refreshFinish(1);
		} else if (repush==LOAD) {
			pullToLoadManager.loadmoreFinish(1);
			curr_page--;
		}
		repush=0;
	}

	@UiThread
	void shitInfoUpdate(ShitListMsgS2C response) {
		// msg 0 means success; any other value shows the server's msginfo and ends the pending
		// pull as failed.
		if (response.msg==0) {
			if (isGinfos) {
				List<ADInfo> infosResponse = response.information_list_lanbai;
				// Copies each banner entry into a new ADInfo and builds the banner once; an empty
				// banner list leaves isGinfos true so a later response can still build it.
				if (infosResponse.size() > 0) {
					for (int i=0;i<infosResponse.size();i++) {
						ADInfo adInfo = new ADInfo();
						adInfo.setId(infosResponse.get(i).getId());
						adInfo.setTitle(infosResponse.get(i).getTitle());
						adInfo.setImg_url(infosResponse.get(i).getImg_url());
						adInfo.setCreate_time(infosResponse.get(i).getCreate_time());
						adInfo.setTotal(infosResponse.get(i).getTotal());
						infos.add(adInfo);
					}
					initialize(infos);
					isGinfos=false;
				}
			}
			// The plain load from initView replaces the list and resets paging to page 1.
			if (repush==0) {
				curr_page=1;
				shitList = response.information_list;
				shitAdapter.bindData(shitList);
				shit_listview.setAdapter(shitAdapter);
				shitAdapter.notifyDataSetChanged();
			}else if (repush==REFRESH) {
				shitList.clear();
				shitList = response.information_list;
				shitAdapter.bindData(shitList);
				shit_listview.setAdapter(shitAdapter);
				shitAdapter.notifyDataSetChanged();
				pullToRefreshManager.refreshFinish(0);
				repush=0;
			} else if (repush==LOAD) {
				// Load more appends the new page to the list already shown and then restores the
				// scroll position from BLApplication.offset.
				shitList.addAll(response.information_list);
				shitAdapter.bindData(shitList);
				shit_listview.setAdapter(shitAdapter);
				shit_listview.setSelection(BLApplication.offset);
				pullToLoadManager.loadmoreFinish(0);
				shitAdapter.notifyDataSetChanged();
				repush=0;
			}
		}else{
			DisplayUtil.showToast(response.msginfo, this);
			pullFailed();
		}
		// The listener reads shitList when the row is clicked, so it follows whatever list the
		// latest replace or append left in place.
		shit_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent itemIntent = new Intent(getApplicationContext(),InteractShitReplayActivity_.class);
				itemIntent.putExtra("title", shitList.get(position).content);
				itemIntent.putExtra("create_time",ToolUtils.TimeToDate(shitList.get(position).create_time));
				itemIntent.putExtra("id",shitList.get(position).id);
				startActivity(itemIntent);
			}
		});
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		pullToRefreshManager = pullToRefreshLayout;
		repush = REFRESH;
		// A refresh always restarts at page 1, whatever page load more had reached.
		curr_page=1;
		getShitInfoResponse(String.valueOf(curr_page));
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		pullToLoadManager = pullToRefreshLayout;
		repush = LOAD;
		// The page is raised before the fetch; pullFailed lowers it again if the answer does not
		// come back as a success.
		curr_page++;
		getShitInfoResponse(String.valueOf(curr_page));
	}
}

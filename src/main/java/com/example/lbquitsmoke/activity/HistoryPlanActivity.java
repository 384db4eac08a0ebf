/*
 * Shows the signed-in user's past quit-smoking plans as a paged list with pull-to-refresh and
 * load-more. Each page is fetched by getHistoryListResponse on a background thread, using the
 * stored user id and encryption key, and the JSON reply goes to historyListUpdate on the UI
 * thread. That method replaces or extends historyPlanList depending on the repush mode that
 * onRefresh or onLoadMore set beforehand. A null fetch or a non-zero msg goes through pullFailed,
 * which ends the pull animation and resets repush. Tapping a row opens the detail screen with that
 * row's plan id.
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
import com.example.lbquitsmoke.adapter.HistoryPlanAdapter;
import com.example.lbquitsmoke.db.data.LBDataManager;
import com.example.lbquitsmoke.db.save.data.SaveUserInfo;
import com.example.lbquitsmoke.net.msg.user.HistoryPlanListMsgS2C;
import com.example.lbquitsmoke.net.msg.user.bean.HistoryPlanBean;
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

@EActivity(R.layout.activity_history_plan)
public class HistoryPlanActivity extends Activity implements PullToRefreshLayout.OnRefreshListener {
	/**
	 * Values of repush for a pull-down refresh and a pull-up load; 0 means a plain load started
	 * from initView.
	 */
	private static final int	REFRESH		= 1;
	private static final int	LOAD		= 2;
	private static String		title;
	private static String		content;
	private static String		user_id;
	private static String		encryption_key;

	@ViewById(R.id.btn_back)
	ImageView					btn_back;
	@ViewById(R.id.btn_publish_shit)
	public LinearLayout			btn_publish_shit;

	@ViewById(R.id.history_listview)
	public ListView				history_listview;
	@ViewById(R.id.refresh_view)
	public PullToRefreshLayout	refresh_view;

	private ArrayList<HistoryPlanBean>				historyPlanList = new ArrayList<HistoryPlanBean>();
	/**
	 * Page number sent to the server as a string; initView and onRefresh set it to 1, onLoadMore
	 * adds one, and pullFailed takes that one back when a load fails.
	 */
	private int												curr_page;
	private boolean											isGinfos			= true;
	/**
	 * The layouts handed to onRefresh and onLoadMore, kept so the response handlers can end the
	 * matching animation; each is used only while repush names its mode.
	 */
	private PullToRefreshLayout								pullToRefreshManager, pullToLoadManager;
	private HistoryPlanAdapter								historyPlanAdapter;
	private LinearLayout									shitLinearLayout;
	private CycleViewPager									cycleViewPager;
	private List<ImageView>									views				= new ArrayList<ImageView>();
	private List<ADInfo>									infos				= new ArrayList<ADInfo>();
	/**
	 * onRefresh or onLoadMore sets this, and it goes back to 0 once the matching branch in
	 * historyListUpdate has run or pullFailed has ended the pull. It decides whether a response
	 * replaces the list or is appended to it.
	 */
	public int												repush				= 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void onStart() {
		super.onStart();
		// initView runs here and again in onResume, so each time the activity comes to the front a
		// new adapter is built and page 1 is requested.
		initView();
		// ImageLoader is a process-wide singleton, so this configures it for the whole app on
		// every start of this activity.
		configImageLoader();
	}

	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		initView();
	};

	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isGinfos = true;
	}

	public void initView() {
		user_id = SaveUserInfo.getUserId(this);
		encryption_key = ToolUtils.getEncryptionKey();
		refresh_view.setOnRefreshListener(this);
		// A fresh adapter replaces any earlier one; historyListUpdate binds data to it and
		// attaches it to the list view.
		historyPlanAdapter = new HistoryPlanAdapter(getApplicationContext());
		curr_page = 1;
		getHistoryListResponse(String.valueOf(curr_page));
	}

	@SuppressLint("NewApi")
	private void initialize(List<ADInfo> infos) {
		cycleViewPager = (CycleViewPager)getFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_content);
		// 将最后一个ImageView添加进来
		views.add(ViewFactory.getImageView(this, infos.get(infos.size() - 1).getImg_url()));
		for (int i = 0; i < infos.size(); i++) {
			views.add(ViewFactory.getImageView(this, infos.get(i).getImg_url()));
		}
		// 将第一个ImageView添加进来
		views.add(ViewFactory.getImageView(this, infos.get(0).getImg_url()));
		// 设置循环，在调用setData方法前调用
		cycleViewPager.setCycle(true);
		// 设置数据
		cycleViewPager.setData(views, infos, mAdCycleViewListener);
		// 设置轮播
		cycleViewPager.setWheel(true);
		// 设置轮播时间
		cycleViewPager.setTime(2000);
		// 设置圆点指示图标组居中显示
		cycleViewPager.setIndicatorCenter();
	}

	/**
	 * 配置ImageLoder
	 */
	private void configImageLoader() {
		// 初始化ImageLoader
		@SuppressWarnings("deprecation")
		DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.icon_stub) // 设置图片下载期间显示的图片
		.showImageForEmptyUri(R.drawable.icon_empty) // 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.icon_error) // 设置图片加载/解码过程中错误时候显示的图片
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
		.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
		.build();

		// Downloads run below normal thread priority, each image is kept at one size in the memory
		// cache, disk cache files are named by an MD5 of the URI, and the newest requests are
		// served first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
			.defaultDisplayImageOptions(options)
			.threadPriority(Thread.NORM_PRIORITY - 2)
			.denyCacheImageMultipleSizesInMemory()
			.discCacheFileNameGenerator(new Md5FileNameGenerator())
			.tasksProcessingOrder(QueueProcessingType.LIFO) // 设置图片下载和显示的工作队列排序
			.build();
		ImageLoader.getInstance().init(config);
	}

	@Click
	void btn_publish_shit() {
		Intent intent = new Intent(getApplicationContext(), InteractAddShitActivity_.class);
		startActivity(intent);
	}

	@Click
	void btn_back() {
		finish();
	}

	@Background
	void getHistoryListResponse(String curr_page) {
		// Runs off the UI thread; a null result is treated as a failed request and ends any pull
		// in progress through showDialog.
		Object data = LBDataManager.getHistoryPlanList(encryption_key, user_id, curr_page);
		if (data == null) {
			showDialog();
		} else {
			// The reply is parsed into HistoryPlanListMsgS2C; historyListUpdate is marked to run
			// on the UI thread because it touches views.
			HistoryPlanListMsgS2C response = JSON.parseObject(data.toString(), HistoryPlanListMsgS2C.class);
			System.out.println(response.toString());
			historyListUpdate(response);
		}
	}

	@UiThread
	void showDialog() {
		DisplayUtil.showToast(getResources().getString(R.string.system_error_hint), this);
		// Without this, a failed refresh or load would leave its animation running and repush set,
		// so the next plain response would be handled as a pull.
		pullFailed();
	}

	/** A refresh or load more that got no page ends as failed; a failed load more asks for the same page next time. */
	void pullFailed() {
		if (repush == REFRESH) {
			pullToRefreshManager.refreshFinish(1);
		} else if (repush == LOAD) {
			pullToLoadManager.loadmoreFinish(1);
			// A failed load of page 3 leaves curr_page at 2, and the next onLoadMore raises it to
			// 3 again.
			curr_page--;
		}
		repush = 0;
	}

	@UiThread
	void historyListUpdate(HistoryPlanListMsgS2C response) {
		// msg 0 marks success; any other value shows the server's msginfo text and ends the pull
		// as failed.
		if (response.msg == 0) {
			// With repush 0 the reply comes from initView, so the list is replaced by page 1 and
			// no pull animation needs ending.
			if (repush == 0) {
				curr_page = 1;
				historyPlanList = response.quit_smoke_history_list;
				historyPlanAdapter.bindData(historyPlanList);
				history_listview.setAdapter(historyPlanAdapter); // 插入数据
				historyPlanAdapter.notifyDataSetChanged();

			} else if (repush == REFRESH) {
				// Clearing empties the list object the adapter held before, then the field points
				// at the new page-1 list, so all earlier loaded pages are dropped.
				historyPlanList.clear();
				historyPlanList = response.quit_smoke_history_list;
				historyPlanAdapter.bindData(historyPlanList);
				history_listview.setAdapter(historyPlanAdapter); // 插入数据
				historyPlanAdapter.notifyDataSetChanged();
				pullToRefreshManager.refreshFinish(0);
				repush = 0;

			} else if (repush == LOAD) {
				// Load-more appends the new page to the rows kept so far, so 10 new rows after 20
				// give 30; setSelection then moves to BLApplication.offset, since setAdapter alone
				// returns the list to its top.
				historyPlanList.addAll(response.quit_smoke_history_list);
				historyPlanAdapter.bindData(historyPlanList);
				history_listview.setAdapter(historyPlanAdapter); // 插入数据
				history_listview.setSelection(BLApplication.offset);
				pullToLoadManager.loadmoreFinish(0);
				historyPlanAdapter.notifyDataSetChanged();
				repush = 0;
			}
		} else {
			DisplayUtil.showToast(response.msginfo, this);
			pullFailed();
		}
		// The listener is set again after every response; it reads historyPlanList when a row is
		// tapped, so position indexes the current list.
		history_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent itemIntent = new Intent(getApplicationContext(), HistoryPlanDetailActivity_.class);
				// 将item数据中的id提取出来，传给下个页面
				itemIntent.putExtra("quit_smoke_plan_id", historyPlanList.get(position).quit_smoke_plan_id);

				startActivity(itemIntent);
			}
		});
	}

	private CycleViewPager.ImageCycleViewListener	mAdCycleViewListener	= new CycleViewPager.ImageCycleViewListener() {

																				@Override
																				public void onImageClick(ADInfo info,
																					int position, View imageView) {
																					if (cycleViewPager.isCycle()) {
																						position = position - 1;
																						Intent itemIntent = new Intent(
																							getApplicationContext(),
																							InteractShitWebsitReplayActivity_.class);
																						itemIntent.putExtra("title",
																							infos.get(position).getTitle());
																						itemIntent.putExtra("create_time",
																							ToolUtils.TimeToDate(infos.get(
																								position).getCreate_time()));
																						itemIntent.putExtra("img_url",
																							infos.get(position).getImg_url());
																						itemIntent.putExtra("id",
																							String.valueOf(infos.get(position).getId()));
																						startActivity(itemIntent);
																					}

																				}

																			};

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// 下拉刷新操作
		pullToRefreshManager = pullToRefreshLayout;
		// repush must be set before the request so historyListUpdate takes the REFRESH branch; the
		// layout is kept so refreshFinish can be called on it.
		repush = REFRESH;
		// A refresh always restarts paging from page 1.
		curr_page = 1;
		getHistoryListResponse(String.valueOf(curr_page));

	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// 加载操作
		pullToLoadManager = pullToRefreshLayout;
		repush = LOAD;
		// The page is advanced before the request; a failed load steps it back in pullFailed.
		curr_page++;
		getHistoryListResponse(String.valueOf(curr_page));
	}
}

/*
 * Shows a paged list of stories from LBDataManager.getStopStoryList with pull to refresh and load
 * more; one button opens InteractAddShitActivity_, and tapping a row opens
 * InteractStopStoryDetailActivity_ with that row's fields as extras. Requests run on a background
 * thread, fastjson parses the answer and a @UiThread method binds it, while a null answer goes to
 * showDialog. repush, with the REFRESH and LOAD codes, decides whether a page replaces or extends
 * stopstoryList and which gesture to end. initView runs from both onStart and onResume, so page 1
 * is requested twice each time the screen becomes visible.
 */
package com.example.lbquitsmoke.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.example.lbquitsmoke.adapter.StopStoryAdapter;
import com.example.lbquitsmoke.db.data.LBDataManager;
import com.example.lbquitsmoke.db.save.data.SaveUserInfo;
import com.example.lbquitsmoke.net.msg.user.StopStoryMsgS2C;
import com.example.lbquitsmoke.net.msg.user.bean.StopStoryBean;
import com.example.lbquitsmoke.parser.utils.DisplayUtil;
import com.example.lbquitsmoke.widget.PullToRefreshLayout;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_interact_stopstory)
public class InteractStopStoryActivity extends Activity implements
		PullToRefreshLayout.OnRefreshListener {

	private static String title;
	@ViewById(R.id.btn_back)
	ImageView btn_back;
	@ViewById(R.id.refresh_view)
	public PullToRefreshLayout refresh_view;
	@ViewById(R.id.stop_story_listview)
	public ListView stop_story_listview;

	private static String user_id;
	private static String encryption_key;
	private static String content;
	private LinearLayout shitLinearLayout;

	/**
	 * Source of both the adapter rows and the extras sent on a tap; the first load and refresh
	 * swap in the response's list, and load more appends to it.
	 */
	private ArrayList<StopStoryBean> stopstoryList = new ArrayList<StopStoryBean>();

	/**
	 * 0 means no gesture is pending; otherwise it holds REFRESH or LOAD until the answer or
	 * failure resets it.
	 */
	public int repush = 0;
	/**
	 * Last requested page, for example 1 after initView and 2 after one load more.
	 */
	private int curr_page;
	private StopStoryAdapter stopStoryAdapter;

	private PullToRefreshLayout pullToRefreshManager;
	private PullToRefreshLayout pullToLoadManager;

	/**
	 * Values stored in repush to mark a pull-to-refresh or a load-more gesture.
	 */
	private static final int REFRESH = 1;
	private static final int LOAD = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		initView();
		// This runs before any result is bound, because stopStoryUpdate is posted to the main
		// thread and cannot run until onStart returns.
		configImageLoader();
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		// Runs after onStart's initView, so each return from the add or detail screen builds a new
		// adapter and asks for page 1 again.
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
	}

	public void initView() {
		// Unlike a gesture, this leaves repush as it is, so with no gesture pending the answer
		// replaces the list.
		user_id = SaveUserInfo
				.getUserId(InteractStopStoryActivity.this);
		encryption_key = ToolUtils.getEncryptionKey();
		refresh_view.setOnRefreshListener(this);
		stopStoryAdapter = new StopStoryAdapter(getApplicationContext());
		curr_page = 1;
		getStopStoryResponse(String.valueOf(curr_page));
	}

	private void configImageLoader() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.icon_stub)
				.showImageForEmptyUri(R.drawable.icon_empty)
				.showImageOnFail(R.drawable.icon_error).cacheInMemory(true)
				.cacheOnDisc(true)
				.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.defaultDisplayImageOptions(options)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		ImageLoader.getInstance().init(config);
	}

	@Click
	void btn_publish_shit() {
		// No result is read back; the list only changes through the reloads that onStart and
		// onResume trigger.
		Intent intent = new Intent(getApplicationContext(),
				InteractAddShitActivity_.class);
		startActivity(intent);
	}

	@Click
	void btn_back() {
		finish();
	}

	@Background
	void getStopStoryResponse(String curr_page) {
		Object data = LBDataManager.getStopStoryList(encryption_key, user_id,
				curr_page);
		// A null result is treated as a failed request: the generic error toast is shown and a pull
		// ends as failed.
		if (data == null) {
			showDialog();
		} else {
			StopStoryMsgS2C response = JSON.parseObject(data.toString(),
					StopStoryMsgS2C.class);
			System.out.println(response.toString());
			stopStoryUpdate(response);
		}
	}

	@UiThread
	void showDialog() {
		DisplayUtil.showToast(getResources().getString(R.string.system_error_hint), this);
		pullFailed();
	}

	/** A refresh or load more that got no page ends as failed; a failed load more asks for the same page next time. */
	void pullFailed() {
		if (repush == REFRESH) {
			pullToRefreshManager.refreshFinish(1);
		} else if (repush == LOAD) {
			pullToLoadManager.loadmoreFinish(1);
			curr_page = curr_page - 1;
		}
		repush = 0;
	}

	@UiThread
	void stopStoryUpdate(StopStoryMsgS2C response) {
		if (response.msg == 0) {
			// With no gesture pending, the page is reset to 1 and the response's list replaces the
			// rows.
			if (repush == 0) {
				curr_page = 1;
				stopstoryList = response.stop_story_list;
				stopStoryAdapter.bindData(response.stop_story_list);
				stop_story_listview.setAdapter(stopStoryAdapter);
				stopStoryAdapter.notifyDataSetChanged();
			} else if (repush == REFRESH) {
				// The old list is emptied, then replaced by the new page-1 list, and
				// refreshFinish(0) ends the gesture as a success.
				stopstoryList.clear();
				stopstoryList = response.stop_story_list;
				stopStoryAdapter.bindData(response.stop_story_list);
				stop_story_listview.setAdapter(stopStoryAdapter);
				stopStoryAdapter.notifyDataSetChanged();
				pullToRefreshManager.refreshFinish(0);
				repush = 0;

			} else if (repush == LOAD) {
				// Load more appends the new page, rebinds the whole list and scrolls to
				// BLApplication.offset before ending the gesture.
				stopstoryList.addAll(response.stop_story_list);
				stopStoryAdapter.bindData(stopstoryList);
				stop_story_listview.setAdapter(stopStoryAdapter);
				stop_story_listview.setSelection(BLApplication.offset);
				pullToLoadManager.loadmoreFinish(0);
				stopStoryAdapter.notifyDataSetChanged();
				repush = 0;
			}

		} else {
			// A nonzero msg shows the server's msginfo and ends any pending gesture as failed.
			DisplayUtil.showToast(response.msginfo, this);
			pullFailed();
		}

		// A new listener is set after every answer, success or not; it reads stopstoryList only
		// when a row is tapped, so it sees the latest rows.
		stop_story_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent itemIntent = new Intent(getApplicationContext(),
						InteractStopStoryDetailActivity_.class);
				// position is used directly as the index into stopstoryList, which lines up
				// because this class adds no header view to the list.
				itemIntent.putExtra("id", stopstoryList.get(position).id);
				itemIntent.putExtra("isPraise",
						stopstoryList.get(position).isPraise);
				itemIntent.putExtra("praiseNum",
						stopstoryList.get(position).praiseNum);
				itemIntent.putExtra("title", stopstoryList.get(position).title);
				itemIntent.putExtra("imgUrl",
						stopstoryList.get(position).imgUrl);

				startActivity(itemIntent);
			}

		});
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		pullToRefreshManager = pullToRefreshLayout;
		repush = REFRESH;
		curr_page = 1;
		getStopStoryResponse(String.valueOf(curr_page));
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		pullToLoadManager = pullToRefreshLayout;
		repush = LOAD;
		curr_page = curr_page + 1;

		getStopStoryResponse(String.valueOf(curr_page));
	}

}

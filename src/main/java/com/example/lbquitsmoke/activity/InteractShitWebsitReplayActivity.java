/*
 * Shows the replies to one post, named by the "id" intent extra, under a header built from the
 * post text, the "img_url" picture and the "create_time" extra, and lets the user post a new
 * reply. Each request runs on a background thread through LBDataManager. fastjson parses the
 * answer and hands it to a @UiThread method that binds the list, and a null answer goes to
 * showDialog instead. The repush field records what started a load (0 first load or reload, 1 pull
 * to refresh, 2 load more), and shitReplayUpdate and pullFailed read it to replace or append the
 * list and to end that gesture. Posting shows a full-window overlay until the answer arrives, and
 * success reloads page 1.
 */
package com.example.lbquitsmoke.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.example.lbquitsmoke.BLApplication;
import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.activity.utils.ToolUtils;
import com.example.lbquitsmoke.adapter.ShitReplayAdapter;
import com.example.lbquitsmoke.db.data.LBDataManager;
import com.example.lbquitsmoke.db.save.data.SaveUserInfo;
import com.example.lbquitsmoke.image.utils.ImageCache;
import com.example.lbquitsmoke.net.msg.user.ReplayShitMsgS2C;
import com.example.lbquitsmoke.net.msg.user.ShitReplayListMsgS2C;
import com.example.lbquitsmoke.net.msg.user.bean.ShitReplayBean;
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

@EActivity(R.layout.activity_interact_shitwebsitreplay)
public class InteractShitWebsitReplayActivity extends Activity implements
		PullToRefreshLayout.OnRefreshListener {

	@ViewById(R.id.btn_back)
	ImageView btn_back;
	@ViewById(R.id.refresh_view)
	public PullToRefreshLayout refresh_view;
	@ViewById(R.id.story_listview_replay)
	public ListView story_listview_replay;
	@ViewById(R.id.btn_publish_shit_replay)
	public Button btn_publish_shit_replay;
	@ViewById(R.id.et_replay_content)
	EditText et_replay_content;
	
	

	private View popupUI;// 弹出页面的布局
	private PopupWindow popup;// 弹出框的定义

	/**
	 * These are static, so every instance of this activity shares them; initView sets user_id,
	 * encryption_key, ridicule_id and photo_img before any request reads them.
	 */
	private static String user_id;
	private static String encryption_key;
	private static String ridicule_id;
	private static String user_grade;
	private static String smoke_time;
	private static String photo_img;
	private static String replay_content;
	private static String IMAGEHOME;
	private LinearLayout shitLinearLayout;

	/**
	 * Rows shown in the list: after a first load or refresh this is the response's own list
	 * object, and load more appends to it in place.
	 */
	private ArrayList<ShitReplayBean> information_list = new ArrayList<ShitReplayBean>();

	/**
	 * 0 means no gesture is pending, 1 a refresh and 2 a load more; it is set just before the
	 * request and read when the answer or failure arrives.
	 */
	public int repush = 0;
	/**
	 * Last requested page; load more raises it before asking, so after the first load (1) the next
	 * load more asks for "2".
	 */
	private int curr_page;
	private ShitReplayAdapter shitReplayAdapter;
	private LruCache<String, Bitmap> lruCache;

	/**
	 * Both are null until the first gesture; they are only dereferenced when repush is 1 or 2, and
	 * the same callback sets them together with repush.
	 */
	private PullToRefreshLayout pullToLoadManager;
	private PullToRefreshLayout pullToRefreshManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set at creation so the first successful list answer adds the header view once;
		// shitReplayUpdate clears it.
		BLApplication.firstShitHeaderBoo = true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so coming back to this screen re-reads the extras, builds a new
		// adapter and reloads page 1.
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
	}

	public void initView() {
		configImageLoader();
		// Without a network only the dialog appears: no listener is set and nothing is loaded.
		if (!ToolUtils.checkNet(this)) {
			ToolUtils.alertDialog(this);
		} else {
			user_id = SaveUserInfo.getUserId(InteractShitWebsitReplayActivity.this);
			encryption_key = ToolUtils.getEncryptionKey();
			refresh_view.setOnRefreshListener(this);

			shitReplayAdapter = new ShitReplayAdapter(getApplicationContext());

			curr_page = 1;
			ridicule_id = getIntent().getStringExtra("id");
			photo_img = getIntent().getStringExtra("img_url");

			lruCache = ImageCache.GetLruCache(getApplicationContext());
			// The page number travels as a decimal string, for example 1 becomes "1".
			getShitReplayResponse(String.valueOf(curr_page), ridicule_id);
		}
	}

	@Click
	void btn_publish_shit_replay() {
		if (!ToolUtils.checkNet(this)) {
			ToolUtils.alertDialog(this);
		} else {
			// Ignores repeated taps that ToolUtils.isFastDoubleClick reports as too quick.
			if (!ToolUtils.isFastDoubleClick()) {

				replay_content = et_replay_content.getText().toString();
				// Only an exactly empty text is rejected; text made only of spaces is sent.
				if (replay_content.equals("") || replay_content == null) {
					DisplayUtil.showToast("请输入回复内容~",
							getApplicationContext());
				} else {
					// The overlay is dismissed in replayShitUpdate when the server answers, or in
					// showDialog when no answer comes.
					createPopUp();
					replayShitResponse(ridicule_id, replay_content);
				}
			}
		}
	}

	@Click
	void btn_back() {
		finish();
	}

	@Background
	void replayShitResponse(String ridicule_id, String contents) {
		Object data = LBDataManager.replayPublishShit(encryption_key, user_id,
				ridicule_id, contents);
		// A null result means no answer: showDialog shows the error toast, closes the overlay and
		// ends any pull.
		if (data == null) {
			showDialog();
		} else {
			ReplayShitMsgS2C response = JSON.parseObject(data.toString(),
					ReplayShitMsgS2C.class);
			System.out.println(response.toString());
			replayShitUpdate(response);
		}
	}

	@UiThread
	void replayShitUpdate(ReplayShitMsgS2C response) {
		// msg 0 is success. On success page 1 is reloaded and replaces the list, the keyboard is
		// hidden and the input is cleared.
		if (response.msg == 0) {
			curr_page = 1;
			getShitReplayResponse(String.valueOf(curr_page), ridicule_id);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is hidden through the window token of the view that currently has
			// focus.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			et_replay_content.setText("");

		} else {
			DisplayUtil.showToast(response.msginfo, this);
		}
		// Runs for both outcomes; createPopUp set popup before the request was sent.
		popup.dismiss();
	}

	@Background
	void getShitReplayResponse(String curr_page, String ridicule_id) {
		Object data = LBDataManager.getShitReplayList(encryption_key, user_id,
				curr_page, ridicule_id);
		if (data == null) {
			showDialog();
		} else {
			ShitReplayListMsgS2C response = JSON.parseObject(data.toString(),
					ShitReplayListMsgS2C.class);
			System.out.println(response.toString());
			shitReplayUpdate(response);
		}
	}

	@UiThread
	void showDialog() {
		DisplayUtil.showToast(getResources().getString(R.string.system_error_hint), this);
		// A list load can fail before any reply was posted, when popup is still null.
		if (popup != null) {
			popup.dismiss();
		}
		pullFailed();
	}

	/** A refresh or load more that got no page ends as failed; a failed load more asks for the same page next time. */
	void pullFailed() {
		if (repush == 1) {
			pullToRefreshManager.refreshFinish(1);
		} else if (repush == 2) {
			pullToLoadManager.loadmoreFinish(1);
			// For example, a load more that asked for page 3 and failed leaves curr_page at 2.
			curr_page = curr_page - 1;
		}
		repush = 0;
	}

	@UiThread
	void shitReplayUpdate(ShitReplayListMsgS2C response) {
		if (response.msg == 0) {
			// A header is inflated and filled on every successful answer, but only the first one
			// is added to the list.
			View view = LayoutInflater.from(this).inflate(
					R.layout.head_shitwebsite_viewpager, null);
			TextView tv_shitrep_title = (TextView) view
					.findViewById(R.id.tv_shitrep_title_website);
			TextView tv_shitrep_time = (TextView) view
					.findViewById(R.id.tv_shitrep_time_website);
			ImageView img_shitrep_pic = (ImageView) view
					.findViewById(R.id.img_shitrep_pic_website);
			ImageLoader.getInstance().displayImage(photo_img, img_shitrep_pic);

			tv_shitrep_title.setText(response.ridicule_content);
			tv_shitrep_time.setText(getIntent().getStringExtra("create_time"));

			// 用这个才能保证只add view once...!!
			if (BLApplication.firstShitHeaderBoo) {
				story_listview_replay.addHeaderView(view);
				BLApplication.firstShitHeaderBoo = false;
			}

			// The first load, or a reload after posting, replaces the rows and resets the page to
			// 1.
			if (repush == 0) {
				curr_page = 1;
				information_list = response.information_list;
				shitReplayAdapter.bindData(response.information_list);
				story_listview_replay.setAdapter(shitReplayAdapter);
				shitReplayAdapter.notifyDataSetChanged();
			} else if (repush == 1) {
				// The old list is emptied, then the field points at the new page-1 list from the
				// response.
				information_list.clear();
				information_list = response.information_list;
				shitReplayAdapter.bindData(response.information_list);
				story_listview_replay.setAdapter(shitReplayAdapter);
				shitReplayAdapter.notifyDataSetChanged();
				pullToRefreshManager.refreshFinish(0);
				repush = 0;

			} else if (repush == 2) {
				// Load more appends the new page, rebinds the whole list and scrolls to the
				// position held in BLApplication.offset; loadmoreFinish(0) ends the gesture as a
				// success.
				information_list.addAll(response.information_list);
				shitReplayAdapter.bindData(information_list);
				story_listview_replay.setAdapter(shitReplayAdapter);
				story_listview_replay.setSelection(BLApplication.offset);
				pullToLoadManager.loadmoreFinish(0);
				shitReplayAdapter.notifyDataSetChanged();
				repush = 0;
			}

		} else {
			// A nonzero msg shows the server's msginfo and ends any pending gesture as failed.
			DisplayUtil.showToast(response.msginfo, this);
			pullFailed();
		}
	}

	/**
	 * Sets up the ImageLoader singleton for every image loaded on this screen: stub, empty and
	 * error drawables, memory and disk caching, MD5-named disk files, LIFO order and lowered
	 * thread priority. initView calls it on each start.
	 */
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

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		pullToRefreshManager = pullToRefreshLayout;
		repush = 1;
		curr_page = 1;
		getShitReplayResponse(String.valueOf(curr_page), ridicule_id);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		pullToLoadManager = pullToRefreshLayout;
		repush = 2;
		curr_page = curr_page + 1;

		getShitReplayResponse(String.valueOf(curr_page), ridicule_id);
	}

	@UiThread
	public void createPopUp() {

		LayoutInflater layoutInflater = LayoutInflater
				.from(getApplicationContext());
		View parent = findViewById(android.R.id.content); // 获得根窗口的ID

		this.popupUI = layoutInflater.inflate(R.layout.layout_upload, null); // 布局设置

		// Width and height are the x and y of BLApplication.getWindowSize(), centred on the
		// content root.
		this.popup = new PopupWindow(this.popupUI, BLApplication
				.getWindowSize().x, BLApplication.getWindowSize().y); // 弹出框的对象实例化
		this.popup.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

}

/*
 * Shows the replies to one post, with a header holding the post's text and time and the poster's
 * name, grade, day count and photo, and lets the user send a reply. The post id and time come from
 * the "id" and "create_time" extras of the Intent that started it. Each list fetch runs in a
 * @Background method through LBDataManager and is parsed with fastjson. A @UiThread update then
 * replaces or appends the replies according to repush, and pullFailed ends a pull that got no
 * page. Sending a reply covers the window with a popup, posts in the background, and on success
 * reloads page 1 and clears the input.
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
import com.example.lbquitsmoke.image.utils.CircularImage;
import com.example.lbquitsmoke.image.utils.ImageCache;
import com.example.lbquitsmoke.net.msg.user.ReplayShitMsgS2C;
import com.example.lbquitsmoke.net.msg.user.ShitReplayListMsgS2C;
import com.example.lbquitsmoke.net.msg.user.bean.ShitReplayBean;
import com.example.lbquitsmoke.parser.utils.DisplayUtil;
import com.example.lbquitsmoke.widget.PullToRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_interact_shitreplay)
public class InteractShitReplayActivity extends Activity implements
		PullToRefreshLayout.OnRefreshListener {
	@ViewById(R.id.btn_back)
	ImageView btn_back;
	@ViewById(R.id.refresh_view)
	public PullToRefreshLayout refresh_view;
	@ViewById(R.id.story_listview_replay)
	public ListView story_listview_replay;
	@ViewById(R.id.tv_smoke_notday_replay)
	TextView tv_smoke_notday_replay;
	@ViewById(R.id.tv_nickname_replay)
	TextView tv_nickname_replay;
	@ViewById(R.id.btn_publish_shit_replay)
	public Button btn_publish_shit_replay;
	@ViewById(R.id.et_replay_content)
	EditText et_replay_content;
	@ViewById(R.id.tv_user_grade_replay)
	TextView tv_user_grade_replay;
	@ViewById(R.id.img_photo_id_replay)
	public CircularImage img_photo_id_replay;

	private static String IMAGEHOME;
	private LinearLayout shitLinearLayout;
	private ShitReplayAdapter shitReplayAdapter;
	/**
	 * Static, shared by every instance; ridicule_id is set in initView and sent with every fetch
	 * and every reply.
	 */
	private static String user_id, smoke_time, user_grade, photo_img,
			shitrep_time, replay_content, ridicule_id;
	private static String encryption_key;
	private ArrayList<ShitReplayBean> information_list = new ArrayList<ShitReplayBean>();
	private int curr_page;
	public int repush = 0;
	private static final int REFRESH = 1;
	private static final int LOAD = 2;
	private PullToRefreshLayout pullToRefreshManager;
	private PullToRefreshLayout pullToLoadManager;
	private LruCache<String, Bitmap> lruCache;
	private View popupUI;
	private PopupWindow popup;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Raised on each create so the first successful list response adds the post header to the
		// list; it is a static flag on BLApplication.
		BLApplication.firstShitHeaderBoo = true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so coming back to this screen reads the Intent extras again and
		// reloads page 1.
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
		// Without a network only the alert is shown: the refresh listener is not set and nothing
		// is fetched.
		if (!ToolUtils.checkNet(this)) {
			ToolUtils.alertDialog(this);
		} else {
			user_id = SaveUserInfo.getUserId(this);
			encryption_key = ToolUtils.getEncryptionKey();
			refresh_view.setOnRefreshListener(this);
			shitReplayAdapter = new ShitReplayAdapter(getApplicationContext());
			curr_page = 1;
			ridicule_id = getIntent().getStringExtra("id");
			shitrep_time = getIntent().getStringExtra("create_time");
			lruCache = ImageCache.GetLruCache(getApplicationContext());
			getShitReplayResponse(String.valueOf(curr_page), ridicule_id);
		}
	}

	@Click
	void btn_publish_shit_replay() {
		if (!ToolUtils.checkNet(this)) {
			ToolUtils.alertDialog(this);
		} else {
			// Taps that ToolUtils.isFastDoubleClick reports as too quick are ignored, so one reply
			// is not posted twice.
			if (!ToolUtils.isFastDoubleClick()) {
				replay_content = et_replay_content.getText().toString();
				if (replay_content.equals("") || replay_content == null) {
					DisplayUtil.showToast("请输入回复内容~",getApplicationContext());
				} else {
					// The full-window popup covers the screen while the reply posts;
					// replayShitUpdate, or showDialog when no answer comes, dismisses it.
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
		if (null == data) {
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
		// On success the list is reloaded from page 1 so the new reply shows; the keyboard is
		// hidden through the focused view's window token and the input is cleared.
		if (response.msg == 0) {
			curr_page = 1;
			getShitReplayResponse(String.valueOf(curr_page), ridicule_id);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			et_replay_content.setText("");
		} else {
			DisplayUtil.showToast(response.msginfo, this);
		}
		// Dismissed on both success and failure, since createPopUp always runs before
		// replayShitResponse.
		popup.dismiss(); 
	}

	@Background
	void getShitReplayResponse(String curr_page, String ridicule_id) {
		Object data = LBDataManager.getShitReplayList(encryption_key, user_id,
				curr_page, ridicule_id);
		if (null == data) {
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
		DisplayUtil.showToast(
				getResources().getString(R.string.system_error_hint), this);
		// The popup exists only after a reply has been sent, so a failed list fetch before that
		// finds it null.
		if (popup != null) {
			popup.dismiss();
		}
		pullFailed();
	}

	/** A refresh or load more that got no page ends as failed; a failed load more asks for the same page next time. */
	void pullFailed() {
		if (repush == REFRESH) {
			pullToRefreshManager.refreshFinish(1);
		} else if (repush == LOAD) {
			pullToLoadManager.loadmoreFinish(1);
			// A load more that moved curr_page from 3 to 4 and then failed sets it back to 3.
			curr_page--;
		}
		repush = 0;
	}

	@UiThread
	void shitReplayUpdate(ShitReplayListMsgS2C response) {
		// msg 0 means success; any other value shows msginfo and ends the pending pull as failed.
		if (response.msg == 0) {
			ImageLoader.getInstance().displayImage(response.photo_img,img_photo_id_replay);
			// The header view is inflated and filled on every success, but only added to the list
			// while firstShitHeaderBoo is true, so it is added once per create.
			View view = LayoutInflater.from(this).inflate(R.layout.head_shit_viewpager, null);
		    TextView tv_shitrep_title = (TextView) view.findViewById(R.id.tv_shitrep_title);
		    TextView tv_shitrep_time = (TextView) view.findViewById(R.id.tv_shitrep_time);
		    
			tv_nickname_replay.setText(response.nickname);
			tv_user_grade_replay.setText(response.user_grade);
			tv_smoke_notday_replay.setText(response.smoke_not_day + "\t天");
			tv_shitrep_title.setText(response.ridicule_content);
			tv_shitrep_time.setText(shitrep_time);
			if(BLApplication.firstShitHeaderBoo){
				story_listview_replay.addHeaderView(view);
				BLApplication.firstShitHeaderBoo=false;
			}
			
			// The plain load from initView or from a sent reply replaces the list and resets
			// paging to page 1.
			if (repush == 0) {
				curr_page=1;
				information_list = response.information_list;
				shitReplayAdapter.bindData(response.information_list);
				story_listview_replay.setAdapter(shitReplayAdapter);
				shitReplayAdapter.notifyDataSetChanged();
			} else if (repush == REFRESH) {
				information_list.clear();
				information_list = response.information_list;
				shitReplayAdapter.bindData(response.information_list);
				story_listview_replay.setAdapter(shitReplayAdapter);
				shitReplayAdapter.notifyDataSetChanged();

				pullToRefreshManager.refreshFinish(0);
				repush = 0;
			} else if (repush == LOAD) {
				// Load more appends to the replies already shown, rebinds them and restores the
				// scroll position from BLApplication.offset.
				information_list.addAll(response.information_list);
				shitReplayAdapter.bindData(information_list);
				story_listview_replay.setAdapter(shitReplayAdapter);
				story_listview_replay.setSelection(BLApplication.offset);
				pullToLoadManager.loadmoreFinish(0);
				shitReplayAdapter.notifyDataSetChanged();
				repush = 0;
			}
		} else {
			DisplayUtil.showToast(response.msginfo, this);
			pullFailed();
		}
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		pullToRefreshManager = pullToRefreshLayout;
		repush = REFRESH;
		// A refresh restarts at page 1, whatever page load more had reached.
		curr_page = 1;
		getShitReplayResponse(String.valueOf(curr_page), ridicule_id);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		pullToLoadManager = pullToRefreshLayout;
		repush = LOAD;
		// The page is raised before the fetch; pullFailed lowers it if the answer fails.
		curr_page++;
		getShitReplayResponse(String.valueOf(curr_page), ridicule_id);
	}
	
	@UiThread
	public void createPopUp() {
		LayoutInflater inflater = LayoutInflater
				.from(getApplicationContext());
		View parent = findViewById(android.R.id.content);
		popupUI = inflater.inflate(R.layout.layout_upload, null);
		// Sized to the full window from BLApplication.getWindowSize(), using its x as width and y
		// as height, and centred over the content view.
		popup = new PopupWindow(popupUI,
				BLApplication.getWindowSize().x, BLApplication
						.getWindowSize().y);
		popup.showAtLocation(parent, Gravity.CENTER, 0, 0);

	}
	
}

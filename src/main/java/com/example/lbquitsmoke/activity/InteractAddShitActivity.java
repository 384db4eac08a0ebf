/*
 * Lets the user write and post a text. btn_send_shit checks the network and that the text is not
 * empty, opens a full-window popup, and calls publishShitResponse on a background thread, which
 * sends the same text as both title and content. The reply goes to publishShitUpdate on the UI
 * thread: success slides the screen out and finishes it, failure shows the server's message. Both
 * reply branches and a null fetch dismiss the popup.
 */
package com.example.lbquitsmoke.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.example.lbquitsmoke.BLApplication;
import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.activity.utils.ToolUtils;
import com.example.lbquitsmoke.db.data.LBDataManager;
import com.example.lbquitsmoke.db.save.data.SaveUserInfo;
import com.example.lbquitsmoke.net.msg.user.PublishShitMsgS2C;
import com.example.lbquitsmoke.parser.utils.DisplayUtil;
import com.tandong.swichlayout.BaseEffects;
import com.tandong.swichlayout.SwichLayoutInterFace;
import com.tandong.swichlayout.SwitchLayout;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_interact_addshit)
public class InteractAddShitActivity extends Activity implements SwichLayoutInterFace {
	/**
	 * Static, and rewritten by initView on each onStart.
	 */
	private static String	user_id;
	private static String	encryption_key;

	@ViewById(R.id.btn_back)
	ImageView				btn_back;
	@ViewById(R.id.et_addshit_context)
	EditText				et_addshit_context;
	@ViewById(R.id.btn_send_shit)
	Button					btn_send_shit;
	String					title;
	String					content;
	private PopupWindow		popup;
	private View			popupUI;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The slide-in from the bottom plays on every onStart, not only the first.
		setEnterSwichLayout();
		initView();

	}

	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	};

	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	};

	public void initView() {
		user_id = SaveUserInfo.getUserId(this);
		encryption_key = ToolUtils.getEncryptionKey();

	}

	@Click
	void btn_back() {
		setExitSwichLayout();
		finish();
	}

	@Click
	void btn_send_shit() {
		if (!ToolUtils.checkNet(this)) {
			// With no network only an alert appears and nothing is sent.
			ToolUtils.alertDialog(this);

		} else {
			content = et_addshit_context.getText().toString();
			if (!(content.equals("")) && content != null) {
				// The popup is created before the request so publishShitUpdate or showDialog has one
				// to dismiss.
				createPopUp();
				// The text goes in as both the title and the contents parameter.
				publishShitResponse(content, content);
			} else {
				DisplayUtil.showToast("请输入吐嘈内容~", getApplicationContext());
			}

		}

	}

	@Background
	void publishShitResponse(String title, String contents) {
		// A null result means the request failed; showDialog then shows a toast and closes the
		// popup.
		Object data = LBDataManager.getPublishShit(encryption_key, user_id, title, contents);
		if (data == null) {
			showDialog();
		} else {
			PublishShitMsgS2C response = JSON.parseObject(data.toString(), PublishShitMsgS2C.class);
			System.out.println(response.toString());
			publishShitUpdate(response);
		}
	}

	@UiThread
	void showDialog() {
		DisplayUtil.showToast(getResources().getString(R.string.system_error_hint), this);
		popup.dismiss();
	}

	@UiThread
	void publishShitUpdate(PublishShitMsgS2C response) {
		// msg 0 is success; otherwise the popup closes and the user stays on the screen with the
		// text still in the box.
		if (response.msg == 0) {
			setExitSwichLayout();
			finish();
		} else {
			DisplayUtil.showToast(response.msginfo, this);
		}
		popup.dismiss();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returns true for every key, so the activity's default key handling never runs; only back
		// acts here, playing the slide-out before finishing.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			setExitSwichLayout();
			finish();
			break;
		default:
			break;
		}
		return true;

	}

	@Override
	public void setEnterSwichLayout() {
		SwitchLayout.getSlideFromBottom(InteractAddShitActivity.this, false, BaseEffects.getQuickToSlowEffect());
	}

	@Override
	public void setExitSwichLayout() {
		SwitchLayout.getSlideToRight(InteractAddShitActivity.this, true, BaseEffects.getQuickToSlowEffect());
	}

	@UiThread
	public void createPopUp() {
		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		View parent = this.findViewById(android.R.id.content);
		popupUI = inflater.inflate(R.layout.layout_upload, null);
		// The popup is sized to the x and y of BLApplication.getWindowSize() and centred over the
		// content view.
		popup = new PopupWindow(popupUI, BLApplication.getWindowSize().x, BLApplication.getWindowSize().y);
		popup.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

}

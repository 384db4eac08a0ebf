/*
 * Lists the replies to the user's posts. After the views are bound, it checks the network. If
 * there is a connection, it fetches page "1" of messages on a background thread, parses the JSON
 * into GetMessageMsgS2C, and binds the reply list to a MessageAdapter on the UI thread. If there
 * is no connection, a dialog offers the network settings instead.
 */
package com.example.lbquitsmoke.activity;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.ListView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.activity.utils.ToolUtils;
import com.example.lbquitsmoke.adapter.MessageAdapter;
import com.example.lbquitsmoke.db.data.LBDataManager;
import com.example.lbquitsmoke.db.save.data.SaveUserInfo;
import com.example.lbquitsmoke.net.msg.user.GetMessageMsgS2C;
import com.example.lbquitsmoke.parser.utils.DisplayUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 我的消息：别人对我的吐槽的回复
 */
@EActivity(R.layout.activity_mine_message)
public class MineMessageActivity extends Activity {
	@ViewById(R.id.btn_back)
	ImageView btn_back;
	@ViewById(R.id.list_message_mine)
	ListView list_message_mine;

	@AfterViews
	void initView() {
		// Without a connection, no request is made, and the list stays empty until the screen is
		// opened again.
		if (!ToolUtils.checkNet(this)) {
			ToolUtils.alertDialog(this);
		} else {
			getMessageList();
		}
	}

	/**
	 * Runs off the UI thread because LBDataManager.getMessageList performs a network call.
	 */
	@Background
	void getMessageList() {
		Object object = LBDataManager.getMessageList(ToolUtils.getEncryptionKey(), SaveUserInfo.getUserId(this), "1");
		// A null result is treated as a request failure and only shows the generic system error
		// toast.
		if (object == null) {
			showDialog(getResources().getString(R.string.system_error_hint));
		} else {
			updateMessageList(JSON.parseObject(object.toString(), GetMessageMsgS2C.class));
		}
	}

	/**
	 * Toasts must be shown on the UI thread, so this method is called from the background fetch
	 * through this annotation.
	 */
	@UiThread
	void showDialog(String text) {
		DisplayUtil.showToast(text, this);
	}

	@UiThread
	void updateMessageList(GetMessageMsgS2C response) {
		// msg 0 means success. Any other code shows the server's msginfo text instead of the list.
		if (response.msg == 0) {
			MessageAdapter adapter = new MessageAdapter(this);
			adapter.bindData(response.replyList);
			list_message_mine.setAdapter(adapter);
		} else {
			showDialog(response.msginfo);
		}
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

	@Click
	void btn_back() {
		finish();
	}
}

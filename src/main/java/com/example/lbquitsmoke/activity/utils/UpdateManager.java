/*
 * Checks for a new app version. A background thread posts the local version code to
 * LB_APP_VERSION. If the reply has msg 0 and a higher version_code, a dialog is shown on the main
 * thread. Accepting it downloads version_path on another thread with a progress dialog and then
 * starts the package installer. Download failures end in a toast.
 */
package com.example.lbquitsmoke.activity.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.net.ServerCommand;
import com.example.lbquitsmoke.net.http.MklHttpClient;
import com.example.lbquitsmoke.net.msg.user.UpdateAppS2C;
import com.example.lbquitsmoke.parser.utils.DisplayUtil;

/**
 * 版本更新：向服务器查询当前版本，version_code 比本机的新时弹框提示，
 * 选择更新后下载 version_path 的安装包并打开安装界面
 */
public class UpdateManager {
	private final Context mContext;
	/**
	 * Bound to the main looper, so dialogs and the installer are started from the UI thread even
	 * when posted from worker threads.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private ProgressDialog mProgressDialog;

	public UpdateManager(Context context) {
		mContext = context;
	}

	/** versionCode 为本机的版本号 */
	public void checkUpdate(final int versionCode) {
		// The network call runs on its own thread so the caller's thread never blocks.
		new Thread() {
			@Override
			public void run() {
				Map<String, String> msg = new HashMap<String, String>();
				msg.put("encryption_key", ToolUtils.getEncryptionKey());
				msg.put("app_version_code", String.valueOf(versionCode));
				msg.put("app_type", "1");
				Object object = MklHttpClient.httpPostData(ServerCommand.LB_APP_VERSION, msg);
				// A failed request ends the check silently, with no dialog.
				if (object == null) {
					return;
				}
				final UpdateAppS2C response = JSON.parseObject(object.toString(), UpdateAppS2C.class);
				if (response.msg == 0 && isNewer(response.version_code, versionCode)) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							showNoticeDialog(response);
						}
					});
				}
			}
		}.start();
	}

	/**
	 * A missing or non-numeric server version counts as not newer, so no dialog appears.
	 */
	private static boolean isNewer(String versionCode, int current) {
		try {
			return Integer.parseInt(versionCode.trim()) > current;
		} catch (RuntimeException e) {
			return false;
		}
	}

	private void showNoticeDialog(final UpdateAppS2C response) {
		// Skips the dialog if the activity is already closing by the time the reply arrives.
		if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
			return;
		}
		new AlertDialog.Builder(mContext).setTitle(R.string.version_update)
				.setMessage(mContext.getString(R.string.version_update_hint, response.version_name) + "\n"
						+ (response.version_describe == null ? "" : response.version_describe))
				.setPositiveButton(R.string.version_update_true, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						download(response.version_path);
					}
				}).setNegativeButton(R.string.version_update_false, null).show();
	}

	private void download(final String path) {
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setTitle(R.string.version_updateing);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setMax(100);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
		new Thread() {
			@Override
			public void run() {
				File apk = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
					conn.setConnectTimeout(30000);
					int length = conn.getContentLength();
					File dir = mContext.getExternalFilesDir(null);
					// External app storage is used when available, otherwise internal files. The
					// file name is the part of the URL after the last slash.
					apk = new File(dir != null ? dir : mContext.getFilesDir(), path.substring(path.lastIndexOf('/') + 1));
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(apk);
					byte[] buf = new byte[8192];
					int total = 0;
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
						total += n;
						// When the server sends no length, getContentLength returns -1 and
						// progress stays at 0. Otherwise, for example, 5 MB of 10 MB shows 50.
						if (length > 0) {
							mProgressDialog.setProgress(total * 100 / length);
						}
					}
					out.close();
					in.close();
					conn.disconnect();
				} catch (Exception e) {
					// Any failure sets apk to null, and the main-thread step below turns that into
					// the failure toast.
					apk = null;
				}
				// Copied into a final local so the posted Runnable can capture it.
				final File file = apk;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mProgressDialog.dismiss();
						if (file == null) {
							DisplayUtil.showToast(mContext.getString(R.string.version_update_false_hint), mContext);
						} else {
							install(file);
						}
					}
				});
			}
		}.start();
	}

	private void install(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// Needed because mContext may not be an Activity, and starting an activity from a
		// non-activity context requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}

/*
 * Test support built around one StandInServer per sandbox. url starts the server lazily, point
 * aims the app's HTTP client at it, and the other helpers make the app's own requests against it.
 * waitUntil pumps the main looper while replies arrive from background threads. The SMS helpers
 * read the code the server issued, so tests can complete sign-up flows.
 */
package com.example.lbquitsmoke;

import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.lbquitsmoke.activity.GetPasswordActivity;
import com.example.lbquitsmoke.activity.ThirdRegistActivity;
import com.example.lbquitsmoke.activity.utils.ToolUtils;
import com.example.lbquitsmoke.db.data.LBDataManager;
import com.example.lbquitsmoke.db.save.data.SaveUserInfo;
import com.example.lbquitsmoke.net.http.MklHttpClient;
import com.example.lbquitsmoke.net.msg.user.LoginMsgS2C;

import server.StandInServer;

/** Test support: one server stand-in per test sandbox, the app pointed at it, and waiting for replies. */
public class LocalServer {
	/**
	 * The counter is seeded from the clock, so different runs start from different phone numbers.
	 * It is incremented atomically for each newPhone call.
	 */
	private static final AtomicInteger phones = new AtomicInteger((int) (System.nanoTime() % 1000000));
	private static StandInServer server;

	/**
	 * synchronized, so concurrent callers start at most one server.
	 */
	public static synchronized String url() {
		if (server == null) {
			server = new StandInServer(0);
			server.start();
		}
		return server.getUrl();
	}

	/** Points the app at the stand-in; call before anything loads ServerCommand. */
	public static void point() {
		MklHttpClient.setServerURL(url());
	}

	/** Runs the main looper until the condition holds (background requests answer on real threads). */
	public static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Each pass runs whatever is queued on the main looper and then checks the condition.
			// It sleeps 20 ms between passes so background threads can answer, and gives up after
			// about 10 seconds.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The code of the SMS that the screen asked for (what the user reads on the phone). */
	public static String smsCodeOf(Activity screen) {
		String phone = ((TextView) screen.findViewById(R.id.et_mobile_number)).getText().toString();
		// The SMS type follows the screen: 2 for GetPasswordActivity, 3 for ThirdRegistActivity
		// and 1 otherwise. The server must already have been started through url().
		return server.smsCode(phone, screen instanceof GetPasswordActivity ? "2" : screen instanceof ThirdRegistActivity ? "3" : "1");
	}

	/** Asks for a new SMS code of the given type through the app's request and returns it. */
	public static String newSmsCode(String phone, String type) {
		LBDataManager.sendSmsLBData(phone, type, ToolUtils.getEncryptionKey());
		return server.smsCode(phone, type);
	}

	public static String newPhone() {
		// The counter is padded to eight digits after 139, so a counter of 42 gives 13900000042.
		return "139" + String.format("%08d", phones.incrementAndGet());
	}

	/** Registers a phone user through the app's own request and returns the profile. */
	public static LoginMsgS2C register(String phone, String password) {
		// The password is sent as its MD5 hash, and the SMS code comes from a fresh request of
		// type 1.
		Object reply = LBDataManager.RegistMember(ToolUtils.getEncryptionKey(), phone, newSmsCode(phone, "1"), ToolUtils.MD5(password),
				"5", "3", "3", "0", "1", "-1", "-1", "31.2", "121.4");
		// The raw reply is parsed with fastjson into the login response bean.
		return JSON.parseObject(reply.toString(), LoginMsgS2C.class);
	}

	/** Registers a user and stores it as logged in, as the login screen does. */
	public static LoginMsgS2C loggedIn(Context context) {
		LoginMsgS2C user = register(newPhone(), "123456");
		// Both the user and the login flag are saved; either one alone does not reproduce the
		// login screen's state.
		SaveUserInfo.saveUserInfo(context, user);
		SaveUserInfo.saveLoginBoo(context, true);
		return user;
	}
}

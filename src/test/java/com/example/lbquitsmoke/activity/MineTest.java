/*
 * Robolectric tests that drive the mine tab of MainActivity and the screens it opens, checking
 * each against what LocalServer holds for a newly logged-in user. setUp points the app at
 * LocalServer and logs in before every test. Most tests reach a screen the same way: call mineTab,
 * click a row, then build the started activity from the captured Intent. fetch and page read
 * server pages directly, so a WebView's URL is checked for its content and not only its shape. The
 * Gallery provider answers media-store queries and scan calls in the avatar test, and its static
 * fields carry values between that provider and the test.
 */
package com.example.lbquitsmoke.activity;

import static com.example.lbquitsmoke.LocalServer.waitUntil;
import static com.example.lbquitsmoke.activity.AccountTest.click;
import static com.example.lbquitsmoke.activity.AccountTest.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Arrays;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSON;
import com.example.lbquitsmoke.LocalServer;
import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.activity.utils.ToolUtils;
import com.example.lbquitsmoke.db.data.LBDataManager;
import com.example.lbquitsmoke.db.save.data.SaveUserInfo;
import com.example.lbquitsmoke.image.utils.CropImageActivity;
import com.example.lbquitsmoke.net.msg.user.LoginMsgS2C;

/** The mine tab's jobs against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {
	/**
	 * The same application the activities run in, so SaveUserInfo reads here see what the screens
	 * stored.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private LoginMsgS2C me;

	@Before
	public void setUp() {
		LocalServer.point();
		// me holds the server's login reply; its user_id, nick_name and reg_mobile are what the
		// screens are expected to show.
		me = LocalServer.loggedIn(context);
	}

	/**
	 * Reads the whole response body over a plain URL connection with no app code involved, so
	 * tests can compare what the server serves with what the app shows or uploaded.
	 */
	static byte[] fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/**
	 * The body is decoded as UTF-8 so that Chinese page text can be matched with contains.
	 */
	public static String page(String url) throws Exception {
		return new String(fetch(url), StandardCharsets.UTF_8);
	}

	/**
	 * Robolectric's WebView shadow records the URL the activity asked to load without rendering
	 * it; this returns that recorded URL.
	 */
	static String loadedUrl(Activity activity, int id) {
		return shadowOf((WebView) activity.findViewById(id)).getLastLoadedUrl();
	}

	@Test
	public void gradePageShowsTheUsersData() throws Exception {
		// The grade row's Intent is run through the full lifecycle of MemberTreeActivity_, so its
		// WebView load has already been requested.
		Activity tree = Robolectric.buildActivity(MemberTreeActivity_.class, openFromMine(R.id.rel_mine_grade)).setup().get();
		String url = loadedUrl(tree, R.id.webViewTree);
		// Only the prefix up to user_id and the following '&' is fixed, so startsWith is used; the
		// URL doubles as the failure message.
		assertTrue(url, url.startsWith(LocalServer.url() + "/userCenter/index?user_id=" + me.user_id + "&"));
		String page = page(url);
		// The page itself is fetched to check that the server fills it with this user's nickname
		// and phone number.
		assertTrue(page, page.contains("会员中心") && page.contains(me.nick_name) && page.contains(me.reg_mobile));
	}

	/** The messages list shows the replies the server answers. */
	@Test
	public void messagesListRepliesToMyPosts() {
		// One key serves both server calls below; the post's id is read from the JSON reply to
		// getPublishShit.
		String key = ToolUtils.getEncryptionKey();
		// A second account is needed so the list shows a reply from someone else, identified by
		// that account's nick_name.
		LoginMsgS2C other = LocalServer.register(LocalServer.newPhone(), "123456");
		String mine = JSON.parseObject(LBDataManager.getPublishShit(key, me.user_id, "戒烟第一天", "好难").toString()).getString("id");
		LBDataManager.replayPublishShit(key, other.user_id, mine, "加油，坚持住");

		Activity messages = Robolectric.buildActivity(MineMessageActivity_.class, openFromMine(R.id.rel_mine_message)).setup().get();
		ListView list = (ListView) messages.findViewById(R.id.list_message_mine);
		// The adapter is only set once the request answers, so the test waits for it before
		// counting rows.
		waitUntil(() -> list.getAdapter() != null);
		// Exactly one row: the single reply posted above.
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(other.nick_name, ((TextView) row.findViewById(R.id.tv_message_nickname)).getText().toString());
		assertEquals("加油，坚持住", ((TextView) row.findViewById(R.id.tv_message_content)).getText().toString());
	}

	/** Settings: rows in development, about page, and the two guides from the server. */
	@Test
	public void settingsOpenAboutAndGuides() throws Exception {
		Activity settings = Robolectric.buildActivity(SettingMainActivity_.class, openFromMine(R.id.rel_mine_setting)).setup().get();
		// The secret row only shows the developing toast.
		click(settings, R.id.rel_mine_secret);
		assertEquals(context.getString(R.string.developing), ShadowToast.getTextOfLatestToast());

		click(settings, R.id.rel_mine_about);
		// waitForStart hands back the Intent the settings screen started, and the test then builds
		// that activity itself.
		Intent aboutIntent = waitForStart(settings);
		assertEquals(AboutLanbaiActivity_.class.getName(), aboutIntent.getComponent().getClassName());
		Activity about = Robolectric.buildActivity(AboutLanbaiActivity_.class, aboutIntent).setup().get();
		// The about page is a bundled asset, so the asset is also read to check its heading.
		assertEquals("file:///android_asset/about.html", loadedUrl(about, R.id.webView_about));
		assertTrue(new String(context.getAssets().open("about.html").readAllBytes(), StandardCharsets.UTF_8).contains("关于我们"));

		click(settings, R.id.rel_mine_instructions);
		Intent guidesIntent = waitForStart(settings);
		Activity guides = Robolectric.buildActivity(SettingOperationActivity_.class, guidesIntent).setup().get();
		// Each row holds the view id as a string, so ids and texts fit one array, then the
		// expected title, the server path the WebView must load and a text that page must contain.
		String[][] rows = { { "" + R.id.ll_vecation_operation, "生命特征指南", "/userCenter/getVitalOperation", "我的分数" },
				{ "" + R.id.ll_app_operation, "首页使用指南", "/userCenter/getIndexOperation", "励志故事" } };
		for (String[] row : rows) {
			click(guides, Integer.parseInt(row[0]));
			Intent intent = waitForStart(guides);
			assertEquals(SettingWebViewActivity_.class.getName(), intent.getComponent().getClassName());
			Activity guide = Robolectric.buildActivity(SettingWebViewActivity_.class, intent).setup().get();
			assertEquals(row[1], ((TextView) guide.findViewById(R.id.tv_setting_detail_title)).getText().toString());
			String url = loadedUrl(guide, R.id.webview_setting_detail);
			// The user_id query parameter ties each guide page to the logged-in user.
			assertTrue(url, url.startsWith(LocalServer.url() + row[2] + "?user_id=" + me.user_id));
			assertTrue(page(url).contains(row[3]));
		}
	}

	/** MainActivity with the mine tab (the fourth) shown. */
	static Activity mineTab() {
		// Full setup builds MainActivity with its tab host; child index 3 is the fourth tab
		// indicator.
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup tabs = (ViewGroup) main.findViewById(android.R.id.tabs);
		tabs.getChildAt(3).performClick();
		// Idling the main looper lets the tab switch and any posted work finish before callers
		// look up mine-tab views.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Opens a row of the mine tab and returns the screen it started. */
	static Intent openFromMine(int row) {
		// Every call builds a new MainActivity, so rows never share screen state.
		Activity main = mineTab();
		click(main, row);
		return waitForStart(main);
	}

	@Test
	public void mineRowsOpenTheirScreens() {
		// Each row: the mine-tab row id, the expected target activity, the extra key to read (null
		// when no extra is checked) and the expected int value of that extra.
		Object[][] rows = { { R.id.rel_mine_smoke_report, ReportDetailActivity_.class, null, 0 },
				{ R.id.rel_mine_smoke_record, FillDataActivity.class, "REPORT", 0 },
				{ R.id.rel_mine_smoke_fill_day, FillDataActivity.class, "REPORT", 1 },
				{ R.id.rel_mine_update_plane, UpdatePlanActivity_.class, "updatePlane", 2 },
				{ R.id.rel_mine_plane, TodayPlanActivity_.class, "updatePlane", 2 },
				{ R.id.rel_mine_shit, InteractShitActivity_.class, null, 0 } };
		for (Object[] row : rows) {
			Intent intent = openFromMine((Integer) row[0]);
			assertEquals(((Class<?>) row[1]).getName(), intent.getComponent().getClassName());
			// With no key, 0 is compared with 0, so only the class counts; otherwise a missing
			// extra reads -1 and fails. Example: the fill-day row must carry REPORT = 1.
			assertEquals(row[3], row[2] == null ? 0 : intent.getIntExtra((String) row[2], -1));
		}
	}

	@Test
	public void nicknameIsShownAndUpdated() {
		Activity main = mineTab();
		TextView name = (TextView) main.findViewById(R.id.tv_username);
		assertEquals(me.nick_name, name.getText().toString());

		// The nickname button opens editing; the name view is then set directly to drive the
		// update button.
		click(main, R.id.btn_nickname);
		name.setText("");
		// An empty name is refused with a toast.
		click(main, R.id.btn_update_nickname);
		assertEquals("请输入昵称~", ShadowToast.getTextOfLatestToast());
		name.setText("小蓝");
		click(main, R.id.btn_update_nickname);
		// The update is asynchronous; success is seen once the stored nickname changes.
		waitUntil(() -> "小蓝".equals(SaveUserInfo.getNickName(context)));
		assertEquals(View.VISIBLE, main.findViewById(R.id.btn_nickname).getVisibility());
		// The server's own profile shows the change reached it, not just local storage.
		String profile = LBDataManager.updateUserInfo(ToolUtils.getEncryptionKey(), me.user_id).toString();
		assertEquals("小蓝", JSON.parseObject(profile).getString("nick_name"));
	}

	/**
	 * The media store: the gallery's content://media/... rows whose DATA column is the file, and the
	 * scan that Android runs on a camera's file:// output (targetSdk below 30).
	 */
	public static class Gallery extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider instance itself; the test sets path
		 * before a gallery pick and reads scanned after the camera choice, and a null path makes
		 * query return no row.
		 */
		static String path, scanned;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// arg carries the path the app passes to the media store, which is how the test learns
			// where the camera file goes; the reply names a fixed media Uri.
			scanned = arg;
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/8"));
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// A single DATA column lets the app turn a picked content Uri into a file path; the
			// Uri, projection and selection are ignored, so every query gets the same answer.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			if (path != null) { // none: no row
				cursor.addRow(new Object[] { path });
			}
			return cursor;
		}

		/**
		 * The remaining operations go unused here and return neutral values.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return "image/png"; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * Writes a plain one-colour PNG of the given size, creating parent folders first; the 400x600
	 * gallery picture lets the test check that cropping yields a square.
	 */
	static void writePicture(File file, int width, int height) throws Exception {
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(40, 160, 90));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	static void chooseInDialog(String text) {
		// The dialog's content frame holds one layout whose children are the option TextViews; the
		// one whose text matches is clicked.
		ViewGroup box = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		box = (ViewGroup) box.getChildAt(0);
		for (int i = 0; i < box.getChildCount(); i++) {
			if (((TextView) box.getChildAt(i)).getText().toString().equals(text)) {
				box.getChildAt(i).performClick();
				return;
			}
		}
		// No option has that text, so the test fails with the text as its message.
		throw new AssertionError(text);
	}

	/** Camera or gallery, then the crop screen, then the upload; the stored key names the new avatar. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void avatarFromCameraOrGalleryIsCroppedAndUploaded() throws Exception {
		Robolectric.setupContentProvider(Gallery.class, "media");
		Activity main = mineTab();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(main, R.id.img_photo_id);
		chooseInDialog("拍照");
		IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// Gallery.scanned holds the path the app handed to the media store, which is the file the
		// camera is asked to write.
		File photo = new File(Gallery.scanned);
		// The output Uri must appear both as EXTRA_OUTPUT and in the Intent's ClipData.
		assertEquals(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), camera.intent.getClipData().getItemAt(0).getUri());
		// The test writes the picture itself, as a camera would, then delivers RESULT_OK with no
		// data Intent.
		writePicture(photo, 120, 80);
		shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
		IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
		// The crop screen receives a file path, not a Uri.
		assertEquals(photo.getAbsolutePath(), crop.intent.getStringExtra("path"));

		Gallery.path = null; // a picture the media store has no row for
		click(main, R.id.img_photo_id);
		chooseInDialog("从相册选择");
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/6")));
		// The toast shows that the picked Uri led to no file.
		assertEquals("图片没找到", ShadowToast.getTextOfLatestToast());

		File picture = new File(context.getCacheDir(), "gallery.png");
		writePicture(picture, 400, 600);
		// The query now returns this picture's path, so the pick resolves and cropping starts.
		Gallery.path = picture.getAbsolutePath();
		click(main, R.id.img_photo_id);
		chooseInDialog("从相册选择");
		IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		crop = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(picture.getAbsolutePath(), crop.intent.getStringExtra("path"));

		// Native graphics mode, set on the test, makes CropImageActivity decode and write real
		// bitmaps.
		Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
		click(cropper, R.id.gl_modify_avatar_save);
		Intent cropped = shadowOf(cropper).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
		// Handing the crop result back to MainActivity starts the upload; the stored photo URL is
		// set when it finishes.
		shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, cropped);
		waitUntil(() -> !SaveUserInfo.getPhotoImage(context).isEmpty());

		String url = SaveUserInfo.getPhotoImage(context);
		byte[] file = Files.readAllBytes(new File(cropped.getStringExtra("path")).toPath());
		// The server serves exactly the bytes of the cropped file.
		assertTrue(Arrays.equals(file, fetch(url)));
		Bitmap square = BitmapFactory.decodeByteArray(file, 0, file.length);
		// Cropping the 400x600 picture gives a square.
		assertEquals(square.getWidth(), square.getHeight());
		String profile = LBDataManager.updateUserInfo(ToolUtils.getEncryptionKey(), me.user_id).toString();
		assertEquals(url, JSON.parseObject(profile).getString("photo_img"));
		// leaving and opening the app again shows the saved picture
		Bitmap shown = ((BitmapDrawable) ((ImageView) mineTab().findViewById(R.id.img_photo_id)).getDrawable()).getBitmap();
		assertTrue(shown != null && shown.getWidth() == square.getWidth());
	}

	/** Logout ends the process; the test keeps the JVM by refusing the exit. */
	@Test
	public void logoutClearsTheLoginAndOpensLogin() {
		// A stored created-photo path gives logout something to clear, checked at the end.
		SaveUserInfo.savePhotoImageCreate(context, context.getCacheDir() + "/avater.png");
		Activity main = mineTab();
		// The old manager is kept so finally can restore it; leaving the replacement installed
		// would refuse exits in later tests.
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			// Every permission is allowed, so only exit is refused.
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				// The status goes into the message so the test can check exit(0).
				throw new SecurityException("exit " + status);
			}
		});
		try {
			click(main, R.id.btn_logout);
			// Reaching this line means the click returned without trying to exit.
			throw new AssertionError("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		// The login screen was started before the exit attempt, and the login flag, user id and
		// created photo path were all cleared.
		assertEquals(LoginActivity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertFalse(SaveUserInfo.getLoginBoo(context));
		assertEquals("", SaveUserInfo.getUserId(context));
		assertEquals("", SaveUserInfo.getPhotoImageCreate(context));
	}
}

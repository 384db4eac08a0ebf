/*
 * Exercises the PK tab of MainActivity against LocalServer: friends found through the phone's
 * contacts, nearby users found by location, paging, and how list rows are reused. The nested
 * Contacts provider is registered under the contacts authority, so the tab's contact lookup gets
 * whatever numbers a test puts in its static array. Those numbers must be set before the provider
 * is created and the tab opened. openPkFragment finds and taps the PK tab and waitForRows waits
 * for the list to fill. Each test first builds users and their counts on the server with
 * LocalServer and LBDataManager, then reads rows through the adapter.
 */
package com.example.lbquitsmoke.fragment;

import static com.example.lbquitsmoke.LocalServer.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.example.lbquitsmoke.LocalServer;
import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.activity.MainActivity;
import com.example.lbquitsmoke.activity.utils.ToolUtils;
import com.example.lbquitsmoke.adapter.FriendPKAdapter;
import com.example.lbquitsmoke.adapter.ShitReplayAdapter;
import com.example.lbquitsmoke.db.data.LBDataManager;
import com.example.lbquitsmoke.net.msg.user.LoginMsgS2C;
import com.example.lbquitsmoke.net.msg.user.bean.FriendPKBean;
import com.example.lbquitsmoke.net.msg.user.bean.ShitReplayBean;

/** The PK tab: friends from the contacts and nearby users, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PKTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * This is the key every LBDataManager call below passes, as ToolUtils makes it.
	 */
	private static final String KEY = ToolUtils.getEncryptionKey();

	/** The phone's contacts: one number column, as ContactsContract's phone table answers. */
	public static class Contacts extends ContentProvider {
		/**
		 * The array is static so a test can set it before Robolectric creates the provider. It
		 * persists across tests in the same JVM, so every test that relies on contacts sets it
		 * itself.
		 */
		static String[] numbers = {};

		@Override public boolean onCreate() { return true; }
		/**
		 * Every query gets all the numbers as one-column rows, whatever the projection, selection
		 * or order; an empty array gives an empty cursor, which is the no-friends case.
		 */
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER });
			for (String n : numbers) {
				cursor.addRow(new Object[] { n });
			}
			return cursor;
		}
		/**
		 * The tab never needs these: there is no type, nothing is inserted, and zero rows are ever
		 * changed.
		 */
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void setUp() {
		LocalServer.point();
	}

	/** Starts the app logged in, opens the PK tab and returns its fragment. */
	static FragmentPK openPkFragment() {
		// MainActivity is set up as whichever logged-in user the calling test has made.
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup bar = (ViewGroup) main.findViewById(android.R.id.tabs);
		// Tab buttons are matched by their visible label against PK_tab rather than by position,
		// and the matching one is clicked.
		for (int i = 0; i < bar.getChildCount(); i++) {
			TextView label = (TextView) bar.getChildAt(i).findViewById(R.id.text);
			if (main.getString(R.string.PK_tab).equals(label.getText().toString())) {
				bar.getChildAt(i).performClick();
			}
		}
		// Idling the main looper lets the tab change and its fragment transaction run before the
		// fragments are searched.
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment f : main.getFragmentManager().getFragments()) {
			if (f instanceof FragmentPK) {
				return (FragmentPK) f;
			}
		}
		// This is reached only when no FragmentPK is attached, so a changed tab label fails here
		// with a clear message.
		throw new AssertionError("no PK tab");
	}

	/** Starts the app logged in, opens the PK tab and returns its view. */
	public static View openPkTab() {
		return openPkFragment().getView();
	}

	static ListAdapter waitForRows(View pk) {
		ListView list = (ListView) pk.findViewById(R.id.pk_listview);
		// Rows count as loaded only once the data layout is visible and the list has an adapter;
		// checking just one of these could read a list that is still loading.
		waitUntil(() -> pk.findViewById(R.id.dataRinearLayout).getVisibility() == View.VISIBLE && list.getAdapter() != null);
		return list.getAdapter();
	}

	static void click(View view) {
		// The clock moves two seconds first so that taps are spaced apart in time, and the looper
		// is idled afterwards so the work the click posted runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void friendsFromContactsRankedWithBadges() {
		LocalServer.loggedIn(context);
		// Four users are registered and three of their numbers go into the contacts; the smoke and
		// resist records give them different counts to rank by.
		String a = LocalServer.newPhone(), b = LocalServer.newPhone(), c = LocalServer.newPhone();
		LoginMsgS2C smoker = LocalServer.register(a, "123456");
		LoginMsgS2C strong = LocalServer.register(b, "123456");
		LoginMsgS2C some = LocalServer.register(c, "123456");
		LocalServer.register(LocalServer.newPhone(), "123456"); // not in the contacts
		LBDataManager.smokeMy(KEY, smoker.user_id, "3", "1", "7", "1");
		LBDataManager.suppressSmoke(KEY, strong.user_id, "2", "3", "7", "1");
		LBDataManager.suppressSmoke(KEY, some.user_id, "2", "1", "7", "1");
		// as people keep numbers: with +86, spaces and dashes; a short number is left out
		Contacts.numbers = new String[] { a, "+86 " + b.substring(0, 3) + "-" + b.substring(3), "10086", c.substring(0, 3) + " " + c.substring(3) };
		// The provider is created under ContactsContract.AUTHORITY so the resolver sends the tab's
		// contact query to it.
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);

		View pk = openPkTab();
		ListAdapter rows = waitForRows(pk);
		// The list is expected to hold four rows, with the no-friends panel hidden.
		assertEquals(4, rows.getCount());
		assertEquals(View.GONE, pk.findViewById(R.id.pk_nofriend_lin).getVisibility());
		ListView list = (ListView) pk.findViewById(R.id.pk_listview);
		View first = rows.getView(0, null, list), fourth = rows.getView(3, null, list);
		FriendPKBean top = (FriendPKBean) rows.getItem(0);
		// Row 0 shows the first bean's counts, and friend rows hide the distance field, which only
		// the nearby list shows.
		assertEquals(top.smoke_not_count, ((TextView) first.findViewById(R.id.smoke_not_count)).getText().toString());
		assertEquals(top.smoke_not_day, ((TextView) first.findViewById(R.id.smoke_not_day)).getText().toString());
		assertEquals(View.GONE, first.findViewById(R.id.tv_distance).getVisibility());
		// Top places carry a grade badge; the fourth place hides it but keeps its space
		// (INVISIBLE, not GONE).
		assertEquals(View.VISIBLE, first.findViewById(R.id.btn_user_grade).getVisibility());
		assertEquals(View.INVISIBLE, fourth.findViewById(R.id.btn_user_grade).getVisibility());
		// a recycled row of the fourth place gets its badge back at the top
		assertEquals(View.VISIBLE, rows.getView(0, fourth, list).findViewById(R.id.btn_user_grade).getVisibility());
	}

	@Test
	public void noContactsShowsNoFriendPanel() {
		LocalServer.loggedIn(context);
		// An empty array gives the tab an empty cursor.
		Contacts.numbers = new String[] {};
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
		View pk = openPkTab();
		// The data area still shows, with the no-friends panel in place of rows and the loading
		// view gone.
		assertEquals(View.VISIBLE, pk.findViewById(R.id.dataRinearLayout).getVisibility());
		assertEquals(View.VISIBLE, pk.findViewById(R.id.pk_nofriend_lin).getVisibility());
		assertEquals(View.GONE, pk.findViewById(R.id.lodingRefreshRelativeLayout).getVisibility());
	}

	@Test
	public void nearbyUsersByDistance() {
		LocalServer.loggedIn(context);
		String far = LocalServer.newPhone(), near = LocalServer.newPhone();
		// each user's place is what their last nearby request sent
		LBDataManager.getNearPKList(KEY, LocalServer.register(far, "123456").user_id, "40.05", "116.0", "1");
		// Latitudes 40.05 and 40.01 put these users about 5.6 km and 1.1 km north of the test
		// position 40.0, 116.0, since one degree of latitude is about 111 km.
		LBDataManager.getNearPKList(KEY, LocalServer.register(near, "123456").user_id, "40.01", "116.0", "1");
		View pk = openPkTab();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(40.0);
		here.setLongitude(116.0);
		here.setTime(System.currentTimeMillis());
		// The simulated fix reaches the location listeners through the shadow LocationManager, and
		// idling the looper delivers it before the nearby button is tapped.
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		shadowOf(Looper.getMainLooper()).idle();

		click(pk.findViewById(R.id.near_pk));
		ListAdapter rows = waitForRows(pk);
		View row = rows.getView(0, null, (ListView) pk.findViewById(R.id.pk_listview));
		// Unlike friend rows, nearby rows show the distance from their bean and make that field
		// visible.
		assertEquals(((FriendPKBean) rows.getItem(0)).distance, ((TextView) row.findViewById(R.id.tv_distance)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_distance).getVisibility());
	}

	/** Loading more asks for the next page of friends (ten a page). */
	@Test
	public void loadMoreShowsTheNextPage() {
		LocalServer.loggedIn(context);
		// Eleven contacts are registered, one more than a page.
		String[] numbers = new String[11];
		for (int i = 0; i < numbers.length; i++) {
			LocalServer.register(numbers[i] = LocalServer.newPhone(), "123456");
		}
		Contacts.numbers = numbers;
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
		FragmentPK pk = openPkFragment();
		assertEquals(10, waitForRows(pk.getView()).getCount());
		// onLoadMore is called directly with null. The wait then expects the adapter to hold two
		// rows, the next page replacing the first rather than being added to it.
		pk.onLoadMore(null);
		waitUntil(() -> pk.listView.getAdapter().getCount() == 2);
	}

	/** A recycled row of the friends or the replies list, bound to someone without a picture, drops the picture it showed before. */
	@Test
	public void recycledRowsDropTheFormerPicture() {
		// Both adapters are built directly with one row each, needing no activity or server; the
		// ListView only serves as the parent for getView.
		ListView parent = new ListView(context);
		FriendPKBean friend = new FriendPKBean();
		friend.nickname = "戒友";
		friend.smoke_not_day = friend.smoke_not_count = "1";
		// An empty img_url stands for the user without a picture.
		friend.img_url = "";
		FriendPKAdapter friends = new FriendPKAdapter(context);
		friends.bindData(new ArrayList<>(Arrays.asList(friend)), "");
		ShitReplayBean reply = new ShitReplayBean();
		reply.nickname = "戒友";
		reply.content = "加油";
		reply.img_url = "";
		ShitReplayAdapter replies = new ShitReplayAdapter(context);
		replies.bindData(new ArrayList<>(Arrays.asList(reply)));
		// Each pair holds an adapter and the id of the picture view in its row layout, so a single
		// loop checks both lists.
		Object[][] rows = { { friends, R.id.img_pk_photo }, { replies, R.id.img_shitrep_photo } };
		for (Object[] row : rows) {
			ListAdapter adapter = (ListAdapter) row[0];
			View used = adapter.getView(0, null, parent);
			ImageView picture = (ImageView) used.findViewById((Integer) row[1]);
			picture.setImageBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)); // another user's, loaded before
			// Passing the used view back as convertView is the recycling case, and the picture
			// must end up with no drawable.
			assertNull(((ImageView) adapter.getView(0, used, parent).findViewById((Integer) row[1])).getDrawable());
		}
	}
}

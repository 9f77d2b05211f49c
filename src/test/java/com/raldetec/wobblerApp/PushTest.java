/*
 * Feeds Parse push broadcasts to the app and checks what its receiver does. Wobbles update friend
 * rows, counts and history, raise one combined notification and are acknowledged to the Backend,
 * and unknown senders become friends. Ads are stored and listed, other types show their alert, and
 * regained connectivity asks for undelivered wobbles. wobbleFrom makes a push by posting
 * sendpush.php and reading what the Backend queued for the user's channel; receive() delivers it.
 */
package com.raldetec.wobblerApp;

import static com.raldetec.wobblerApp.ChemistryTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;

import com.raldetec.host.Backend;

import java.io.File;
import java.util.List;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	Controller app;

	@Before
	public void setUp() throws Exception {
		app = device("Bob", "Cara", "Dan");
	}

	@After
	public void tearDown() {
		cleanUp();
	}

	static void friend(String name) {
		// The "50" is the friend percentage a blocked sender must keep; the phone is "1" followed
		// by the contact's number.
		DBAdapter.addFriendData(name, "40", "r" + name, "", "", "", "1" + phone(name), "50", 0.0, 2, 0, false, "imei" + name, "Male");
	}

	static String wobbleFrom(String name) throws Exception {
		http("sendpush.php", "data3=imei" + name + "&phoneno=15550100009&perc=70");
		// The queued JSON is returned rather than delivered, so a test can pass it to receive() or
		// leave it undelivered.
		return Backend.lastPush("wobbler_15550100009");
	}

	void receive(String json) {
		app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").putExtra("com.parse.Data", json));
		// Idling runs the work the receiver posted before the test asserts.
		Device.idle();
	}

	List<Notification> notes() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	static String extra(Notification n, String key) {
		// String.valueOf turns a missing extra into "null" instead of throwing.
		return String.valueOf(n.extras.getCharSequence(key));
	}

	static String report(String from) throws Exception {
		return http("get_delivery_report.php", "imei=imei" + from + "&phoneno=15550100009");
	}

	@Test
	public void wobbleFromFriendUpdatesNotifiesAcksAndRefreshesTheOpenScreen() throws Exception {
		friend("Bob");
		InteractiveViewActivity a = open(app);
		receive(wobbleFrom("Bob"));
		assertEquals("70", DBAdapter.getFriendData("rBob").getFrndperc());
		assertFalse(DBAdapter.getFriendData("rBob").getLstpkbyfrnd().isEmpty());
		assertEquals(1, DBAdapter.getPokesbyfrnd("rBob"));
		assertEquals(0, DBAdapter.getPokesbyme("rBob"));
		assertEquals(1, DBAdapter.getHistoryData().size());
		assertEquals(1, notes().size());
		assertEquals("You've just got wobbled by Bob", extra(notes().get(0), Notification.EXTRA_TEXT));
		// A delivery count of one shows that the receiver acknowledged the wobble to the server.
		assertTrue(report("Bob").contains("\"alltime_delivered_cnt\":\"1\""));
		assertEquals("1", text(a, R.id.cntInteractiveRewobble));
		assertEquals(View.VISIBLE, a.findViewById(R.id.flipInteractiveRewobble).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.flipInteractiveWobble).getVisibility());
	}

	@Test
	public void severalSendersAggregateAndBlockedFriendIsIgnored() throws Exception {
		friend("Bob");
		friend("Cara");
		friend("Dan");
		// Dan is blocked, so of the four pushes only Bob's one and Cara's two count: one
		// notification says 3, and its big text lists each sender with a count.
		DBAdapter.setblockedFriend(true, "rDan");
		receive(wobbleFrom("Bob"));
		receive(wobbleFrom("Cara"));
		receive(wobbleFrom("Cara"));
		receive(wobbleFrom("Dan"));
		assertEquals(1, notes().size());
		Notification n = notes().get(0);
		assertEquals("You've just got wobbled (3) times.", extra(n, Notification.EXTRA_TEXT));
		assertEquals("Bob Wobbled you (1) times\nCara Wobbled you (2) times\n", extra(n, Notification.EXTRA_BIG_TEXT));
		assertEquals(2, DBAdapter.getPokesbyfrnd("rCara"));
		assertEquals(0, DBAdapter.getPokesbyfrnd("rDan"));
		assertEquals("50", DBAdapter.getFriendData("rDan").getFrndperc());
		// Nothing is acknowledged for a blocked sender.
		assertTrue(report("Dan").contains("\"alltime_delivered_cnt\":\"0\""));
	}

	@Test
	public void unknownSenderBecomesFriendAndCountIsSent() throws Exception {
		// Cara isn't a stored friend, so the push must add her with her phone and send the new
		// friend count to the server.
		receive(wobbleFrom("Cara"));
		assertEquals(1, DBAdapter.getFriendsCount());
		assertEquals("15550100002", DBAdapter.getFriendData("rCara").getPhone());
		assertEquals(1, DBAdapter.getPokesbyfrnd("rCara"));
		assertTrue(http("getrankingdata.php", "friends=15550100009").contains("\"cnt\":\"1\""));
	}

	@Test
	public void adIsStoredNotifiedAndShownWithItsAction() throws Exception {
		jpeg(new File(Backend.pics, "ad.jpg"), 29);
		Device.clearStatic(DBAdapter.class, "DBHelper"); // a fresh process
		// The ad picture is served from Backend.pics; the copy saved under external storage is
		// named 1.jpg, and the listing must show it at width 29.
		receive("{\"type\":\"adspaces\",\"title1\":\"Sale\",\"message\":\"Half price\",\"imageurl\":\"http://media.example/profilepics/ad.jpg\",\"actionurl\":\"http://shop.example/sale\"}");
		assertEquals(1, DBAdapter.getAdsCount());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Wobbler/1.jpg").length() > 0);
		Notification n = notes().get(0);
		assertEquals("Sale", extra(n, Notification.EXTRA_TITLE));
		assertEquals("Half price", extra(n, Notification.EXTRA_TEXT));
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		AdListing a = Device.open(AdListing.class, open);
		assertEquals("Sale", text(a, R.id.invite_grid_item_label));
		assertEquals("Half price", text(a, R.id.invite_grid_item_label_static));
		assertEquals(29, width(a.findViewById(R.id.invite_grid_item_image)));
		a.findViewById(R.id.button1).performClick();
		Intent view = Device.nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://shop.example/sale", view.getDataString());

		// An ad whose image is missing and whose action url is empty is still listed, with its
		// action button hidden.
		receive("{\"type\":\"adspaces\",\"title1\":\"News\",\"message\":\"Hello\",\"imageurl\":\"http://media.example/profilepics/none.jpg\",\"actionurl\":\"\"}");
		a = Device.open(AdListing.class, open);
		assertEquals("News", text(a, R.id.invite_grid_item_label));
		assertEquals(View.INVISIBLE, a.findViewById(R.id.button1).getVisibility());
	}

	@Test
	public void otherPushShowsItsAlertOpeningTheLauncher() throws Exception {
		receive("{\"type\":\"news\",\"alert\":\"Version 2 is out\"}");
		Notification n = notes().get(0);
		assertEquals("Version 2 is out", extra(n, Notification.EXTRA_TEXT));
		assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void networkBackAsksForUndeliveredWobbles() throws Exception {
		friend("Bob");
		receive(wobbleFrom("Bob"));
		// The second wobble is queued but never received, so it stays undelivered.
		wobbleFrom("Bob");
		int before = Backend.pushes.size();
		// A broadcast saying there is no connection must send nothing. A plain one counts as
		// connected and must trigger one new push carrying the second notification id.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		Device.idle();
		assertEquals(before, Backend.pushes.size());
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Device.idle();
		assertEquals(before + 1, Backend.pushes.size());
		assertTrue(Backend.lastPush("wobbler_15550100009").contains("\"notf_id\":\"2\""));
	}
}

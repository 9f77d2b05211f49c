/*
 * Exercises the friend list screen against the Backend. Contacts registered on the server turn
 * into friends, the best score fills the king or queen panel and is reported to the server, rows
 * sort by their latest wobble, and buttons and menu items start their screens. Each test starts
 * from setUp's device, where the user is registered as 15550100009. It then seeds server users
 * through user() and http() or local rows through friend(), opens the activity and checks views
 * and started intents.
 */
package com.raldetec.wobblerApp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.*;

import com.raldetec.host.Backend;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.*;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import javax.imageio.ImageIO;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class FriendListTest {
	Application app;

	@Before
	public void setUp() throws Exception {
		// The numbers are written with spaces, dashes and a +1; the first test expects the Bob and
		// Cara entries to match users registered as 5550100001 and 5550100002 under code 1.
		app = Device.prepare("Bob", "555 0100 001", "Cara", "+1 555-010-0002", "Dan", "5550100003");
		Device.register("Ann", "1", "5550100009");
	}

	static String http(String file, String form) throws Exception {
		URLConnection c = new URL("http://server.example/app/" + file).openConnection();
		c.setDoOutput(true);
		// setDoOutput sends the form as a POST body; the reply is read whole and decoded with the
		// platform charset.
		c.getOutputStream().write(form.getBytes());
		return new String(c.getInputStream().readAllBytes());
	}

	void user(String name, String phone, String gender) {
		((Controller) app).register(app, name, name + "@mail.example", "US", "1", phone, gender, "1/Jan/1990", "r" + name, "imei" + name);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static View row(ListView l, int i) {
		// A null convertView makes the adapter build a fresh, unattached row, so any index can be
		// inspected without scrolling.
		return l.getAdapter().getView(i, null, l);
	}

	static void friend(String name, String phone, String me, String fr, long nme, long nfr, String gender) {
		// me and fr are last-wobble times in ago()'s pattern, nme and nfr the counts shown beside
		// them; an empty time leaves the row without a time or a badge.
		DBAdapter.addFriendData(name, "50", "r" + name, me, fr, "", phone, "50", 0, nme, nfr, false, "imei" + name, gender);
	}

	static String cls(Intent i) {
		return i.getComponent().getClassName();
	}

	@Test
	public void registeredContactsBecomeFriendsAndTheBestScoreIsKing() throws Exception {
		user("Bob", "5550100001", "Male");
		user("Cara", "5550100002", "Female");
		user("Eve", "5550100077", "Female");
		// Bob's friend count and a 10 percent wobble from Cara give the server the scores that
		// must make Bob the king.
		http("updatemyfriendcount.php", "count=4&phoneno=15550100001");
		http("sendpush.php", "data3=imeiCara&phoneno=15550100001&perc=10");
		FriendListActivity a = Device.open(FriendListActivity.class, new Intent());
		assertEquals(2, DBAdapter.getFriendsCount());
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(9999);
		assertEquals("Bob, Cara  have started using Wobbler. Wobble'em Now!", shadowOf(n).getContentText().toString());
		assertTrue(http("getrankingdata.php", "friends=15550100009").contains("\"cnt\":\"2\""));
		assertEquals("Bob", text(a.getWindow().getDecorView(), R.id.grid_item_label_king));
		assertEquals("imeiBob", Backend.king(Device.IMEI));
		assertEquals(2, ((ListView) a.findViewById(R.id.friendsList)).getAdapter().getCount());
		assertEquals(View.GONE, a.findViewById(R.id.lay_nofriends).getVisibility());
	}

	static String ago(long ms) {
		// Gives a timestamp ms milliseconds back in the stored pattern; for example, ago(300_000)
		// is five minutes back and must show as "5 mins ago".
		return new SimpleDateFormat("yyyy.MM.dd'|'HH:mm:ss").format(new Date(System.currentTimeMillis() - ms));
	}

	Intent next() {
		// Idling first lets posted work start its activity before the started intents are read.
		Device.idle();
		return Device.nextStarted();
	}

	@Test
	public void friendsShowLatestFirstWithLastSeenBadgesAndQueenPanel() {
		friend("Bob", "15550100001", ago(7_200_000), "", 3, 0, "Male");
		friend("Zoe", "15550100005", "", "", 0, 0, "Female");
		friend("Cara", "15550100002", "", ago(300_000), 0, 2, "Female");
		friend("Dan", "15550100003", "", "", 0, 0, "Male");
		friend("Eve", "15550100004", "2024.01.20|10:00:00", "2024.02.10|10:00:00", 1, 1, "Female");
		DBAdapter.addFriendCountData("15550100005", "5");
		// A friend count of 5 and one rewobble must make Zoe the queen. LastRefresh is kept in
		// whole minutes since the epoch.
		DBAdapter.updatetotalrewobble_byphone(1, "15550100005");
		((Controller) app).sharedpreferences.edit().putInt("ttlwbcnt", 1).putLong("LastRefresh", System.currentTimeMillis() / 60000).commit();
		FriendListActivity a = Device.open(FriendListActivity.class, new Intent());
		ListView l = a.findViewById(R.id.friendsList);
		// Five friends are stored but four rows are expected, because Zoe appears only in the
		// queen panel.
		assertEquals(4, l.getAdapter().getCount());
		// Rows run by latest wobble either way: Cara five minutes ago, Bob two hours ago, Eve's
		// older time shown as a date, then Dan with no time or count.
		String[][] want = { { "Cara", "5 mins ago", "2" }, { "Bob", "2 hours ago", "3" }, { "Eve", "2024-02-10", "" }, { "Dan", "", "" } };
		for (int i = 0; i < 4; i++) {
			View r = row(l, i);
			assertEquals(want[i][0], text(r, R.id.grid_item_label));
			assertEquals(want[i][1], text(r, R.id.grid_item_label_static));
			assertEquals(want[i][2], text(r, R.id.cntWobble));
			// Only the row whose friend wobbled last shows the down arrow, and only the row the
			// user wobbled last shows the up arrow.
			assertEquals(i == 0 ? View.VISIBLE : View.INVISIBLE, r.findViewById(R.id.downWobble).getVisibility());
			assertEquals(i == 1 ? View.VISIBLE : View.INVISIBLE, r.findViewById(R.id.upWobble).getVisibility());
		}
		assertEquals(View.VISIBLE, a.findViewById(R.id.callEndLayout).getVisibility());
		assertEquals("Zoe", text(a.getWindow().getDecorView(), R.id.grid_item_label_king));
		// Constant states are compared because each getDrawable call returns a new Drawable
		// object.
		assertSame(a.getDrawable(R.drawable.queen).getConstantState(), a.findViewById(R.id.kingiconimg).getBackground().getConstantState());
		l.performItemClick(row(l, 1), 1, 0);
		Intent i = next();
		assertEquals(InteractiveViewActivity.class.getName(), cls(i));
		assertEquals("imeiBob", i.getStringExtra("imei"));
		a.findViewById(R.id.callEndLayout).performClick();
		assertEquals("imeiZoe", next().getStringExtra("imei"));
	}

	@Test
	public void aKingTheServerFailedToTakeIsReportedAgain() {
		friend("Zoe", "15550100005", "", "", 0, 0, "Female");
		DBAdapter.addFriendCountData("15550100005", "5");
		DBAdapter.updatetotalrewobble_byphone(1, "15550100005");
		((Controller) app).sharedpreferences.edit().putLong("LastRefresh", System.currentTimeMillis() / 60000).commit();
		// While down names addking.php the king can't be stored, so the next open, with down
		// cleared, must send it again.
		Backend.down = "addking.php";
		Device.open(FriendListActivity.class, new Intent());
		assertNull(Backend.king(Device.IMEI));
		Backend.down = null;
		Device.open(FriendListActivity.class, new Intent());
		assertEquals("imeiZoe", Backend.king(Device.IMEI));
	}

	@Test
	public void noFriendsShowTheInvitePanelRefreshFindsNewOnesOrSaysOffline() throws Exception {
		FriendListActivity a = Device.open(FriendListActivity.class, new Intent());
		assertEquals(View.VISIBLE, a.findViewById(R.id.lay_nofriends).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.friendsList).getVisibility());
		a.findViewById(R.id.btn_nofrndsinvite).performClick();
		assertEquals(InviteGridView.class.getName(), cls(next()));
		a.findViewById(R.id.callEndLayoutDefault).performClick();
		Intent help = next();
		assertEquals(WobblerKingQueenHelpActivity.class.getName(), cls(help));
		assertTrue(text(Device.open(WobblerKingQueenHelpActivity.class, help).getWindow().getDecorView(), R.id.kingcoceptdesc).contains("highest score"));
		user("Dan", "5550100003", "Male");
		File old = Backend.pics;
		// The temporary folder holds a 7 by 5 picture named phone_imei.jpg for Dan for the refresh
		// to fetch; the old folder is put back once the save is awaited.
		Backend.pics = Files.createTempDirectory("pics").toFile();
		ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "jpg", new File(Backend.pics, "15550100003_imeiDan.jpg"));
		shadowOf(a).clickMenuItem(R.id.menuRefresh);
		Device.idle();
		assertEquals(1, DBAdapter.getFriendsCount());
		assertEquals(View.GONE, a.findViewById(R.id.lay_nofriends).getVisibility());
		ListView l = a.findViewById(R.id.friendsList);
		assertEquals("Dan", text(row(l, 0), R.id.grid_item_label));
		ChemistryTest.awaitSaved("15550100003");
		Backend.pics = old;
		// With no active network the picture must still come from the saved copy, width 7, and a
		// refresh must show the connection alert.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ImageView pic = row(l, 0).findViewById(R.id.grid_item_image);
		assertEquals(7, ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth());
		shadowOf(a).clickMenuItem(R.id.menuRefresh);
		assertEquals("Internet Connection Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void eachMenuItemOpensItsScreen() {
		FriendListActivity a = Device.open(FriendListActivity.class, new Intent());
		// Discards any intent the opening started, so later checks see only the menu's own
		// intents.
		next();
		shadowOf(a).clickMenuItem(R.id.ranking);
		assertEquals(RankingActivity.class.getName(), cls(next()));
		shadowOf(a).clickMenuItem(R.id.tutorial_menu);
		assertEquals(TutorialActivity.class.getName(), cls(next()));
		shadowOf(a).clickMenuItem(R.id.ads_menu);
		assertEquals("Currently there are no ads", ShadowToast.getTextOfLatestToast());
		// With no stored ads the menu only toasts; one added ad makes it open the listing.
		assertNull(next());
		DBAdapter.addAdsData("Sale", "Half price", "http://media.example/a.jpg", "http://shop.example");
		shadowOf(a).clickMenuItem(R.id.ads_menu);
		assertEquals(AdListing.class.getName(), cls(next()));
	}
}

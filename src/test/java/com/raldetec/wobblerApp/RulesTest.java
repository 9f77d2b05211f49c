/*
 * Robolectric tests for standalone rules the app relies on. They cover location error texts, the
 * ad list adapter, the initial percentage, Friend time and ratio logic with its two comparators,
 * and DBAdapter's queries and schema upgrade. Small builders (ad, f, add) fill only the fields
 * each test reads. names() joins a friend list into one string so its order can be checked in one
 * assertion.
 */
package com.raldetec.wobblerApp;

import static org.junit.Assert.*;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.raldetec.algo.IntialPercentage;
import com.raldetec.lovemodel.*;
import com.raldetec.wobblerApp.location.LocationServiceErrorMessages;

import java.lang.reflect.Field;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	static Ads ad(String message, String image) {
		Ads a = new Ads();
		a.setMessage(message);
		a.setImageurl(image);
		return a;
	}

	static String row(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void errorTextsPerCodeAndAdRows() throws Exception {
		Application app = Device.prepare();
		Set<String> texts = new HashSet<>();
		// Codes 1 to 11 must each map to a distinct, known text; any code outside that range falls
		// back to the unknown-error text.
		for (int code = 1; code <= 11; code++)
			texts.add(LocationServiceErrorMessages.getErrorString(app, code));
		assertEquals(11, texts.size());
		assertFalse(texts.contains("An unknown error occurred."));
		assertEquals("Google Play services is missing.", LocationServiceErrorMessages.getErrorString(app, 1));
		assertEquals("A network error occurred.", LocationServiceErrorMessages.getErrorString(app, 7));
		assertEquals("The license check failed.", LocationServiceErrorMessages.getErrorString(app, 11));
		for (int code : new int[] { 0, -1, 12 })
			assertEquals("An unknown error occurred.", LocationServiceErrorMessages.getErrorString(app, code));

		List<Ads> ads = new ArrayList<>(Arrays.asList(ad("Sale", "1.jpg"), ad("News", "2.jpg")));
		AdListingAdapter adapter = new AdListingAdapter(app, ads);
		FrameLayout parent = new FrameLayout(app);
		// Position 1, inflated fresh, shows the second ad's message and image URL in the two
		// labels.
		View v = adapter.getView(1, null, parent);
		assertEquals("News|2.jpg", row(v, R.id.invite_grid_item_label) + "|" + row(v, R.id.invite_grid_item_label_static));
		// Passing the view back as convertView must reuse it and rebind it to position 0.
		assertSame(v, adapter.getView(0, v, parent));
		assertEquals("Sale|1.jpg", row(v, R.id.invite_grid_item_label) + "|" + row(v, R.id.invite_grid_item_label_static));
	}

	@Test
	public void initialPercentageIsStableAndBounded() {
		IntialPercentage ip = new IntialPercentage();
		// The result must not depend on argument order, and "Tre"/"Lov" is pinned to 34.
		assertEquals(ip.getPerc("Tre", "Lov"), ip.getPerc("Lov", "Tre"));
		assertEquals(34, ip.getPerc("Tre", "Lov"));
		// Inputs include an empty name, spaces and mixed case; every result must stay within 1 to
		// 100.
		for (String n : new String[] { "", "xyz", "Bea", "trueTRUEtrueLOVElove", "Ann Marie Otto" }) {
			int p = ip.getPerc(n, "Ann");
			assertTrue(n + ":" + p, p >= 1 && p <= 100);
		}
	}

	/**
	 * Only the name, the two last-interaction times and the sent and received counts vary. regid
	 * becomes "r" plus the name and imei becomes "i" plus the name.
	 */
	static Friend f(String name, String lastByMe, String lastByFriend, long sent, long received) {
		return new Friend(name, "r" + name, "50", lastByMe, lastByFriend, "1", "", "50", 0, 0, 0, false, "i" + name, sent,
				received, "Male");
	}

	static String names(List<Friend> l) {
		StringBuilder s = new StringBuilder();
		for (Friend x : l) s.append(x.getName());
		return s.toString();
	}

	@Test
	public void friendTimesRatiosAndSortOrders() {
		Friend none = f("A", "", "", 3, 6), mine = f("B", "2020.02.01|10:00:00", "2020.02.01|09:00:00", 0, 6),
				theirs = f("C", "2020.02.01|08:00:00", "2020.02.01|09:00:00", 2, 1);
		// Empty interaction times mean no interaction.
		assertFalse(none.checkifInteraction());
		assertTrue(mine.checkifInteraction());
		Date now = new Date();
		// True when my last time is later (10:00 against 09:00) and, as none shows, when both
		// times are empty.
		assertTrue(mine.isLatestintrbyme(now));
		assertFalse(theirs.isLatestintrbyme(now));
		assertTrue(none.isLatestintrbyme(now));
		// An empty time yields 1000000000 from calculatetimetocur.
		assertEquals(1000000000L, none.calculatetimetocur("", now));
		// Differences are in seconds from the first time to the second, so 00:00:00 to 00:01:30
		// gives 90 and a reversed pair goes negative.
		assertEquals(90, mine.calculatetimediff("2020.01.01|00:00:00", "2020.01.01|00:01:30"));
		assertEquals(-3600, mine.calculatetimediff("2020.02.01|10:00:00", "2020.02.01|09:00:00"));

		none.setWobbleRatio(10);
		mine.setWobbleRatio(10);
		theirs.setWobbleRatio(10);
		// The expected ratios equal 10 × received / sent, with zero sent taken as one: 10×6/3=20,
		// 10×6=60 and 10×1/2=5.
		assertEquals(20.0, none.getWobbleRatio(), 0);
		assertEquals(60.0, mine.getWobbleRatio(), 0);
		assertEquals(5.0, theirs.getWobbleRatio(), 0);
		List<Friend> l = new ArrayList<>(Arrays.asList(theirs, none, mine));
		// Sorts by ratio, highest first.
		Collections.sort(l, new MyFriendWobbleComparable());
		assertEquals("BAC", names(l));

		none.latest = new Date(1000);
		mine.latest = new Date(3000);
		theirs.latest = new Date(2000);
		// Sorts by latest, newest first: 3000, then 2000, then 1000.
		Collections.sort(l, new MyFriendComparable());
		assertEquals("BCA", names(l));
	}

	static void add(String name, String regid, String imei, String phone) {
		DBAdapter.addFriendData(name, "50", regid, "", "", "", phone, "50", 0.0, 0, 0, false, imei, "Male");
	}

	/**
	 * Reads the private isme field by reflection.
	 */
	static boolean isme(WobbleHistory h) throws Exception {
		Field f = WobbleHistory.class.getDeclaredField("isme");
		f.setAccessible(true);
		return f.getBoolean(h);
	}

	@Test
	public void databaseRules() throws Exception {
		Device.prepare();
		add("Bea", "rb", "111", "15550100001");
		add("Otto", "ro", "222", "15550100002");
		add("Eve", "re", "", "15550100003");
		// Lookup is by regid. An unknown regid returns a Friend whose regid is "Empty" instead of
		// null.
		assertEquals("Otto", DBAdapter.getFriendData("ro").getName());
		assertEquals("Empty", DBAdapter.getFriendData("missing").getRegid());
		// Phones are joined with '^' in insertion order.
		assertEquals("15550100001^15550100002^15550100003", DBAdapter.getFriendPhoneData());
		// Removes Eve, whose IMEI is empty, leaving two friends.
		DBAdapter.deleteDuplicateEmptyIMEI();
		assertEquals(2, DBAdapter.getFriendsCount());

		// Returns 1, the single friend updated.
		assertEquals(1, DBAdapter.setblockedFriend(true, "rb"));
		assertTrue(DBAdapter.getFriendData("rb").isBlocked());
		assertEquals("Bea", names(DBAdapter.getBlockedFriends()));
		assertEquals("Otto", names(DBAdapter.getUnblockedFriends()));
		DBAdapter.setblockedFriend(false, "rb");
		assertEquals("", names(DBAdapter.getBlockedFriends()));

		DBAdapter.addHistoryData("rb", "2020.01.01 10:00:00", true);
		DBAdapter.addHistoryData("rb", "2020.01.01 11:00:00", false);
		// History comes back in insertion order, with each entry's isme flag kept.
		ArrayList<WobbleHistory> h = DBAdapter.getHistoryData();
		assertEquals(2, h.size());
		assertTrue(isme(h.get(0)));
		assertFalse(isme(h.get(1)));

		DBAdapter.addInviteData("Cy", "+15550100004");
		DBAdapter.addInviteData("Di", "5550100005");
		// The stored "+15550100004" is removed through "5550100004", so matching here ignores the
		// "+" and the leading 1.
		DBAdapter.removeSpecificInviteData("5550100004");
		assertEquals(1, DBAdapter.getInviteCount());
		Friend inv = DBAdapter.getAllInviteData().get(0);
		assertEquals("Di5550100005", inv.getName() + inv.getPhone());

		// Zero on an empty table, then the id of the second insert.
		assertEquals(0, DBAdapter.getAdsLastId());
		DBAdapter.addAdsData("One", "m1", "1.jpg", "http://a.example/1");
		DBAdapter.addAdsData("Two", "m2", "2.jpg", "");
		assertEquals(2, DBAdapter.getAdsLastId());
		// Returns one listing, the latest one added.
		assertEquals("Two", DBAdapter.getAllAdListings().getTitle());

		DBAdapter.addFriendCountData("15550100001", "3");
		// A second count for the same phone replaces the first; an unknown phone reads as 0.
		DBAdapter.addFriendCountData("15550100001", "7");
		assertEquals(7, DBAdapter.getFriendsFriendcnt("15550100001"));
		assertEquals(0, DBAdapter.getFriendsFriendcnt("15550100009"));
	}

	@Test
	public void versionOneDatabaseIsUpgraded() throws Exception {
		Application app = Device.prepare();
		// Builds a version-1 database holding only the old friend table with one row, so the next
		// DBAdapter call must upgrade it.
		SQLiteDatabase v1 = app.openOrCreateDatabase(DBAdapter.DATABASE_NAME, 0, null);
		v1.execSQL("create table tbl_friend_data(_id integer primary key autoincrement, friend_name text not null)");
		v1.execSQL("insert into tbl_friend_data(friend_name) values('Bea')");
		v1.setVersion(1);
		v1.close();
		// The upgrade keeps the existing friend, creates an empty ads table and makes friend
		// counts usable.
		assertEquals(1, DBAdapter.getFriendsCount());
		assertEquals(0, DBAdapter.getAdsCount());
		DBAdapter.addFriendCountData("15550100001", "3");
		assertEquals(3, DBAdapter.getFriendsFriendcnt("15550100001"));
	}
}

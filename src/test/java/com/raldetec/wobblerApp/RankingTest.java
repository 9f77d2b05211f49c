/*
 * Robolectric tests for the friend ranking screen, each starting from a prepared app with Ann
 * registered. Friends and their scores are seeded either through the backend helpers and push
 * calls, or straight into the local database while offline. check() then verifies row order,
 * names, scores, rank numbers and crown images. Other tests cover closing the loading dialog on
 * teardown and the invite panel shown for an empty list.
 */
package com.raldetec.wobblerApp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.raldetec.wobblerApp.FriendListTest.*;

import android.app.Application;
import android.content.*;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import com.raldetec.wobblerApp.util.CommonUtilities;

import java.util.Calendar;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RankingTest {
	Application app;

	@Before
	public void setUp() throws Exception {
		app = Device.prepare();
		Device.register("Ann", "1", "5550100009");
	}

	/**
	 * Takes name/score pairs in expected rank order, so eight strings mean four rows. Row i must
	 * show the name, "SCORE: " plus the score, and rank i+1. Only the first three rows carry a
	 * background: the gold, silver and bronze crowns in that order, compared through their
	 * constant state.
	 */
	void check(ListView l, String... nameScore) {
		int[] crowns = { R.drawable.king_gold, R.drawable.king_silver, R.drawable.king_bronze };
		assertEquals(nameScore.length / 2, l.getAdapter().getCount());
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			View r = row(l, i);
			assertEquals(nameScore[2 * i], text(r, R.id.grid_item_label));
			assertEquals("SCORE: " + nameScore[2 * i + 1], text(r, R.id.grid_item_label_static));
			assertEquals("" + (i + 1), text(r, R.id.rankingcount));
			Drawable bg = r.findViewById(R.id.downWobble).getBackground();
			if (i < 3) assertSame(app.getDrawable(crowns[i]).getConstantState(), bg.getConstantState());
			else assertNull(bg);
		}
	}

	@Test
	public void friendsRankedByScoreFromTheBackend() throws Exception {
		String[] names = { "Bob", "Cara", "Dan", "Eve" };
		for (int i = 0; i < 4; i++) {
			// Each friend is stored locally with phone 1555010000n and registered on the backend
			// with country code 1 plus the rest of the number, then given a friend count of 2, 3,
			// 0 or 4.
			friend(names[i], "1555010000" + (i + 1), "", "", 0, 0, "Male");
			((Controller) app).register(app, names[i], "x@mail.example", "US", "1", "555010000" + (i + 1), "Male", "1/Jan/1990", "r" + names[i], "imei" + names[i]);
			http("updatemyfriendcount.php", "phoneno=1555010000" + (i + 1) + "&count=" + new int[] { 2, 3, 0, 4 }[i]);
		}
		// Pushes go to Bob once, Cara twice and Eve once. The expected scores equal friend count
		// times pushes received, e.g. Cara 3×2=6.0 and Eve 4×1=4.0, with Dan's zero shown as "0".
		for (String to : new String[] { "2", "2", "4", "1" })
			http("sendpush.php", "data3=imeiDan&perc=10&phoneno=1555010000" + to);
		RankingActivity a = Device.open(RankingActivity.class, new Intent(app, RankingActivity.class));
		ListView l = a.findViewById(R.id.friendsList);
		check(l, "Cara", "6.0", "Eve", "4.0", "Bob", "2.0", "Dan", "0");
		Calendar c = Calendar.getInstance();
		// Only the year and short month name are compared, since the day and time shown depend on
		// when the fetch runs.
		String when = "last updated on : " + c.get(Calendar.YEAR) + "/" + CommonUtilities.getShortMonName(c.get(Calendar.MONTH)) + "/";
		assertTrue(text(a.getWindow().getDecorView(), R.id.rankingupdatetext).startsWith(when));
		assertEquals(View.GONE, a.findViewById(R.id.lay_nofriends).getVisibility());
		// Tapping the top row must open the interaction screen for Cara, identified by her IMEI.
		l.performItemClick(row(l, 0), 0, 0);
		Intent i = Device.nextStarted();
		assertEquals(InteractiveViewActivity.class.getName(), cls(i));
		assertEquals("imeiCara", i.getStringExtra("imei"));
	}

	@Test
	public void leavingWhileTheRankingLoadsClosesItsDialog() {
		// Only create() runs, so the fetch's progress dialog is still up when destroy() is called.
		var c = Robolectric.buildActivity(RankingActivity.class, new Intent(app, RankingActivity.class)).create();
		var d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing()); // the fetch's reply is not yet handled
		c.destroy();
		assertFalse(d.isShowing());
	}

	@Test
	public void offlineRanksStoredScoresAndNoFriendsShowTheInvitePanel() {
		// With no friends stored, the invite panel is shown and its button opens the invite grid.
		RankingActivity a = Device.open(RankingActivity.class, new Intent(app, RankingActivity.class));
		assertEquals(View.VISIBLE, a.findViewById(R.id.lay_nofriends).getVisibility());
		a.findViewById(R.id.btn_nofrndsinvite).performClick();
		assertEquals(InviteGridView.class.getName(), cls(Device.nextStarted()));
		friend("Cara", "15550100002", "", "", 0, 0, "Male");
		friend("Bob", "15550100001", "", "", 0, 0, "Male");
		// Offline scores follow the same product, here friend count times total rewobbles: Bob
		// 2×3=6.0 ranks above Cara 5×1=5.0.
		DBAdapter.addFriendCountData("15550100001", "2");
		DBAdapter.updatetotalrewobble_byphone(3, "15550100001");
		DBAdapter.addFriendCountData("15550100002", "5");
		DBAdapter.updatetotalrewobble_byphone(1, "15550100002");
		((Controller) app).sharedpreferences.edit().putString("ranking_time", "2024/Jan/5 @ 10:30").commit();
		// With no active network the screen ranks from the local database and shows the stored
		// ranking_time text unchanged.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		a = Device.open(RankingActivity.class, new Intent(app, RankingActivity.class));
		check(a.findViewById(R.id.friendsList), "Bob", "6.0", "Cara", "5.0");
		assertEquals("last updated on : 2024/Jan/5 @ 10:30", text(a.getWindow().getDecorView(), R.id.rankingupdatetext));
	}
}

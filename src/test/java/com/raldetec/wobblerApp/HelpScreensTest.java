package com.raldetec.wobblerApp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HelpScreensTest {
	FriendListActivity list;

	@Before
	public void setUp() throws Exception {
		Device.prepare();
		Device.register("Ann", "1", "5550100009");
		DBAdapter.addFriendData("Bea", "50", "rb", "", "", "", "15550100001", "50", 0.0, 0, 0, false, "111", "Female");
		list = Device.open(FriendListActivity.class, new Intent());
		while (Device.nextStarted() != null) ;
	}

	static <T extends Activity> T follow(Class<T> type) {
		Intent i = Device.nextStarted();
		assertEquals(type.getName(), i.getComponent().getClassName());
		return Device.open(type, i);
	}

	@Test
	public void hintsListAndKingQueenHelpText() {
		shadowOf(list).clickMenuItem(R.id.hints_menu);
		ListView hints = follow(HintsActivity.class).findViewById(R.id.hintsList);
		assertEquals(10, hints.getAdapter().getCount());
		TextView first = hints.getAdapter().getView(0, null, hints).findViewById(R.id.txthnt);
		assertTrue(first.getText().toString().startsWith("Not sure about your feelings"));
		list.findViewById(R.id.callEndLayoutDefault).performClick();
		TextView desc = follow(WobblerKingQueenHelpActivity.class).findViewById(R.id.kingcoceptdesc);
		assertTrue(desc.getText().toString().contains("highest score"));
	}

	@Test
	public void socialItemsAndCongratulationAreHandedToTheDevice() {
		shadowOf(list).clickMenuItem(R.id.social);
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.likeimg).performClick();
		Activity fb = follow(FacebookActivity.class);
		Intent out = Device.nextStarted();
		assertEquals(Intent.ACTION_VIEW, out.getAction());
		assertTrue(out.getDataString().contains("facebook"));
		assertTrue(fb.isFinishing());
		d.findViewById(R.id.followimg).performClick();
		Activity tw = follow(TwitterOAuthActivity.class);
		out = Device.nextStarted();
		assertEquals(Intent.ACTION_VIEW, out.getAction());
		assertTrue(out.getDataString().contains("twitter"));
		assertTrue(tw.isFinishing());
		list.findViewById(R.id.kingicon).performClick();
		Activity congrats = follow(CongratulateOnFbActivity.class);
		out = Device.nextStarted();
		assertEquals(Intent.ACTION_SEND, out.getAction());
		assertEquals("Congratulations Bea! You are the queen of my friends.", out.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(congrats.isFinishing());
		Device.open(CongratulateOnFbActivity.class, new Intent().putExtra("name", "Tom").putExtra("gender", "Male"));
		assertTrue(Device.nextStarted().getStringExtra(Intent.EXTRA_TEXT).contains("Tom! You are the king"));
	}
}

/*
 * Checks the screens reached from the friend list's help and social items and from the king or
 * queen panel. setUp registers the user, adds one friend through ChemistryTest and opens the list.
 * It then drains every intent the opening started, so each follow() sees only the intent of the
 * click before it.
 */
package com.raldetec.wobblerApp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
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
		ChemistryTest.friend("50", "", 0);
		list = Device.open(FriendListActivity.class, new Intent());
		while (Device.nextStarted() != null) ;
	}

	static <T extends Activity> T follow(Class<T> type) {
		Intent i = Device.nextStarted();
		// Fails with a NullPointerException when nothing was started, and with an assertion error
		// when another screen was.
		assertEquals(type.getName(), i.getComponent().getClassName());
		return Device.open(type, i);
	}

	@Test
	public void hintsList() {
		shadowOf(list).clickMenuItem(R.id.hints_menu);
		ListView hints = follow(HintsActivity.class).findViewById(R.id.hintsList);
		assertEquals(10, hints.getAdapter().getCount());
		TextView first = hints.getAdapter().getView(0, null, hints).findViewById(R.id.txthnt);
		assertTrue(first.getText().toString().startsWith("Not sure about your feelings"));
	}

	@Test
	public void socialItemsAndCongratulationAreHandedToTheDevice() {
		shadowOf(list).clickMenuItem(R.id.social);
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.likeimg).performClick();
		// Each social screen passes its link on as an ACTION_VIEW intent and finishes itself,
		// which the next lines check.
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
		// after a wobble the friend list shows the king or queen
		ChemistryTest.open(list).findViewById(R.id.btnWobble).performClick();
		Device.idle();
		list = Device.open(FriendListActivity.class, new Intent());
		assertEquals(View.VISIBLE, list.findViewById(R.id.callEndLayout).getVisibility());
		list.findViewById(R.id.kingicon).performClick();
		Activity congrats = follow(CongratulateOnFbActivity.class);
		out = Device.nextStarted();
		assertEquals(Intent.ACTION_SEND, out.getAction());
		assertEquals("Congratulations Bob! You are the king of my friends.", out.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(congrats.isFinishing());
	}

	@After
	public void tearDown() {
		ChemistryTest.cleanUp();
	}
}

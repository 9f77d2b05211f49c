/*
 * Robolectric tests for the tutorial screen, which steps a ShowcaseView overlay across its widgets
 * while simulating sent and received wobbles. open() builds the activity and finds the overlay.
 * next() presses its next button and reports the new title, text and ringed view, and state()
 * reads the two progress wheels and the two counters. The tests follow the step order, Skip, the
 * hint dialogs with their five-second timeout, and the tutorial notification.
 */
package com.raldetec.wobblerApp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.espian.showcaseview.ShowcaseView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {
	TutorialActivity a;
	/**
	 * Kept so a test can drive pause, stop and destroy itself.
	 */
	ActivityController<TutorialActivity> screen;
	ShowcaseView sv;
	NotificationManager nm;

	@Before
	public void setUp() throws Exception {
		Context app = Device.prepare();
		nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private void open() {
		a = (screen = Robolectric.buildActivity(TutorialActivity.class, new Intent()).setup()).get();
		Device.idle();
		ViewGroup c = a.findViewById(android.R.id.content);
		// The overlay is taken as the last child added to the content view.
		sv = (ShowcaseView) c.getChildAt(c.getChildCount() - 1);
	}

	private String texts(Class<?> type) {
		return texts(sv, type, new StringBuilder()).toString();
	}

	/**
	 * Walks the tree depth-first, appending each matching view's text and a '|'. Button extends
	 * TextView, so asking for TextView also collects button labels.
	 */
	private StringBuilder texts(View v, Class<?> type, StringBuilder b) {
		if (type.isInstance(v)) b.append(((TextView) v).getText()).append('|');
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			texts(((ViewGroup) v).getChildAt(i), type, b);
		return b;
	}

	/** Advances one step; returns the overlay's title and text, then @ and the ringed view's id. */
	private String next() throws Exception {
		sv.mNextButton.performClick();
		Device.idle();
		// target is private, so reflection reads which view the overlay now rings.
		Field t = ShowcaseView.class.getDeclaredField("target");
		t.setAccessible(true);
		String[] s = texts(TextView.class).split("\\|");
		// The first two texts are the overlay's title and message.
		return s[0] + "|" + s[1] + "@" + a.getResources().getResourceEntryName(((View) t.get(sv)).getId());
	}

	private String state() throws Exception {
		Field f = com.raldetec.algo.ProgressWheel.class.getDeclaredField("progress");
		f.setAccessible(true);
		// The order is wheel two, wheel one, wobble count, rewobble count; each progress value is
		// a float truncated to int.
		return (int) (float) f.get(a.findViewById(R.id.tut_progressBarTwo)) + " " + (int) (float) f.get(a.findViewById(R.id.tut_progressBarOne))
				+ " " + text(R.id.tut_cntInteractiveWobble) + " " + text(R.id.tut_cntInteractiveRewobble);
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void overlayStepsWobblesNotifiesAndEndsAtFriendList() throws Exception {
		open();
		assertEquals("Start|Skip|", texts(Button.class));
		assertTrue(texts(TextView.class).startsWith("Tutorial|Welcome to the Wobbler tutorial.|"));
		// Starting values that the later steps are checked against.
		assertEquals("25 46 2 5", state());
		assertEquals("Your Spark|This circle indicates your involvment in relationship.@tut_progressBarTwo", next());
		assertEquals("Next|Skip|", texts(Button.class));
		assertTrue(next().endsWith("@tut_progressBarOne"));
		assertTrue(next().endsWith("@tut_cntInteractiveRewobble"));
		assertTrue(next().endsWith("@tut_cntInteractiveWobble"));
		assertEquals("Wobble button|This button is used to send wobbles.@tut_btnWobble", next());
		// The real wobble button stays disabled during the tutorial.
		assertFalse(a.findViewById(R.id.tut_btnWobble).isEnabled());
		// Each simulated wobble raises wheel two by 1, wheel one by 2 and the wobble count by 1.
		String[] sent = { "26 48 3 5", "27 50 4 5", "28 52 5 5" };
		for (String s : sent) {
			assertEquals("On Wobble|Wobble will be sent to your friend@tut_btnWobble", next());
			assertEquals(s, state());
		}
		// Sent wobbles post no notification.
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
		assertTrue(next().startsWith("On Wobble Receive|"));
		// Each received wobble raises wheel one by 2 and the rewobble count by 1, leaving the
		// others unchanged.
		assertEquals("28 54 5 6", state());
		assertTrue(next().startsWith("On Wobble Receive|"));
		assertEquals("28 56 5 7", state());
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		// After two receives only one notification exists, under id 9999.
		Notification n = shadowOf(nm).getNotification(9999);
		assertEquals("Wobbler(s)|You Got Wobbles", n.extras.getCharSequence(Notification.EXTRA_TITLE) + "|"
				+ n.extras.getCharSequence(Notification.EXTRA_TEXT));
		assertNull(Device.nextStarted());
		// The step after the last receive leaves for the friend list.
		next();
		assertEquals(FriendListActivity.class.getName(), Device.nextStarted().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void skipLeavesAtAnyStep() throws Exception {
		open();
		next();
		next();
		ArrayList<View> skip = new ArrayList<>();
		// Skip is located by its label text within the overlay.
		sv.findViewsWithText(skip, "Skip", View.FIND_VIEWS_WITH_TEXT);
		skip.get(0).performClick();
		assertEquals(FriendListActivity.class.getName(), Device.nextStarted().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void skipWhileHintsShowClosesThemWithTheScreen() throws Exception {
		open();
		// Six steps reach the first simulated wobble, which shows hint dialogs.
		for (int i = 0; i < 6; i++) next();
		ArrayList<View> skip = new ArrayList<>();
		sv.findViewsWithText(skip, "Skip", View.FIND_VIEWS_WITH_TEXT);
		skip.get(0).performClick();
		// Driving the lifecycle through to destroy must dismiss every hint still showing.
		screen.pause().stop().destroy();
		assertEquals("", hints());
	}

	private static String hints() {
		StringBuilder b = new StringBuilder();
		// The set drops dialogs shown more than once while keeping the order they were shown in.
		for (Dialog d : new java.util.LinkedHashSet<>(ShadowDialog.getShownDialogs()))
			if (d.isShowing()) b.append(((TextView) d.findViewById(R.id.txt_msg_dialog)).getText()).append('|');
		return b.toString();
	}

	@Test
	public void hintsHideAfterFiveSecondsAndNotificationFollowsSettings() throws Exception {
		open();
		for (int i = 0; i < 6; i++) next();
		assertEquals("When you wobble your friend your spark increases.|Number of Wobbles increments|", hints());
		// Advancing five seconds of main-looper time must hide them.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals("", hints());
		for (int i = 0; i < 3; i++) next();
		assertEquals("When you receive wobble ,Mutual chemistry increases.|Number of Wobbles Received increments|", hints());
		Notification n = shadowOf(nm).getNotification(9999);
		// With settings untouched, the notification uses a yellow LED, default vibration and the
		// bundled default sound.
		assertEquals(Color.YELLOW, n.ledARGB);
		assertTrue((n.defaults & Notification.DEFAULT_VIBRATE) != 0);
		assertEquals("android.resource://com.raldetec.wobblerApp/" + R.raw.defaultsound, n.sound.toString());
	}
}

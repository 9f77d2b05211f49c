/*
 * Robolectric test that settings changed on SettingsActivity reach the notification posted for an
 * incoming wobble push, and that the settings screen lists only blocked friends. The flow opens
 * the friend list and reaches settings through its menu. It then changes the toggles, broadcasts a
 * push and inspects the posted notification.
 */
package com.raldetec.wobblerApp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Adds a friend with the given block flag; the other fields are fixed.
	 */
	static void friend(String name, String regid, String imei, String phone, boolean blocked) {
		DBAdapter.addFriendData(name, "50", regid, "", "", "", phone, "50", 0.0, 0, 0, blocked, imei, "Female");
	}

	@Test
	public void settingsAreUsedByWobbleNotificationAndBlockedFriendsListed() throws Exception {
		Application app = Device.prepare();
		Device.register("Ann", "1", "5550100009");
		friend("Bea", "rb", "111", "15550100001", false);
		friend("Cy", "rc", "222", "15550100002", true);
		FriendListActivity list = Device.open(FriendListActivity.class, new Intent());
		while (Device.nextStarted() != null) ;
		shadowOf(list).clickMenuItem(R.id.settings);
		Intent toSettings = Device.nextStarted();
		assertEquals(SettingsActivity.class.getName(), toSettings.getComponent().getClassName());
		SettingsActivity s = Device.open(SettingsActivity.class, toSettings);
		ListView blocked = s.findViewById(R.id.blockedList);
		assertEquals(1, blocked.getAdapter().getCount());
		View row = blocked.getAdapter().getView(0, null, blocked);
		assertEquals("Cy", ((TextView) row.findViewById(R.id.blocked_item_name)).getText().toString());
		assertEquals("15550100002", ((TextView) row.findViewById(R.id.blocked_item_phone)).getText().toString());
		CheckBox vib = s.findViewById(R.id.chkVibration), sound = s.findViewById(R.id.chkSound);
		assertTrue(vib.isChecked() && sound.isChecked());
		// Turns vibration off while sound stays on; LED position 3 selects blue, as asserted
		// below.
		vib.performClick();
		((Spinner) s.findViewById(R.id.spinLed)).setSelection(3);
		Device.idle();

		// A wobble push from Bea, sent as the Parse receive broadcast with its JSON payload.
		app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").putExtra("com.parse.Data",
				"{\"type\":\"wobble\",\"name\":\"Bea\",\"regid\":\"rb\",\"imei\":\"111\",\"perc\":\"60\","
						+ "\"phoneno\":\"15550100001\",\"gender\":\"Female\",\"notf_id\":\"0\"}"));
		Device.idle();
		// The wobble notification is posted under id 1 and must honour all three settings.
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertNotNull(n);
		assertEquals(Color.BLUE, n.ledARGB);
		assertEquals(0, n.defaults & Notification.DEFAULT_VIBRATE);
		assertEquals("android.resource://com.raldetec.wobblerApp/2131099648", String.valueOf(n.sound));
	}
}

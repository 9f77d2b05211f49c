/*
 * Tests the SMS invite screen, where contacts who aren't friends are listed, filtered by search
 * and texted when checked. invites() first runs every pending InviteService start synchronously
 * and drains the intent the list opened with. It then opens InviteGridView from the menu, so the
 * grid is built only after the service has handled its intents.
 */
package com.raldetec.wobblerApp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.raldetec.wobblerApp.FriendListTest.*;

import android.app.Application;
import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class InviteTest {

	static InviteGridView invites(FriendListActivity f) {
		for (Intent s; (s = shadowOf(f.getApplication()).getNextStartedService()) != null;) {
			assertEquals(InviteService.class.getName(), cls(s));
			// handleIntent runs the service's work on this thread, so it is finished before the
			// loop looks for the next start.
			Robolectric.buildIntentService(InviteService.class, s).create().handleIntent();
		}
		Device.nextStarted();
		shadowOf(f).clickMenuItem(R.id.inviteFrnd);
		return Device.open(InviteGridView.class, Device.nextStarted());
	}

	static ShadowSmsManager sms() {
		return shadowOf(SmsManager.getDefault());
	}

	@Test
	public void contactsWhoAreNotFriendsAreInvitedBySms() throws Exception {
		// Four contacts, two of them already friends, leave Dan and Zoe to invite.
		Device.prepare("Bob", "5550100001", "Cara", "+1 555 010 0002", "Dan", "555-0100-003", "Zoe", "5550100004");
		Device.register("Ann", "1", "5550100009");
		friend("Bob", "15550100001", "", "", 0, 0, "Male");
		friend("Cara", "15550100002", "", "", 0, 0, "Male");
		FriendListActivity f = Device.open(FriendListActivity.class, new Intent());
		InviteGridView a = invites(f);
		ListView l = a.findViewById(R.id.gridView2);
		assertEquals(2, l.getAdapter().getCount());
		assertEquals("Dan", text(row(l, 0), R.id.invite_item_name));
		((EditText) a.findViewById(R.id.txtlistsearch)).setText("ZO");
		// The upper-case search must still match Zoe, leaving one row.
		assertEquals(1, l.getAdapter().getCount());
		row(l, 0).findViewById(R.id.invite_item_check).performClick();
		a.findViewById(R.id.btnsendsms).performClick();
		ShadowSmsManager.TextSmsParams p = sms().getLastSentTextMessageParams();
		// The SMS goes to the number as the contact book holds it, without a country code.
		assertEquals("5550100004", p.getDestinationAddress());
		assertTrue(p.getText().contains("Wobble'em Now!"));
		assertEquals("Message Sent", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}

	@Test
	public void oneFriendIsLeftOutNothingCheckedSendsNothingAndNewFriendsLeaveTheInvites() throws Exception {
		Application app = Device.prepare("Bob", "5550100001", "Dan", "+1 555 010 0003");
		Device.register("Ann", "1", "5550100009");
		friend("Bob", "15550100001", "", "", 0, 0, "Male");
		FriendListActivity f = Device.open(FriendListActivity.class, new Intent());
		InviteGridView a = invites(f);
		ListView l = a.findViewById(R.id.gridView2);
		assertEquals(1, l.getAdapter().getCount());
		// Spaces are removed from the contact's number, but its + and country code stay.
		assertEquals("+15550100003", text(row(l, 0), R.id.invite_item_phone));
		row(l, 0).findViewById(R.id.invite_item_check).performClick();
		// The second click unchecks the box, so sending must only toast, send no SMS and keep the
		// screen open.
		row(l, 0).findViewById(R.id.invite_item_check).performClick();
		a.findViewById(R.id.btnsendsms).performClick();
		assertEquals("Select contacts to invite", ShadowToast.getTextOfLatestToast());
		assertNull(sms().getLastSentTextMessageParams());
		assertFalse(a.isFinishing());
		((Controller) app).register(app, "Dan", "d@mail.example", "US", "1", "5550100003", "Male", "1/Jan/1990", "rDan", "imeiDan");
		// Once Dan is registered on the server, a refresh makes him a friend, and the rebuilt grid
		// has nobody left to invite.
		shadowOf(f).clickMenuItem(R.id.menuRefresh);
		Device.idle();
		a = invites(f);
		assertEquals(0, ((ListView) a.findViewById(R.id.gridView2)).getAdapter().getCount());
	}
}

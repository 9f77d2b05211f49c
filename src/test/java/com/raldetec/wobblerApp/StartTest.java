/*
 * Robolectric test of the launch screen's routing: an unregistered device is sent to the intro
 * flipper and a registered one to the friend list.
 */
package com.raldetec.wobblerApp;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		Device.prepare();
	}

	@Test
	public void newDeviceSeesTheIntroAndRegisteredOneTheFriendList() {
		Device.open(MainActivity.class, new Intent());
		assertEquals(ViewFlipperSampleActivity.class.getName(), Device.nextStarted().getComponent().getClassName());
		// Registering between the two opens is what changes the target.
		Device.register("Ann", "1", "5550100009");
		Device.open(MainActivity.class, new Intent());
		assertEquals(FriendListActivity.class.getName(), Device.nextStarted().getComponent().getClassName());
	}
}

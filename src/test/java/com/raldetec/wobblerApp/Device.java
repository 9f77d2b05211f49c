/*
 * Sets up the shared device state that every Robolectric test starts from, and offers the helpers
 * the screen tests use to drive the app. prepare() must run first: it sets the device identity and
 * permissions, resets the Backend and the contact book, makes AsyncTask work synchronous and nulls
 * the kept static fields before DBAdapter.init. After that, open(), idle() and nextStarted() act
 * on a predictable app.
 */
package com.raldetec.wobblerApp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.raldetec.host.Backend;
import com.raldetec.host.Contacts;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The phone's part in the tests: an IMEI, the permissions, the backend stand-in, the contacts given, and
 * AsyncTask's background work run at once. A real process starts with the app's static fields fresh; the
 * tests share one class loader, so prepare() clears those the app keeps between screens.
 */
final class Device {
	static final String IMEI = "356938035643809";

	/** contacts: name, phone, name, phone, ... */
	static Application prepare(String... contacts) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		LaunchApp.prepareDevice(app);
		Backend.start();
		Backend.reset();
		Contacts.clear();
		// Arguments are read in name and phone pairs, so an odd count throws
		// ArrayIndexOutOfBoundsException on the last name, and no arguments leaves the contact
		// book empty.
		for (int i = 0; i < contacts.length; i += 2)
			Contacts.add(contacts[i], contacts[i + 1]);
		Contacts.register();
		// With this executor each task runs on the calling thread, so doInBackground ends inside
		// execute() and only the results posted to the main looper wait for idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		clearStatic(DBAdapter.class, "DBHelper");
		clearStatic(ParseReceiver.class, "aController");
		Config.list.clear();
		Config.arraylist.clear();
		DBAdapter.init(app);
		return app;
	}

	/** A registered device: the row VerifyMessage stores. */
	static void register(String name, String phonecode, String phone) {
		// The stored phone is phonecode followed by phone, so ("1", "5550100009") gives
		// 15550100009, the number the tests send to the backend.
		DBAdapter.addDeviceData(name, "me@mail.example", "token-" + phone, IMEI, phonecode + phone, 0, "Male",
				"1/Jan/1985");
	}

	/** Opens an activity as the manifest's intent would, resumed and drawn. */
	static <T extends Activity> T open(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	static void idle() {
		ShadowLooper.idleMainLooper();
	}

	/** The activity the app started last, by class. */
	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static void clearStatic(Class<?> type, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		// A null target only works for a static field; a wrong name throws NoSuchFieldException,
		// and on a final field set throws IllegalAccessException.
		f.set(null, null);
	}
}

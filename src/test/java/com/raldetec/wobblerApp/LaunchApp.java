/*
 * Starts the app as the launcher would and follows it from screen to screen until no further
 * activity starts, then renders the last screen to a PNG. prepareDevice is also called by
 * Device.prepare, so every test gets the same device identity and granted permissions.
 */
package com.raldetec.wobblerApp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.telephony.TelephonyManager;
import android.view.View;

import com.raldetec.host.Backend;
import com.raldetec.host.Contacts;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: does the phone's part (an IMEI, the install-time permissions, the backend and a few contacts),
 * opens the manifest's launcher activity, follows the activities it starts and writes the last screen to
 * target/screen.png. Run it with `mvn -q test -Dtest=LaunchApp`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Backend.start();
		Contacts.add("Anna Smith", "+15550100001");
		Contacts.add("Ben Jones", "+15550100002");
		Contacts.add("Carla Diaz", "+15550100003");
		Contacts.register();
		prepareDevice(app);
		Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity shown = null;
		// The loop ends only when a screen starts nothing, so a cycle of screens never ends. A
		// missing launch intent leaves shown null, and the print below then throws.
		while (next != null) {
			shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class), next).setup().get();
			ShadowLooper.idleMainLooper();
			next = shadowOf(app).getNextStartedActivity();
		}
		System.out.println("Showing " + shown.getClass().getSimpleName());
		View root = shown.getWindow().getDecorView();
		// Native graphics mode lets the decor view draw real pixels at its laid-out size; quality
		// 100 is ignored because PNG is lossless.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** The device: an IMEI and the permissions a target below 23 holds from its install. */
	static void prepareDevice(Application app) throws Exception {
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// These are the same digits as Device.IMEI, which Device.register stores for the user.
		shadowOf(phone).setDeviceId("356938035643809");
		// The requested permissions are read through GET_PERMISSIONS and all of them are granted,
		// so no runtime prompt appears.
		shadowOf(app).grantPermissions(app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
	}
}

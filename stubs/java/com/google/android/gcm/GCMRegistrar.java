// Stand-in for the GCM client registrar: the device never gets a GCM registration.
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {
	public static String getRegistrationId(Context context) {
		return "";
	}

	public static void register(Context context, String... senderIds) {
	}

	public static boolean isRegisteredOnServer(Context context) {
		return false;
	}
}

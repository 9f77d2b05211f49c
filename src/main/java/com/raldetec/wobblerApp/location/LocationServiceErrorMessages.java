/*
 * Maps a location-service connection error code to a localised message from the app's string
 * resources. Codes 1 to 11 each select their own string, and any other value, including 0 or a
 * negative number, falls back to the unknown-error string.
 */
package com.raldetec.wobblerApp.location;

import android.content.Context;
import android.content.res.Resources;

import com.raldetec.wobblerApp.R;

public class LocationServiceErrorMessages {
	/**
	 * Private constructor, so only the static lookup is used.
	 */
	private LocationServiceErrorMessages() {
	}

	/**
	 * Example: errorCode 7 returns connection_error_network, and errorCode 12 reaches the default
	 * case.
	 */
	public static String getErrorString(Context context, int errorCode) {
		Resources resources = context.getResources();

		// The null start value never survives, because every case, including the default, assigns
		// a string.
		String errorString = null;
		switch (errorCode) {
		case 1:
			errorString = resources.getString(R.string.connection_error_missing);
			break;

		case 2:
			errorString = resources.getString(R.string.connection_error_outdated);
			break;

		case 3:
			errorString = resources.getString(R.string.connection_error_disabled);
			break;

		case 4:
			errorString = resources.getString(R.string.connection_error_sign_in_required);
			break;

		case 5:
			errorString = resources.getString(R.string.connection_error_invalid_account);
			break;

		case 6:
			errorString = resources.getString(R.string.connection_error_needs_resolution);
			break;

		case 7:
			errorString = resources.getString(R.string.connection_error_network);
			break;

		case 8:
			errorString = resources.getString(R.string.connection_error_internal);
			break;

		case 9:
			errorString = resources.getString(R.string.connection_error_invalid);
			break;

		case 10:
			errorString = resources.getString(R.string.connection_error_misconfigured);
			break;

		case 11:
			errorString = resources.getString(R.string.connection_error_license_check_failed);
			break;

		default:
			errorString = resources.getString(R.string.connection_error_unknown);
		}
		return errorString;
	}
}

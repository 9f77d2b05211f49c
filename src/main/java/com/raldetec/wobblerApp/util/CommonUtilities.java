/*
 * Formats month numbers as short English month names.
 */
package com.raldetec.wobblerApp.util;

import java.text.DateFormatSymbols;
import java.util.Locale;

public class CommonUtilities {

	// Calendar.MONTH (0-11) to "Jan".."Dec"
	public static String getShortMonName(int month) {
		// Locale.US keeps the names English on any device; a month outside the array throws
		// ArrayIndexOutOfBoundsException.
		return new DateFormatSymbols(Locale.US).getShortMonths()[month];
	}
}

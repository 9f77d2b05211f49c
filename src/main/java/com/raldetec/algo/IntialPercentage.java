/*
 * Scores two names from 1 to 99: every letter of both names together, lower-cased, that occurs in
 * "true" adds one to the tens digit, and every letter in "love" adds one to the units, so "e"
 * counts for both.
 */
package com.raldetec.algo;

import java.util.Locale;

// Starting chemistry of two names: tens from the letters of TRUE, units from LOVE
public class IntialPercentage {

	public int getPerc(String friendName, String myName) {
		String names = ((friendName == null ? "" : friendName) + (myName == null ? "" : myName))
				.toLowerCase(Locale.US);
		int tens = 0, units = 0;
		for (char c : names.toCharArray()) {
			if ("true".indexOf(c) >= 0)
				tens++;
			if ("love".indexOf(c) >= 0)
				units++;
		}
		// Each digit stops at 9 and the result is never below 1, so "bob" plus "ann" (one o,
		// nothing from true) gives 0*10 + 1 = 1, and two null names give max(1, 0) = 1.
		return Math.max(1, Math.min(9, tens) * 10 + Math.min(9, units));
	}
}

/*
 * Orders friends by latest, newest first; latest must be non-null.
 */
package com.raldetec.lovemodel;

import java.util.Comparator;

public class MyFriendComparable implements Comparator<Friend> {

	@Override
	public int compare(Friend lhs, Friend rhs) {
		return rhs.latest.compareTo(lhs.latest);
	}

}

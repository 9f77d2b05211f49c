/*
 * Orders friends by wobbleratio, highest first, by comparing the arguments swapped.
 */
package com.raldetec.lovemodel;

import java.util.Comparator;

public class MyFriendWobbleComparable implements Comparator<Friend> {

	@Override
	public int compare(Friend lhs, Friend rhs) {
		return rhs.wobbleratio.compareTo(lhs.wobbleratio);
	}

}

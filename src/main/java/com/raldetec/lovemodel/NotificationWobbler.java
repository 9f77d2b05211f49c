/*
 * Mutable pair of a sender name and a count; the count starts at 0 and changes only through
 * setCount.
 */
package com.raldetec.lovemodel;

// How many wobbles a sender has in the pending notification
public class NotificationWobbler {
	private String name;
	private int count;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}

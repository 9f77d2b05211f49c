/*
 * Holds one advert's title, message, picture url and action url; every field starts null and
 * changes only through its setter, with no checks on the values.
 */
package com.raldetec.lovemodel;

public class Ads {
	private String title;
	private String message;
	private String imageurl;
	private String actionurl;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public String getActionurl() {
		return actionurl;
	}

	public void setActionurl(String actionurl) {
		this.actionurl = actionurl;
	}
}

/*
 * Mutable record with an id, sender name, imei, message text and regid. The empty constructor
 * leaves the strings null and the id 0, and the full constructor sets all five in that order.
 */
package com.raldetec.wobblerApp;

// A row of the user table: a message received from a user
public class UserData {
	private int id;
	private String name;
	private String imei;
	private String message;
	private String regid;

	public UserData() {
	}

	public UserData(int id, String name, String imei, String message, String regid) {
		this.id = id;
		this.name = name;
		this.imei = imei;
		this.message = message;
		this.regid = regid;
	}

	public void setID(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIMEI() {
		return imei;
	}

	public void setIMEI(String imei) {
		this.imei = imei;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String get_regid() {
		return regid;
	}
}

/*
 * Holds one device's profile values in eight mutable fields, filled either by the eight-argument
 * constructor or one field at a time through the matching getter and setter pairs. Nothing is
 * checked or derived.
 */
package com.raldetec.lovemodel;

public class DeviceData {
	//private variables
			String _imei;
			String _name;
			String _regid;
			String _phone;
			/**
			 * As a primitive, this has no null state; the empty constructor leaves it at 0.
			 */
			int _frcnt;
			String _gender;
			String _dob;
			String _email;
	// Empty constructor
	public DeviceData(){

	}
	public String get_imei() {
				return _imei;
			}
			public void set_imei(String _imei) {
				this._imei = _imei;
			}
	public String get_name() {
				return _name;
			}
			public void set_name(String _name) {
				this._name = _name;
			}
	public String get_regid() {
				return _regid;
			}
			public void set_regid(String _regid) {
				this._regid = _regid;
			}
	public String get_phone() {
				return _phone;
			}
			public void set_phone(String _phone) {
				this._phone = _phone;
			}
	/**
	 * Arguments map by position: cnt goes to _frcnt, and gender, Dob and Email go to the
	 * lower-case fields. Strings are stored as given, nulls included.
	 */
	public DeviceData(String _imei, String _name, String _regid, String _phone,int cnt,String gender,String Dob,String Email){
		this._imei = _imei;
		this._name = _name;
		this._regid = _regid;
		this._phone = _phone;
		this._frcnt=cnt;
		this._gender = gender;
		this._dob = Dob;
		this._email = Email;
	}
	public String get_email() {
				return _email;
			}
			public void set_email(String _email) {
				this._email = _email;
			}
	public String get_gender() {
				return _gender;
			}
			public void set_gender(String _gender) {
				this._gender = _gender;
			}
	public String get_dob() {
				return _dob;
			}
			public void set_dob(String _dob) {
				this._dob = _dob;
			}
	
	public int get_frcnt() {
		return _frcnt;
	}
	public void set_frcnt(int _frcnt) {
		this._frcnt = _frcnt;
	}
}

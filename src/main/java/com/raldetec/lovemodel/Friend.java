/*
 * Holds one friend's stored strings and counters and computes from the poke-time strings whether
 * any poke exists, which side poked more recently relative to a given moment, and the seconds
 * between two times. setWobbleRatio writes the public wobbleratio field, and callers assign the
 * public latest field. The two comparators in this package sort on those fields, so they must be
 * non-null on every friend before sorting.
 */
package com.raldetec.lovemodel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One friend's row. Poke times are strings of the form "yyyy.MM.dd|HH:mm:ss", and an empty string
 * means no poke on that side.
 */
public class Friend {
	private String name;
	private String regid;
	private String perc; // Percentage
	private String lstpkme; // Date & Time when I last poked the friend
	private String lstpkbyfrnd; // Date & Time when the friend last poked me
	private String phone;
	private boolean isblocked;
	private String strttime;
	private String frndperc;
	private String imei;
	private long totalpokesme;
	private long totalpokefriend;
	private double avgwobpwesec;
	private long all_wobble_sent;
	private long all_wobble_received;
	private boolean selected;
	private String gender;
	/**
	 * Boxed Double starting at 0.0, so MyFriendWobbleComparable can call compareTo on it without a
	 * null value.
	 */
	public Double wobbleratio = 0.0;
	public long diff = 100000;
	/**
	 * Null until a caller assigns it; MyFriendComparable calls compareTo on it.
	 */
	public Date latest;
	
	// Placeholder entry, marked by the regid "Empty"
	public Friend(String Empty){
		this.regid = "Empty";
	}
	
	public Friend() {
	}

	public Friend(String name, String regid, String perc, String lstpkme,
			String lstpkbyfrnd) {
		this.name = name;
		this.regid = regid;
		this.perc = perc;
		this.lstpkme = lstpkme;
		this.lstpkbyfrnd = lstpkbyfrnd;
	}

	public Friend(String name, String regid, String perc, String lstpkme,
			String lstpkbyfrnd, String phone, String strttime, String frndperc,
			double wobblepersecnd, long myWobbles, long frndsWobbles,
			boolean isblocked, String imei, long all_wobble_sent,
			long all_wobble_received,String gender) {
		this.name = name;
		this.regid = regid;
		this.perc = perc;
		this.lstpkme = lstpkme;
		this.lstpkbyfrnd = lstpkbyfrnd;
		this.phone = phone;
		this.strttime = strttime;
		this.frndperc = frndperc;
		this.avgwobpwesec = wobblepersecnd;
		this.totalpokesme = myWobbles;
		this.totalpokefriend = frndsWobbles;
		this.isblocked = isblocked;
		this.imei = imei;
		this.all_wobble_sent = all_wobble_sent;
		this.all_wobble_received = all_wobble_received;
		this.setGender(gender);
	}
	/**
	 * Leaves all_wobble_sent and all_wobble_received at 0, so a later setWobbleRatio uses the
	 * fallback denominator 1 and yields 0.0.
	 */
	public Friend(String name, String regid, String perc, String lstpkme,
			String lstpkbyfrnd, String phone, String strttime, String frndperc,
			double wobblepersecnd, long myWobbles, long frndsWobbles,
			boolean isblocked, String imei,String gender) {
		this.name = name;
		this.regid = regid;
		this.perc = perc;
		this.lstpkme = lstpkme;
		this.lstpkbyfrnd = lstpkbyfrnd;
		this.phone = phone;
		this.strttime = strttime;
		this.frndperc = frndperc;
		this.avgwobpwesec = wobblepersecnd;
		this.totalpokesme = myWobbles;
		this.totalpokefriend = frndsWobbles;
		this.isblocked = isblocked;
		this.imei = imei;
		this.setGender(gender);
	}

	public long getAll_wobbleSentcnt() {
		return all_wobble_sent;
	}

	public void setAll_wobbleSentcnt(long all_totalpokesme) {
		this.all_wobble_sent = all_totalpokesme;
	}

	public long getAll_wobbleReceivedcnt() {
		return all_wobble_received;
	}

	public void setAll_wobbleReceivedcnt(long all_totalpokefriend) {
		this.all_wobble_received = all_totalpokefriend;
	}

	/**
	 * Received count divided by sent count, then scaled by cnt. Example: received 6, sent 3 and
	 * cnt 10 give 6/3*10 = 20.0. With received 4, sent 0 and cnt 2, the zero is replaced by 1,
	 * giving 4/1*2 = 8.0, so the result is never infinite or NaN.
	 */
	public void setWobbleRatio(int cnt) {
		long den = this.getAll_wobbleSentcnt();
		
		if(den == 0)
			den = 1;
		// Both operands are cast, so 1 received over 2 sent gives 0.5 instead of the integer
		// result 0.
		this.wobbleratio = (double)this.getAll_wobbleReceivedcnt() / (double)den;
		this.wobbleratio *= cnt;
	}
	
	public double getWobbleRatio() {
		return this.wobbleratio;
	}
	
	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getImei() {
		return imei;
	}

	/**
	 * Any non-empty poke string on either side counts as an interaction.
	 */
	public boolean checkifInteraction() {
		if(this.lstpkme.equals("") && this.lstpkbyfrnd.equals("")) // No interaction between user
			return false;
		return true;
	}
	
	/**
	 * A smaller elapsed time means a more recent poke. Example: my poke 60 s before d and the
	 * friend's 120 s before gives 60 <= 120, so true. Ties also give true, and an empty side
	 * counts as 1000000000 s, so if only my poke is set the result is true.
	 */
	public boolean isLatestintrbyme(Date d) {
		return ( this.calculatetimetocur(this.lstpkme,d) <= this.calculatetimetocur(this.lstpkbyfrnd,d));
	}
	
	/**
	 * Both arguments must be "date|time" strings. Each is split and rejoined with a space to match
	 * the pattern, and the result is to minus frm in whole seconds. It is negative when to is
	 * earlier, and integer division truncates, so 1999 ms gives 1.
	 */
	public long calculatetimediff(String frm,String to) {
		String[] ary;
		// split takes a regex, where a bare | means alternation; the escape makes it match a
		// literal pipe.
		ary = frm.split("\\|");
		String frmdate = ary[0];
		String frmtime = ary[1];
		ary = to.split("\\|");
		String todate = ary[0];
		String totime = ary[1];
		String dateStart = frmdate + " " + frmtime;
		String dateStop = todate + " " + totime;
		SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
		Date d1 = null;
		Date d2 = null;
		try {
			d1 = format.parse(dateStart);
			d2 = format.parse(dateStop);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Get msec from each, and subtract.
		long diff = d2.getTime() - d1.getTime();
		System.out.print("" +  diff / 1000);
		diff = diff / 1000;
		return diff;
	}

	
	/**
	 * Seconds from frm up to dnow, computed the same way as calculatetimediff.
	 */
	public long calculatetimetocur(String frm,Date dnow) {
		String[] ary;
		// Sentinel returned for an empty frm, so a missing poke ranks as older than any real one
		// in isLatestintrbyme.
		long diff = 1000000000;
		if (!frm.equals("")) {
			ary = frm.split("\\|");
			String frmdate = ary[0];
			String frmtime = ary[1];
			SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
			String dateStart = frmdate + " " + frmtime;
			// dnow is formatted and parsed back with the same pattern, which drops its
			// milliseconds so both sides are whole-second values.
			String dateStop = format.format(dnow);
			Date d1 = null;
			Date d2 = null;
			try {
				d1 = format.parse(dateStart);
				d2 = format.parse(dateStop);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			diff = d2.getTime() - d1.getTime();
			System.out.print("" +  diff / 1000);
			diff = diff / 1000;
		}
		return diff;
	}
	
	public void setImei(String imei) {
		this.imei = imei;
	}

	public boolean isBlocked() {
		return isblocked;
	}

	public void setBlocked(boolean isblocked) {
		this.isblocked = isblocked;
	}

	public String getStrttime() {
		return strttime;
	}

	public void setStrttime(String strttime) {
		this.strttime = strttime;
	}

	public String getFrndperc() {
		return frndperc;
	}

	public double getAvgwobpwesec() {
		return avgwobpwesec;
	}

	public void setAvgwobpwesec(double avgwobpwesec) {
		this.avgwobpwesec = avgwobpwesec;
	}

	public long getTotalpokesme() {
		return totalpokesme;
	}

	public void setTotalpokesme(long totalpokesme) {
		this.totalpokesme = totalpokesme;
	}

	public long getTotalpokefriend() {
		return totalpokefriend;
	}

	public void setTotalpokefriend(long totalpokefriend) {
		this.totalpokefriend = totalpokefriend;
	}

	public void setFrndperc(String frndperc) {
		this.frndperc = frndperc;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRegid() {
		return regid;
	}

	public void setRegid(String regid) {
		this.regid = regid;
	}

	public String getPerc() {
		return perc;
	}

	public void setPerc(String perc) {
		this.perc = perc;
	}

	public String getLstpkme() {
		return lstpkme;
	}

	public void setLstpkme(String lstpkme) {
		this.lstpkme = lstpkme;
	}

	public String getLstpkbyfrnd() {
		return lstpkbyfrnd;
	}

	public void setLstpkbyfrnd(String lstpkbyfrnd) {
		this.lstpkbyfrnd = lstpkbyfrnd;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}
}

/*
 * Records one wobble's regid, time and isme flag, and logs the time and flag under the HISTORY
 * tag.
 */
package com.raldetec.lovemodel;

import android.util.Log;

public class WobbleHistory {
	String regid;
	String datetime;
	boolean isme;
	
	public WobbleHistory(String regid,String datetime,boolean isme){
		this.regid=regid;
		this.datetime=datetime;
		this.isme=isme;
	}
	
	public void printHistory(){
		Log.d("HISTORY", datetime+"||"+isme);
	}
}

package com.raldetec.wobblerApp;

import com.raldetec.lovemodel.Friend;

import java.util.ArrayList;
import java.util.List;

public interface Config {

	// used to share GCM regId with application server
	static final String YOUR_SERVER_URL = "http://server.example/app/";

	// Google project id
	static final String GOOGLE_SENDER_ID = "YOUR_GOOGLE_SENDER_ID"; // Place here your
															// Google
															// project id

	static final boolean SECOND_SIMULATOR = false;

	static final String DISPLAY_MESSAGE_ACTION = "com.raldetec.wobblerApp.gcm.DISPLAY_MESSAGE";
	static final String DISPLAY_REGISTRATION_MESSAGE_ACTION = "com.raldetec.wobblerApp.gcm.DISPLAY_REGISTRATION_MESSAGE";

	static final String EXTRA_MESSAGE = "message";

	static final String Verification_Message = "Your verification code is ";
	
	/**
	 * Interface fields are implicitly public static final. The list references are fixed, but any
	 * code can change their contents.
	 */
	static ArrayList<Friend> arraylist = new ArrayList<Friend>();
	
	static List<String> list=new ArrayList<String>(); ;
	

	// Just to identify from LogCat
	static final String TAG = "GCM Android Example";
}

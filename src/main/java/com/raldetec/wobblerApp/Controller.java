/*
 * Application object that the screens share: it opens the "Mypref" preference store, keeps an
 * in-memory friend list and holds at most one wake lock. It also offers helpers for checking
 * connectivity, showing a simple alert, posting registration details to the server and
 * broadcasting registration and message events. sharedpreferences is assigned in onCreate, so it
 * stays null until the application is created. The wake lock methods share the wakeLock field, and
 * acquiring always releases any earlier lock first.
 */
package com.raldetec.wobblerApp;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;

import com.raldetec.lovemodel.Friend;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import java.util.ArrayList;
import java.util.List;

public class Controller extends Application {

	public SharedPreferences sharedpreferences;
	/**
	 * Filled by setUserData and read by position; duplicates are kept and the list is not
	 * synchronized.
	 */
	public ArrayList<Friend> UserDataArr = new ArrayList<Friend>();
	private PowerManager.WakeLock wakeLock;

	@Override
	public void onCreate() {
		super.onCreate();
		sharedpreferences = getSharedPreferences("Mypref", Context.MODE_PRIVATE);
	}

	public int getUserDataSize() {
		return UserDataArr.size();
	}

	public Friend getUserData(int position) {
		// Throws IndexOutOfBoundsException for a position outside 0..getUserDataSize()-1.
		return UserDataArr.get(position);
	}

	public void setUserData(Friend friend) {
		UserDataArr.add(friend);
	}

	public void clearUserData() {
		UserDataArr.clear();
	}

	public boolean isConnectingToInternet() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network the manager gives null, which counts as offline; a network that
		// exists but isn't connected also returns false.
		return info != null && info.isConnected();
	}

	public void showAlertDialog(Context context, String title, String message, Boolean status) {
		// The OK button has no listener and only closes the dialog; the title and message are
		// shown as given.
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton("OK", null).show();
	}

	// Runs on a background thread: posts the user's details to the server
	public void register(Context context, String name, String email, String country, String phonecode,
			String phone, String gender, String dob, String regId, String imei) {
		// Form fields in the order they are posted, url-encoded as UTF-8 below.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("name", name));
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("country", country));
		params.add(new BasicNameValuePair("phonecode", phonecode));
		params.add(new BasicNameValuePair("phone", phone));
		params.add(new BasicNameValuePair("gender", gender));
		params.add(new BasicNameValuePair("dob", dob));
		params.add(new BasicNameValuePair("regId", regId));
		params.add(new BasicNameValuePair("imei", imei));
		try {
			// The file name is appended directly, so Config.YOUR_SERVER_URL has to end with a
			// slash.
			HttpPost post = new HttpPost(Config.YOUR_SERVER_URL + "register.php");
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			// The response body is read and dropped, and any exception is swallowed, so the caller
			// can't tell whether registration reached the server.
			EntityUtils.toString(new DefaultHttpClient().execute(post).getEntity());
		} catch (Exception e) {
		}
	}

	public void registerComplete(Context context) {
		// Sends only the action, with no extras, to receivers registered for
		// DISPLAY_REGISTRATION_MESSAGE_ACTION.
		context.sendBroadcast(new Intent(Config.DISPLAY_REGISTRATION_MESSAGE_ACTION));
	}

	public void displayMessageOnScreen(Context context, String title, String message, String imei,
			String date, String regid) {
		// The title travels under the key "name"; receivers read these five extras by key.
		Intent intent = new Intent(Config.DISPLAY_MESSAGE_ACTION);
		intent.putExtra("name", title);
		intent.putExtra("message", message);
		intent.putExtra("imei", imei);
		intent.putExtra("date", date);
		intent.putExtra("regid", regid);
		context.sendBroadcast(intent);
	}

	public void acquireWakeLock(Context context) {
		// Releasing first keeps at most one lock, so calling acquire twice doesn't leave the
		// earlier lock held.
		releaseWakeLock();
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// The full wake lock keeps the screen on, ACQUIRE_CAUSES_WAKEUP turns it on when acquired,
		// and ON_AFTER_RELEASE lets it stay on a little after release. acquire has no timeout, so
		// the lock holds until releaseWakeLock.
		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.ON_AFTER_RELEASE, "Wobbler:WakeLock");
		wakeLock.acquire();
	}

	public void releaseWakeLock() {
		if (wakeLock != null)
			wakeLock.release();
		// Cleared so that releasing again, or releasing with nothing held, does nothing.
		wakeLock = null;
	}
}

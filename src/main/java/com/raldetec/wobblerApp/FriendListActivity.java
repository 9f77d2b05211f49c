/*
 * Shows the user's friends as a list with one friend singled out in a header panel as king or
 * queen. refreshFriendlist reads friends from DBAdapter and picks the header friend by highest
 * wobble ratio. It sorts the rest with MyFriendComparable and publishes them through
 * aController.UserDataArr, which the grid adapter and item clicks read. Server sync runs as a
 * chain of AsyncTasks: LongOperation uploads normalised contact numbers and stores the returned
 * users, GetRankingDataTask pulls per-phone counters, and UpdateFriendCountTask posts the friend
 * count and refreshes the list. Shared preferences carry refresh times in minutes, the last
 * reported king and the ttlwbcnt switch between panels.
 */
package com.raldetec.wobblerApp;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.raldetec.algo.IntialPercentage;
import com.raldetec.loader.ImageLoader;
import com.raldetec.lovemodel.DeviceData;
import com.raldetec.lovemodel.Friend;
import com.raldetec.lovemodel.MyFriendComparable;
import com.raldetec.wobblerApp.util.JSONParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Friend List Activity. Contains the list of all Wobbler's list.
 */
public class FriendListActivity extends Activity {

	/**
	 * Back-press state. Because it is static it outlives this activity instance for the whole
	 * process. The very first back press in a process only sets it, and every later press goes
	 * through the toast logic in onBackPressed.
	 */
	static private boolean USER_IS_GOING_TO_EXIT = false;

	/**
	 * Kept between back presses so the next press can check whether this toast is still on screen.
	 */
	private Toast backtoast;

	/**
	 * The application object, cast in onCreate. It owns the shared preferences, the wake lock
	 * helpers and the user list that the grid adapter displays.
	 */
	Controller aController = null;

	// ArrayList for Listview
	ArrayList<Friend> friendList = new ArrayList<Friend>();

	// Activity items
	ListView friendsList;
	/**
	 * Built once in onCreate over aController and re-attached to friendsList on every
	 * refreshFriendlist.
	 */
	CustomGridAdapter gridAdapter;
	/**
	 * Progress dialog shown by LongOperation.onPreExecute. The local Dialog inside
	 * createcustomdialog shadows this field.
	 */
	ProgressDialog dialog;
	/**
	 * Badge on the header panel showing how many one-sided wobbles the king has, set in
	 * refreshFriendlist.
	 */
	TextView cntWobbleking;
	TextView txtking;
	/**
	 * Up arrow, visible only when the user wobbled the king and the king never wobbled back.
	 */
	View upWobbleking;
	/**
	 * Down arrow, visible only in the opposite one-sided case.
	 */
	View downWobbleking;
	View flipWobbleking;

	/**
	 * Endpoint that LongOperation posts the contact list to, both for the timed refresh and the
	 * manual refresh.
	 */
	String serverURL = "http://wobbler.example/WobblerApp/userdata.php";

	LinearLayout king_icon;
	LinearLayout king_bg;
	/**
	 * The king fields are filled by refreshFriendlist and read later by the header click
	 * listeners, so they hold whatever the last refresh chose.
	 */
	String kingname;
	String kingimei;
	String kingregid;
	/**
	 * Starts as "" so the gender check in refreshFriendlist has a non-null value before any
	 * refresh.
	 */
	private String kinggender = "";

	// Holds the temp friendlist for ranking purpose
	ArrayList<Friend> temp_friendList;

	String prevnewnumber = "";
	/**
	 * Collects the names of friends added during one LongOperation response, separated by ", ". It
	 * is cleared once the notification has been sent.
	 */
	String addedfriends = "";

	/**
	 * Index into friendList of the chosen king. It is written only inside the ranking loop and
	 * used right after it, before the king is removed from the list.
	 */
	int kingPos = 0;

	LinearLayout lay_nofriends;
	Button btn_nofrndsinvite;
	
	private TextView textViewkinglabel;

	/**
	 * Handler on the main thread, used together with runnable to close the progress dialog on a
	 * timer.
	 */
	final Handler handler = new Handler();

	/**
	 * Posted one second after LongOperation starts, so the progress dialog closes after about a
	 * second whether or not the upload has finished.
	 */
	final Runnable runnable = new Runnable() {
		public void run() {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	};

	/**
	 * Loader for the king's picture only. The list rows use gridAdapter's own loader.
	 */
	private ImageLoader imageLoader;
	private ImageView eIcon;

	/**
	 * endcall0 is the clickable king panel and endcalldefault the help panel; exactly one is
	 * visible, chosen by ttlwbcnt in onCreate and onResume.
	 */
	View endcall0;
	View endcalldefault;

	/**
	 * @see android.app.Activity#onStart()
	 */
	@Override
	public void onStart() {
		super.onStart();
		// Analytics session bracket; it must stay paired with activityStop in onStop.
		EasyTracker.getInstance(this).activityStart(this);
	}

	/**
	 * @see android.app.Activity#onStop()
	 */
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	/**
	 * OnClick method of the launch twitter activity button.
	 */
	public void onClick_LaunchTwitterOAuthActivity(View button) {
		// Opens the Twitter OAuth screen.
		Intent i = new Intent(FriendListActivity.this, TwitterOAuthActivity.class);
		startActivity(i);
	}

	/**
	 * Builds a full-screen, title-less dialog with like and follow buttons that open the Facebook
	 * and Twitter screens. It is called from onCreate when customdialogcount is 1 and from the
	 * social menu item.
	 */
	public void createcustomdialog() {
		final Dialog dialog = new Dialog(FriendListActivity.this);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Transparent window background so only the layout's own drawables show around the
		// content.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		dialog.setContentView(R.layout.customdialog);
		dialog.setTitle("");
		dialog.setCancelable(true);
		// Stretches the dialog window to the full screen instead of the default wrap size.
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		dialog.show();

		TextView view = (TextView) dialog.findViewById(R.id.wobbleinfo);

		View liketext1 = dialog.findViewById(R.id.likeimg);
		liketext1.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				Intent i = new Intent(getApplicationContext(), FacebookActivity.class);
				startActivity(i);

			}
		});

		View followtext1 = dialog.findViewById(R.id.followimg);
		followtext1.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				Intent i = new Intent(getApplicationContext(), TwitterOAuthActivity.class);
				startActivity(i);

			}
		});

		// Close control for this dialog. It dismisses the local Dialog, not the ProgressDialog
		// field with the same name.
		TextView declineButton = (TextView) dialog.findViewById(R.id.dialogclosebutton);

		declineButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friends_list);

		getActionBar().setSubtitle("Friend List");

		// Requires the application class to be Controller; any other application class makes this
		// cast throw.
		aController = (Controller) getApplicationContext();

		endcall0 = findViewById(R.id.callEndLayout);
		endcalldefault = findViewById(R.id.callEndLayoutDefault);

		// The intro dialog is shown only when the stored count is exactly 1. A missing key reads
		// as 0 and shows nothing.
		int customdialogcount = aController.sharedpreferences.getInt("customdialogcount", 0);

		// With a positive total wobble count the header opens a conversation with the king;
		// otherwise it opens the help screen.
		int ttlwbcnt = aController.sharedpreferences.getInt("ttlwbcnt", 0);
		if (ttlwbcnt > 0) {
			endcall0.setVisibility(View.VISIBLE);
			endcalldefault.setVisibility(View.GONE);
		} else {
			endcall0.setVisibility(View.GONE);
			endcalldefault.setVisibility(View.VISIBLE);
		}

		if (customdialogcount == 1) {
			createcustomdialog();
		}

		// Created before any LongOperation can start, because that task's onPreExecute shows it.
		dialog = new ProgressDialog(this);
		dialog.setMessage("Searching for new wobblers..");

		friendsList = (ListView) findViewById(R.id.friendsList);

		txtking = (TextView) findViewById(R.id.grid_item_label_king);

		// Need to check if no friends
		lay_nofriends = (LinearLayout) findViewById(R.id.lay_nofriends);
		btn_nofrndsinvite = (Button) findViewById(R.id.btn_nofrndsinvite);

		king_icon = (LinearLayout) findViewById(R.id.kingiconimg);

		king_bg = (LinearLayout) findViewById(R.id.kingicon);

		flipWobbleking = findViewById(R.id.flipWobbleking);
		upWobbleking = findViewById(R.id.upWobbleking);
		downWobbleking = findViewById(R.id.downWobbleking);

		cntWobbleking = (TextView) findViewById(R.id.cntWobbleking);

		txtking.setTypeface(FontsForWobbler.getTypeFace(getApplicationContext()));
		
		textViewkinglabel = (TextView) findViewById(R.id.grid_item_label_static_king);

		textViewkinglabel.setTypeface(FontsForWobbler.getTypeFaceBold(getApplicationContext()));
		
		eIcon = (ImageView) findViewById(R.id.grid_item_image_king);
		imageLoader = new ImageLoader(getApplicationContext());

		// clearCache runs on each onCreate, so list images are fetched again after the activity is
		// recreated.
		gridAdapter = new CustomGridAdapter(getBaseContext(), aController);
		gridAdapter.imageLoader.clearCache();

		// DBAdapter.init must run before any DB call. Any exception during the first population is
		// swallowed, which leaves the screen with whatever views it already has.
		try {
			// Populate Friendlist
			DBAdapter.init(getApplicationContext());
			startService(new Intent(this, InviteService.class));
			// The count is only logged.
			int f = DBAdapter.getFriendsCount();
			Log.d("Friendlist", f + "");

			refreshFriendlist();

		} catch (Exception e) {
		}

		try {
			// LastRefresh is stored in minutes since the epoch. With a stored 1000 and a current
			// 1400 the gap is 400, which is over 360 (six hours), so a sync starts. A missing key
			// reads 0, so the first launch always syncs when online. Math.abs also triggers a sync
			// if the clock moved backwards by that much.
			Long lastrefresh = aController.sharedpreferences.getLong("LastRefresh", 0);
			long mins = System.currentTimeMillis() / 60000;

			Log.d("LASTREFRESH", "" + Math.abs(mins - lastrefresh));

			if (Math.abs(mins - lastrefresh) > 360 && aController.isConnectingToInternet()) {
				LongOperation serverRequest = new LongOperation();
				serverRequest.execute(new String[] { serverURL, "rrr", "", "" });
			}
		} catch (Exception e) {
			// Do nothing, no need to inform user
		}

		// Register a receiver for incoming display messages
		registerReceiver(mHandleMessageReceiver, new IntentFilter(Config.DISPLAY_MESSAGE_ACTION));

		// Invite button shown in the empty-state layout when there are no friends.
		btn_nofrndsinvite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), InviteGridView.class);
				startActivity(i);
			}
		});

		// Looks up the tapped row in aController by position, so the adapter must list UserDataArr
		// in the same order. It opens the conversation screen with the device ID as the sender and
		// message "pk".
		friendsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Log.d("FriendListActivity", "setOnItemClickListener");

				// getDeviceId needs the phone-state permission on the device.
				final TelephonyManager tManager = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);

				String deviceIMEI = tManager.getDeviceId();

				String uIMEI = aController.getUserData(position).getImei();

				String uName = aController.getUserData(position).getName();

				String regid = aController.getUserData(position).getRegid();

				Intent i = new Intent(getApplicationContext(), InteractiveViewActivity.class);
				i.putExtra("name", uName);
				i.putExtra("imei", uIMEI);
				i.putExtra("sendfrom", deviceIMEI);
				i.putExtra("regid", regid);
				i.putExtra("message", "pk");
				Log.d("Before Ineractiveview", uName + "|" + uIMEI + "|" + deviceIMEI + "|" + regid);
				startActivity(i);

			}
		});

		// Opens a conversation with the current king using the fields saved by the last
		// refreshFriendlist.
		endcall0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				final TelephonyManager tManager = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
				String deviceIMEI = tManager.getDeviceId();

				Intent i = new Intent(getApplicationContext(), InteractiveViewActivity.class);
				i.putExtra("name", kingname);
				i.putExtra("imei", kingimei);
				i.putExtra("sendfrom", deviceIMEI);
				i.putExtra("regid", kingregid);
				i.putExtra("message", "pk");
				startActivity(i);

			}
		});

		// Shown instead of endcall0 while ttlwbcnt is 0, and leads to the king/queen help screen.
		endcalldefault.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), WobblerKingQueenHelpActivity.class);
				startActivity(i);

			}
		});

		// The king panel background opens the congratulate screen with the king's name and gender.
		View congratulate = findViewById(R.id.kingicon);
		congratulate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), CongratulateOnFbActivity.class);
				i.putExtra("name", kingname);
				i.putExtra("gender", kinggender);
				startActivity(i);

			}
		});

	}

	/**
	 * @see android.app.Activity#onNewIntent(android.content.Intent)
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		// Replaces the stored intent so that getIntent in onResume sees the intent that reused
		// this instance, for example the notification's SINGLE_TOP launch.
		super.onNewIntent(intent);
		setIntent(intent);
	}

	/**
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		// Each return to the screen resets CNTWOBBLE to 0 with a synchronous commit, re-evaluates
		// the king panel switch and rebuilds the list.
		super.onResume();
		Intent callingintent = getIntent();
		Bundle bundle = callingintent.getExtras();

		// initialize SharedPreferences
		SharedPreferences.Editor editor2 = aController.sharedpreferences.edit();
		// Set the value for the key
		editor2.putInt("CNTWOBBLE", 0);

		editor2.commit();
		int ttlwbcnt = aController.sharedpreferences.getInt("ttlwbcnt", 0);
		if (ttlwbcnt > 0) {
			endcall0.setVisibility(View.VISIBLE);
			endcalldefault.setVisibility(View.GONE);
		} else {
			endcall0.setVisibility(View.GONE);
			endcalldefault.setVisibility(View.VISIBLE);
		}
		refreshFriendlist();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.friendlist_menu, menu);
		return true;
	}

	/**
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Stays true for every handled item. It becomes false only when a refresh is requested
		// without a connection.
		boolean result = true;

		// Handle item selection
		switch (item.getItemId()) {
		case R.id.profile:
			// Edit Profile
			if (DBAdapter.validateDevice() > 0) {
				DeviceData d = DBAdapter.getDevicedata();

				Intent i1 = new Intent(getApplicationContext(), ProfileActivity.class);
				i1.putExtra("name", d.get_name());
				i1.putExtra("imei", d.get_imei());
				i1.putExtra("phone", d.get_phone());
				i1.putExtra("regid", d.get_regid());
				i1.putExtra("frcnt", d.get_frcnt() + "");
				i1.putExtra("gender", d.get_gender());
				i1.putExtra("dob", d.get_dob());
				i1.putExtra("email", d.get_email());

				startActivity(i1);

			}
			break;
		case R.id.menuRefresh:

			// Manual refresh runs the same contact sync as the six-hour timer in onCreate.
			if (aController.isConnectingToInternet()) {

				LongOperation serverRequest = new LongOperation();
				serverRequest.execute(new String[] { serverURL, "rrr", "", "" });

			} else {
				aController.showAlertDialog(FriendListActivity.this, "Internet Connection Error", "Please connect to working Internet connection",
						false);
				// stop executing code by return
				result = false;
			}

			break;
		case R.id.inviteFrnd:

			Intent i = new Intent(getApplicationContext(), InviteGridView.class);
			startActivity(i);
			break;

		case R.id.settings:

			Intent i2 = new Intent(getApplicationContext(), SettingsActivity.class);
			startActivity(i2);

			break;

		case R.id.ranking:

			Intent i3 = new Intent(getApplicationContext(), RankingActivity.class);
			startActivity(i3);

			break;
		case R.id.social:
			createcustomdialog();
			break;

		case R.id.tutorial_menu:
			Intent i4= new Intent(getApplicationContext(), TutorialActivity.class);
			startActivity(i4);
			break;
		
		case R.id.hints_menu:
			Intent i5=new Intent(getApplicationContext(),HintsActivity.class);
			startActivity(i5);
			break;
			
		case R.id.ads_menu:
			// The DB is initialised again before counting ads. The listing opens only when at
			// least one ad exists.
			DBAdapter.init(getApplicationContext());
			int ttlAds=DBAdapter.getAdsCount();
			if(ttlAds>0){
			Intent i6=new Intent(getApplicationContext(),AdListing.class);
			startActivity(i6);
			}else{
				Toast.makeText(getApplicationContext(), "Currently there are no ads", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			// Unknown items fall through to the framework so system items still work.
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	/**
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// unregisterReceiver throws if the receiver is not registered, so the failure is only
		// logged and super.onDestroy still runs.
		try {
			// Unregister Broadcast Receiver
			unregisterReceiver(mHandleMessageReceiver);

		} catch (Exception e) {
			Log.e("UnRegister Receiver Error", "> " + e.getMessage());
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {

		// The first press in the process is silent. After that, a press with no visible toast
		// shows "Press back again to exit", and a press while that toast still has a window token
		// goes to the home screen instead of finishing this activity.
		if (USER_IS_GOING_TO_EXIT) {
			// user want to leave

			if (backtoast != null && backtoast.getView().getWindowToken() != null) {
				backtoast.cancel();

				// Launching the home activity as a new task moves the app to the background but
				// leaves this activity alive.
				Intent startMain = new Intent(Intent.ACTION_MAIN);
				startMain.addCategory(Intent.CATEGORY_HOME);
				startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(startMain);

			} else {
				backtoast = Toast.makeText(this, "Press back again to exit", Toast.LENGTH_SHORT);
				backtoast.show();
			}

		} else {
			// this is in the case user just exited.
			USER_IS_GOING_TO_EXIT = true;

		}

	}

	/**
	 * Rebuilds the screen from the database. It ranks all friends, fills the king header and
	 * removes the king from the list when the king panel is active, then sorts and republishes the
	 * list. With no friends it starts a LongOperation instead. UpdateFriendCountTask calls this
	 * method back only when friends exist, so the two do not loop.
	 */
	public void refreshFriendlist() {
		try {
			// Empty-IMEI duplicates are removed before counting, and a failure here is ignored.
			DBAdapter.deleteDuplicateEmptyIMEI();

		} catch (Exception e) {

		}

		if (DBAdapter.getFriendsCount() > 0) {

			lay_nofriends.setVisibility(View.GONE);

			// Empties the controller's list before it is replaced at the end of this branch.
			aController.clearUserData();

			friendList = DBAdapter.getAllUsersFromFriendData_new();

			Log.d("SIZEREFRESH", "" + friendList.size());

			// d1 is the reference "now" for every diff computed in the loop below.
			Date d1 = new Date();
			Date latest = new Date();
			SimpleDateFormat ft = new SimpleDateFormat("yyyy.MM.dd'|'HH:mm:ss");

			double tempwobbleratio = 0;

			try {
				for (int i = 0; i < friendList.size(); i++) {
					Friend friend = friendList.get(i);

					// The friend's own friend count is handed to setWobbleRatio. The ratio is then
					// read back from Friend, which decides how it derives from cnt.
					int cnt = DBAdapter.getFriendsFriendcnt(friend.getPhone());
					friendList.get(i).setWobbleRatio(cnt);

					Log.d("Friend", friend.getPhone() + "|" + cnt + "|" + friend.getAll_wobbleReceivedcnt() + "|" + friend.getAll_wobbleSentcnt());

					double wobbleRatio = friendList.get(i).getWobbleRatio();

					Log.d("Ratio", wobbleRatio + "");

					// The comparison is >= starting from 0, so ties go to the later friend. Ratios
					// 2, 5, 5 give kingPos 2.
					if (wobbleRatio >= tempwobbleratio) {
						tempwobbleratio = wobbleRatio;
						kingPos = i;
					}

					Log.d("Friend", friend.getName() + ":" + friend.getImei());
					// Default when the friend has an interaction flag but neither timestamp is
					// filled.
					long diff = 100000;
					// If friend has value for all time wobbled
					if (friend.checkifInteraction()) {

						// With both timestamps present, isLatestintrbyme decides which one is more
						// recent. Timestamps are stored as "yyyy.MM.dd|HH:mm:ss" and go through
						// getCorrectDate.
						if (!friend.getLstpkme().equals("") && !friend.getLstpkbyfrnd().equals("")) {

							if (friend.isLatestintrbyme(d1)) {

								latest = getCorrectDate(friend.getLstpkme());
								diff = friend.calculatetimetocur(friend.getLstpkme(), d1);
							} else {

								latest = getCorrectDate(friend.getLstpkbyfrnd());
								diff = friend.calculatetimetocur(friend.getLstpkbyfrnd(), d1);
							}
						} else if (!friend.getLstpkme().equals("")) {
							latest = getCorrectDate(friend.getLstpkme());
							diff = friend.calculatetimetocur(friend.getLstpkme(), d1);

						} else if (!friend.getLstpkbyfrnd().equals("")) {
							latest = getCorrectDate(friend.getLstpkbyfrnd());
							diff = friend.calculatetimetocur(friend.getLstpkbyfrnd(), d1);

						}

						friend.diff = diff;
						friendList.get(i).latest = latest;
						friendList.get(i).diff = diff;

					}

					// Friend has not interacted
					else {
						// Friends who never interacted get a fixed placeholder date in year 109
						// and diff 100000. The placeholder is recognised later when the king's
						// last-seen text is built.
						SimpleDateFormat ft2 = new SimpleDateFormat("yyyy.MM.dd'|'HH:mm:ss");
						Date dd = ft2.parse("0109.10.10|10:10:10");
						friendList.get(i).latest = dd;
						friendList.get(i).diff = 100000;

					}

				}

			}

			catch (Exception e) {
				// Do nothing
				e.getMessage();

			}

			Long lastrefreshking = aController.sharedpreferences.getLong("LastRefreshking", 0);
			long minslf = System.currentTimeMillis() / 60000;

			Log.d("LASTREFRESHKING", "" + Math.abs(minslf - lastrefreshking));

			// The king is read after the loop, so if an exception cut the loop short, kingPos is
			// the best friend seen so far.
			kingname = friendList.get(kingPos).getName();
			kingimei = friendList.get(kingPos).getImei();
			kingregid = friendList.get(kingPos).getRegid();
			kinggender = friendList.get(kingPos).getGender();
			
			// Only the exact string "Female" selects the queen artwork; any other gender gets the
			// king artwork.
			if (kinggender.equals("Female")) {
				king_icon.setBackgroundResource(R.drawable.queen);
				king_bg.setBackgroundResource(R.drawable.queenshape);
			} else {
				king_icon.setBackgroundResource(R.drawable.king);
				king_bg.setBackgroundResource(R.drawable.kingshape);
			}

			// Device ID sent to the server together with the king's IMEI.
			final TelephonyManager tManager = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
			String deviceIMEI = tManager.getDeviceId();

			// Report the king to the server when it is new or has changed
			String lastking = aController.sharedpreferences.getString("kingkey", "None");
			Log.d("Lastking", lastking + "");
			if (lastking.equals("None")) {
				String serverURLforkingimei = "http://wobbler.example/WobblerApp/addking.php";
				new AddKingImei().execute(new String[] { serverURLforkingimei, deviceIMEI, kingimei });
			}

			else if (!lastking.equals(kingimei)) {
				String serverURLforkingimei = "http://wobbler.example/WobblerApp/addking.php";

				new AddKingImei().execute(new String[] { serverURLforkingimei, deviceIMEI, kingimei });
			}

			// Fresh DB row for the king, looked up by regid. It supplies the wobble totals and the
			// phone number used for the picture.
			Friend f = DBAdapter.getFriendData(friendList.get(kingPos).getRegid());

			if (!f.getRegid().equals("Empty") && !f.getLstpkbyfrnd().equals("")) {
				String lastking_x = f.getLstpkbyfrnd();
			}

			// Last seen.....

			SimpleDateFormat ftking = new SimpleDateFormat("yyyy.MM.dd'|'HH:mm:ss");
			String tym;
			// Without a latest date the last-seen text is empty.
			if (friendList.get(kingPos).latest != null) {
				// Formats the date to the stored pattern and parses it back, then renders it in a
				// US-locale 12-hour display form.
				tym = ftking.format(friendList.get(kingPos).latest);

				Date dking = getCorrectDate(tym);

				SimpleDateFormat format1 = new SimpleDateFormat("dd/MM/yyyy  hh:mm:ss a", Locale.US);
				tym = format1.format(dking);

				// The placeholder date from a non-interacting friend renders as exactly this
				// string and is replaced by empty text.
				if (tym.equals("10/10/0109  10:10:10 AM")) {
					tym = "";
				} else {
					try {
						// The Java Date Format
						DateFormat converter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

						Date cDate = new Date();
						String fDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(cDate);

						Date localTimecurr = converter.parse(fDate);

						Log.d("tym1", fDate);

						Log.d("tym2", tym);

						tym = getDateCmp(localTimecurr, dking);

						Log.d("tym", tym);

					} catch (Exception e) {

					}
				}
			} else {
				tym = "";
			}

			// Shows a count only for one-sided wobbling. If only the king wobbled, a down arrow
			// shows getPokesbyfrnd. If only the user wobbled, an up arrow shows getPokesbyme. If
			// both or neither wobbled, the indicators are hidden and the badge is emptied.
			if (f.getTotalpokesme() == 0 && f.getTotalpokefriend() > 0) {

				flipWobbleking.setVisibility(1);

				downWobbleking.setVisibility(View.VISIBLE);

				cntWobbleking.setText(DBAdapter.getPokesbyfrnd(friendList.get(kingPos).getRegid()) + "");

				cntWobbleking.setBackgroundResource(R.drawable.two_green_circle);
				downWobbleking.setBackgroundResource(R.drawable.down);
				upWobbleking.setVisibility(View.INVISIBLE);

			}

			else if (f.getTotalpokesme() > 0 && f.getTotalpokefriend() == 0) {
				flipWobbleking.setVisibility(1);
				upWobbleking.setVisibility(View.VISIBLE);
				downWobbleking.setVisibility(View.INVISIBLE);

				cntWobbleking.setText(DBAdapter.getPokesbyme(friendList.get(kingPos).getRegid()) + "");
				cntWobbleking.setBackgroundResource(R.drawable.two_green_circle);
				upWobbleking.setBackgroundResource(R.drawable.up);
			} else {
				flipWobbleking.setVisibility(View.INVISIBLE);
				upWobbleking.setVisibility(View.INVISIBLE);
				downWobbleking.setVisibility(View.INVISIBLE);

				cntWobbleking.setText("");
			}

			// Server picture name is the phone number and the IMEI joined by "_".
			String file = f.getPhone() + "_" + friendList.get(kingPos).getImei();

			textViewkinglabel.setText(tym);

			// if offline mode, get and set the image from sdcard

			if (!aController.isConnectingToInternet()) {

				// Offline, the picture comes from the external-storage Wobbler folder, named by
				// phone number. If that file is missing, the bundled thumbnail is used.
				String root = Environment.getExternalStorageDirectory().toString() + "/Wobbler/" + f.getPhone() + ".jpg";

				if ((new File(root)).exists()) {
					Log.d("ImageLoader", "Image exists in SDCARD");

					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPreferredConfig = Bitmap.Config.ARGB_8888;
					Bitmap bitmap = BitmapFactory.decodeFile(root, options);
					eIcon.setImageBitmap(bitmap);
				}

				else {

					Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.king_profile_thumb);
					eIcon.setImageBitmap(icon);

					Log.d("ImageLoader", "Image does not exists in SDCARD");

				}
			}

			else {
				// The bundled thumbnail is set first, before eIcon is handed to the image loader
				// with the server picture path.
				Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.king_profile_thumb);
				eIcon.setImageBitmap(icon);
				imageLoader.DisplayImage2("http://wobbler.example/WobblerApp/media/profilepics/" + file + ".jpg", eIcon, f.getPhone());
			}

			txtking.setText(kingname);
			int ttlwbcnt = aController.sharedpreferences.getInt("ttlwbcnt", 0);
			// The king is taken out of the list only when the king panel is active and there is
			// more than one friend; otherwise the king also stays as a list row.
			if (DBAdapter.getFriendsCount() > 1 && ttlwbcnt > 0) {

				// Removal happens before sorting, while kingPos still points at the king's index.
				friendList.remove(kingPos);
			}

			// Sorting done here
			Collections.sort(friendList, new MyFriendComparable());
			Log.d("sort", "sorted");
			// The sorted list becomes the controller's data that the adapter and the row click
			// handler read; setAdapter then redraws the rows.
			aController.UserDataArr = friendList;

			friendsList.setAdapter(gridAdapter);
		}

		else {

			// An empty friend table triggers a contact sync to discover friends.
			LongOperation serverRequest = new LongOperation();
			serverRequest.execute(new String[] { serverURL, "rrr", "", "" });

		}
	}

	/**
	 * Runs on each display-message broadcast. It keeps the device awake while the list is rebuilt,
	 * and because refresh errors are swallowed the wake lock is always released afterwards.
	 */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String displayName = intent.getExtras().getString("name");

			String newIMEI = intent.getExtras().getString("imei");
			String mesg = intent.getExtras().getString("message");
			Log.i("GCMBroadcast", "Broadcast called." + newIMEI);

			// Waking up mobile if it is sleeping
			aController.acquireWakeLock(getApplicationContext());

			try {
				refreshFriendlist();
			} catch (Exception e) {
				// Do nothing
				e.getMessage();
			}

			gridAdapter.notifyDataSetChanged();

			Log.d("BrodcastReciever", "GridView:" + mesg);

			aController.releaseWakeLock();

		}
	};

	/**
	 * Converts a stored "date|time" string to a Date by splitting at the escaped "|", joining the
	 * parts with a space and parsing "yyyy.MM.dd HH:mm:ss". Input without "|" throws on frmArr[1];
	 * a parse failure returns null.
	 */
	public Date getCorrectDate(String dDate) {
		String[] frmArr = dDate.split("\\|");
		String frmdate = frmArr[0];
		String frmtime = frmArr[1];

		SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
		String dateStart = frmdate + " " + frmtime;
		Date d1 = null;

		try {
			d1 = format.parse(dateStart);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return d1;
	}

	/**
	 * Posts a single local notification naming the newly joined friends. It reads vibration, sound
	 * and LED settings from the default preferences, not from aController. The fixed ID 9999 makes
	 * each new notification replace the previous one.
	 */
	private static void generateNotification2(Context context, String name) {

		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

		Boolean prefVibration = sharedPrefs.getBoolean("prefVibration", true);
		Boolean prefsound = sharedPrefs.getBoolean("prefsound", true);
		String curLEDColor = sharedPrefs.getString("prefled", "1");

		String[] allSyncFreqValues = context.getResources().getStringArray(R.array.syncFrequencyValues);

		int NOTIFICATION_ID = 9999;

		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);

		String temp = "  have started using Wobbler. Wobble'em Now!";

		final String NOTIFICATION_TICKER_TEXT = name + temp;

		long when = System.currentTimeMillis();

		final CharSequence contentTitle = "Wobbler(s)";
		final CharSequence contentText = NOTIFICATION_TICKER_TEXT;

		Intent notificationIntent = new Intent(context, FriendListActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Tapping the notification reuses the running FriendListActivity because of SINGLE_TOP
		// with CLEAR_TOP, and onNewIntent receives the intent.
		PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

		Notification notification = new NotificationCompat.Builder(context).setContentTitle(contentTitle).setContentText(contentText)
				.setSmallIcon(R.drawable.user_thumb).setContentIntent(intent).build();

		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		// prefled must hold a number. Values 0 to 3 select red, yellow, green or blue, any other
		// number gives yellow, and a non-numeric value throws.
		switch (Integer.parseInt(curLEDColor)) {

		case 0:
			notification.ledARGB = Color.RED;
			break;
		case 1:
			notification.ledARGB = Color.YELLOW;
			break;
		case 2:
			notification.ledARGB = Color.GREEN;
			break;
		case 3:
			notification.ledARGB = Color.BLUE;
			break;
		default:
			notification.ledARGB = Color.YELLOW;

		}
		// LED blinks 1000 ms on and 300 ms off.
		notification.ledOnMS = 1000;
		notification.ledOffMS = 300;

		if (prefVibration) {
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}
		if (prefsound) {
			// Sound is the app's own raw resource, addressed by an android.resource URI.
			notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.defaultsound);

		}

		mNotificationManager.notify(NOTIFICATION_ID, notification);

	}

	/**
	 * Turns the gap between two dates into a short label. A 125000 ms gap gives 2 mins and 0
	 * hours, so "2 mins ago". A 3725000 ms gap gives 1 hour, so "1 hour ago" because hours
	 * override minutes. A 90000000 ms gap is 1 day, so "yesterday at" plus the older time. Two or
	 * more days give the older date as yyyy-MM-dd.
	 */
	private String getDateCmp(Date localTimecurr, Date localTime) {

		long diff = localTimecurr.getTime() - localTime.getTime();

		long diffSeconds = diff / 1000 % 60;
		long diffMinutes = diff / (60 * 1000) % 60;
		long diffHours = diff / (60 * 60 * 1000) % 24;
		long diffDays = diff / (24 * 60 * 60 * 1000);

		String lastwobblemsg;

		Log.d("lastseenl", localTime.toString() + "::" + localTimecurr.toString() + "::" + diffDays);

		if (diffDays == 0) {

			// Under a minute the text counts seconds, using the singular form only for exactly 1.
			if (diffMinutes == 0 && diffHours == 0) {
				if (diffSeconds == 1) {
					lastwobblemsg = diffSeconds + " sec ago";

				} else {
					lastwobblemsg = diffSeconds + " secs ago";
				}
			}

			else if (diffMinutes != 0 && diffHours == 0) {
				if (diffMinutes == 1) {
					lastwobblemsg = diffMinutes + " min ago";

				} else {
					lastwobblemsg = diffMinutes + " mins ago";
				}
			}

			else {
				if (diffHours == 1) {
					lastwobblemsg = diffHours + " hour ago";
				} else {
					lastwobblemsg = diffHours + " hours ago";
				}
			}
		}

		// if one day old
		else if (diffDays == 1) {

			SimpleDateFormat ft4 = new SimpleDateFormat("HH:mm:ss");
			lastwobblemsg = "yesterday at " + ft4.format(localTime);
		}

		// if more than one day
		else {

			SimpleDateFormat ft5 = new SimpleDateFormat("yyyy-MM-dd");
			lastwobblemsg = ft5.format(localTime);
		}

		return lastwobblemsg;

	}
	
	/**
	 * Reports the current king to the server as form data, data1 being the device ID and data2 the
	 * king's IMEI. On success onPostExecute records kingimei under kingkey; LastRefreshking is
	 * written either way.
	 */
	public class AddKingImei extends AsyncTask<String, Void, String> {
		private ProgressDialog Dialog = new ProgressDialog(FriendListActivity.this);
		private String Error = null;
		String data = "";
		int sizeData = 0;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {

			BufferedReader reader = null;

			String Content = "";

			try {
				// Defined URL where to send data

				URL url = new URL(params[0]);

				// Empty parameters are left out of the body entirely, and each included pair is
				// prefixed with "&".
				if (!params[1].equals("")) {
					data += "&" + URLEncoder.encode("data1", "UTF-8") + "=" + params[1].toString();
				}

				if (!params[2].equals("")) {
					data += "&" + URLEncoder.encode("data2", "UTF-8") + "=" + params[2].toString();
				}

				// Send POST data request
				URLConnection conn = url.openConnection();
				// Enabling output makes the connection send the body as a POST.
				conn.setDoOutput(true);

				OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
				wr.write(data);
				wr.flush();

				// Get the server response

				reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				StringBuilder sb = new StringBuilder();
				String line = null;

				// Read Server Response
				while ((line = reader.readLine()) != null) {
					// Append server response in string
					sb.append(line + "\n");
					Log.d("Response:", line + "");

				}

				// Append Server Response To Content String
				Content = sb.toString();
			} catch (Exception ex) {
				// A non-null Error marks the call as failed for onPostExecute.
				Error = ex.getMessage();
			} finally {
				try {

					reader.close();
				}

				catch (Exception ex) {
				}
			}

			return Content;

		}

		@Override
		protected void onPostExecute(String Content) {
			Log.d("lastseeng", "aa");

			Dialog.dismiss();

			// LastRefreshking is stored in minutes since the epoch, the same unit as LastRefresh.
			long minslf = System.currentTimeMillis() / 60000;

			SharedPreferences.Editor editor = aController.sharedpreferences.edit();

			editor.putLong("LastRefreshking", minslf);

			// kingkey changes only when the request raised no exception.
			if (Error == null)
				editor.putString("kingkey", kingimei);

			// And commit the changes
			editor.commit();

			JSONArray jsonMainNode;

			try {

				// Locate the Array name in JSON
				JSONObject jsonResponse = new JSONObject(Content);
				jsonMainNode = jsonResponse.optJSONArray("Android");

				int lengthJsonArr = jsonMainNode.length();

				for (int i = 0; i < lengthJsonArr; i++) {
					JSONObject jsonChildNode = jsonMainNode.getJSONObject(i);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Uploads the phone's contact numbers and turns the server's reply into friend rows. New users
	 * are added to DBAdapter and existing ones are updated by IMEI. Afterwards it sends one
	 * notification for new friends and starts the ranking chain.
	 */
	public class LongOperation extends AsyncTask<String, Void, String> {
		private String Error = null;
		private ProgressDialog Dialog = new ProgressDialog(FriendListActivity.this);
		String data = "";
		int sizeData = 0;

		@Override
		protected void onPreExecute() {
			// NOTE: You can call UI Element here.

			dialog.show();

			// The one-second timer closes the shared progress dialog while the upload continues in
			// the background.
			handler.postDelayed(runnable, 1000);

		}

		// Call after onPreExecute method
		@Override
		protected String doInBackground(String... params) {

			BufferedReader reader = null;

			String Content = "";

			try {

				String contactList = "";

				// The user's own number gets a "+" prefix and is parsed with "CH" as the default
				// region; only its national number is kept. Contact numbers containing it are
				// skipped.
				String myPhoneNumber = DBAdapter.getDevicedata().get_phone();

				myPhoneNumber = "+" + myPhoneNumber;

				PhoneNumberUtil phoneUtil1 = PhoneNumberUtil.getInstance();
				Phonenumber.PhoneNumber phoneNumberProto1 = phoneUtil1.parse(myPhoneNumber, "CH");

				myPhoneNumber = Long.toString(phoneNumberProto1.getNationalNumber());
				Log.d("mine", "" + myPhoneNumber);

				Uri CONTENT_URI = ContactsContract.Contacts.CONTENT_URI;
				String _ID = ContactsContract.Contacts._ID;
				String DISPLAY_NAME = ContactsContract.Contacts.DISPLAY_NAME;
				String HAS_PHONE_NUMBER = ContactsContract.Contacts.HAS_PHONE_NUMBER;

				Uri PhoneCONTENT_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
				String Phone_CONTACT_ID = ContactsContract.CommonDataKinds.Phone.CONTACT_ID;
				String NUMBER = ContactsContract.CommonDataKinds.Phone.NUMBER;

				StringBuffer output = new StringBuffer();
				ContentResolver contentResolver = getContentResolver();
				// Walks every contact and queries the phone rows only for contacts whose
				// HAS_PHONE_NUMBER is positive.
				Cursor cursor = contentResolver.query(CONTENT_URI, null, null, null, null);

				// Iterate every contact in the phone
				if (cursor.getCount() > 0) {
					int counter = 0;
					while (cursor.moveToNext()) {
						String contact_id = cursor.getString(cursor.getColumnIndex(_ID));
						String name = cursor.getString(cursor.getColumnIndex(DISPLAY_NAME));
						int hasPhoneNumber = Integer.parseInt(cursor.getString(cursor.getColumnIndex(HAS_PHONE_NUMBER)));

						if (hasPhoneNumber > 0) {

							// Query and loop for every phone number of the contact
							Cursor phoneCursor = contentResolver.query(PhoneCONTENT_URI, null, Phone_CONTACT_ID + " = ?",
									new String[] { contact_id }, null);

							while (phoneCursor.moveToNext()) {
								String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(NUMBER));
								// Spaces and dashes are removed so that prefix checks and parsing
								// see digits and "+" only.
								phoneNumber = phoneNumber.replaceAll(" ", "");
								phoneNumber = phoneNumber.replaceAll("-", "");
								Log.d("myphonenumber2", phoneNumber);

								// Skip own number
								if (!phoneNumber.contains(myPhoneNumber)) {
									Log.d("s wiss_all", phoneNumber);

									// Numbers of five characters or fewer are ignored.
									if (phoneNumber.length() > 5) {

										String firstchPhoneNo = phoneNumber.substring(0, 1);
										String secondchPhoneNo = phoneNumber.substring(1, 2);

										// Normalisation uses the first character of the cleaned
										// number. "00" numbers are parsed and replaced by their
										// national number only when valid. A single leading "0" is
										// simply dropped, so "012345678" becomes "12345678". "+"
										// numbers are parsed and replaced by their national
										// number.
										if (firstchPhoneNo.equals("0")) {
											if (secondchPhoneNo.equals("0")) {
												PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
												Phonenumber.PhoneNumber phoneNumberProto = phoneUtil.parse(phoneNumber, "CH");
												if (phoneUtil.isValidNumber(phoneNumberProto)) {
													phoneNumber = Long.toString(phoneNumberProto.getNationalNumber());
													Log.d("swiss", phoneNumber);
												}

											} else {

												phoneNumber = phoneNumber.substring(1);
												Log.d("swiss", phoneNumber);
											}
										}

										if (firstchPhoneNo.equals("+")) {
											PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
											Phonenumber.PhoneNumber phoneNumberProto = phoneUtil.parse(phoneNumber, "CH");
											phoneNumber = Long.toString(phoneNumberProto.getNationalNumber());

										}

										// Each number is quoted by sqlEscapeString and appended as
										// "||phone=...", so the list starts with an extra "||".
										contactList = contactList + "||phone=" + DatabaseUtils.sqlEscapeString(phoneNumber);
										Log.d("contact-list", contactList);

									}

								}

							}

							phoneCursor.close();

						}
						counter++;
					}
				}
				cursor.close();

				URL url = new URL(params[0]);
				// Drops the leading "||". With no qualifying numbers the list is empty, substring
				// throws, and the caught exception sets Error, so nothing is parsed afterwards.
				String firstchar = contactList.substring(0, 1);
				if (firstchar.equals("|")) {
					contactList = contactList.substring(2);
				}

				// The request body is "contactlist=" followed by the joined entries, and it is
				// what gets written to the connection.
				String urlparam = "contactlist=" + contactList;

				Log.d("swiss", url.toString());

				if (!params[1].equals("")) {
					data += "&" + URLEncoder.encode("data", "UTF-8") + "=" + params[1].toString();
				}

				if (!params[2].equals("")) {
					data += "&" + URLEncoder.encode("data2", "UTF-8") + "=" + params[2].toString();
				}

				if (!params[3].equals("")) {
					data += "&" + URLEncoder.encode("data3", "UTF-8") + "=" + params[3].toString();
				}
				Log.i("GCM", data);
				// Send POST data request
				URLConnection conn = url.openConnection();
				conn.setDoOutput(true);

				OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
				wr.write(urlparam);
				wr.flush();

				Log.d("test11", "test");

				// Get the server response
				reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				StringBuilder sb = new StringBuilder();
				String line = null;

				// Read Server Response
				while ((line = reader.readLine()) != null) {
					// Append server response in string
					Log.d("test11", line);
					sb.append(line + "\n");

				}

				// Append Server Response To Content String
				Content = sb.toString();
			} catch (Exception ex) {
				Error = ex.getMessage();
			} finally {
				try {

					reader.close();
				}

				catch (Exception ex) {
				}
			}

			return Content;

		}

		@Override
		protected void onPostExecute(String Content) {
			// Both refresh times are written even when the request failed, so the automatic sync
			// waits another six hours; the menu refresh is still available.
			SharedPreferences.Editor editor = aController.sharedpreferences.edit();
			long mins = System.currentTimeMillis() / 60000;
			editor.putLong("LastRefresh", mins);
			editor.putLong("LastRefreshking", mins);
			// And commit the changes
			editor.commit();

			// When HttpWeb Response Come Null,Server Side Code Stops Working.
			if (Error == null) {

				// The controller list is rebuilt from this response through setUserData below.
				aController.clearUserData();

				JSONArray jsonMainNode;

				try {

					// Locate the Array name in JSON
					JSONObject jsonResponse = new JSONObject(Content);
					jsonMainNode = jsonResponse.optJSONArray("Android");

					int lengthJsonArr = jsonMainNode.length();

					for (int i = 0; i < lengthJsonArr; i++) {
						JSONObject jsonChildNode = jsonMainNode.getJSONObject(i);
						String IMEI = jsonChildNode.optString("imei").toString();
						String Name = jsonChildNode.optString("name").toString();
						String RegId = jsonChildNode.optString("regid").toString();
						String phone = jsonChildNode.optString("phone").toString();
						String phonecode = jsonChildNode.optString("phonecode").toString();
						String gender = jsonChildNode.optString("gender").toString();
						Log.i("GCM", "---" + Name);
						// Skip the all user data that contain RegId as "ALL".
						// Also for my Regid
						if (RegId.equals("All") || RegId.equals("")) {

							// do nothing
						}

						else {

							Friend userdata = new Friend();

							userdata.setImei(IMEI);
							userdata.setName(Name);
							userdata.setRegid(RegId);

							SimpleDateFormat ft2 = new SimpleDateFormat("yyyy.MM.dd'|'HH:mm:ss");
							Log.d("RegId:", RegId);
							Log.d("Friend Count:", DBAdapter.getFriendsCount() + "");
							IntialPercentage ip = new IntialPercentage();

							// Initial percentage from the friend's name and the device name,
							// stored in two columns of a newly added row.
							int intialperc = ip.getPerc(Name, DBAdapter.getDevicename());

							Log.d("Friends Detail", Name + DBAdapter.getDevicename() + intialperc);
							DBAdapter.init(getApplicationContext());
							// With existing friends, a lookup by IMEI that returns regid "Empty"
							// means no row exists yet, so the user is added. Otherwise the name,
							// gender and regid are updated and duplicate IMEI rows are removed.
							if (DBAdapter.getFriendsCount() > 0) {

								Friend friend = DBAdapter.getFriendData_IMEI(IMEI);
								if (friend.getRegid().equals("Empty")) {

									Log.d("1+User", "jordan");

									// The stored phone is the phone code and the number
									// concatenated.
									DBAdapter.addFriendData(Name, intialperc + "", RegId, "", "", "", phonecode + phone, intialperc + "", 0, 0, 0,
											false, IMEI, gender);

									Log.d("added-friend", "test");

									if (addedfriends != "")
										addedfriends = addedfriends + ", " + Name;
									else
										addedfriends = Name;

									try {
										Date dd = ft2.parse("0109.10.10|10:10:10");
										userdata.latest = dd;
									} catch (ParseException e) {
										e.printStackTrace();
									}

								}

								else {
									DBAdapter.updateFriendName_IMEI(Name, gender, RegId, IMEI); // IMEI

									try {
										DBAdapter.deleteDuplicateIMEI(IMEI);

									} catch (Exception e) {

									}

									// Here the reference time is the epoch rather than now. The
									// latest date uses the same rules as in refreshFriendlist,
									// with the placeholder date for friends without interaction.
									Date d1 = new Date(0);
									Date latest = null;
									long diff;

									if (friend.checkifInteraction()) {

										if (!friend.getLstpkme().equals("") && !friend.getLstpkbyfrnd().equals("")) {

											if (friend.isLatestintrbyme(d1)) {

												latest = getCorrectDate(friend.getLstpkme());
												diff = friend.calculatetimetocur(friend.getLstpkme(), d1);
											} else {

												latest = getCorrectDate(friend.getLstpkbyfrnd());
												diff = friend.calculatetimetocur(friend.getLstpkbyfrnd(), d1);
											}
										} else if (!friend.getLstpkme().equals("")) {
											latest = getCorrectDate(friend.getLstpkme());
											diff = friend.calculatetimetocur(friend.getLstpkme(), d1);

										} else if (!friend.getLstpkbyfrnd().equals("")) {
											latest = getCorrectDate(friend.getLstpkbyfrnd());
											diff = friend.calculatetimetocur(friend.getLstpkbyfrnd(), d1);

										}

									} else {

										SimpleDateFormat ft3 = new SimpleDateFormat("yyyy.MM.dd'|'HH:mm:ss");
										try {
											latest = ft3.parse("0109.10.10|10:10:10");
										} catch (ParseException e) {
											e.printStackTrace();
										}
									}

									userdata.latest = latest;
									// Users from the server always get diff 100000 in the
									// controller list.
									userdata.diff = 100000;

								}

							}

							else {

								DBAdapter.addFriendData(Name, intialperc + "", RegId, "", "", "", phonecode + phone, intialperc + "", 0, 0, 0, false,
										IMEI, gender);

								Log.d("added-friend", "test");

								if (addedfriends != "")
									addedfriends = addedfriends + ", " + Name;
								else
									addedfriends = Name;

								try {
									Date dd = ft2.parse("0109.10.10|10:10:10");
									userdata.latest = dd;
								} catch (ParseException e) {
									e.printStackTrace();
								}
							}

							// Appends the user to the controller's list, which clearUserData
							// emptied above.
							aController.setUserData(userdata);
						}
						// Friend count is re-stored after every response element.
						DBAdapter.setFriendCount(DBAdapter.getFriendsCount());
					}

					// Send a local notification on adding new friends

					if (addedfriends != "") {
						// All new names go out in one notification, after which the accumulator is
						// reset for the next sync.
						generateNotification2(getApplicationContext(), addedfriends);
						addedfriends = "";
					}

					// send for ranking purpose
					temp_friendList = DBAdapter.getAllUsersFromFriendData_new();
					// Phones joined with "|" and no trailing separator, so three friends a, b and
					// c give "a|b|c".
					String friendlist_str = "";
					for (int i = 0; i < temp_friendList.size(); i++) {
						if (i == temp_friendList.size() - 1) {
							friendlist_str += temp_friendList.get(i).getPhone();
						} else {
							friendlist_str += temp_friendList.get(i).getPhone() + "|";
						}

					}

					// Ranking, and after it the friend-count update and list refresh, run only
					// when online; otherwise the chain stops here.
					if (aController.isConnectingToInternet()) {
						Log.d("Conection", "true");

						String ServerURL = "http://wobbler.example/WobblerApp/getrankingdata.php";
						new GetRankingDataTask().execute(new String[] { ServerURL, friendlist_str });

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		}

	}

	/**
	 * Async Task to make http call
	 */
	public class GetRankingDataTask extends AsyncTask<String, Void, String> {

		// Progress Dialog
		private ProgressDialog Dialog = new ProgressDialog(FriendListActivity.this);
		/**
		 * Fetches per-phone counters with a GET carrying the "friends" list. The reply's "alldata"
		 * object is keyed by phone, and each value has string fields sent, received and cnt.
		 */
		private String Error = null;
		String data = "";
		int sizeData = 0;

		/**
		 * Before starting background thread Show Progress Dialog
		 * */

		@Override
		protected void onPreExecute() {

			Dialog.setMessage("Loading Ranking Data..");
			Dialog.show();

		}

		@Override
		protected String doInBackground(String... params) {

			List<NameValuePair> values = new ArrayList<NameValuePair>();
			values.add(new BasicNameValuePair("friends", params[1]));

			JSONObject json = null;

			try {

				JSONParser jParser = new JSONParser();

				// getting JSON string from URL
				json = jParser.makeHttpRequest(params[0], "GET", values);

				Log.d("JSON fetched", "HTTP completed");

				JSONObject alldata = json.getJSONObject("alldata");

				Iterator boardingkeys = alldata.keys();

				while (boardingkeys.hasNext()) {
					String element = boardingkeys.next().toString();

					System.out.print(element + " ");

					JSONObject jj = alldata.getJSONObject(element);
					Log.d("sent", jj.getString("sent"));
					Log.d("received", jj.getString("received"));

					// The counters arrive as strings and are parsed; a non-numeric value throws
					// and ends the loop, since every exception here is swallowed.
					int sent = Integer.parseInt(jj.getString("sent"));
					int received = Integer.parseInt(jj.getString("received"));

					// sent and received go to the total wobble and re-wobble columns for that
					// phone, and cnt goes into the friend-count data.
					DBAdapter.updatetotalwobble_byphone(sent, element);
					DBAdapter.updatetotalrewobble_byphone(received, element);
					DBAdapter.addFriendCountData(element, jj.getString("cnt"));

				}

			} catch (Exception e) {

			}

			// The result is always empty, so onPostExecute starts the next task whether or not the
			// fetch worked.
			return "";

		}

		@Override
		protected void onPostExecute(String Result) {
			Dialog.dismiss();

			int cnt = DBAdapter.getFriendsCount();
			String serverURL = "http://wobbler.example/WobblerApp/updatemyfriendcount.php";
			// Sends the local friend count together with the device's phone number.
			new UpdateFriendCountTask().execute(new String[] { serverURL, cnt + "", DBAdapter.getDevicPhone() });
		}
	}

	/**
	 * Posts "count" and "phoneno" as form data. Afterwards it shows the list or the empty state
	 * depending on whether the database holds any friends.
	 */
	public class UpdateFriendCountTask extends AsyncTask<String, Void, String> {
		private String Error = null;
		private ProgressDialog Dialog = new ProgressDialog(FriendListActivity.this);
		String data = "";
		int sizeData = 0;

		@Override
		protected void onPreExecute() {
			Dialog.setMessage("Please wait..");
			Dialog.show();
		}

		// Call after onPreExecute method
		@Override
		protected String doInBackground(String... params) {

			BufferedReader reader = null;

			String Content = "";

			try {
				// Defined URL where to send data

				URL url = new URL(params[0]);

				if (!params[1].equals("")) {
					data += "&" + URLEncoder.encode("count", "UTF-8") + "=" + params[1].toString();
				}

				if (!params[2].equals("")) {
					data += "&" + URLEncoder.encode("phoneno", "UTF-8") + "=" + params[2].toString();
				}

				// Send POST data request
				URLConnection conn = url.openConnection();
				conn.setDoOutput(true);

				OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
				wr.write(data);
				wr.flush();

				// Get the server response

				reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				StringBuilder sb = new StringBuilder();
				String line = null;

				// Read Server Response
				while ((line = reader.readLine()) != null) {
					// Append server response in string
					sb.append(line + "\n");
					Log.d("Response:", line + "");

				}

				// Append Server Response To Content String
				Content = sb.toString();
			} catch (Exception ex) {
				Error = ex.getMessage();
			} finally {
				try {

					reader.close();
				}

				catch (Exception ex) {
				}
			}

			return Content;

		}

		@Override
		protected void onPostExecute(String Content) {

			Dialog.dismiss();

			// When HttpWeb Response Come Null,Server Side Code Stops Working.
			if (Error == null) {

				Log.d("result", Content);

			}

			// With friends, the list is rebuilt and InviteService started again; without friends
			// only the empty-state layout stays visible.
			if (DBAdapter.getFriendsCount() > 0) {
				refreshFriendlist();
				startService(new Intent(FriendListActivity.this, InviteService.class));

				lay_nofriends.setVisibility(View.GONE);

				friendsList.setVisibility(View.VISIBLE);

			}

			else {
				Log.d("NOFRND", "No friends");

				friendsList.setVisibility(View.GONE);
				lay_nofriends.setVisibility(View.VISIBLE);

			}

		}

	}

}

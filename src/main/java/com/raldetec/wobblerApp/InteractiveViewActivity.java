/*
 * Shows one friend's wobble screen. loadprofile reads that friend's row through DBAdapter, using
 * the extras of the current intent, and fills the names, counters, picture and both progress
 * wheels. It also starts a repeating RemindTask. Pressing the wobble button raises the local
 * percentage, records the wobble in the database and posts a push request from a background task;
 * a broadcast receiver animates the counters when the same friend wobbles back. RemindTask applies
 * a one-time decay after a long gap and stores the percentage every tick, while background tasks
 * fetch the remote picture, last-seen time and delivery report.
 */
package com.raldetec.wobblerApp;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.google.analytics.tracking.android.EasyTracker;
import com.raldetec.algo.ProgressWheel;
import com.raldetec.loader.CircleImageView;
import com.raldetec.lovemodel.Friend;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InteractiveViewActivity extends SherlockActivity implements
		Animation.AnimationListener {
	Button btnWobble;
	LinearLayout linRewob;
	CircleImageView prof_pic;
	ProgressWheel myLoveWheel;
	ProgressWheel mutualLoveWheel;
	LinearLayout linWob;
	TextView cntWob;
	TextView cntRewob;
	TextView ProfileName;
	TextView textContactName;
	String name;
	TextView txtVw3;
	TextView txtVw2;
	File sdCard;
	RelativeLayout intview;
	Menu menu;

	AnimationDrawable rocketAnimation;
	boolean running;

	/**
	 * Next index tried when naming a screenshot file; createShareIntent leaves it one past the
	 * file it last wrote.
	 */
	int screenshot_number = 0;
	Bitmap bitmap;

	Animation animLeftin;
	Animation animRightin;
	Animation animTogether;
	ShareActionProvider actionProvider;
	int progress = 0;
	int nPrevrepokes = 0;
	int currentper = 20;
	/**
	 * Timer period in seconds: RemindTask runs every checkTime * 1000 ms and adds checkTime to
	 * totaltime on each tick.
	 */
	int checkTime = 10; // check every 10 second
	/**
	 * Wobble count used for the rate in onWobble; loadprofile seeds it from the friend row and
	 * each tick compares it with nPrevpokes.
	 */
	long nTotalpokes = 0;
	long nPrevpokes = 0;
	long totalsec = checkTime * 2 * 2;
	long nTotalRepokes = 0;
	/**
	 * Roughly the seconds since loading. It starts at 1 so that nTotalpokes / totaltime never
	 * divides by zero, and grows by checkTime per tick.
	 */
	long totaltime = 1;
	double curdwdt;
	double prevdwdt = 0.5;
	long cur_wobble;
	long cur_rewobble;
	double prevrate = 0;
	double prevraterp = 0;
	TextView textLastSeen;
	/**
	 * Local percentage for this friend, kept at or below 100 by the clamps in onWobble and
	 * RemindTask; loaded from the friend row and written back as an int on every tick.
	 */
	double myLovePrec = 60;
	double myFriendPrec = 60;
	Controller aController = null;
	String imei;
	String regid;
	/**
	 * Copy of regid taken in loadprofile; the block menu reads it.
	 */
	String fregid;
	Friend frnd;
	Timer timer;
	EditText editMyLovePerc;
	/**
	 * Limits the decay in RemindTask to its first tick after this activity object is created;
	 * loadprofile does not reset it.
	 */
	boolean firsttmrun = true;
	String sendfrom;
	private RelativeLayout out_rel_container;

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme has to be set before setContentView inflates the layout, or the views would
		// not pick up its attributes.
		setTheme(R.style.Theme_Sherlock_Light_DarkActionBar);

		// On API 11 and later the platform action bar gets a colour and a white subtitle. Older
		// devices drop the window title instead, which requestWindowFeature only allows before
		// setContentView.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			ActionBar bar = getActionBar();
			bar.setBackgroundDrawable(new ColorDrawable(Color
					.parseColor("#8cd016")));
			bar.setSubtitle(Html
					.fromHtml("<font color=\"#ffffff\">Chemistry</font>"));
		} else {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		setContentView(R.layout.activity_interactiveview);

		// getIdentifier returns 0 when the system package has no such id, which the check below
		// handles.
		int titleId = Resources.getSystem().getIdentifier("Chemistry", "id",
				"android");

		// Fall back to the ActionBarSherlock title view
		if (titleId == 0) {
			titleId = R.id.abs__action_bar_title;
		}

		Log.d("ID", "" + titleId);
		// findViewById returns null when the id is not in this hierarchy, so the colour is only
		// applied to a view that was found.
		TextView yourTextView = (TextView) findViewById(titleId);
		if (yourTextView != null) {
			yourTextView.setTextColor(Color.WHITE);
		}

		intview = (RelativeLayout) findViewById(R.id.relativelayout);
		myLoveWheel = (ProgressWheel) findViewById(R.id.progressBarTwo);
		mutualLoveWheel = (ProgressWheel) findViewById(R.id.progressBarOne);
		prof_pic = (CircleImageView) findViewById(R.id.imgInteractiveProfile);
		btnWobble = (Button) findViewById(R.id.btnWobble);

		linWob = (LinearLayout) findViewById(R.id.flipInteractiveWobble);
		linRewob = (LinearLayout) findViewById(R.id.flipInteractiveRewobble);
		cntWob = (TextView) findViewById(R.id.cntInteractiveWobble);
		cntRewob = (TextView) findViewById(R.id.cntInteractiveRewobble);
		ProfileName = (TextView) findViewById(R.id.textName);
		textContactName = (TextView) findViewById(R.id.textContactName);
		textLastSeen = (TextView) findViewById(R.id.textLastSeen);
		txtVw3 = (TextView) findViewById(R.id.textView3);
		txtVw2 = (TextView) findViewById(R.id.textView2);

		out_rel_container = (RelativeLayout) findViewById(R.id.out_rel_container);

		/* Animation Code */
		animLeftin = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.left_in);
		animRightin = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.right_in);
		animTogether = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.together);

		// All three animations report to this activity, whose listener methods do nothing.
		animRightin.setAnimationListener(this);
		animLeftin.setAnimationListener(this);
		animTogether.setAnimationListener(this);
		ProfileName.setTypeface(FontsForWobbler.getTypeFaceBold(getApplicationContext()));
		txtVw3.setTypeface(FontsForWobbler.getTypeFaceBold(getApplicationContext()));
		txtVw2.setTypeface(FontsForWobbler.getTypeFaceBold(getApplicationContext()));
		// The application object is the shared Controller, which supplies connectivity checks,
		// alert dialogs, wake locks and shared preferences.
		aController = (Controller) getApplicationContext();
		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// activity, including while it is paused.
		registerReceiver(mHandleMessageNotificationReceiver, new IntentFilter(
				Config.DISPLAY_MESSAGE_ACTION));
		Log.d("InteractiveView", "Before Reading Intent");
		Bundle bundle = getIntent().getExtras();
		// onResume calls loadprofile again straight after this, so a first launch loads the
		// profile twice.
		loadprofile(bundle);
	}



	
	/**
	 * Shows the delivery report dialog with the four counts exactly as received. The last-updated
	 * value is replaced by TODAY when it equals today's date, built as year-month-day with a
	 * two-digit month and day: month 3 and day 7 become 03 and 07.
	 */
	public void createcustomdialog(String sent_cnt,String delivery_cnt,String sent_cnt_daily, String delivery_cnt_daily,String last_updated) {
	
		// Today's date as yyyy-MM-dd, to show "TODAY" when the report is current
		
		Calendar c = Calendar.getInstance(); 
		// Calendar.MONTH is zero-based, hence the +1.
		int mnt=c.get(Calendar.MONTH)+1;
		String mntstr="";
		if(mnt<10){
			mntstr="0"+mnt;
		}else{
			mntstr=""+mnt;
		}
		String daystr="";
		int day=c.get(Calendar.DATE);
		if(day<10){
			daystr="0"+day;
		}else{
			daystr=""+day;			
		}		
		String datestr=c.get(Calendar.YEAR) + "-" + mntstr + "-" + daystr; 
		Log.d("Date",""+datestr);
				
		
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow()
				.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.customdialog_delivery);
		dialog.setTitle("");
		// Because the dialog is cancelable, Back closes it as well as the close button.
		dialog.setCancelable(true);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);

		dialog.show();
		TextView text_sentcnt = (TextView) dialog.findViewById(R.id.text_sentcnt);
		TextView text_deliveredcnt = (TextView) dialog.findViewById(R.id.text_deliveredcnt);

		TextView text_sentcnt_daily = (TextView) dialog.findViewById(R.id.text_sentcnt_daily);
		TextView text_deliveredcnt_daily = (TextView) dialog.findViewById(R.id.text_deliveredcnt_daily);
		TextView txt_updated = (TextView) dialog.findViewById(R.id.txt_updated);
		// Plain string comparison: last_updated must use the same zero-padded form to match;
		// otherwise it is shown unchanged.
		if(datestr.equals(last_updated)){
			txt_updated.setText("TODAY");			
		}else{
			txt_updated.setText(last_updated);			
		}		
		text_sentcnt.setText(sent_cnt);
		text_deliveredcnt.setText(delivery_cnt);	
		text_sentcnt_daily.setText(sent_cnt_daily);
		text_deliveredcnt_daily.setText(delivery_cnt_daily);
		TextView declineButton = (TextView) dialog
				.findViewById(R.id.dialogclosebutton);
		declineButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Close dialog
				dialog.dismiss();
			}
		});
	}

	/**
	 * Rebuilds the whole screen from the intent extras and the friend's database row. It runs from
	 * both onCreate and onResume, so everything it starts must tolerate repetition. The bundle
	 * must be non-null and its regid must belong to a stored friend.
	 */
	public void loadprofile(Bundle bundle) {
		name = bundle.getString("name");
		imei = bundle.getString("imei");
		sendfrom = bundle.getString("sendfrom");
		regid = bundle.getString("regid");
		Log.d("NAME:", "" + name);
		fregid = regid;

		// DBAdapter has to be initialised with a context before any of the static queries below.
		DBAdapter.init(this);

		// Both counters come from the database, so returning to the screen shows counts that
		// changed while it was paused.
		cntRewob.setText("" + DBAdapter.getPokesbyfrnd(regid));
		cntWob.setText("" + DBAdapter.getPokesbyme(regid));

		ProfileName.setText(name);

		frnd = DBAdapter.getFriendData(regid);
		String contactName = "";
		// Any exception from the contact lookup is swallowed and leaves contactName empty, which
		// is then shown as unknown.
		try {
			contactName = getContactName(getApplicationContext(),
					frnd.getPhone());
		} catch (Exception e) {

		}

		if (contactName.equals("")) {
			textContactName.setText("unknown");
		} else {
			textContactName.setText(contactName);
		}

		// A cached picture named after the friend's phone number in the Wobbler folder on external
		// storage is shown at once; otherwise the placeholder is shown. The download below may
		// replace either one.
		String root = Environment.getExternalStorageDirectory()
				.toString();
		String imgPath = root+"/Wobbler/"+frnd.getPhone()+".jpg";
		File f = new File(imgPath);
		if (f.exists()) {

			Log.d("ImageLoader", "Image exists in SDCARD");
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			Bitmap bitmap = BitmapFactory.decodeFile(imgPath, options);
			prof_pic.setImageBitmap(bitmap);
			
		} else {
			Bitmap icon = BitmapFactory.decodeResource(getResources(),
					R.drawable.placeholder);
			prof_pic.setImageBitmap(icon);
		}

		// The network tasks start only when the controller reports a connection. Without one, the
		// cached picture and an empty last-seen text remain.
		if(aController.isConnectingToInternet()){
		DownloadImagesTask serverRequest = new DownloadImagesTask();
		serverRequest.execute("http://api.example/service/media/profilepics/"+frnd.getPhone()+"_"+imei+".jpg");
		
		String serverURLforlastseen = "http://api.example/service/getlastseen.php";		
		new GetLastSeen().execute(new String[] { serverURLforlastseen,
				regid});
		}
		
		


		if (frnd.getRegid().equals("Empty")) {
			System.out.println("::Empty" + regid);
		}

		// Percentages are stored as strings in the friend row. A non-numeric value throws
		// NumberFormatException out of loadprofile.
		myLovePrec = Integer.parseInt(frnd.getPerc());

		myLoveWheel.setProgress((float) myLovePrec);

		System.out.println("::" + frnd.getFrndperc());
		myFriendPrec = Integer.parseInt(frnd.getFrndperc());
		// nTotalpokes is seeded from the same friend field that onWobble writes back through
		// setTotalpokefriend, so the rate count continues across loads.
		nTotalpokes = frnd.getTotalpokefriend();
		cur_wobble = frnd.getTotalpokesme();
		cur_rewobble = frnd.getTotalpokefriend();
		// Total pokes corresponding the particular friend.
		if (frnd.getTotalpokesme() == 0)
			linWob.setVisibility(View.INVISIBLE);
		// Each counter panel is hidden while its direction has no wobbles.
		if (frnd.getTotalpokefriend() == 0)
			linRewob.setVisibility(View.INVISIBLE);

		Log.d("", cur_wobble + ":" + cur_rewobble);

		// To Start Timer
		if (frnd.getStrttime().equals("")) {
			// The start time is stamped only when the row has none, in the yyyy.MM.dd|HH:mm:ss
			// form that calculatetimediff parses.
			Date s = new Date();
			SimpleDateFormat ft = new SimpleDateFormat("yyyy.MM.dd'|'HH:mm:ss");
			frnd.setStrttime(ft.format(s));
			DBAdapter.updateFriendSrttime(ft.format(s), regid);
		}
		if (timer != null)
			timer.cancel(); // onCreate and onResume both load: keep one timer, the one onPause stops
		// First run after 4 ms, then every checkTime seconds at a fixed rate. onPause cancels it,
		// and the next onResume creates a new one through this method.
		timer = new Timer();
		timer.scheduleAtFixedRate(new RemindTask(), 4, checkTime * 1000);
		// Listeners are set again on every load; each call replaces the earlier listener.
		btnWobble.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				onWobble();

			}
		});

		prof_pic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Log.d("ONCLICK", "PROFILEPIC");
				// Passes name, phone, imei and the shown contact name, so the full-screen view can
				// find the same picture.
				Intent i = new Intent(getApplicationContext(),
						FullScreenProfileActivity.class);
				i.putExtra("name", name);
				i.putExtra("phone", frnd.getPhone());
				i.putExtra("imei", imei);
				i.putExtra("contactname", textContactName.getText());
				startActivity(i);
			}
		});

	}

	/**
	 * Handles one press of the wobble button. Offline it only shows an alert. Online it bumps the
	 * global counter, plays the animations, raises myLovePrec, records the wobble, refreshes both
	 * wheels and posts a push request. The increase is 0.01 * 2005(1 - e^(-0.03 Xfact)) / (105(1 -
	 * e^(-0.03 p))), where p is the current percentage. For example, a first wobble at p = 60 has
	 * Xfact = 100, giving 0.01 * 1905.2 / 87.64 ≈ 0.22, so p becomes about 60.22.
	 */
	public void onWobble() {

		if (!aController.isConnectingToInternet()) {
			aController
					.showAlertDialog(
							InteractiveViewActivity.this,
							"Internet Connection Error",
							"Please connect to working Internet connection",
							false);
		} else {
			
			//Update Total WOBBLE Count
			int ttlwbcnt = aController.sharedpreferences.getInt("ttlwbcnt", 0);
			// Running total of wobbles to all friends, kept in shared preferences under ttlwbcnt.
			ttlwbcnt++;
			SharedPreferences.Editor editor = aController.sharedpreferences.edit();
			editor.putInt("ttlwbcnt",ttlwbcnt);			
			editor.commit();
						 
			btnWobble.setEnabled(false); // Disable Wobble Button for a moment

			linRewob.setVisibility(View.INVISIBLE);
			linWob.setVisibility(View.VISIBLE);

			intview.setDrawingCacheEnabled(true);
			intview.startAnimation(animTogether);

			linWob.startAnimation(animLeftin);
			cntWob.setBackgroundResource(R.drawable.greenwobble_anim);

			// The background set just above is an AnimationDrawable. Stopping a running one before
			// start makes it replay from its first frame.
			rocketAnimation = (AnimationDrawable) cntWob.getBackground();
			if (rocketAnimation.isRunning()) {
				rocketAnimation.stop();
				rocketAnimation.start();
			} else {
				rocketAnimation.start();
			}
			
			 //To avoid multiple Clicks
			  //Wait for 800 milliseconds.
				new Thread(new Runnable() {
				    public void run() {
				      try
				      {
				       
				          Thread.sleep(800);
				       
				        
				      } catch (InterruptedException e) {
				        e.printStackTrace();
				      }
				      // The 800 ms wait runs on a worker thread so the UI stays responsive;
				      // re-enabling goes through runOnUiThread because views may only change on
				      // the UI thread.
				      runOnUiThread(new Runnable() {
				        public void run() {
				        	btnWobble.setEnabled(true); // Enable WOBBLE Button again.
				        }
				      });
				    }
				  }).start();

			nTotalpokes++;
			Date lstpk = new Date();
			double Xfact = 0.0;
			SimpleDateFormat ft = new SimpleDateFormat("yyyy.MM.dd'|'HH:mm:ss");
			SimpleDateFormat ftf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");

			// Xfact rates how fast the wobbles come. It is 100 for the very first wobble and 100
			// when the last one was at most one second ago. Otherwise it is 100 times the average
			// wobbles per second since loading, capped at 100. For example, 5 wobbles with
			// totaltime 51 give avg 0.098 and Xfact 9.8, so at p = 60 the increase is only about
			// 0.06.
			if (nTotalpokes == 1) {
				Xfact = 100;// High Scope
			} else {
				Log.d("DIFF", frnd.getLstpkme() + "^^^" + ft.format(lstpk));
				int diff = 1;
				// With no earlier wobble stored, diff stays 1 and the fast branch applies.
				if(!frnd.getLstpkme().equals("")){
					diff = calculatetimediff(frnd.getLstpkme(),
							ft.format(lstpk));
				}
				if (diff <= 1) {

					Xfact = 100;
				} else {

					double avg = (double) nTotalpokes / totaltime;
					System.out.println("avg: " + avg);
					if (avg > 1.0)
						Xfact = 100; // Multiple Wobbles at a time
					else
						// Managable
						Xfact = 100 * avg;
				}
			}
			System.out.println("Xfact : " + Xfact);

			double xfactsp = 2005 * (1 - Math.exp(-0.03 * Xfact));

			// curlovfact grows with the current percentage, so the same Xfact adds less as p
			// rises: about 87.6 at p = 60 and 99.8 at p = 100.
			double curlovfact = 105 * (1 - Math.exp(-0.03 * myLovePrec));
			System.out.println("curlovfact : " + curlovfact);

			double incr = (0.01 * xfactsp / curlovfact);
			System.out.println("xfactsp: " + xfactsp);
			System.out.println("incr : " + incr);

			myLovePrec = myLovePrec + incr;
			if (myLovePrec > 100)
				myLovePrec = 100;

			myLoveWheel.setProgress((float) myLovePrec);

			// The timestamp is kept on the in-memory friend, for the next diff and for RemindTask,
			// and also in the database.
			frnd.setLstpkme(ft.format(lstpk));
			frnd.setTotalpokefriend(nTotalpokes);
			DBAdapter.updateFriendlastpokebyme(ft.format(lstpk), frnd
					.getRegid());
			// The count is re-read from the database before it is incremented, so a change stored
			// while the screen was open is included.
			cur_wobble = DBAdapter.getPokesbyme(regid);
			cur_wobble++;

			DBAdapter.updatenumberpksme(cur_wobble, regid);
			// Sending a wobble zeroes the friend's stored count, and the screen shows 0 on that
			// side; the receiver does the mirror image on screen for incoming wobbles.
			DBAdapter.updatenumberpksfrnd(0, regid);
			// The history entry uses a space-separated timestamp, unlike the pipe form kept for
			// time differences.
			DBAdapter.addHistoryData(regid, ftf.format(lstpk), true);

			cntRewob.setText("0");
			cntWob.setText("" + cur_wobble);
			int myFriendLoveperc = DBAdapter.getMyfriendLovePerc(frnd
					.getRegid());

			// The friend's percentage is read from the database, so the mutual wheel uses the
			// latest stored value.
			int cumperc = calcMutualChemistry(myLovePrec, myFriendLoveperc);
			mutualLoveWheel.setProgress(cumperc);

			SimpleDateFormat dateFormatGmt = new SimpleDateFormat(
					"dd:MM:yyyy HH:mm:ss");
			dateFormatGmt.setTimeZone(TimeZone.getTimeZone("GMT"));
			// Send Push Notification to regid
			String ph = DBAdapter.getDevicPhone();

			Log.d("SendNow", "true");
			// Push text is the local percentage as an int, this device's phone number and a fixed
			// text, joined by ^.
			String message = (int) myLovePrec + "^" + ph
					+ "^You have got Wobble(s)";
			String serverURL = "http://api.example/service/sendpush.php";

			TelephonyManager tManager = (TelephonyManager) getBaseContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
			String deviceIMEI = tManager.getDeviceId();
			sendfrom = deviceIMEI;

			Log.d("SENDDATA", serverURL + "|" + imei + "|" + message + "|"
					+ sendfrom + "|" + name + "|" + regid + "|"
					+ frnd.getPhone()+"|"+(int) myLovePrec);
			// Arguments are positional: 0 URL, 1 imei, 2 message, 3 device id, 4 name (only
			// logged), 5 regid, 6 phone, 7 percentage. SendNotificationTask maps them to form
			// fields by index.
			new SendNotificationTask().execute(new String[] { serverURL,
					imei, message, deviceIMEI, name, regid,
					frnd.getPhone(),""+(int) myLovePrec });
		}
	}

	/**
	 * Maps two percentages to the mutual figure. s is (a + b - |a - b|) / 2, which equals min(a,
	 * b) after the local value is truncated to int. The result is 105(1 - e^(-0.03 s)) truncated,
	 * so 60 and 80 give s = 60 and 87. A raw value above 99.5, reached from s = 99 upward, becomes
	 * 100; s = 98 gives 99.45 and so 99.
	 */
	private int calcMutualChemistry(double myLovePrec2, int myFriendLoveperc) {
		int s;
		int pmin = Math.min((int) myLovePrec2, myFriendLoveperc);
		int sabs = Math.abs((int) myLovePrec2 - myFriendLoveperc);
		s = (((int) myLovePrec2 + myFriendLoveperc) - sabs) / 2;
		double intmer;
		double cmpval = 99.5;
		intmer = 105 * (1 - Math.exp(-0.03 * s));
		int cumperc = (int) (105 * (1 - Math.exp(-0.03 * s)));
		if (intmer > cmpval) {
			cumperc = 100;
		}

		return cumperc;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the ticks while the screen is hidden. A cancelled Timer cannot be reused, which is
		// why loadprofile always creates a new one.
		timer.cancel();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads from the intent last stored with setIntent, restarting the timer and the network
		// requests each time the screen returns.
		Intent callingintent = getIntent();
		Bundle bundle = callingintent.getExtras();
		loadprofile(bundle);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Store the new intent so onResume() reloads the profile from it.
		setIntent(intent);
	}

	/**
	 * Reacts to the message broadcast for an incoming wobble. Only when the regid extra matches
	 * this screen's friend does it switch to the received panel. It then shows the friend's count
	 * from the database, zeroes the local count on screen and plays the blue animation. A missing
	 * regid extra throws inside the try and is ignored, like any other exception there.
	 */
	private final BroadcastReceiver mHandleMessageNotificationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String message = intent.getExtras().getString("message");
			String name = intent.getExtras().getString("name");

			String imei = intent.getExtras().getString("imei");
			String title = intent.getExtras().getString("message");
			String regid = intent.getExtras().getString("regid");

			try {
				
				if(regid.equals(InteractiveViewActivity.this.regid)){ // Only react to the friend shown here
				Log.i("GCMBroadcast", "Broadcast called." + imei);
				
				
				
				// The wake lock is held while the views are updated and released at the end of the
				// block.
				aController.acquireWakeLock(getApplicationContext());
				linRewob.setVisibility(View.VISIBLE);
				linWob.setVisibility(View.INVISIBLE);
				cntRewob.startAnimation(animLeftin);

				// Shows whatever count the database holds at the moment the broadcast arrives.
				long rewb = DBAdapter.getPokesbyfrnd(InteractiveViewActivity.this.regid);
				Log.d("INTERACTIVE REC","REW"+rewb);
				cntRewob.setText("" + rewb);
				cntWob.setText("0");
				linRewob.startAnimation(animRightin);

				cntRewob.setBackgroundResource(R.drawable.bluewobble_anim);
				rocketAnimation = (AnimationDrawable) cntRewob.getBackground();
				if (rocketAnimation.isRunning()) {
					rocketAnimation.stop();
					rocketAnimation.start();
				} else {
					rocketAnimation.start();
				}

				aController.releaseWakeLock();
				}
			} catch (Exception e) {
				e.getMessage();
			}

		}
	};

	@Override
	protected void onDestroy() {
		try {
			// unregisterReceiver throws when the receiver is not registered; that is logged and
			// destruction continues.
			unregisterReceiver(mHandleMessageNotificationReceiver);
		} catch (Exception e) {
			Log.e("UnRegister Receiver Error", "> " + e.getMessage());
		}
		super.onDestroy();
	}

	@SuppressLint("NewApi")
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		// Handles share, block, delivery report and settings; any other item goes to the
		// superclass, whose result is returned.
		switch (item.getItemId()) {

		case R.id.menu_item_share:
			// A fresh screenshot is taken on every tap and handed to the share provider; below API
			// 12 a chooser is also started directly.
			Intent n = createShareIntent();
			actionProvider.setShareIntent(n);
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB_MR1)
				startActivity(Intent.createChooser(n, "share"));
			break;

		case R.id.menu_item_block:
			
			int d = 0;
			 // The title shows the current state. BLOCK means the friend is not blocked, so
			 // choosing it blocks the friend and disables wobbling; UNBLOCK does the reverse.
			 if (item.getTitle().equals("BLOCK"))
			{
				Log.d("Regid:Unblock", fregid);
				d = DBAdapter.setblockedFriend(true, fregid);
				btnWobble.setEnabled(false);
				item.setTitle("UNBLOCK");			
			} else {
				Log.d("Regid:block", fregid);
				d = DBAdapter.setblockedFriend(false, fregid);
				btnWobble.setEnabled(true);
				item.setTitle("BLOCK");
			}

			// The friend is re-read so that frnd.isBlocked matches the database, which
			// onPrepareOptionsMenu uses for the title next time.
			Friend friend = DBAdapter.getFriendData(fregid);
			Log.d("ISBLOCKED", "" + d + "|" + friend.isBlocked());
			frnd.setBlocked(friend.isBlocked());
			break;

		case R.id.item_delivery:
					
			String serverURL = "http://api.example/service/get_delivery_report.php";
			// The device id is sent as imei, together with the friend's phone number.
			TelephonyManager tManager = (TelephonyManager) getBaseContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
			String deviceIMEI = tManager.getDeviceId();
			sendfrom = deviceIMEI;
			
			// Without a connection only an alert is shown and no request is made.
			if (!aController.isConnectingToInternet()) {
				aController
						.showAlertDialog(
								InteractiveViewActivity.this,
								"Internet Connection Error",
								"Please connect to working Internet connection",
								false);
				} else {	
			new GetDeliveryReport().execute(new String[] {
					serverURL,
					deviceIMEI,frnd.getPhone()});
				}
			break;
			
		case R.id.settings_in:
			Intent i = new Intent(getApplicationContext(),
					SettingsActivity.class);
			startActivity(i);
			break;

		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	/**
	 * Runs before each showing of the menu. It keeps the block title and the wobble button in step
	 * with frnd, which loadprofile must already have set.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem blockmenu = menu.findItem(R.id.menu_item_block);

		if (frnd.isBlocked()) {
			blockmenu.setTitle("UNBLOCK");
			btnWobble.setEnabled(false);
		} else {
			blockmenu.setTitle("BLOCK");
			btnWobble.setEnabled(true);
		}
		return true;
	}

	@SuppressLint("NewApi")
	public boolean onCreateOptionsMenu(Menu menu) {
		// Keeps the share provider for later setShareIntent calls; its share history is stored in
		// share_history.xml.
		getSupportMenuInflater().inflate(R.menu.interactive_view_lower, menu);

		MenuItem actionItem = menu.findItem(R.id.menu_item_share);
		actionProvider = (ShareActionProvider) actionItem.getActionProvider();
		actionProvider.setShareHistoryFileName("share_history.xml");

		MenuItem blockmenu = menu.findItem(R.id.menu_item_block);

		if (frnd.isBlocked()) {
			blockmenu.setTitle("UNBLOCK");
			btnWobble.setEnabled(false);
		} else {
			blockmenu.setTitle("BLOCK");
			btnWobble.setEnabled(true);
		}

		return true;
	}

	@Override
	public void onAnimationEnd(Animation animation) {

	}

	@Override
	public void onAnimationRepeat(Animation arg0) {

	}

	@Override
	public void onAnimationStart(Animation arg0) {

	}

	/**
	 * Downloads the friend's picture on a worker thread and shows it on the UI thread.
	 */
	public class DownloadImagesTask extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// Null means the download or decode failed, so the picture already shown stays.
			if (result != null) {
				prof_pic.setImageBitmap(result);
			}
			
		}

	    @Override
	    protected Bitmap doInBackground(String... params) {
	        Bitmap bitmap = null;
	        try {
	        	 // Connect and read each time out after 30 seconds. Any Throwable, including
	        	 // running out of memory while decoding, ends with null.
	        	 URL imageUrl = new URL(params[0]);
  	             HttpURLConnection conn = (HttpURLConnection)imageUrl.openConnection();
  	             conn.setConnectTimeout(30000);
  	             conn.setReadTimeout(30000);
  	             conn.setInstanceFollowRedirects(true);
  	             InputStream is=conn.getInputStream();
	             BitmapFactory.Options o2 = new BitmapFactory.Options();
	             bitmap = BitmapFactory.decodeStream(is, null, o2);
	             is.close();
	             conn.disconnect();
	        } catch (Throwable ex) {
	           ex.printStackTrace();
	           return null;
	        }
	       
			return bitmap; 
	    }
	    
	    /**
	     * Decodes a file at reduced size in two passes: the first reads only the dimensions, the
	     * second decodes with a power-of-two sample size. For a 400x300 image the loop halves to
	     * 200x150 and then 100x75 (scale 4), stops because 50 is under 70, then steps back to
	     * scale 2, giving 200x150. A missing file or a read error returns null.
	     */
	    private Bitmap decodeFile(File f){
	    	Bitmap b = null;
	        try {
	            BitmapFactory.Options o = new BitmapFactory.Options();
	            o.inJustDecodeBounds = true;

	            FileInputStream fis = new FileInputStream(f);
	            BitmapFactory.decodeStream(fis, null, o);
	            fis.close();

	            // Halve the size while both sides stay at least 70 pixels, then step back once
	            int IMAGE_MAX_SIZE = 70;
	            int width_tmp = o.outWidth;
	            int height_tmp = o.outHeight;
	            int scale = 1;
	            while (width_tmp / 2 >= IMAGE_MAX_SIZE && height_tmp / 2 >= IMAGE_MAX_SIZE) {
	                width_tmp /= 2;
	                height_tmp /= 2;
	                scale *= 2;
	            }
	            if (scale >= 2) {
	                scale /= 2;
	            }

	            //Decode with inSampleSize
	            BitmapFactory.Options o2 = new BitmapFactory.Options();
	            o2.inSampleSize = scale;
	            fis = new FileInputStream(f);
	            b = BitmapFactory.decodeStream(fis, null, o2);
	            fis.close();
	        } catch (FileNotFoundException e) {
	            return null;
	        } catch (IOException e) {
				e.printStackTrace();
				return null;
			}
	        return b;
	    }
	}

	/**
	 * Saves an image of the main layout to the ScreenShots folder on external storage, under the
	 * first unused screenshotN.jpg name, and returns a send intent that points at it.
	 */
	private Intent createShareIntent() {
		Log.d("Share", "Create Intent");

		View view = findViewById(R.id.relativelayout);
		// The drawing cache must be enabled for getDrawingCache to return the current rendering.
		view.setDrawingCacheEnabled(true);
		bitmap = view.getDrawingCache();
		BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);

		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			sdCard = Environment.getExternalStorageDirectory();
			File directory = new File(sdCard.getAbsolutePath() + "/ScreenShots");

			// have the object build the directory structure, if needed.
			directory.mkdirs();

			String filename = "screenshot" + screenshot_number + ".jpg";
			File yourFile = new File(directory, filename);
			// Skips names already taken, so files from earlier runs are never overwritten.
			while (yourFile.exists()) {
				screenshot_number++;

				filename = "screenshot" + screenshot_number + ".jpg";
				yourFile = new File(directory, filename);
			}

			if (!yourFile.exists() && directory.canWrite()) {

				try {
					FileOutputStream out = new FileOutputStream(yourFile, true);
					bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
					out.flush();
					out.close();
					// After writing, the counter points one past the written file, which is why
					// the URI below uses screenshot_number - 1.
					screenshot_number++;

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		if (sdCard != null) { // null while storage was never mounted: share without a picture
			Uri uri = Uri.parse("file://" + sdCard.getAbsolutePath()
					+ "/ScreenShots/screenshot" + (screenshot_number - 1) + ".jpg");
			Log.d("Uri", sdCard.getAbsolutePath() + "/ScreenShots/screenshot0.jpg"
					+ "\n\t" + Environment.getExternalStorageDirectory().toString()
					+ "");

			sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
		}
		sendIntent.setType("image/*");
		// Grants the receiving app read access to the attached URI.
		sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		return sendIntent;
	}

	// Seconds between two "yyyy.MM.dd|HH:mm:ss" stamps
	public int calculatetimediff(String frm, String to) {
		// Each stamp is split at the pipe, then the date at dots and the time at colons; a value
		// missing any part throws ArrayIndexOutOfBoundsException. Time fields are subtracted
		// separately, so negative parts are allowed and cancel out. From 23:59:50 to 00:00:10 on
		// the next day this gives -23 * 3600 - 59 * 60 - 40 + 86400 = 20.
		String[] frmArr = frm.split("\\|");

		String frmdate = frmArr[0];
		String frmtime = frmArr[1];

		String frmyear = frmdate.split("\\.")[0];
		String frmmonth = frmdate.split("\\.")[1];
		String frmday = frmdate.split("\\.")[2];

		String frmhr = frmtime.split("\\:")[0];
		String frmmin = frmtime.split("\\:")[1];
		String frmsec = frmtime.split("\\:")[2];

		String[] toArr = to.split("\\|");

		String todate = toArr[0];
		String totime = toArr[1];

		String toyear = todate.split("\\.")[0];
		String tomonth = todate.split("\\.")[1];
		String todayofmonth = todate.split("\\.")[2];

		String tohr = totime.split("\\:")[0];
		String tomin = totime.split("\\:")[1];
		String tosec = totime.split("\\:")[2];

		int hrdiff = Integer.parseInt(tohr) - Integer.parseInt(frmhr);
		int mindiff = Integer.parseInt(tomin) - Integer.parseInt(frmmin);
		int secdiff = Integer.parseInt(tosec) - Integer.parseInt(frmsec);
		// whole days between the dates, rounded so a daylight saving hour does not drop one
		Calendar frmcal = Calendar.getInstance(), tocal = Calendar.getInstance();
		// Both calendars keep the time of day from getInstance, taken moments apart, so those
		// parts nearly cancel and the rounding removes the rest. The month is zero-based, hence
		// the -1.
		frmcal.set(Integer.parseInt(frmyear), Integer.parseInt(frmmonth) - 1, Integer.parseInt(frmday));
		tocal.set(Integer.parseInt(toyear), Integer.parseInt(tomonth) - 1, Integer.parseInt(todayofmonth));
		int daydiff = (int) Math.round((tocal.getTimeInMillis() - frmcal.getTimeInMillis()) / 86400000.0);
		return mindiff * 60 + secdiff + hrdiff * 3600 + daydiff * 86400;
	}

	/**
	 * Posts the wobble as a form body and reports failures. Every field is prefixed with &, so the
	 * body starts with one, and empty values are left out. The response is read in full and
	 * logged. Any exception sets Error, which onPostExecute shows as an alert.
	 */
	public class SendNotificationTask extends AsyncTask<String, Void, String> {
		private String Error = null;
		private ProgressDialog Dialog = new ProgressDialog(
				InteractiveViewActivity.this);
		String data = "";
		int sizeData = 0;

		protected void onPreExecute() {
		}

		protected String doInBackground(String... urls) {

			BufferedReader reader = null;
			String Content = "";
			try {

				// Defined URL where to send data
				URL url = new URL(urls[0]);

				// Send POST data request
				if (!urls[1].equals(""))
					data += "&" + URLEncoder.encode("data1", "UTF-8") + "="
							+ URLEncoder.encode(urls[1], "UTF-8");
				if (!urls[2].equals(""))
					data += "&" + URLEncoder.encode("data2", "UTF-8") + "="
							+ URLEncoder.encode(urls[2], "UTF-8");
				if (!urls[3].equals(""))
					data += "&" + URLEncoder.encode("data3", "UTF-8") + "="
							+ URLEncoder.encode(urls[3], "UTF-8");
				if (!urls[5].equals(""))
					data += "&" + URLEncoder.encode("data4", "UTF-8") + "="
							+ URLEncoder.encode(urls[5], "UTF-8");
				if (!urls[6].equals(""))
					data += "&" + URLEncoder.encode("phoneno", "UTF-8") + "="
							+ URLEncoder.encode(urls[6], "UTF-8");
				
				if (!urls[7].equals(""))
					data += "&" + URLEncoder.encode("perc", "UTF-8") + "="
							+ URLEncoder.encode(urls[7], "UTF-8");
				
				Log.d("Channel",""+urls[6].toString());

				Log.d("Interactiveview Send to", urls[4] + " RegID:" + urls[5]);

				// 1 - Send a message
				URLConnection conn = url.openConnection();
				// Enabling output makes the HTTP connection send the body as a POST.
				conn.setDoOutput(true);
				OutputStreamWriter wr = new OutputStreamWriter(
						conn.getOutputStream());

				wr.write(data);
				wr.flush();
				wr.close();

				reader = new BufferedReader(
						new InputStreamReader(conn.getInputStream()));
				StringBuilder sb = new StringBuilder();
				String line = null;

				// 2 - Read Server Response
				while ((line = reader.readLine()) != null) {
					// Append server response in string
					sb.append(line + "\n");
					Log.d("Response:", "" + line);
				}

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

		protected void onPostExecute(String Result) {
			// Skips the alert when the activity is finishing, since a dialog cannot be shown for
			// it.
			if (Error != null && !isFinishing())
				aController.showAlertDialog(InteractiveViewActivity.this, "Wobble Not Sent", Error, false);
		}
	}

	
	/**
	 * Runs on the timer's thread every checkTime seconds and posts all its work to the UI thread,
	 * because it reads and writes views and the shared percentage fields without locks.
	 */
	public class RemindTask extends TimerTask {

		@Override
		public void run() {

			// View updates may only be done in the UI thread.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// On the first tick, decay the percentage if the last wobble was over five minutes ago
					if (firsttmrun && !frnd.getLstpkme().equals("")) {
						Date s = new Date();
						SimpleDateFormat ft = new SimpleDateFormat(
								"yyyy.MM.dd'|'HH:mm:ss");

						int diff = calculatetimediff(frnd.getLstpkme(),
								ft.format(s));
						System.out.print("diff:" + diff);
						// Decay applies only when the last wobble was over 300 seconds ago. p
						// drops by dcr * p, where dcr = (Fact + difffactor) / 15. For p = 60 after
						// one hour (diff 3600), Fact is 0.142 and difffactor 0.044, so dcr is
						// 0.0124 and p falls by about 0.74 to 59.26.
						if (diff > 5 * 60) {
							System.out.print("diff bif:" + myLovePrec);

							double Fact = 0.01;
							// Above 70, Fact shrinks as p rises: p = 80 gives about 0.25 and p =
							// 100 about 0.0001. Between 30 and 70 it is 0.1(0.4e^(0.03p) - 1);
							// otherwise it stays 0.01.
							if (myLovePrec > 70) {
								System.out.print("diff bif1:" + myLovePrec);
								Fact = (7 - Math.exp(0.013 * myLovePrec))
										/ (3.3307);
								Fact = Fact - 1;
								System.out.print("Fact:" + Fact);
							} else if (myLovePrec > 30) {
								System.out.print("diff bif2:" + myLovePrec);
								Fact = (0.4 * Math.exp(0.03 * myLovePrec) - 1);
								Fact = 0.1 * Fact;
								System.out.print("Fact:" + Fact + "|"
										+ myLovePrec);
							}
							// difffactor is 100 / (100 - e^(0.0004(diff - 10))) minus 1, capped at
							// 0.25. 310 s gives about 0.011 and 3600 s about 0.044. From roughly
							// 7500 s on, including when the denominator reaches zero or turns
							// negative, it is 0.25. Below p = 30 it is replaced by 0.01.
							double difffactor = 100 / (100 - Math
									.exp((0.0004) * (diff - 10)));
							if (difffactor > 1.25)
								difffactor = 1.25;
							if (difffactor > 1)
								difffactor = difffactor - 1;
							else
								difffactor = 0.25;

							if (myLovePrec < 30) {
								difffactor = 0.01;
							}

							double dcr = (Fact + difffactor) / 15;
							// A non-positive dcr leaves p unchanged, so this step never raises the
							// percentage.
							if (dcr > 0) {
								double percDcr = dcr * myLovePrec;

								myLovePrec = myLovePrec - (percDcr);
								System.out.println("DCRPerc::" + percDcr
										+ "|" + myLovePrec);
							}

							System.out.println("DCR::" + dcr + "=" + Fact
									+ "+" + difffactor);
						}
						// Cleared after the first tick whether or not decay applied.
						firsttmrun = false;
					}
					System.out.println("Total pokes:" + nTotalpokes + " |"
							+ nTotalRepokes);
					// totaltime accumulates the seconds used as the divisor of the wobble rate in
					// onWobble.
					totaltime = totaltime + checkTime;
					long nConsequtivepokes = nTotalpokes - nPrevpokes;
					nPrevpokes = nTotalpokes;

					System.out.println("MyLovePercent: "+myLovePrec);
					if (myLovePrec > 100)
						myLovePrec = 100;

					myLoveWheel.setProgress((float) myLovePrec);
					String tmpPerc = "" + (int) myLovePrec;
					// Written back every tick as an int, so the stored value drops the fraction
					// that loadprofile would otherwise read back.
					DBAdapter.updateFriendPerc(tmpPerc,
							frnd.getRegid());

					int myFriendLoveperc = DBAdapter
							.getMyfriendLovePerc(frnd.getRegid());

					// Mutual Love Percentage
					int pmin = Math.min((int) myLovePrec,
							myFriendLoveperc);
					int sabs = Math.abs((int) myLovePrec
							- myFriendLoveperc);
					// Same mutual figure as calcMutualChemistry but without its rounding up above
					// 99.5: here s = 99 shows 99 rather than 100.
					int s1 = (((int) myLovePrec + myFriendLoveperc) - sabs) / 2;
					
					int cumperc = (int) (105 * (1 - Math.exp(-0.03 * s1)));
					mutualLoveWheel.setProgress(cumperc);
				}

			});
		}

	}
	
	/**
	 * Posts imei and phoneno, shows a wait dialog while running, and on success passes the five
	 * fields of the JSON reply to createcustomdialog. A network error only closes the wait dialog;
	 * a reply that is not JSON or lacks a field shows an alert.
	 */
	public class GetDeliveryReport extends AsyncTask<String, Void, String> {
		private String Error = null;
		private ProgressDialog Dialog = new ProgressDialog(
				InteractiveViewActivity.this);
		String data = "";
		int sizeData = 0;

		protected void onPreExecute() {
			Dialog.setMessage("Please wait..");
			Dialog.show();
		}

		protected String doInBackground(String... urls) {

			BufferedReader reader = null;
			String Content = "";
			try {

				// Defined URL where to send data
				URL url = new URL(urls[0]);

				
				if (!urls[1].equals(""))
					data += "&" + URLEncoder.encode("imei", "UTF-8") + "="
							+ URLEncoder.encode(urls[1], "UTF-8");
				if (!urls[2].equals(""))
					data += "&" + URLEncoder.encode("phoneno", "UTF-8") + "="
							+ URLEncoder.encode(urls[2], "UTF-8");
					

				// 1 - Send a message
				URLConnection conn = url.openConnection();

				conn.setDoOutput(true);
				OutputStreamWriter wr = new OutputStreamWriter(
						conn.getOutputStream());

				wr.write(data);
				wr.flush();
				wr.close();

				reader = new BufferedReader(
						new InputStreamReader(conn.getInputStream()));
				StringBuilder sb = new StringBuilder();
				String line = null;

				// 2 - Read Server Response
				while ((line = reader.readLine()) != null) {
					// Append server response in string
					sb.append(line + "\n");
					Log.d("Response:", "" + line);
				}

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

		protected void onPostExecute(String Result) {
			// The wait dialog is dismissed first, whatever the outcome.
			Dialog.dismiss();
			
			if (Error == null) {				
				Log.d("result",Result);						
				
				
				JSONObject jObject;
				try {
					jObject = new JSONObject(Result);
				
				String sent_cnt = jObject.getString("alltime_sent_cnt");
				String delivery_cnt = jObject.getString("alltime_delivered_cnt");
				String sent_cnt_daily = jObject.getString("daily_sent_cnt");
				String delivery_cnt_daily = jObject.getString("daily_delivered_cnt");
				String last_updated = jObject.getString("last_updated");
								
				createcustomdialog(sent_cnt,delivery_cnt,sent_cnt_daily,delivery_cnt_daily,last_updated);				
								
				} catch (Exception e) {
					aController.showAlertDialog(InteractiveViewActivity.this, "Delivery Report", "The server's report could not be read", false);
			}
			}
			
		}
	}
	
	/**
	 * Posts the friend's regid as data1 and shows the returned last-seen time relative to now.
	 */
	public class GetLastSeen extends AsyncTask<String, Void, String> {
		private String Error = null;
		private ProgressDialog Dialog = new ProgressDialog(
				InteractiveViewActivity.this);
		String data = "";
		int sizeData = 0;

		protected void onPreExecute() {
		}

		protected String doInBackground(String... urls) {

			BufferedReader reader = null;
			String Content = "";
			try {

				// Defined URL where to send data
				URL url = new URL(urls[0]);

				
				if (!urls[1].equals(""))
					data += "&" + URLEncoder.encode("data1", "UTF-8") + "="
							+ URLEncoder.encode(urls[1], "UTF-8");
					
				// 1 - Send a message
				URLConnection conn = url.openConnection();

				conn.setDoOutput(true);
				OutputStreamWriter wr = new OutputStreamWriter(
						conn.getOutputStream());

				wr.write(data);
				wr.flush();
				wr.close();

				reader = new BufferedReader(
						new InputStreamReader(conn.getInputStream()));
				StringBuilder sb = new StringBuilder();
				String line = null;

				// 2 - Read Server Response
				while ((line = reader.readLine()) != null) {
					// Append server response in string
					sb.append(line + "\n");
					Log.d("Response:", "" + line);
				}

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

		protected void onPostExecute(String Content) {
			String lastseen="";
			if (Error == null) {
				JSONObject jsonResponse;
				try {
					jsonResponse = new JSONObject(Content);
				

				// The reply must hold an Android array; when it has several entries, the last
				// entry's lastseen wins.
				JSONArray jsonMainNode = jsonResponse.optJSONArray("Android");				

				/*********** Process each JSON Node ************/

				int lengthJsonArr = jsonMainNode.length();

				for (int i = 0; i < lengthJsonArr; i++) {
					/****** Get Object for each JSON node. ***********/
					JSONObject jsonChildNode = jsonMainNode.getJSONObject(i);

					/******* Fetch node values **********/
					lastseen = jsonChildNode.optString("lastseen").toString(); 
				}
	
									
				
				Log.d("lastseeng", lastseen);
								
				 // The server time is read as UTC. The current time is formatted and parsed in the
				 // device zone, which yields the current instant truncated to whole seconds, so
				 // the two Dates are comparable instants.
				 DateFormat converter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				    converter.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));
				    Date localTime = converter.parse(lastseen);

				    Date cDate = new Date();
				    String currtime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(cDate);
				 				 
				    DateFormat convertercurr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");				    
				    Date localTimecurr = convertercurr.parse(currtime);
			       
			        String prvwobblemsg = getDateCmp(localTimecurr,localTime);
			        
					
				// This value clears the text instead of showing the relative message; it must
				// still parse above for control to reach here.
				if (lastseen.equals("0000-00-00 00:00:00")) {
					
					textLastSeen.setText("");
				} else {
					
					textLastSeen.setText(prvwobblemsg);

				}
				
				
				
				} catch (JSONException e) {					
					e.printStackTrace();
				} catch (ParseException e) {				
					e.printStackTrace();
				}
				
			}

		}

		/**
		 * Splits the difference into days, hours, minutes and seconds by successive division and
		 * remainder, then picks the message. Under an hour it shows seconds or minutes, singular
		 * for 1; 1 to 23 hours shows hours. One day shows yesterday with the clock time, and more
		 * shows the date. For 3,725,000 ms it finds 0 days, 1 hour, 2 minutes and 5 seconds and
		 * writes 1 hour ago.
		 */
		private String getDateCmp(Date localTimecurr, Date localTime) {
			//milliseconds
			long different = localTimecurr.getTime() - localTime.getTime();
			String lastwobblemsg= "";
			
			long secondsInMilli = 1000;
			long minutesInMilli = secondsInMilli * 60;
			long hoursInMilli = minutesInMilli * 60;
			long daysInMilli = hoursInMilli * 24;
			
			long elapsedDays = different / daysInMilli;
			different = different % daysInMilli;
			
			long elapsedHours = different / hoursInMilli;
			different = different % hoursInMilli;
			
			long elapsedMinutes = different / minutesInMilli;
			different = different % minutesInMilli;
			
			long elapsedSeconds = different / secondsInMilli;
			
			Log.d("lastseenl",""+localTime.toString()+"::"+localTimecurr.toString()+"::"+elapsedDays);
			if(elapsedDays==0){
				// Seconds are shown only when both hours and minutes are zero; any nonzero hour
				// count takes the hours branch, whatever the minutes.
				if(elapsedMinutes==0&&elapsedHours==0){
					if(elapsedSeconds==1){
					lastwobblemsg = " last wobbled today "+elapsedSeconds+" sec ago";
					}else{
					lastwobblemsg = " last wobbled today "+elapsedSeconds+" secs ago";	
					}
				}else if(elapsedMinutes!=0&&elapsedHours==0){
					if(elapsedMinutes==1){
					lastwobblemsg = " last wobbled today "+elapsedMinutes+" min ago";
					}else{
					lastwobblemsg = " last wobbled today "+elapsedMinutes+" mins ago";	
					}
				}else{					
					if(elapsedHours==1){
						lastwobblemsg = " last wobbled "+elapsedHours+" hour ago";
						}else{
						lastwobblemsg = " last wobbled "+elapsedHours+" hours ago";	
						}
				}
				
			}else if(elapsedDays==1){
				// Yesterday here means 24 to 47 hours back, not the previous calendar day.
				SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
				String datestr = df.format(localTime);				
				lastwobblemsg = " last wobbled yesterday at "+datestr;
			}else{
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				String datestr = df.format(localTime);
				lastwobblemsg = " last wobbled "+datestr;				
			}
			
			return lastwobblemsg;
		}

	}
	
	/**
	 * Looks up a display name for a phone number through the contacts phone-lookup URI. Returns
	 * null when the query gives no cursor, an empty string when no contact matches, and otherwise
	 * the first match's name. The cursor is closed before returning.
	 */
	public String getContactName(Context context, String phoneNumber) {
		ContentResolver cr = context.getContentResolver();
		Uri uri = Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(phoneNumber));
		Cursor cursor = cr.query(uri, new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME },
				null, null, null);
		String contactName = null;
		if (cursor != null) {
			contactName = "";
			if (cursor.moveToFirst()) {
				int pName = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
				
				contactName = cursor.getString(pName); //person name
			}

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return contactName;
	}

}

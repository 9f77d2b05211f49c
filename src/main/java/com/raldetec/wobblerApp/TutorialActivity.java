/*
 * Runs a guided tutorial over a mock profile screen, using sample counts and percentages instead
 * of real data. onCreate fills the widgets, builds two hint dialogs and overlays a ShowcaseView
 * whose Next button advances the shared counter one step per press. Steps 5–7 call onWobble to act
 * out a sent wobble, and steps 8–9 call generateNotification2 to act out a received one and post a
 * system notification. Both methods show the hints and post runnable on handler to hide them five
 * seconds later. Step 10 and the Skip button each open FriendListActivity and finish. RemindTask
 * holds a different, timer-driven step order over the same counter.
 */
package com.raldetec.wobblerApp;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.espian.showcaseview.OnShowcaseEventListener;
import com.espian.showcaseview.ShowcaseView;
import com.espian.showcaseview.targets.ViewTarget;
import com.raldetec.algo.ProgressWheel;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Registers itself as the listener of the three loaded animations, but every listener callback
 * below is empty, so the animations trigger no follow-up work.
 */
public class TutorialActivity extends Activity implements OnClickListener,
		OnShowcaseEventListener, AnimationListener {
	ProgressWheel myLoveWheel;
	ProgressWheel mutualLoveWheel;
	ImageView prof_pic;
	Button btnWobble;
	LinearLayout linWob, linRewob;
	TextView cntWob, cntRewob;
	TextView ProfileName;
	TextView textContactName;
	TextView  textLastSeen;
	EditText editMyLovePerc;
	private ShowcaseView showcaseView;
	Animation animLeftin, animTogether, animRightin;

	/**
	 * Starting sent and received badge counts; a value of 0 here would hide that badge row in
	 * onCreate, which the defaults 2 and 5 do not.
	 */
	int curWbcnt = 2;
	int curRwbcnt = 5;
	AnimationDrawable rocketAnimation;
	TextView txtVw2, txtVw3;
	Timer timer;
	/**
	 * Tutorial step index shared by the Next button and RemindTask; it starts at 0, each handler
	 * reads it before incrementing, and a reset to -1 turns the following increment back into 0.
	 */
	private int counter;
	RelativeLayout intview;

	/**
	 * Wheel progress values that the tutorial raises as it runs: onWobble adds 1 and 2, and
	 * generateNotification2 adds 2 to frndperc. After the three Next-driven wobbles they are 28
	 * and 52, and two receive steps bring frndperc to 56.
	 */
	float myperc = 25;
	float frndperc = 46;
	/**
	 * dialog floats beside a wheel and dialog2 beside the profile name; both inflate the same hint
	 * layout and differ only in text and position.
	 */
	Dialog dialog, dialog2, dialog3;

	// Hides both hint dialogs after their display delay
	final Runnable runnable = new Runnable() {

		// The isShowing checks make this callable at any time, including from onDestroy when
		// neither hint is open.
		public void run() {
			if (TutorialActivity.this.dialog.isShowing()) {
				dialog.dismiss();
			}
			if (TutorialActivity.this.dialog2.isShowing()) {
				dialog2.dismiss();
			}
		}
	};
	/**
	 * Created during construction on the main thread, so runnables posted to it run on the UI
	 * thread, where dialogs may be dismissed.
	 */
	final Handler handler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial);

		intview = (RelativeLayout) findViewById(R.id.relativelayout);
		mutualLoveWheel = (ProgressWheel) findViewById(R.id.tut_progressBarOne);
		myLoveWheel = (ProgressWheel) findViewById(R.id.tut_progressBarTwo);
		prof_pic = (ImageView) findViewById(R.id.tut_imgInteractiveProfile);
		btnWobble = (Button) findViewById(R.id.tut_btnWobble);
		linWob = (LinearLayout) findViewById(R.id.tut_flipInteractiveWobble);
		linRewob = (LinearLayout) findViewById(R.id.tut_flipInteractiveRewobble);
		cntWob = (TextView) findViewById(R.id.tut_cntInteractiveWobble);
		cntRewob = (TextView) findViewById(R.id.tut_cntInteractiveRewobble);
		ProfileName = (TextView) findViewById(R.id.tut_textName);
		textContactName= (TextView) findViewById(R.id.tut_textContactName);

		txtVw3 = (TextView) findViewById(R.id.tut_textView3);
		txtVw2 = (TextView) findViewById(R.id.tut_textView2);

		ProfileName.setText("The Wobbler");
		prof_pic.setBackgroundResource(R.drawable.tut_profpic);
		myLoveWheel.setProgress(myperc);
		mutualLoveWheel.setProgress(frndperc);

		cntWob.setText("" + curWbcnt);
		cntRewob.setText("" + curRwbcnt);
		// A zero count hides the whole badge row rather than showing "0".
		if (curWbcnt == 0) {
			linWob.setVisibility(View.INVISIBLE);
		}

		if (curRwbcnt == 0) {
			linRewob.setVisibility(View.INVISIBLE);
		}

		animLeftin = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.left_in);
		animRightin = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.right_in);

		animTogether = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.together);
		animRightin.setAnimationListener(this);
		animLeftin.setAnimationListener(this);
		animTogether.setAnimationListener(this);

		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_custom_tut);
		TextView text = (TextView) dialog.findViewById(R.id.txt_msg_dialog);
		text.setText("When you wobble your friend your spark increases.");
		dialog.setCancelable(true);
		// The transparent window background leaves only the custom layout visible instead of the
		// default dialog frame.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		dialog2 = new Dialog(this);
		dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog2.setContentView(R.layout.dialog_custom_tut);
	 // Reuses the text variable for dialog2's own copy of the message view.
	 text = (TextView) dialog2.findViewById(R.id.txt_msg_dialog);
		text.setText("Number of Wobbles increments");
		dialog2.setCancelable(true);
		dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// Places the overlay over this activity with the profile picture as the first highlighted
		// view.
		showcaseView = ShowcaseView.insertShowcaseView(new ViewTarget(
				findViewById(R.id.tut_imgInteractiveProfile)), this);
		showcaseView.setText("Tutorial", "Welcome to the Wobbler tutorial.");
		showcaseView.setButtonText("Skip");
		showcaseView.setButtonEnabled(true);

		// The library's next button is reached through its public field so its label and click
		// handling can be replaced with the step logic below.
		showcaseView.mNextButton.setText("Start");

		// Each press advances the tutorial by one step
		showcaseView.mNextButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The case is chosen by the value before the increment below. The first press sees
				// 0 and highlights the spark wheel. The sixth through eighth presses see 5–7 and
				// each simulate one wobble. The eleventh press sees 10 and leaves the tutorial.
				switch (counter) {
				case 0:
					showcaseView.mNextButton.setText("Next");
					showcaseView.setShowcase(
							new ViewTarget(myLoveWheel), true);
					showcaseView.setText("Your Spark",
							"This circle indicates your involvment in relationship.");
					break;
				case 1:
					showcaseView.setShowcase(
							new ViewTarget(mutualLoveWheel), true);
					showcaseView
							.setText("Mutual Chemistry",
									"This circle shows the shared chemistry in a relationship.");
					break;
				case 2:
					showcaseView.setShowcase(
							new ViewTarget(cntRewob), true);
					showcaseView.setText("Receive count",
							"This indicates number of wobbles you receive");
					break;
				case 3:
					showcaseView.setShowcase(
							new ViewTarget(cntWob), true);
					showcaseView.setText("Sent count",
							"This indicates number of wobbles you sent");
					break;
				case 4:
					showcaseView.setShowcase(
							new ViewTarget(btnWobble), true);
					showcaseView.setText("Wobble button",
							"This button is used to send wobbles.");
					// The real button is disabled while it is highlighted; the following Next
					// presses simulate wobbles instead.
					btnWobble.setEnabled(false);
					break;
				case 5:
				case 6:
				case 7:
					showcaseView.setText("On Wobble",
							"Wobble will be sent to your friend");
					onWobble();
					showcaseView.setShowcase(
							new ViewTarget(btnWobble), true);
					showcaseView.animateGesture(0, 0, 0, 2);
					break;
				case 8:
				case 9:
					showcaseView
							.setText("On Wobble Receive",
									"When you receive a wobble from your friend  you will get a notification.");
					// Any exception from building the notification is swallowed, so the step still
					// advances; for example, a non-numeric LED preference would throw in
					// Integer.parseInt.
					try {
						generateNotification2(getApplicationContext(), "The Wobbler");
					} catch (Exception e) {
					}
					break;
				case 10:
					Intent i1 = new Intent(getApplicationContext(), FriendListActivity.class);
					startActivity(i1);
					// Finishing removes the tutorial from the back stack, so Back from the friend
					// list does not return here.
					TutorialActivity.this.finish();
					break;
				default:
					// Resets to -1 so the increment below restarts the sequence at step 0.
					counter = -1;
					break;
				}
				counter++;
			}
		});

		// Replaces the Skip button's handler with the same exit as step 10.
		showcaseView.overrideButtonClick(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				 Intent i1 = new Intent(getApplicationContext(), FriendListActivity.class);
			        startActivity(i1);
			        TutorialActivity.this.finish();

			}
		});

	}

	
	/**
	 * Acts out sending one wobble. It raises both wheels, pins dialog to the spark wheel's window
	 * position and dialog2 to the name's screen position, bumps the sent badge, swaps which badge
	 * row is visible and starts the animations.
	 */
	private void onWobble() {
		myperc = myperc + 1;
		frndperc = frndperc + 2;
		myLoveWheel.setProgress(myperc);
		mutualLoveWheel.setProgress(frndperc);

		Window window = dialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();

		// Clearing the dim flag keeps the highlighted screen visible behind the hint.
		wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		int[] location = new int[2];
		myLoveWheel.getLocationInWindow(location);
		Log.d("Loc","("+location[0]+","+location[1]+")");
		// With TOP|LEFT gravity, x and y are offsets of the dialog's corner from the top-left. A
		// wheel at (40, 300) puts the hint's corner there.
		wlp.x  = location[0];
		wlp.y = location[1];
		wlp.gravity = Gravity.TOP | Gravity.LEFT;
		window.setAttributes(wlp);
		dialog.show();
		 // Each call queues another hide without removing earlier ones. Wobbles at 0 s and 2 s
		 // both get hidden at 5 s, and the second hide at 7 s then finds nothing showing.
		 handler.postDelayed(runnable, 5000);
		// Reads the attributes back only to log the applied position.
		Window displaydd = dialog.getWindow();
		WindowManager.LayoutParams params = displaydd.getAttributes();
		Log.d("xy", params.x+":"+params.y);
		
		Window window2 = dialog2.getWindow();
		WindowManager.LayoutParams wlp2= window2.getAttributes();
		wlp2.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		int[] location2 = new int[2];
		ProfileName.getLocationOnScreen(location2);
		wlp2.x  = location2[0];
		wlp2.y = location2[1];
		wlp2.gravity = Gravity.TOP | Gravity.LEFT;
		window2.setAttributes(wlp2);
		dialog2.show();

		// From the starting 2, the three Next-driven wobbles show 3, 4 and 5. The received row is
		// hidden so only the sent badge is visible.
		curWbcnt++;
		cntWob.setText("" + curWbcnt);
		linRewob.setVisibility(View.INVISIBLE);
		linWob.setVisibility(View.VISIBLE);

		prof_pic.startAnimation(animTogether);
		linWob.startAnimation(animLeftin);
		cntWob.setBackgroundResource(R.drawable.greenwobble_anim);
		rocketAnimation = (AnimationDrawable) cntWob.getBackground();
		// AnimationDrawable.start does nothing while the drawable is already running, so a running
		// one is stopped first to replay it.
		if (rocketAnimation.isRunning()) {
			rocketAnimation.stop();
			rocketAnimation.start();
		} else {
			rocketAnimation.start();
		}

	}



	/**
	 * Applies one alpha to every view passed; with no views it does nothing.
	 */
	private void setAlpha(float f, View... argviews) {
		for (View v : argviews) {
			v.setAlpha(f);
		}

	}

	@Override
	protected void onDestroy() {
		// Drops the pending hide and closes the hints still showing, so no window outlives the screen
		handler.removeCallbacks(runnable);
		runnable.run();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.tutorial, menu);
		return true;
	}

	/**
	 * Logs the click and returns for every view id, since only the default case exists.
	 */
	public void onClick(View v) {
		Log.d("button", "In");
		switch (v.getId()) {
		default:
			return;
		}
	}

	/**
	 * The showcase event callbacks take no action.
	 */
	@Override
	public void onShowcaseViewHide(ShowcaseView showcaseView) {

	}

	@Override
	public void onShowcaseViewDidHide(ShowcaseView showcaseView) {

	}

	@Override
	public void onShowcaseViewShow(ShowcaseView showcaseView) {

	}

	/**
	 * The animation callbacks registered in onCreate take no action.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	/**
	 * Acts out receiving a wobble. It increments the received badge, hides the sent row, restarts
	 * the sent count, raises the shared wheel, and repositions and shows both hints with receive
	 * wording. It then posts a notification styled by the user's preferences.
	 */
	private void generateNotification2(Context context, String name) {
		curRwbcnt++;
		cntRewob.setText("" + curRwbcnt);
		linRewob.setVisibility(View.VISIBLE);
		linWob.setVisibility(View.INVISIBLE);

		// The sent badge text is not refreshed here; the next onWobble shows 1.
		curWbcnt = 0;

		cntRewob.startAnimation(animLeftin);
		linRewob.startAnimation(animRightin);

		cntRewob.setBackgroundResource(R.drawable.bluewobble_anim);
		rocketAnimation = (AnimationDrawable) cntRewob.getBackground();
		if (rocketAnimation.isRunning()) {
			rocketAnimation.stop();
			rocketAnimation.start();
		} else {
			rocketAnimation.start();
		}

		frndperc = frndperc + 2;
		mutualLoveWheel.setProgress(frndperc);

		// The new wording stays on the dialogs, because onWobble never sets their text, so later
		// wobble hints keep the receive messages.
		TextView text = (TextView) dialog2.findViewById(R.id.txt_msg_dialog);
		text.setText("Number of Wobbles Received increments");
		text = (TextView) dialog.findViewById(R.id.txt_msg_dialog);
		text.setText("When you receive wobble ,Mutual chemistry increases.");
		
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();

		wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		int[] location = new int[2];
		mutualLoveWheel.getLocationInWindow(location);
		Log.d("Loc","("+location[0]+","+location[1]+")");
		wlp.x  = location[0];
		wlp.y = location[1];
		wlp.gravity = Gravity.TOP | Gravity.LEFT;
		window.setAttributes(wlp);
		dialog.show();
		 handler.postDelayed(runnable, 5000);
		
		Window window2 = dialog2.getWindow();
		WindowManager.LayoutParams wlp2= window2.getAttributes();
		wlp2.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		int[] location2 = new int[2];
		ProfileName.getLocationOnScreen(location2);
		wlp2.x  = location2[0];
		wlp2.y = location2[1];
		wlp2.gravity = Gravity.TOP | Gravity.LEFT;
		window2.setAttributes(wlp2);
		dialog2.show();
	
		 SharedPreferences sharedPrefs =
		 PreferenceManager.getDefaultSharedPreferences(context);
		 // Vibration and sound default to on, and the LED choice defaults to "1", which the switch
		 // below maps to yellow.
		 boolean prefVibration=sharedPrefs.getBoolean("prefVibration",true);
		 boolean
		 prefsound=sharedPrefs.getBoolean("prefsound",true);
		 String curLEDColor=sharedPrefs.getString("prefled","1");
		 String[]
		 mSyncInterval=context.getResources().getStringArray(R.array
		 .syncFrequencyValues);
		String ns = Context.NOTIFICATION_SERVICE;

		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(ns);

		String message = "You Got Wobbles";
		 long when = System.currentTimeMillis();
		 CharSequence contentTitle = "Wobbler(s)";
		 CharSequence contentText = message;
		
		
		// A fixed id makes each new notification replace the previous one instead of stacking.
		final int NOTIFICATION_ID = 9999;
		 Intent notificationIntent = new Intent(context,
		 TutorialActivity.class);
		 // SINGLE_TOP with CLEAR_TOP makes a tap reuse an existing TutorialActivity and clear
		 // activities above it rather than stack a new copy.
		 notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
		 PendingIntent contentIntent = PendingIntent.getActivity(context,
		 0,
		 notificationIntent, 0);
		 Notification notification = new NotificationCompat.Builder(context)
			 .setContentTitle(contentTitle)
			 .setContentText(contentText)
			 .setSmallIcon(R.drawable.user_thumb)
			 .setContentIntent(contentIntent)
			 .build();
				
		 // AUTO_CANCEL removes the notification when tapped; SHOW_LIGHTS enables the LED color and
		 // timing set below.
		 notification.flags |= Notification.FLAG_AUTO_CANCEL; 
		 notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			
		 // Values "0" to "3" pick red, yellow, green and blue, and any other integer falls back to
		 // yellow; a non-numeric value throws here.
		 switch(Integer.parseInt(curLEDColor))
		 {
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
		 break;
		 }
		 // The LED blinks 1000 ms on and 300 ms off.
		 notification.ledOnMS = 1000; 
		 notification.ledOffMS = 300;
		 if(prefVibration==true )
		 {
				
		 notification.defaults |= Notification.DEFAULT_VIBRATE;
		 }
		 if(prefsound==true)
		 {
		 // Builds an android.resource URI from the package name and the raw resource id so the
		 // bundled sound plays.
		 notification.sound=
		 Uri.parse("android.resource://"+context.getPackageName()+"/"+R.raw.defaultsound);
		 }
		 
		 mNotificationManager.notify(NOTIFICATION_ID,
		 notification);
		 

	}

	/**
	 * A timer-driven step sequence that runs on the Timer thread and posts each step to the UI
	 * thread. It fires the notification at step 3, clears the hints and re-highlights the button
	 * at odd steps 5–9, and wobbles at even steps 6–10.
	 */
	public class RemindTask extends TimerTask {

		@Override
		public void run() {

			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					switch (counter) {

					case 0:
						showcaseView.setShowcase(
								new ViewTarget(myLoveWheel), true);
						showcaseView.setText("Your Spark",
								"This circle indicates your involvment in relationship.");
						break;
					case 1:

						showcaseView.setShowcase(
								new ViewTarget(mutualLoveWheel), true);
						showcaseView
								.setText("Mutual Chemistry",
										"This circle shows the shared chemistry in a relationship.");
						break;
					case 2:
						showcaseView.setShowcase(
								new ViewTarget(cntRewob), true);

						showcaseView.setText("Wobble Receive count",
								"This indicates number of wobble you received");
						break;
					case 3:
						showcaseView.setShowcase(
								new ViewTarget(cntWob), true);

						showcaseView.setText("Wobble Sent count",
								"This indicates number of wobble you sent");
						generateNotification2(getApplicationContext(), "AS");
						break;

					case 4:
						showcaseView.setShowcase(
								new ViewTarget(btnWobble), true);
						showcaseView.setText("Wobble button",
								"This button is used to send wobbles.");
						btnWobble.setEnabled(false);
						break;
					case 5:
					case 7:
					case 9:
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
						if (dialog2.isShowing()) {
							dialog2.dismiss();
						}
						showcaseView.setShowcase(
								new ViewTarget(btnWobble), true);
								showcaseView.animateGesture(0, 0, 0, 2);
						break;
					case 6:
					case 8:
					case 10:
						onWobble();
						
						break;
					case 11:
						// With no break, control falls through to default, so cancelling the timer
						// also resets counter to 0.
						timer.cancel();
					default:
						counter = -1;
						break;
					}
					counter++;
				}
			});

		}
	}

}

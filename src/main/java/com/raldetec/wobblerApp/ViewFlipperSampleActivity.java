/*
 * Shows a full-screen pager of pages held in a ViewFlipper, which the user moves through either by
 * a horizontal fling or by tapping one of five radio buttons, and from which two buttons lead on
 * to registration. Touches on the flipper go to a GestureDetector whose SwipeGestureDetector
 * listener turns a fast enough horizontal fling into showNext or showPrevious, then checks the
 * radio button whose index matches the new page so the indicator follows the swipe. Radio taps
 * work the other way, jumping the flipper straight to the matching child index. The animation
 * listener built in onCreate is attached to each fling's incoming animation and only logs the page
 * index.
 */
package com.raldetec.wobblerApp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * A complex Activity that demonstrates:
 * <ul>
 * <li> View Flipper for swiping between different layouts
 * </ul>
 *
 */
public class ViewFlipperSampleActivity extends Activity {
	/**
	 * The radio group and its five buttons, one per flipper page, for pages 0 to 4 in order.
	 */
	RadioGroup page;
	RadioButton h1;	
	RadioButton h2;
	RadioButton h3;
	RadioButton h4;
	RadioButton h5;
	private ViewFlipper mViewFlipper;
	/**
	 * Context used to load fling animations; it is set to this activity in onCreate, before any
	 * touch can reach the detector.
	 */
	private Context mContext;
	/**
	 * A fling must move more than 120 pixels horizontally and faster than 200 pixels per second
	 * horizontally to count as a page turn.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	/**
	 * Built during field initialisation, so it already exists when the touch listener set in
	 * onCreate forwards events to it.
	 */
	private final GestureDetector detector = new GestureDetector(
		new SwipeGestureDetector());
	
	/**
	 * Two layout buttons that both open registration.
	 */
	Button RegisterP1;
	Button buttonRegister;
	
	 /**
	  * Reports the activity's start to EasyTracker so Analytics records the screen visit; onStop
	  * reports the matching stop.
	  */
	 public void onStart() {
		    super.onStart();
		    EasyTracker.getInstance(this).activityStart(this);
		  
		  }
		  
		  
		  public void onStop() {
		    super.onStop();
		    EasyTracker.getInstance(this).activityStop(this);
		  }
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature must run before setContentView, or the framework rejects the
		// request.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.main);
		
		page = (RadioGroup) findViewById(R.id.radioGroup1);
		h1 = (RadioButton) findViewById(R.id.radio0);
		h2 = (RadioButton) findViewById(R.id.radio1);
		h3 = (RadioButton) findViewById(R.id.radio2);
		h4 = (RadioButton) findViewById(R.id.radio3);
		h5 = (RadioButton) findViewById(R.id.radio4);
		
		setContentView(R.layout.main);
		
		
		// Applies the bubble typeface from FontsForWobbler to the contact name text.
		TextView textView2 = (TextView)this.findViewById(R.id.textContactName);
		textView2.setTypeface(FontsForWobbler.getTypeFacePWBubbles(this.getApplicationContext()));
		
		mContext = this;
		mViewFlipper = (ViewFlipper) this.findViewById(R.id.view_flipper);

		mViewFlipper.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Returning true consumes every event, including ACTION_DOWN, so the flipper keeps
				// receiving the rest of the gesture and the detector sees the full sequence it
				// needs to recognise a fling.
				detector.onTouchEvent(event);			
				return true;
			}
		});
		 
		((RadioButton) findViewById(R.id.radio0)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("ViewFlipperSampleActivity", "Reached 1");
				// Jumps straight to page 0; the other four handlers do the same for indices 1 to
				// 4, so the radio order must match the flipper's child order.
				mViewFlipper.setDisplayedChild(0);
			}
		});
		((RadioButton) findViewById(R.id.radio1)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("ViewFlipperSampleActivity", "Reached 1");
				mViewFlipper.setDisplayedChild(1);
			}
		});
		((RadioButton) findViewById(R.id.radio2)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("ViewFlipperSampleActivity", "Reached 1");
				mViewFlipper.setDisplayedChild(2);
			}
		});
		((RadioButton) findViewById(R.id.radio3)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("ViewFlipperSampleActivity", "Reached 1");
				mViewFlipper.setDisplayedChild(3);
			}
		});
		((RadioButton) findViewById(R.id.radio4)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("ViewFlipperSampleActivity", "Reached 1");
				mViewFlipper.setDisplayedChild(4);
			}
		});
		
		buttonRegister = (Button) findViewById(R.id.likebutton);
		buttonRegister.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), RegisterActivity.class);
				startActivity(i);
				
				// Close this activity right away so that the back button don't come back to this activity.
				finish();
				
			}
		});
		// Same action as the like button: open registration and close this screen.
		RegisterP1 = (Button) findViewById(R.id.button1);
		RegisterP1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), RegisterActivity.class);
				startActivity(i);
				
				// Close this activity right away so that the back button don't come back to this activity.
				finish();
				
			}
		});
		
		
		// Assigned here but used only when onFling attaches it to an incoming animation; its
		// callbacks only log the displayed index.
		mAnimationListener = new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				Log.d("ViewFlipperSampleActivity", "1 ViewFlipper Id = " + mViewFlipper.getDisplayedChild());
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				Log.d("ViewFlipperSampleActivity", "2 ViewFlipper Id = " + mViewFlipper.getDisplayedChild());
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				Log.d("ViewFlipperSampleActivity", "3 ViewFlipper Id = " + mViewFlipper.getDisplayedChild() + " h1 = " + h1);
			}
		};
		
		
	}
	
	private Animation.AnimationListener mAnimationListener;
	
	/**
	 * Turns horizontal flings into page changes, bounded at pages 0 and 4.
	 */
	class SwipeGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			// Example: e1.x = 400 and e2.x = 250 with velocityX = -900 gives 150 > 120 and 900 >
			// 200, a right-to-left fling that shows the next page.
			try {
				// right to left swipe
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					// Index 4 is treated as the last page, so a fling there falls through to
					// return false instead of wrapping to page 0 as showNext would.
					if (mViewFlipper.getDisplayedChild() != 4) {
						mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(mContext,
								R.anim.left_in));
						mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(mContext,
								R.anim.left_out));
						
						// New animation objects are loaded on each fling, so the listener has to
						// be attached again every time.
						mViewFlipper.getInAnimation().setAnimationListener(mAnimationListener);
						
						mViewFlipper.showNext();
												
						// Checks the radio button for the new index so the page indicator matches
						// the shown page.
						if (mViewFlipper.getDisplayedChild() == 0) {
							Log.d("ViewFlipperSampleActivity", "Enters 1");
							( (RadioButton)findViewById(R.id.radio0)).setChecked(true); 
						}

						else if (mViewFlipper.getDisplayedChild() == 1) {
							Log.d("ViewFlipperSampleActivity", "Enters 2");
							( (RadioButton)findViewById(R.id.radio1)).setChecked(true); 
						}
						else if (mViewFlipper.getDisplayedChild() == 2) {
							Log.d("ViewFlipperSampleActivity", "Enters 3");
							( (RadioButton)findViewById(R.id.radio2)).setChecked(true); 
						}
						else if (mViewFlipper.getDisplayedChild() == 3) {
							Log.d("ViewFlipperSampleActivity", "Enters 4");
							( (RadioButton)findViewById(R.id.radio3)).setChecked(true); 
						}

						else if (mViewFlipper.getDisplayedChild() == 4) {
							Log.d("ViewFlipperSampleActivity", "Enters 5");
							( (RadioButton)findViewById(R.id.radio4)).setChecked(true); 
						}
						return true;

					}
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					// Page 0 is the first page; a rightward fling there does nothing, where
					// showPrevious would otherwise wrap to the last child.
					if (mViewFlipper.getDisplayedChild() != 0) {
						// left to right swipe
						mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(mContext,
								R.anim.right_in));
						mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(mContext,
								R.anim.right_out));
						
						mViewFlipper.getInAnimation().setAnimationListener(mAnimationListener);
						
						mViewFlipper.showPrevious();
						if (mViewFlipper.getDisplayedChild() == 0) {
							Log.d("ViewFlipperSampleActivity", "Enters 1");
							( (RadioButton)findViewById(R.id.radio0)).setChecked(true); 
						}

						else if (mViewFlipper.getDisplayedChild() == 1) {
							Log.d("ViewFlipperSampleActivity", "Enters 2");
							( (RadioButton)findViewById(R.id.radio1)).setChecked(true); 
						}
						else if (mViewFlipper.getDisplayedChild() == 2) {
							Log.d("ViewFlipperSampleActivity", "Enters 3");
							( (RadioButton)findViewById(R.id.radio2)).setChecked(true); 
						}
						else if (mViewFlipper.getDisplayedChild() == 3) {
							Log.d("ViewFlipperSampleActivity", "Enters 4");
							( (RadioButton)findViewById(R.id.radio3)).setChecked(true); 
						}

						else if (mViewFlipper.getDisplayedChild() == 4) {
							Log.d("ViewFlipperSampleActivity", "Enters 5");
							( (RadioButton)findViewById(R.id.radio4)).setChecked(true); 
						}
						
						
						return true;
						
					}
				}
			} catch (Exception e) {
				// Any exception while handling the fling is printed, and the fling is then
				// reported as not handled.
				e.printStackTrace();
			}
			// Reached when the fling is too short, too slow, or made at an edge page.
			return false;
		}

	}
}

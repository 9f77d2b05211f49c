/*
 * Drives the intro pager with synthetic touch swipes, its radio buttons and its two buttons. A
 * page must turn only for a swipe that is long and fast enough, and must stop at the first and
 * last of the five pages. The flipper's child and the checked radio must stay in step, which
 * assertPage checks together.
 */
package com.raldetec.wobblerApp;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.RadioButton;
import android.widget.ViewFlipper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {
	ViewFlipperSampleActivity a;
	ViewFlipper f;
	final int[] radios = { R.id.radio0, R.id.radio1, R.id.radio2, R.id.radio3, R.id.radio4 };

	@Before
	public void setUp() throws Exception {
		Device.prepare();
		a = Device.open(ViewFlipperSampleActivity.class, new Intent());
		f = a.findViewById(R.id.view_flipper);
	}

	private void swipe(float from, float to, long ms) {
		long t = SystemClock.uptimeMillis();
		f.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 300, 0));
		// Moves come every 10 ms between down and up, interpolated in float; swipe(400, 100, 40)
		// sends x = 325, 250 and 175 at 10, 20 and 30 ms, so it covers 300 px in 40 ms.
		for (long i = 10; i < ms; i += 10)
			f.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, from + (to - from) * i / ms, 300, 0));
		f.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, to, 300, 0));
	}

	private void assertPage(int p) {
		assertEquals(p, f.getDisplayedChild());
		assertTrue(((RadioButton) a.findViewById(radios[p])).isChecked());
	}

	@Test
	public void pagesTurnBySwipeAndRadioAndButtonsOpenRegistration() {
		assertEquals(5, f.getChildCount());
		assertPage(0);
		swipe(400, 100, 40);
		assertPage(1);
		swipe(400, 100, 40);
		assertPage(2);
		swipe(100, 400, 40);
		assertPage(1);
		a.findViewById(R.id.radio3).performClick();
		assertPage(3);
		a.findViewById(R.id.likebutton).performClick();
		assertEquals(RegisterActivity.class.getName(), Device.nextStarted().getComponent().getClassName());
		assertTrue(a.isFinishing());
		a = Device.open(ViewFlipperSampleActivity.class, new Intent());
		a.findViewById(R.id.button1).performClick();
		assertEquals(RegisterActivity.class.getName(), Device.nextStarted().getComponent().getClassName());
	}

	@Test
	public void swipesStopAtTheEndsAndNeedDistanceAndSpeed() {
		swipe(100, 400, 40);
		assertPage(0);
		// A 100 px swipe is too short and 300 px over 2000 ms is too slow, so neither turns the
		// page.
		swipe(400, 300, 40);
		swipe(400, 100, 2000);
		assertPage(0);
		a.findViewById(R.id.radio4).performClick();
		assertPage(4);
		swipe(400, 100, 40);
		assertPage(4);
		a.findViewById(R.id.radio0).performClick();
		assertPage(0);
	}
}

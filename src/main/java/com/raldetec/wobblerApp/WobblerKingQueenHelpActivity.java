/*
 * Help screen for the King/Queen concept: it inflates its layout, sets the action bar subtitle and
 * shows the description text in a light Open Sans font loaded from the app's assets.
 */
package com.raldetec.wobblerApp;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.widget.TextView;

public class WobblerKingQueenHelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wobbler_king_queen_help);

		getActionBar().setSubtitle("King/Queen");

		TextView kingcoceptdesc = (TextView) findViewById(R.id.kingcoceptdesc);
		Typeface facelight = Typeface.createFromAsset(getAssets(),
				"fonts/OpenSans-Light.ttf");
		kingcoceptdesc.setTypeface(facelight);
	}
		@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true lets the menu show, though no items are added.
		return true;
	}

}

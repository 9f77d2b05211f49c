/*
 * Start screen with no layout: it sends a registered device to the friend list and any other
 * device to ViewFlipperSampleActivity, then finishes so back never returns to it.
 */
package com.raldetec.wobblerApp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// DBAdapter is initialised first because validateDevice reads through it.
		DBAdapter.init(getApplicationContext());

		// A device row exists once registration is done
		if (DBAdapter.validateDevice() > 0)
			startActivity(new Intent(getApplicationContext(), FriendListActivity.class));
		else
			startActivity(new Intent(getApplicationContext(), ViewFlipperSampleActivity.class));
		finish();
	}

}

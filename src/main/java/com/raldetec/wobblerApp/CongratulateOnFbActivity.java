// Stands in for the Facebook sign-in and post flow: the post is handed to the device to share.
package com.raldetec.wobblerApp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CongratulateOnFbActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = getIntent();
		// Only the exact extra "Female" makes the title "queen"; a missing or any other gender
		// gives "king".
		String title = "Female".equals(i.getStringExtra("gender")) ? "queen" : "king";

		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, "Congratulations "
				+ i.getStringExtra("name") + "! You are the " + title
				+ " of my friends.");
		// The text is offered to any app that accepts plain text, and finish follows at once, so
		// this screen, which sets no layout, doesn't stay behind the share target.
		startActivity(sendIntent);
		finish();
	}

}

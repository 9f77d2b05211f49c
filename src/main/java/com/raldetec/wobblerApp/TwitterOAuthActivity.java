// Stands in for the Twitter OAuth sign-in and follow flow: the page opens on the device.
package com.raldetec.wobblerApp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class TwitterOAuthActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The link opens in whichever app handles it; this screen sets no layout and finishes at
		// once, so back goes to the screen that started it.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://twitter.com")));
		finish();
	}

}

/*
 * Shows one contact full screen: the picture saved under the phone extra, with the name and
 * contact name from the launching intent. It reads nothing from the database or the network.
 */
package com.raldetec.wobblerApp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

public class FullScreenProfileActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_full_screen_profile);

		Intent i = getIntent();
		// The picture ImageLoader saved for this phone, else the placeholder
		Bitmap bitmap = BitmapFactory.decodeFile(Environment
				.getExternalStorageDirectory().toString()
				+ "/Wobbler/"
				+ i.getStringExtra("phone") + ".jpg");
		ImageView fullPic = (ImageView) findViewById(R.id.fullProfilePic);
		// decodeFile gives null when the file is missing, unreadable or not an image, and in every
		// such case the placeholder drawable is shown.
		if (bitmap != null)
			fullPic.setImageBitmap(bitmap);
		else
			fullPic.setImageResource(R.drawable.placeholder);

		((TextView) findViewById(R.id.fullName)).setText(i.getStringExtra("name"));
		// InteractiveViewActivity passes the contact name as a CharSequence
		((TextView) findViewById(R.id.fullContactName)).setText(i
				.getCharSequenceExtra("contactname"));
	}

}

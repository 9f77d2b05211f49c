/*
 * Shows the user's profile as one labelled line per field, each taken from the launching intent's
 * extras, and opens the edit screen from a button.
 */
package com.raldetec.wobblerApp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ProfileActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		getActionBar().setSubtitle("Profile");

		// keys, ids and labels are matched by index, so profile_labels needs at least eight
		// entries in this order, and a new field has to go into all three arrays.
		String[] keys = { "name", "phone", "email", "gender", "dob", "frcnt",
				"imei", "regid" };
		int[] ids = { R.id.prof_name, R.id.prof_phone, R.id.prof_email,
				R.id.prof_gender, R.id.prof_dob, R.id.prof_frcnt,
				R.id.prof_imei, R.id.prof_regid };
		String[] labels = getResources().getStringArray(R.array.profile_labels);
		Intent i = getIntent();
		// A missing extra is written after its label as the text "null".
		for (int k = 0; k < keys.length; k++) {
			((TextView) findViewById(ids[k])).setText(labels[k] + ": "
					+ i.getStringExtra(keys[k]));
		}

		Button btnEdit = (Button) findViewById(R.id.btnEditProfile);
		btnEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// EditProfileActivity reads the device row itself. This screen closes so it
				// never shows the values from before the edit.
				startActivity(new Intent(getApplicationContext(),
						EditProfileActivity.class));
				finish();
			}
		});
	}

}

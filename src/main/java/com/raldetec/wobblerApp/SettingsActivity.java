/*
 * Edits notification settings kept in the default shared preferences: vibration and sound on or
 * off, and an LED colour. It also lists blocked friends. Each control is loaded from its key
 * before it gets a listener, and every change is committed at once, so the stored values match
 * what the controls show.
 */
package com.raldetec.wobblerApp;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Spinner;

public class SettingsActivity extends Activity {

	SharedPreferences sharedPrefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		getActionBar().setSubtitle("Settings");

		// The notifications read these keys with the same defaults
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		// One listener for both checkboxes, choosing the key by view id; any box other than
		// chkVibration writes prefsound.
		CompoundButton.OnCheckedChangeListener save = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				String key = button.getId() == R.id.chkVibration ? "prefVibration"
						: "prefsound";
				// commit writes synchronously, so the value is stored by the time the listener
				// returns.
				sharedPrefs.edit().putBoolean(key, checked).commit();
			}
		};
		CheckBox chkVibration = (CheckBox) findViewById(R.id.chkVibration);
		// Both switches default to on when the key has never been written.
		chkVibration.setChecked(sharedPrefs.getBoolean("prefVibration", true));
		chkVibration.setOnCheckedChangeListener(save);
		CheckBox chkSound = (CheckBox) findViewById(R.id.chkSound);
		chkSound.setChecked(sharedPrefs.getBoolean("prefsound", true));
		chkSound.setOnCheckedChangeListener(save);

		// Positions 0..3 are red, yellow, green, blue, stored as "0".."3"
		Spinner spinLed = (Spinner) findViewById(R.id.spinLed);
		// With nothing stored the spinner starts on position 1, yellow; a stored value that isn't
		// a number makes parseInt throw.
		spinLed.setSelection(Integer.parseInt(sharedPrefs.getString("prefled", "1")));
		spinLed.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Stored as the position in string form, the same form read back above.
				sharedPrefs.edit().putString("prefled", String.valueOf(position))
						.commit();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// DBAdapter has to be initialised before getBlockedFriends reads from it; the list is
		// built once here and is not refreshed while the screen stays open.
		DBAdapter.init(getApplicationContext());
		ListView blockedList = (ListView) findViewById(R.id.blockedList);
		blockedList.setAdapter(new BlockListAdapter(this, DBAdapter
				.getBlockedFriends()));
	}

}

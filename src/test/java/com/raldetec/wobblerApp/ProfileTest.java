/*
 * Tests the profile screens: showing the stored user, saving an edit to both the local DBAdapter
 * row and the Backend, and refusing to save when the server fails or the device is offline. The
 * first test reaches the screens through the friend list menu and the profile's edit button. The
 * other two open EditProfileActivity directly with an empty intent, on a device registered only
 * locally.
 */
package com.raldetec.wobblerApp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.*;

import com.raldetec.host.Backend;
import com.raldetec.lovemodel.DeviceData;

import com.raldetec.wobblerApp.util.JSONParser;

import java.util.Arrays;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void profileShowsUserAndEditIsSavedToBackendAndDevice() throws Exception {
		Controller app = (Controller) Device.prepare();
		Device.register("Ann", "1", "5550100009");
		// The user is also registered on the server, so userdata.php can later read the saved
		// change back.
		app.register(app, "Ann", "me@mail.example", "USA", "1", "5550100009", "Male", "1/Jan/1985", "token-5550100009", Device.IMEI);
		FriendListActivity list = Device.open(FriendListActivity.class, new Intent());
		while (Device.nextStarted() != null) ;
		// The loop above drained every start the list made, so nextStarted() now returns the
		// profile intent.
		shadowOf(list).clickMenuItem(R.id.profile);
		Intent toProfile = Device.nextStarted();
		assertEquals(ProfileActivity.class.getName(), toProfile.getComponent().getClassName());
		ProfileActivity profile = Device.open(ProfileActivity.class, toProfile);
		assertEquals("Name: Ann", text(profile, R.id.prof_name));
		// The phone shown is the code and number joined as Device.register stored them.
		assertEquals("Phone: 15550100009", text(profile, R.id.prof_phone));
		assertEquals("E-mail: me@mail.example", text(profile, R.id.prof_email));
		assertEquals("Gender: Male", text(profile, R.id.prof_gender));
		assertEquals("Date of birth: 1/Jan/1985", text(profile, R.id.prof_dob));

		profile.findViewById(R.id.btnEditProfile).performClick();
		Intent toEdit = Device.nextStarted();
		assertEquals(EditProfileActivity.class.getName(), toEdit.getComponent().getClassName());
		EditProfileActivity edit = Device.open(EditProfileActivity.class, toEdit);
		EditText name = edit.findViewById(R.id.eprofilename);
		assertEquals("Ann", name.getText().toString());
		Spinner gender = edit.findViewById(R.id.egender_spinner), day = edit.findViewById(R.id.eddate_spinner),
				month = edit.findViewById(R.id.edmonth_spinner), year = edit.findViewById(R.id.edyear_spinner);
		assertEquals("Male", gender.getSelectedItem());
		// Together, the three date spinners must rebuild the stored date of birth.
		assertEquals("1/Jan/1985", day.getSelectedItem() + "/" + month.getSelectedItem() + "/" + year.getSelectedItem());
		name.setText("Anna");
		// Index 1 selects Female, day 2 and Feb, and the year is found by value, so the saved date
		// becomes 2/Feb/1990.
		gender.setSelection(1);
		day.setSelection(1);
		month.setSelection(1);
		year.setSelection(((ArrayAdapter<String>) year.getAdapter()).getPosition("1990"));
		edit.findViewById(R.id.btnSaveProfile).performClick();
		Device.idle();
		assertTrue(edit.isFinishing());
		DeviceData d = DBAdapter.getDevicedata();
		assertEquals("Anna|Female|2/Feb/1990", d.get_name() + "|" + d.get_gender() + "|" + d.get_dob());
		// The reply is passed as the assertion message, so a failure prints what the server
		// returned.
		String reply = String.valueOf(new JSONParser().makeHttpRequest("http://server.example/WobblerApp/userdata.php", "POST",
				Arrays.<NameValuePair>asList(new BasicNameValuePair("contactlist", "phone='5550100009'"))));
		assertTrue(reply, reply.contains("\"name\":\"Anna\"") && reply.contains("\"gender\":\"Female\""));
	}

	@Test
	public void failedSaveTellsTheUserAndStaysOpen() throws Exception {
		Controller app = (Controller) Device.prepare();
		Device.register("Ann", "1", "5550100009");
		EditProfileActivity edit = Device.open(EditProfileActivity.class, new Intent(app, EditProfileActivity.class));
		// down makes the Backend fail saveprofile.php, so the save must show an error toast and
		// leave the screen open.
		Backend.down = "saveprofile.php";
		edit.findViewById(R.id.btnSaveProfile).performClick();
		Device.idle();
		assertFalse(edit.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Profile not saved"));
	}

	@Test
	public void offlineSaveChangesNothing() throws Exception {
		Controller app = (Controller) Device.prepare();
		Device.register("Ann", "1", "5550100009");
		// A null active network means no connection, so the edited name must not reach the local
		// row.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		EditProfileActivity edit = Device.open(EditProfileActivity.class, new Intent(app, EditProfileActivity.class));
		((EditText) edit.findViewById(R.id.eprofilename)).setText("Anna");
		edit.findViewById(R.id.btnSaveProfile).performClick();
		Device.idle();
		assertFalse(edit.isFinishing());
		assertEquals("Ann", DBAdapter.getDevicedata().get_name());
	}
}

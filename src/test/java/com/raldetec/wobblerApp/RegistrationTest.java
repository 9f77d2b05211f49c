/*
 * Robolectric tests for the sign-up flow. RegisterActivity texts a code and opens VerifyMessage; a
 * correct code stores the device locally and on the backend, subscribes to a push channel and
 * opens the welcome screen. register() fills and submits the form, texted() consumes the last SMS,
 * verifyScreen() chains both and keeps the code in the code field, and enter() submits a code.
 * setUp clears push subscriptions and the recorded SMS so each test sees only what it caused.
 */
package com.raldetec.wobblerApp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.parse.PushService;
import com.raldetec.wobblerApp.util.JSONParser;

import java.util.Arrays;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
	@Before
	public void setUp() throws Exception {
		PushService.getSubscriptions(Device.prepare()).clear();
		sms().clearLastSentTextMessageParams();
	}

	static ShadowSmsManager sms() {
		return shadowOf(SmsManager.getDefault());
	}

	/**
	 * The spinner positions chosen here yield Algeria with code 213, Female and day 5, as the
	 * extras assertion shows.
	 */
	private RegisterActivity register(String name, String email, String phone) {
		RegisterActivity a = Device.open(RegisterActivity.class, new Intent());
		((EditText) a.findViewById(R.id.txtName)).setText(name);
		((EditText) a.findViewById(R.id.txtEmail)).setText(email);
		((EditText) a.findViewById(R.id.txtPhone)).setText(phone);
		((Spinner) a.findViewById(R.id.country_spinner)).setSelection(2);
		((Spinner) a.findViewById(R.id.gender_spinner)).setSelection(1);
		((Spinner) a.findViewById(R.id.ddate_spinner)).setSelection(4);
		// Runs pending main-looper work so the selections are settled before the register click
		// reads the form.
		Device.idle();
		a.findViewById(R.id.btnRegister).performClick();
		return a;
	}

	/** The code of the last SMS, or null when none was sent since the last call. */
	private String texted() {
		// Reading and clearing together means a second call returns null unless another SMS was
		// sent in between.
		ShadowSmsManager.TextSmsParams p = sms().getLastSentTextMessageParams();
		sms().clearLastSentTextMessageParams();
		if (p == null) return null;
		// The SMS goes to "+" plus country code 213 plus the entered number.
		assertEquals("+2135550100009", p.getDestinationAddress());
		return p.getText().replace("Your verification code is ", "");
	}

	String code;

	private VerifyMessage verifyScreen() {
		register("Ann", "ann@mail.example", "5550100009");
		// Kept in a field so tests can enter it later; retries overwrite it with the newest code.
		code = texted();
		return Device.open(VerifyMessage.class, Device.nextStarted());
	}

	private void enter(VerifyMessage v, String code) {
		((EditText) v.findViewById(R.id.vercode)).setText(code);
		v.findViewById(R.id.btnVerify).performClick();
		Device.idle();
	}

	private static String dialog() {
		// Resetting after the read stops a later call from returning this same dialog. An empty
		// title gives a leading "|".
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		ShadowAlertDialog.reset();
		return shadowOf(d).getTitle() + "|" + shadowOf(d).getMessage();
	}

	@Test
	public void registerTextsCodeAndOpensVerification() {
		RegisterActivity a = register("Ann", "ann@mail.example", "5550100009");
		String code = texted();
		Intent v = Device.nextStarted();
		assertEquals(VerifyMessage.class.getName(), v.getComponent().getClassName());
		assertEquals(code, v.getStringExtra("verificationcode"));
		// The year is read from the year spinner at position 45 rather than written out, and
		// msgcount must be "3".
		assertEquals("Ann|ann@mail.example|Algeria|213|5550100009|Female|5/Jan/" + ((Spinner) a
				.findViewById(R.id.dyear_spinner)).getItemAtPosition(45) + "|3",
				String.join("|", v.getStringExtra("name"), v.getStringExtra("email"), v.getStringExtra("country"),
						v.getStringExtra("phonecode"), v.getStringExtra("phone"), v.getStringExtra("gender"),
						v.getStringExtra("dob"), v.getStringExtra("msgcount")));
		assertTrue(a.isFinishing());
	}

	@Test
	public void missingOrBadDetailsShowRegistrationError() {
		// Covers an empty or blank name, an empty email, an email with no dot after the @ or with
		// no @ at all, and an empty phone. Each must show the same error, send no SMS, start
		// nothing and keep the screen open.
		for (String[] d : new String[][] { { "", "ann@mail.example", "555" }, { " ", "ann@mail.example", "555" },
				{ "Ann", "", "555" }, { "Ann", "ann@mail", "555" }, { "Ann", "ann mail.example", "555" },
				{ "Ann", "ann@mail.example", "" } }) {
			RegisterActivity a = register(d[0], d[1], d[2]);
			assertEquals(Arrays.toString(d), "Registration Error!|Please enter your details", dialog());
			assertNull(texted());
			assertNull(Device.nextStarted());
			assertFalse(a.isFinishing());
		}
	}

	@Test
	public void rightCodeRegistersStoresSubscribesAndWelcomes() throws Exception {
		VerifyMessage v = verifyScreen();
		enter(v, code);
		// Queries the backend directly by phone to confirm that exactly one user row was created,
		// with the expected fields and this device's IMEI.
		JSONArray users = new JSONParser().makeHttpRequest(Config.YOUR_SERVER_URL + "userdata.php", "POST",
				Arrays.asList(new BasicNameValuePair("contactlist", "phone='5550100009'"))).getJSONArray("Android");
		assertEquals(1, users.length());
		JSONObject u = users.getJSONObject(0);
		assertEquals("Ann|213|Female|" + Device.IMEI, u.getString("name") + "|" + u.getString("phonecode") + "|"
				+ u.getString("gender") + "|" + u.getString("imei"));
		assertEquals(1, DBAdapter.validateDevice());
		// The local device record holds the full number with country code and the same regid the
		// backend returned.
		assertEquals("Ann|2135550100009|" + Device.IMEI + "|" + u.getString("regid"), DBAdapter.getDevicename() + "|"
				+ DBAdapter.getDevicPhone() + "|" + DBAdapter.getDeviceImei() + "|" + DBAdapter.getDeviceRegid());
		// The push channel name is "wobbler_" followed by the full number.
		assertTrue(PushService.getSubscriptions(v).contains("wobbler_2135550100009"));
		assertTrue(v.isFinishing());
		Intent w = Device.nextStarted();
		assertEquals(RegistrationProcess.class.getName(), w.getComponent().getClassName());
		assertEquals("2135550100009", w.getStringExtra("phone"));
		RegistrationProcess p = Device.open(RegistrationProcess.class, w);
		assertEquals("Welcome, Ann!", ((TextView) p.findViewById(R.id.txtWelcome)).getText().toString());
		p.findViewById(R.id.btnStartTutorial).performClick();
		assertEquals(TutorialActivity.class.getName(), Device.nextStarted().getComponent().getClassName());
		// Starting the tutorial must set result code 44 and finish the welcome screen.
		assertEquals(44, shadowOf(p).getResultCode());
		assertTrue(p.isFinishing());
	}

	@Test
	public void wrongCodeIsRefusedAndRetryTextsNewCodesThreeTimes() throws Exception {
		VerifyMessage v = verifyScreen();
		// Appending a digit makes the entered code wrong.
		enter(v, code + "1");
		assertEquals("|Incorrect Verification Code. Please try again.", dialog());
		assertNull(Device.nextStarted());
		assertEquals(0, DBAdapter.validateDevice());
		// Each of the first three retries texts a new code, and code keeps the latest one.
		for (int i = 0; i < 3; i++) {
			v.findViewById(R.id.btnRetry).performClick();
			code = texted();
			assertNotNull(code);
		}
		// A fourth retry sends nothing and shows the limit message, yet the latest code still
		// verifies afterwards.
		v.findViewById(R.id.btnRetry).performClick();
		assertNull(texted());
		assertEquals("|Number of attempts exceeded. Register with your credentials only.", dialog());
		enter(v, code);
		assertEquals(RegistrationProcess.class.getName(), Device.nextStarted().getComponent().getClassName());
		assertEquals(1, DBAdapter.validateDevice());
	}

	@Test
	public void offlineRegisterAndVerifyShowTheConnectionError() {
		VerifyMessage v = verifyScreen();
		// The network goes away after the code was sent, so only the verify step fails. Reopening
		// RegisterActivity offline shows a differently worded message.
		shadowOf((ConnectivityManager) v.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		enter(v, code);
		assertEquals("Internet Connection Error|Please connect to Internet connection", dialog());
		assertNull(Device.nextStarted());
		assertEquals(0, DBAdapter.validateDevice());
		Device.open(RegisterActivity.class, new Intent());
		assertEquals("Internet Connection Error|Please connect to working Internet connection", dialog());
	}
}

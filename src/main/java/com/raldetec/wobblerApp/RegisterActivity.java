/*
 * Collects a new user's details and starts phone verification by SMS. onCreate prefills the email
 * from an account on the device and fills the spinners from string-array resources. Picking a
 * country shows the matching dialling code from a parallel array. On Register, the fields are
 * checked, a random code is texted to the full number, and every field plus the code is passed to
 * VerifyMessage before this screen closes.
 */
package com.raldetec.wobblerApp;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.security.SecureRandom;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends Activity {
    /**
     * Set just before the SMS is sent and passed unchanged to VerifyMessage as "verificationcode".
     */
    private int randomCode;
    // UI elements
    EditText txtName;
    EditText txtEmail;
    EditText txtPhone;
    /**
     * If several accounts match the email pattern, the last one in account order wins; if none
     * match, it stays null and the email field is not prefilled.
     */
    private String possibleEmail;
	private TextView phonecode;
	private Spinner country;
	private Spinner gender;
	private Spinner ddate;
	private Spinner dmonth;
	private Spinner dyear;

	/**
	 * states and phonecodes are parallel arrays: the country spinner's position indexes
	 * phonecodes, so both resources must have the same length and order.
	 */
	private String states[];
	private String phonecodes[];
	private String gender_list[];
	private String ddate_list[];
	private String dmonth_list[];
	private String dyear_list[];
	
	Button btnRegister;

	@Override
	public void onStart() {
	    super.onStart();
	    EasyTracker.getInstance(this).activityStart(this);  
	  }

  @Override
  public void onStop() {
    super.onStop();
    EasyTracker.getInstance(this).activityStop(this);  
  }
	
	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setSubtitle("Be a Wobbler");
		Log.d("Register Activity", "1");
		// The database helper is initialised before the layout is shown, so DBAdapter calls made
		// later from this flow find it ready.
		DBAdapter.init(this);
		Log.d("Register Activity", "1");

		setContentView(R.layout.activityregister);

		// following lines for getting account in the device
		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		// Only accounts of type "com.google" are checked, and each name is kept only when it
		// matches the platform email pattern.
		Account[] accounts = AccountManager.get(this).getAccountsByType(
				"com.google");
		for (Account account : accounts) {
			// get possible email
			if (emailPattern.matcher(account.name).matches()) {
				possibleEmail = account.name;

			}
		}

		states=getResources().getStringArray(R.array.countries_list);
		phonecodes=getResources().getStringArray(R.array.countries_phone_code);
		gender_list=getResources().getStringArray(R.array.gender_list);
		ddate_list=getResources().getStringArray(R.array.ddate_list);
		dmonth_list=getResources().getStringArray(R.array.dmonth_list);
		dyear_list=getResources().getStringArray(R.array.dyear_list);
		
		phonecode = (TextView) findViewById(R.id.country_phonecode);
		country = (Spinner) findViewById(R.id.country_spinner);
		gender = (Spinner) findViewById(R.id.gender_spinner);
		
		ArrayAdapter<String> dataAdapterg = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, gender_list);
		// Drop down layout style - list view with radio button
		dataAdapterg
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// attaching data adapter to spinner
		gender.setAdapter(dataAdapterg);
		
		ddate = (Spinner) findViewById(R.id.ddate_spinner);
		ArrayAdapter<String> dataAdapterdd = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, ddate_list);
		dataAdapterdd
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ddate.setAdapter(dataAdapterdd);
		
		dmonth = (Spinner) findViewById(R.id.dmonth_spinner);
		ArrayAdapter<String> dataAdapterdm = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, dmonth_list);
		dataAdapterdm
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		dmonth.setAdapter(dataAdapterdm);
		
		dyear = (Spinner) findViewById(R.id.dyear_spinner);
		ArrayAdapter<String> dataAdapterdy = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, dyear_list);
		dataAdapterdy
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		dyear.setAdapter(dataAdapterdy);
		dyear.setSelection(45);
		
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, states);
		// Drop down layout style - list view with radio button
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// attaching data adapter to spinner
		country.setAdapter(dataAdapter);
		country.setSelection(96);
		
		
		
		country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Runs on the initial selection as well as on user changes, so the phone code
				// label is filled as soon as the adapter is attached.
				phonecode.setText(phonecodes[position]);
				Log.d("test", country.getSelectedItem().toString());

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		

		// Missing connectivity only shows an alert; the form is still set up and can still be
		// submitted.
		Controller aController = (Controller) getApplicationContext();

		// Check if Internet present
		if (!aController.isConnectingToInternet()) {
			// Internet Connection is not present
			aController
			.showAlertDialog(
					RegisterActivity.this,
					"Internet Connection Error",
					"Please connect to working Internet connection",
					false);
		}
		// Check that the server URL and GCM sender ID are set
		if ("http://server.example/api/" == null
				|| "YOUR_GCM_SENDER_ID" == null
				|| "http://server.example/api/".length() == 0
				|| "YOUR_GCM_SENDER_ID".length() == 0
				) {
			aController.showAlertDialog(RegisterActivity.this,
					"Configuration Error!", "Please set your Server URL and GCM Sender ID",
					false);
		} else {

		// The fields and the click listener are bound only in this branch, so if the configuration
		// alert is shown instead, the Register button does nothing.
		txtName = (EditText) findViewById(R.id.txtName);
		txtEmail = (EditText) findViewById(R.id.txtEmail);
		txtPhone = (EditText) findViewById(R.id.txtPhone);
		btnRegister = (Button) findViewById(R.id.btnRegister);

		// fill the possible email in the email ID of the user
		if (possibleEmail != null && !possibleEmail.isEmpty()) {
			txtEmail.setText(possibleEmail);
		}

		// Click event on Resister Button
		btnRegister.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {

				// Get data on text field

				String name = txtName.getText().toString();
				String email = txtEmail.getText().toString();
				String phone = txtPhone.getText().toString();
				String phonecode1 = phonecode.getText().toString();
				String country1=country.getSelectedItem().toString();
				String genderval = gender.getSelectedItem().toString();
				// Joins the day, month and year spinner texts with "/" in that order, exactly as
				// they appear in the string arrays.
				String dob = ddate.getSelectedItem().toString()+"/"+dmonth.getSelectedItem().toString()+"/"+dyear.getSelectedItem().toString();
				
				// An empty email already fails this pattern, so the later length check on email
				// adds nothing to the result.
				Boolean emailchk=checkmail(email);
				

				// Check if all details are given
				if ((name.trim().length() > 0)&&emailchk&&(email.trim().length() > 0)&&(phone.trim().length()>0)) {

					// send a verification code by SMS and pass it on to the verification screen
					Random r = new SecureRandom();
					// nextInt(9999) returns 0 to 9998, and the value is not zero-padded, so a draw
					// of 42 is sent and passed on as "42".
					randomCode = r.nextInt(9999-0) + 0;
					// The number is "+" followed by the shown country code and the typed phone,
					// with no separator: code "44" and phone "700" give "+44700".
					sendSMS("+"+phonecode1+phone,Config.Verification_Message+String.valueOf(randomCode));
                    Intent i = new Intent(
							getApplicationContext(),
                            VerifyMessage.class);
                    i.putExtra("name", name);
					i.putExtra("email", email);
					i.putExtra("country", country1);
					i.putExtra("phonecode", phonecode1);
                    i.putExtra("phone", phone);
                    i.putExtra("gender", genderval);
					i.putExtra("msgcount","3" );
					i.putExtra("dob",dob);
                    i.putExtra("verificationcode", String.valueOf(randomCode));

                    startActivity(i);
                    // Finishing removes this screen from the back stack, so leaving VerifyMessage
                    // does not return to the filled form.
                    finish();

				} else {
					// show alert asking to enter the details
					aController.showAlertDialog(
							RegisterActivity.this,
							"Registration Error!",
							"Please enter your details",
							false);
				}

			}
		});
		
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		finish();
	}
	
	/**
	 * No sent or delivery intents are given, so a failed send is never reported back here.
	 */
	public void sendSMS(String phoneNumber1, String message1)
	{        
		
		
	    SmsManager smsManager = SmsManager.getDefault(); 
	    smsManager.sendTextMessage(phoneNumber1, null, message1, null, null);        
	}
	
	public Boolean checkmail(String email){
		
	    String regex = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

	    Matcher matcher = Pattern.compile(regex).matcher(email);

	    return (matcher.matches() && email.length() > 0) ? true : false ;
	
		
	}
}

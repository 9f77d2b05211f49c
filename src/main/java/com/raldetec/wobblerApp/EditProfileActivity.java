/*
 * Lets the user edit the stored profile (name, gender and date of birth) and send it to a server.
 * onCreate reads the DeviceData record from DBAdapter, fills the name field and four spinners from
 * string-array resources, and preselects the stored values. The Save click starts
 * UpdateProfileTask and writes the same values back through DBAdapter. The task's onPostExecute
 * either shows the error and keeps the screen open, or closes the activity.
 */
package com.raldetec.wobblerApp;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.raldetec.lovemodel.DeviceData;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class EditProfileActivity extends Activity {

	EditText eprofilename;
	Button btnsave;

	private String[] gender_list;
	private String[] ddate_list;
	private String[] dmonth_list;
	private String[] dyear_list;

	private Spinner gender;
	private Spinner ddate;
	private Spinner dmonth;
	private Spinner dyear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_profile);
		final Controller aController = (Controller) getApplicationContext();

		// DBAdapter.init has to run before getDevicedata, because the record is read on the next
		// line.
		DBAdapter.init(getApplicationContext());
		DeviceData d = DBAdapter.getDevicedata();

		final String dev_dob = d.get_dob();
		final String dev_gender = d.get_gender();
		final String dev_imei = d.get_imei();
		final String dev_name = d.get_name();

		// The stored dob must have day, month and year separated by slashes, the same form Save
		// builds. For "12/06/1990", daterArr is ["12","06","1990"], and indexes 0 to 2 are used
		// below.
		String[] daterArr = dev_dob.split("/");

		Log.d("", "" + daterArr.length);

		gender_list = getResources().getStringArray(R.array.gender_list);

		ddate_list = getResources().getStringArray(R.array.ddate_list);
		dmonth_list = getResources().getStringArray(R.array.dmonth_list);
		dyear_list = getResources().getStringArray(R.array.dyear_list);

		btnsave = (Button) findViewById(R.id.btnSaveProfile);
		eprofilename = (EditText) findViewById(R.id.eprofilename);

		gender = (Spinner) findViewById(R.id.egender_spinner);

		eprofilename.setText(dev_name);
		ArrayAdapter<String> dataAdapterg = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, gender_list);
		dataAdapterg
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		gender.setAdapter(dataAdapterg);
		// getPosition matches the stored text exactly against the adapter's entries, so a stored
		// value must appear in gender_list to be preselected.
		gender.setSelection(dataAdapterg.getPosition(dev_gender));
		/**
		 * Date Of Birth - Start
		 */
		ddate = (Spinner) findViewById(R.id.eddate_spinner);
		ArrayAdapter<String> dataAdapterdd = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, ddate_list);
		dataAdapterdd
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ddate.setAdapter(dataAdapterdd);
		int pos = dataAdapterdd.getPosition(daterArr[0]);
		ddate.setSelection(pos);

		dmonth = (Spinner) findViewById(R.id.edmonth_spinner);
		ArrayAdapter<String> dataAdapterdm = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, dmonth_list);
		dataAdapterdm
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		dmonth.setAdapter(dataAdapterdm);
		dmonth.setSelection(dataAdapterdm.getPosition(daterArr[1]));

		dyear = (Spinner) findViewById(R.id.edyear_spinner);
		ArrayAdapter<String> dataAdapterdy = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, dyear_list);
		dataAdapterdy
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		dyear.setAdapter(dataAdapterdy);
		dyear.setSelection(dataAdapterdy.getPosition(daterArr[2]));
		btnsave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// With no connection the click does nothing: neither the server request nor the
				// local update runs.
				if (aController.isConnectingToInternet()) {

					String mgenderval = gender.getSelectedItem().toString();
					String mdob = "" + ddate.getSelectedItem().toString()
							+ "/" + dmonth.getSelectedItem().toString() + "/"
							+ dyear.getSelectedItem().toString();
					Log.d("OnCLIL", mgenderval + mdob);
					String serverURL = "http://server.example/WobblerApp/saveprofile.php";

					// doInBackground reads params[0] as the URL, then dob, gender, name and imei
					// at indexes 1 to 4, so this order must be kept.
					new UpdateProfileTask().execute(serverURL, mdob,
							mgenderval, eprofilename.getText().toString(),
							dev_imei);
					// The local record is updated as soon as the task starts, without waiting for
					// the server's reply.
					DBAdapter.updateDeviceData(eprofilename.getText()
							.toString(), mdob, mgenderval, dev_imei);

				}
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	public class UpdateProfileTask extends AsyncTask<String, Void, String> {
		String data = "";
		private String Error = null;

		@Override
		protected String doInBackground(String... params) {

			BufferedReader reader = null;
			String Content = "";
			try {
				URL url = new URL(params[0]);

				// Each non-empty value adds "&key=value" with both parts URL-encoded, so data
				// starts with "&". Dob "12/06/1990" plus gender "Male" gives
				// "&dob=12%2F06%2F1990&gender=Male". Empty values are left out.
				if (!params[1].equals("")) {
					data += "&"
							+ URLEncoder.encode("dob", "UTF-8")
							+ "="
							+ URLEncoder.encode(params[1].toString(), "UTF-8");
				}

				if (!params[2].equals("")) {
					data += "&"
							+ URLEncoder.encode("gender", "UTF-8")
							+ "="
							+ URLEncoder.encode(params[2].toString(), "UTF-8");
				}
				if (!params[3].equals("")) {
					data += "&"
							+ URLEncoder.encode("name", "UTF-8")
							+ "="
							+ URLEncoder.encode(params[3].toString(), "UTF-8");
				}

				if (!params[4].equals("")) {
					data += "&"
							+ URLEncoder.encode("imei", "UTF-8")
							+ "="
							+ URLEncoder.encode(params[4].toString(), "UTF-8");
				}

				URLConnection conn = url.openConnection();
				// Enabling output makes the HTTP connection send data as a POST body, which is
				// written and flushed before the response is read.
				conn.setDoOutput(true);
				OutputStreamWriter wr = new OutputStreamWriter(
						conn.getOutputStream());
				wr.write(data);
				wr.flush();
				wr.close();
				reader = new BufferedReader(new InputStreamReader(
						conn.getInputStream()));
				StringBuilder sb = new StringBuilder();
				String line = null;

				// The reply is gathered line by line with a newline after each line. onPostExecute
				// decides only by Error, never by this text.
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
					Log.d("Response:", "" + line);
				}

				Content = sb.toString();

			} catch (Exception ex) {
				// Any failure while building, sending or reading lands here. Content then stays
				// "", and the message is passed to onPostExecute through Error.
				Error = ex.getMessage();
			} finally {
				try {

					reader.close();
				}

				catch (Exception ex) {
				}
			}
			return Content;
		}

		@Override
		protected void onPostExecute(String Content) {
			if (Error != null) { // stays open so that Save can be tried again
				Toast.makeText(getApplicationContext(), "Profile not saved: " + Error, Toast.LENGTH_LONG).show();
				return;
			}
			finish();

		}
	}

}

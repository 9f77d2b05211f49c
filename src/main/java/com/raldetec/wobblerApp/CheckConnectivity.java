package com.raldetec.wobblerApp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class CheckConnectivity extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {

		// EXTRA_NO_CONNECTIVITY is true when the network is lost. The block below runs when that
		// flag is false or the extra is absent.
		boolean noConnectivity = intent
				.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY,
						Boolean.FALSE);

		if (!noConnectivity) {

			// Any exception from the database reads is caught and dropped.
			try {
				DBAdapter.init(context);
				String regid = DBAdapter
						.getDeviceRegid();
				String imei = DBAdapter
						.getDeviceImei();
				String phoneno = DBAdapter
						.getDevicPhone();
				Log.d("ReGID", "" + regid);
				if (!regid.equals("")) {
					new SendAllPendingNotificationTask().execute(Config.YOUR_SERVER_URL + "sendpendingnotifications.php",
							regid, imei, phoneno);
				}
			} catch (Exception ex) {
				ex.getMessage();
			}
		}
	}

	/**
	 * POSTs regid, imei and phone number to the URL in params[0]. It expects exactly four params,
	 * none of them null.
	 */
	public class SendAllPendingNotificationTask extends
			AsyncTask<String, Void, String> {
		private String Error = null;
		String data = "";
		int sizeData = 0;

		@Override
		protected void onPreExecute() {
			// NOTE: You can call UI Element here.

			Log.d("SEND PENDING", "preexcecute");

		}

		// Call after onPreExecute method
		@Override
		protected String doInBackground(String... params) {
			Log.d("SEND PENDING 2", "Doin in Back");

			BufferedReader reader = null;

			// Send data
			try {

				// Defined URL where to send data
				URL url = new URL(params[0]);

				// Send POST data request
				if (!params[1].equals("")) {
					// Each non-empty value appends "&name=value", URL-encoded, so data starts with
					// "&". For example, regid "a b" and imei "1" give "&regid=a+b&imei=1".
					data += "&"
							+ URLEncoder.encode("regid", "UTF-8")
							+ "="
							+ URLEncoder.encode(params[1].toString(), "UTF-8");
				}
				if (!params[2].equals(""))
					data += "&"
							+ URLEncoder.encode("imei", "UTF-8")
							+ "="
							+ URLEncoder.encode(params[2].toString(), "UTF-8");
				if (!params[3].equals(""))
					data += "&"
							+ URLEncoder.encode("phoneno", "UTF-8")
							+ "="
							+ URLEncoder.encode(params[3].toString(), "UTF-8");

				URLConnection conn = url.openConnection();
				// setDoOutput(true) turns the request into a POST. It must precede
				// getOutputStream.
				conn.setDoOutput(true);
				OutputStreamWriter wr = new OutputStreamWriter(
						conn.getOutputStream());
				wr.write(data);
				wr.flush();
				wr.close();

				// Get the server response

				reader = new BufferedReader(new InputStreamReader(
						conn.getInputStream()));
				// Response lines are joined with "\n", including a trailing one.
				StringBuilder sb = new StringBuilder();
				String line = null;
				// Read Server Response
				while ((line = reader.readLine()) != null) {
					// Append server response in string
					sb.append(line + "\n");
					Log.d("Response:", "" + line);

				}

				// Append Server Response To Content String
				return sb.toString();
			} catch (Exception ex) {
				// On any failure the message is kept in Error and "" is returned.
				Error = ex.getMessage();
			} finally {
				// Close errors are ignored, including a reader that was never opened.
				try {

					reader.close();
				}

				catch (Exception ex) {
				}
			}

			return "";
		}

		@Override
		protected void onPostExecute(String Result) {
			// NOTE: You can call UI Element here.

		}

	}
}

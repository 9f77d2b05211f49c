/*
 * Lists device contacts stored in the invite table and sends an invite SMS to the chosen numbers.
 * onCreate loads the rows from DBAdapter into a ListViewAdapter, and typing in the search field
 * filters that adapter. The send button walks Config.list, the shared list of numbers to invite,
 * and sends the fixed message to each. It then clears the list and closes the screen. Analytics
 * tracking is started and stopped with the activity.
 */
package com.raldetec.wobblerApp;

import android.app.Activity;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.raldetec.lovemodel.Friend;

import java.util.ArrayList;
import java.util.Locale;

/*
 * List of contacts that can be invited by SMS
 */
public class InviteGridView extends Activity {

	private static final String TAG = "BroadcastTest";

	ListView gridView;
	ListViewAdapter adapter;
	EditText editsearch;
	EditText frndsearch;
	Controller aController = null;
	Button sendsmsbutton;

	String inviteBySmsMessage = "Hi, I am a Wobbler! Try the all new app to show your love to your friends.  Wobble'em Now! Download Free App here  http://bit.ly/1e67hll";

	@Override
	public void onStart() {
		super.onStart();
		// Start the analytics tracking
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stop the analytics tracking
		EasyTracker.getInstance(this).activityStop(this);
	}

	ArrayList<Friend> arraylist = new ArrayList<Friend>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getActionBar().setSubtitle("Invite by SMS");

		setContentView(R.layout.activity_invite_grid_view);

		gridView = (ListView) findViewById(R.id.gridView2);

		aController = (Controller) getApplicationContext();

		try {
			arraylist.clear();
			// If the load throws, arraylist stays the empty list cleared above, so the screen
			// shows no contacts instead of failing.
			arraylist = DBAdapter.getAllInviteData();
			Log.d("Friend-C", ""+arraylist.size());
		} catch (Exception e) {
		}

		adapter = new ListViewAdapter(this, arraylist);

		gridView.setAdapter(adapter);

		Log.d("testing", "test");
		editsearch = (EditText) findViewById(R.id.txtlistsearch);

		// Capture Text in EditText
		editsearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {
				try {
					// The query is lower-cased with the default locale before it is passed to
					// adapter.filter. Errors from filtering are ignored.
					String text = editsearch.getText().toString()
							.toLowerCase(Locale.getDefault());
					adapter.filter(text);
				} catch (Exception e) {
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}
		});

		/*
		 * When a friend is clicked
		 */
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				String n = adapter.getItem(position).getName();
				String phn = adapter.getItem(position).getPhone();
			}
		});

		/*
		 * Send invite by SMS
		 */

		sendsmsbutton = (Button) findViewById(R.id.btnsendsms);
		sendsmsbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Config.list holds the numbers chosen for invites. It is cleared after sending so
				// the next visit starts with nothing selected. An empty list only shows a prompt
				// and keeps the screen open.
				if (!Config.list.isEmpty()) {
					for (int i = 0; i < Config.list.size(); i++) {
						sendSMS(Config.list.get(i), inviteBySmsMessage);
					}
					Config.list.clear();
					Toast.makeText(getApplicationContext(), "Message Sent",
							Toast.LENGTH_LONG).show();
					finish();	
				} else {
					Toast.makeText(getApplicationContext(),
							"Select contacts to invite", Toast.LENGTH_LONG)
							.show();
				}

			}
		});
	}

	public void sendSMS(String phoneNumber1, String message1) {
		SmsManager smsManager = SmsManager.getDefault();
		// No sent or delivery intents are passed, so nothing here learns whether a message was
		// delivered.
		smsManager.sendTextMessage(phoneNumber1, null, message1, null, null);

	}

	@Override
	public void onBackPressed() {
		finish();
	}

}

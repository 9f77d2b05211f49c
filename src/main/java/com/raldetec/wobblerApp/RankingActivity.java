/*
 * Shows the user's friends ranked by a per-friend count kept in the local database, optionally
 * refreshing those counts from the server first. onCreate joins every friend's phone number with
 * "|". When online, it starts GetRankingDataTask, whose background step writes the server's sent,
 * received and cnt values into DBAdapter by phone. Both the offline branch and onPostExecute then
 * reload friends from DBAdapter, set each wobble ratio from the stored count, sort with
 * MyFriendWobbleComparable, and publish the list in aController.UserDataArr before attaching
 * adapter c. A row tap reads aController's list by position to open InteractiveViewActivity.
 */
package com.raldetec.wobblerApp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.raldetec.loader.ImageLoader;
import com.raldetec.lovemodel.Friend;
import com.raldetec.lovemodel.MyFriendWobbleComparable;
import com.raldetec.wobblerApp.util.CommonUtilities;
import com.raldetec.wobblerApp.util.JSONParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class RankingActivity extends Activity {


     private static boolean USER_IS_GOING_TO_EXIT=false;
	private Toast backtoast;
	ListView friendsList;
	Controller aController = null;
    private SharedPreferences sharedpreferences;
	CustomRankingAdapter c;
    private ImageLoader imageLoader; 
    TextView cntWobbleking;
	View flipWobbleking;
	View upWobbleking;
	View downWobbleking;
	TextView txtking;
    TextView rankingupdatetext;
	LinearLayout lay_nofriends;
	Button btn_nofrndsinvite;
	private ImageView eIcon;
	private TextView textViewkinglabel;
	String serverURL = "http://server.example/api/userdata.php";
	String prevnewnumber = "";
	String addedfriends = "";
	int kingPos = 0;
	/**
	 * Holds the running fetch so onDestroy can dismiss its dialog; it stays null when offline,
	 * which is why onDestroy checks for null.
	 */
	GetRankingDataTask rankingTask;
	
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
	
	ArrayList<Friend> friendList = new ArrayList<Friend>();
	String kingimei;
	String kingname;
	String kingregid;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getActionBar().setSubtitle("Ranking");
		
		setContentView(R.layout.activity_ranking_list);
		friendsList = (ListView) findViewById(R.id.friendsList);
		rankingupdatetext = (TextView) findViewById(R.id.rankingupdatetext);
	    
		lay_nofriends = (LinearLayout) findViewById(R.id.lay_nofriends);
		btn_nofrndsinvite = (Button) findViewById(R.id.btn_nofrndsinvite);
		// Runs before aController is assigned, which works because update_rankingtime reads
		// "Mypref" through the activity itself and not through the controller.
		update_rankingtime();
		aController = (Controller) getApplicationContext();

		// The adapter is attached to friendsList only after aController.UserDataArr has been
		// filled, on both the offline and online paths.
		c = new CustomRankingAdapter(getBaseContext(), aController);
		
	    c.imageLoader.clearCache();
		try {

			DBAdapter.init(getApplicationContext());
			Log.d("Friendlist", "" + DBAdapter.getFriendsCount());
			friendList = DBAdapter.getAllUsersFromFriendData_new();
			// phone numbers of all friends joined with "|"
			String friendlist_str="";
			for(int i=0;i<friendList.size();i++) {
				if(i==friendList.size()-1){
					friendlist_str +=friendList.get(i).getPhone();
				}	
				else{
					friendlist_str +=friendList.get(i).getPhone()+"|";
				}
				
			}
			
			// Online, the list is filled later in onPostExecute; offline, it is ranked at once
			// from counts already stored in the database.
			if (aController.isConnectingToInternet()) {
			Log.d("Conection", "true");
			String ServerURL = "http://server.example/api/getrankingdata.php";
			rankingTask = new GetRankingDataTask();
			rankingTask.execute(ServerURL,friendlist_str);
		  }
		else {
					Log.d("Conection", "fail");
					friendList = DBAdapter.getAllUsersFromFriendData_new();
					Log.d("SIZEREFRESH", "" + friendList.size());
					// An exception here stops the ratio loop part-way, so later friends keep
					// whatever ratio they already had, but sorting and display still go ahead.
					try {
					for (int i = 0; i < friendList.size(); i++) {
						int cnt = DBAdapter.getFriendsFriendcnt(friendList.get(i).getPhone());
						friendList.get(i).setWobbleRatio(cnt);
						}
					
					} catch (Exception E) {
						E.getMessage();
					}
					Collections.sort(friendList, new MyFriendWobbleComparable());
					Log.d("sort", "sorted");
					aController.UserDataArr = friendList;
                    
					friendsList.setAdapter(c);  
		  }

		} catch (Exception e) {
		}
		
		btn_nofrndsinvite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				Intent i = new Intent(getApplicationContext(),
						InviteGridView.class);
				startActivity(i);
				
				
			}
		});
		
		
		friendsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
				int position, long id) {
				Log.d("RankingActivity", "setOnItemClickListener" );

				// The position is used as an index into aController's user data, so that list has
				// to stay in the same order as the rows the adapter shows.
				TelephonyManager tManager = (TelephonyManager) getBaseContext()
						.getSystemService(Context.TELEPHONY_SERVICE);
				String deviceIMEI = tManager.getDeviceId();

				// getting attributes of selected list item
				String uIMEI = aController.getUserData(position).getImei();
				String uName = aController.getUserData(position).getName();
				String regid = aController.getUserData(position).getRegid();

				// Showing selected list item attributes on next activity
				Intent i = new Intent(getApplicationContext(),
						InteractiveViewActivity.class);
				// passing values to next activity
				i.putExtra("name", uName);
				i.putExtra("imei", uIMEI);
				i.putExtra("sendfrom", deviceIMEI);
				i.putExtra("regid", regid);
				i.putExtra("message", "pk");
				
				Log.d("Before Ineractiveview",uName+"|"+uIMEI+"|"+deviceIMEI+"|"+regid);
				// starting next activity
				startActivity(i);

			}
		});
		
	}
	

	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent() should always return the most recent
        setIntent(intent);
    }
	
	@Override
	public void onResume() {
		super.onResume();

		final Intent callingintent = getIntent();
		callingintent.getExtras();
		
		
		    // Every resume resets CNTWOBBLE to 0, and commit writes it synchronously before the
		    // friend list is refreshed.
		    SharedPreferences.Editor editor = aController.sharedpreferences.edit();
	        editor.putInt("CNTWOBBLE", 0);
	        editor.commit();  
	    
		
	   
	    refreshFriendlist();
  
	   
   }
	
	@Override
	protected void onDestroy() {
		if (rankingTask != null)
			rankingTask.Dialog.dismiss(); // a fetch still running must not leak its dialog
		super.onDestroy();

	}

	/**
	 * Hides the no-friends layout when the database holds at least one friend; with none, it
	 * blanks the update text and leaves that layout as the layout file declares it.
	 */
	public void refreshFriendlist() {
		
		if (DBAdapter.getFriendsCount() > 0) {
		  lay_nofriends.setVisibility(View.GONE);

		} else {
			rankingupdatetext.setText("");
		}
		

	}
	/**
	 * A missing or empty "ranking_time" only logs, which leaves the update text as it already was.
	 */
	public void update_rankingtime(){
		sharedpreferences = getSharedPreferences("Mypref", Context.MODE_PRIVATE);
		if(sharedpreferences.getString("ranking_time", "").isEmpty()){
			Log.d("ranking-pref","no ranking time");
		}else{
			String rankingtime = sharedpreferences.getString("ranking_time", "");
			Log.d("ranking-pref",rankingtime);
			rankingupdatetext.setText("last updated on : "+rankingtime);
		}
		
	}
	
	/**
	 * params[0] is the request URL and params[1] is the "|"-joined phone list. The result string
	 * is always "" and is not used, and Error is never assigned here, so onPostExecute always
	 * reloads from the database.
	 */
	public class GetRankingDataTask extends AsyncTask<String, Void, String> {

		private String Error = null;
		/**
		 * The dialog is built when the task is constructed on the UI thread and is tied to this
		 * activity, so it must be dismissed before the activity goes away.
		 */
		private ProgressDialog Dialog = new ProgressDialog(RankingActivity.this);
		String data = "";
		int sizeData = 0; 

		protected void onPreExecute() {
			//Start Progress Dialog (Message)

			Dialog.setMessage("Loading Ranking Data..");
			Dialog.show();

		}

		// Call after onPreExecute method
		protected String doInBackground(String... params) {

			
			List<NameValuePair> params1 = new ArrayList<NameValuePair>();
			
	        // The joined phone numbers travel as a single "friends" parameter of a GET request.
	        params1.add(new BasicNameValuePair("friends", params[1]));
	       
			/**************
			 * GET Response
			 ************/
			try {
				
				JSONParser jParser = new JSONParser();

				// Getting JSON from URL
				JSONObject json = jParser.makeHttpRequest(params[0],
						"GET", params1);

				Log.d("JSON fetched", "HTTP completed");

				// Expects a shape such as
				// {"alldata":{"111":{"sent":"5","received":"3","cnt":"7"}}}, which writes 5 as
				// total wobble, 3 as total rewobble and "7" as the friend count for phone "111". A
				// missing key or a non-numeric value throws into the empty catch, stopping the
				// loop, but entries written before it remain in the database.
				JSONObject alldata = json.getJSONObject("alldata");
				Iterator boardingkeys =alldata.keys();	
			    while (boardingkeys.hasNext()){	
			    	String element =(String)boardingkeys.next();
			    	
			        System.out.print(element + " ");
			        JSONObject jj=alldata.getJSONObject(element);
			        Log.d("sent", jj.getString("sent"));
			        Log.d("received", jj.getString("received"));

                    int sent=Integer.parseInt(jj.getString("sent"));
                    int received=Integer.parseInt(jj.getString("received"));
                    DBAdapter.updatetotalwobble_byphone(sent,element);
                    DBAdapter.updatetotalrewobble_byphone(received,element);
                    DBAdapter.addFriendCountData(element,jj.getString("cnt"));
			    	
			    }
			    
			    

			} catch (Exception e1) {
				
			}

			return data;
		}

		/**
		 * Runs on the UI thread, so the list and adapter can be touched here, whether or not the
		 * fetch succeeded.
		 */
		protected void onPostExecute(String Result) {
			// Close progress dialog
			Dialog.dismiss();

			if (Error == null) {

				friendList = DBAdapter.getAllUsersFromFriendData_new();
				Log.d("SIZEREFRESH", "" + friendList.size());
				
				try {
				for (int i = 0; i < friendList.size(); i++) {
					int cnt = DBAdapter.getFriendsFriendcnt(friendList.get(i).getPhone());
					friendList.get(i).setWobbleRatio(cnt);
					
					}
				
				} catch (Exception E) {
					E.getMessage();
				}
				Collections.sort(friendList, new MyFriendWobbleComparable());
				Log.d("sort", "sorted");
				aController.UserDataArr = friendList;
				friendsList.setAdapter(c);
				c.notifyDataSetChanged();
				// This local Calendar shadows adapter field c for the rest of the block, which is
				// why the adapter calls come first.
				Calendar c=Calendar.getInstance();
				
				//saving ranking time
				SharedPreferences.Editor editor = aController.sharedpreferences.edit();
                // The stored text is year/short month name/day @ hour:minute with no zero padding,
                // so five past nine shows as "9:5". The zero-based Calendar.MONTH is passed to
                // getShortMonName unchanged.
                editor.putString("ranking_time",c.get(Calendar.YEAR)+"/"+CommonUtilities.getShortMonName(c.get(Calendar.MONTH))+"/"+c.get(Calendar.DATE)+ " @ "+c.get(Calendar.HOUR_OF_DAY)+":"+c.get(Calendar.MINUTE));
		        editor.commit();   
				// Rereads the stored time so the label shows the new timestamp straight away.
				update_rankingtime();

			}

		}

	}
}

/*
 * Handles push broadcasts whose payload is a JSON string in the "com.parse.Data" extra, and
 * branches on its "type" field. A "wobble" from a known, unblocked friend updates that friend's
 * stored counters and percentage, acknowledges the server notification in the background, raises a
 * persisted total in shared preferences and posts a grouped notification; an unknown sender is
 * added as a friend instead, and the new friend count is posted to the server. An "adspaces"
 * payload stores an ad row, downloads its image under the next ad id and notifies at once; any
 * other type gets a generic alert. Static fields carry the notification grouping state from one
 * broadcast to the next, so generateNotification3 relies on calls arriving one at a time and on
 * the stored total being 1 to start a new group.
 */
package com.raldetec.wobblerApp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.raldetec.algo.IntialPercentage;
import com.raldetec.lovemodel.Friend;
import com.raldetec.lovemodel.NotificationWobbler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseReceiver extends BroadcastReceiver
{
	/**
	 * True while every wobble in the current run came from prevRegid; decides whether the
	 * notification opens the sender's view or the friend list.
	 */
	private static boolean Wobble_isBySamePerson=true;
	/**
	 * Regid of the sender of the last posted wobble notification, written at the end of
	 * generateNotification3.
	 */
	private static String prevRegid="";
	
	/**
	 * Raised for each same-sender notification so every PendingIntent gets its own request code;
	 * with a shared code and flags 0, Android would hand back the earlier PendingIntent with its
	 * old extras.
	 */
	private static int ntid = 0;
	/**
	 * Gathers sender titles one per line; emptied when a new run starts (ttlcnt of 1).
	 */
	private static String notification_text="";
	/**
	 * Per-sender wobble counts for the current run, matched by display name and rendered into the
	 * expanded notification text.
	 */
	private static ArrayList<NotificationWobbler> notfwob_list = new ArrayList<NotificationWobbler>();
	/**
	 * Application object cached on the first broadcast; supplies the shared preferences, the
	 * on-screen display and the context for the tasks' dialogs.
	 */
	private static Controller aController = null;

	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (aController == null)
			aController = (Controller)context.getApplicationContext();
		
		Bundle extras = intent.getExtras();
		String message = "";
		if (extras != null) {
			message = extras.getString("com.parse.Data");
		}
		// With no extras, message stays "" and the JSONObject constructor throws, so the catch
		// below only prints the trace and nothing else runs; a missing key in any branch ends
		// processing the same way.
		try {
			JSONObject jObject = new JSONObject(message);
			String type = jObject.getString("type");
			
			if (type.equals("wobble"))
			{
				String name = jObject.getString("name");
				String regid = jObject.getString("regid");
				String imei = jObject.getString("imei");
				String frndperc = jObject.getString("perc");
				String frndphone = jObject.getString("phoneno");
				String gender = jObject.getString("gender");
				String title = name;
				String notfid = jObject.getString("notf_id");
				
				//setting datetime
				Date dNow = new Date( );
				SimpleDateFormat ft = new SimpleDateFormat ("yyyy.MM.dd HH:mm:ss");
		        System.out.println("Current Date: " + ft.format(dNow));
				// Appends the receipt time, in year.month.day hour:minute:second form, after a
				// space, so the text shown on screen and in the notification is the raw JSON
				// followed by that timestamp.
				message = message+" "+ft.format(dNow);
				// Same fields with a literal '|' between date and time; used only for the friend's
				// last-poke value.
				SimpleDateFormat ft1 = new SimpleDateFormat ("yyyy.MM.dd'|'HH:mm:ss");
				
				DBAdapter.init(context.getApplicationContext());
				int vDevice = DBAdapter.validateDevice();
				System.out.println("vDevice "+vDevice);
				// Wobbles are handled only when the device validates with a positive result;
				// otherwise the broadcast is dropped.
				if (vDevice > 0)
				{
					// If a friend with this imei is stored under a different regid, its name,
					// gender and regid are rewritten first, so the lookup by regid below finds
					// that same friend rather than treating the sender as new.
					if (!imei.equals("")) {
						Friend temp_friend = DBAdapter.getFriendData_IMEI(imei);
						if (!temp_friend.getRegid().equals("Empty")) {
							if (!temp_friend.getRegid().equals(regid)) {								
								DBAdapter.updateFriendName_IMEI(title, gender, regid, imei);							
							}
						}
					}
										
					Friend f = DBAdapter.getFriendData(regid);
					// getFriendData signals "not found" by returning a Friend whose regid is
					// "Empty".
					if (!f.getRegid().equals("Empty"))
					{
						Log.d("ABCD BLOCKED",f.isBlocked()+"");
						if (!f.isBlocked()) // Check for Blocking
						{
							// Count POKE Request counts by Friend 
							long ttlrewb =  DBAdapter.gettotalrewobble(regid);
							ttlrewb +=1;
							Log.d("REWOBBLES",ttlrewb+""); 
							//Add to download History
							DBAdapter.addHistoryData(regid, ft.format(dNow), false);
							Log.d("RECIVED NOTIFICATION",""+notfid);
							
							String serverURL = "http://server.example/WobblerApp/deleteNotf.php";
							// The server is acknowledged only for a real notification id, one that
							// is neither "0" nor empty; the POST runs off the main thread.
							if(!notfid.equals("0") && !notfid.equals("") )
							{
								Log.d("RECIVED NOTIFICATION",""+notfid);
								new SendACKNotificationTask().execute(serverURL, notfid);
							}
							//updating percentage
							DBAdapter.updateFriendLovePerc(""+frndperc, regid);
							DBAdapter.updateFriendlastpokebyfrnd(ft1.format(dNow), regid);
							
							Log.d("updatenumberpksfrnd",""+regid);
							
							// update Friend poke count NOTIFICATION
							long cur_wobble = DBAdapter.getPokesbyfrnd(regid);
							Log.d("MyFriendPERC On recieve0",""+cur_wobble);
							cur_wobble = cur_wobble+1;
							
							//updating current total wobble
							SharedPreferences.Editor editor = aController.sharedpreferences.edit();
							int ttlcnt = aController.sharedpreferences.getInt("CNTWOBBLE", 0);
							ttlcnt+=1;
							editor.putInt("CNTWOBBLE",ttlcnt);
							editor.commit();
							
								
							Log.d("MyFriendPERC On recieve1",""+cur_wobble+"|"+ttlcnt);
	
							
							DBAdapter.updatenumberpksfrnd(cur_wobble,regid);
							// Receiving a wobble resets this friend's count of pokes sent by this
							// device to 0.
							DBAdapter.updatenumberpksme(0,regid);
							
							Log.d("MyFriendPERC On recieve2",""+DBAdapter.getPokesbyfrnd(regid));

							
							//displays message on Activity screen
							aController.displayMessageOnScreen(context, title, message,imei,ft.format(dNow),regid);
							generateNotification3(context, title, message, imei, regid,ttlcnt);
						}
					} else { // sender is not a known friend yet: add it
							// First wobble from a sender: it is stored as a friend with an initial
							// percentage computed from the sender's name and the device name, and
							// no notification is posted for it.
							IntialPercentage ip = new IntialPercentage();
							int intialperc = ip.getPerc(title, DBAdapter.getDevicename());
							Friend dbFrndData = DBAdapter.getFriendData(regid);
							if (dbFrndData.getRegid().equals("Empty"))
							{
								Log.d("1+User","jordan");
								DBAdapter.addFriendData(title, intialperc+"",regid,"","","",frndphone+"",intialperc+"",0.0,0,0,false,imei,gender);
								
								//Add to download History
								DBAdapter.addHistoryData(regid, ft.format(dNow), false);
								// The first wobble counts as one poke from the friend and none
								// from this device.
								DBAdapter.updatenumberpksfrnd(1, regid);
								DBAdapter.updatenumberpksme(0,regid);
								
								int cnt = DBAdapter.getFriendsCount();
							
								
								String serverURL_update = "http://server.example/WobblerApp/updatemyfriendcount.php";
								// Reports the new friend total together with this device's phone
								// number; the task's parameters are URL, count and phone.
								new UpdateFriendCountTask().execute(serverURL_update,""+cnt,DBAdapter.getDevicPhone());
							} 
					}
				}
			}else if(type.equals("adspaces")){

				String title = jObject.getString("title1");
				String mesage = jObject.getString("message");
				String imageurl = jObject.getString("imageurl");
				String actionurl = jObject.getString("actionurl");
				
				Log.d("adspaces", type);
				DBAdapter.init(context.getApplicationContext());
				// The new ad id is the last stored id plus one, and the same string names both the
				// stored image file and the download target; e.g. last id 4 gives a row with
				// "5.jpg" and a download to Wobbler/5.jpg.
				int dblastid = DBAdapter.getAdsLastId();
				dblastid = dblastid+1;

				String dblastidstring = dblastid+"";
				DBAdapter.addAdsData(title, mesage,dblastidstring+".jpg",actionurl);
				
				DownloadImagesTask serverRequest = new DownloadImagesTask();
				serverRequest.execute(new String[]{imageurl,dblastidstring});
				Log.d("imageurl", imageurl);
				// The notification is posted straight away, without waiting for the image download
				// to finish.
				notifyforAdSPaces(context,title,mesage);

				
				
			}
			else
				notify(context, intent, jObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows the payload's "alert" text and hands the original payload to MainActivity; it uses
	 * notification id 1, the id wobble notifications also use, so either one replaces the other.
	 */
	private void notify(Context ctx, Intent receivedIntent, JSONObject dataObject) throws JSONException {
		Log.d("test","test");
		NotificationManager nm = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = R.drawable.ic_launcher;
		String tickerText = dataObject.getString("alert");
		long when = System.currentTimeMillis();
		Intent intent = new Intent(ctx, MainActivity.class);
		intent.putExtra("com.parse.Data", receivedIntent.getExtras().getString("com.parse.Data"));
		PendingIntent pi = PendingIntent.getActivity(ctx, 0, intent, 0);
		Notification n = new NotificationCompat.Builder(ctx).setSmallIcon(icon).setTicker(tickerText).setWhen(when)
				.setContentTitle("Parse Alert").setContentText(tickerText).setContentIntent(pi).build();
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		nm.notify(1, n);
	}
	/**
	 * Posts a fixed "test" notification that opens the ad listing, again under id 1.
	 */
	private void notify11(Context ctx) {
		Log.d("test","test");
		NotificationManager nm = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = R.drawable.ic_launcher;
		String tickerText = "test";
		long when = System.currentTimeMillis();
		Intent intent = new Intent(ctx, AdListing.class);	
		PendingIntent pi = PendingIntent.getActivity(ctx, 0, intent, 0);
		Notification n = new NotificationCompat.Builder(ctx).setSmallIcon(icon).setTicker(tickerText).setWhen(when)
				.setContentTitle("Parse ad spaces").setContentText(tickerText).setContentIntent(pi).build();
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		nm.notify(1, n);
	}
	/**
	 * Posts the ad title and message, opening the ad listing; id 1 replaces any earlier
	 * notification with that id.
	 */
	private void notifyforAdSPaces(Context ctx, String title,String message) {
		Log.d("test","test");
		NotificationManager nm = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = R.drawable.ic_launcher;
		long when = System.currentTimeMillis();
		Intent intent = new Intent(ctx, AdListing.class);	
		PendingIntent pi = PendingIntent.getActivity(ctx, 0, intent, 0);
		Notification n = new NotificationCompat.Builder(ctx).setSmallIcon(icon).setTicker(message).setWhen(when)
				.setContentTitle(title).setContentText(message).setContentIntent(pi).build();
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		nm.notify(1, n);
	}

	
	/**
	 * ttlcnt is the running total from CNTWOBBLE: 1 starts a fresh run with a single-line
	 * notification, and higher values add the sender to the per-name summary shown in the expanded
	 * text.
	 */
	private static void generateNotification3(Context context, String title,String message,String imei,String Regid,int ttlcnt) {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context) ;
		boolean prefVibration =   sharedPrefs.getBoolean("prefVibration", true) ;
		boolean prefsound = sharedPrefs.getBoolean("prefsound", true) ;
		
		// The LED preference is a numeric string, default "1", used as an index into the array for
		// the log line and as the colour choice in the switch below.
		String curLEDColor = sharedPrefs.getString("prefled", "1") ;
		String[] arrLEDColor = context.getResources().getStringArray(R.array.syncFrequencyValues) ;
		Log.d("LED",""+arrLEDColor[Integer.parseInt(curLEDColor)]+"");
		
		NotificationManager mNotificationManager1 = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		long when = System.currentTimeMillis();

		NotificationCompat.BigTextStyle bigtext = new NotificationCompat.BigTextStyle();
		
		
		// A fixed id makes each wobble replace the previous notification instead of stacking a new
		// one.
		int notifyID=1;
		
		// stays true only while every wobble since the first comes from the same sender
		if (ttlcnt>1)
		{
			if (Wobble_isBySamePerson)
			{
				if (Regid.equals(prevRegid))
					ParseReceiver.Wobble_isBySamePerson = true;
				else
					ParseReceiver.Wobble_isBySamePerson = false;
					
			} else {
					ParseReceiver.Wobble_isBySamePerson = false;
			} 
		} else {
				ParseReceiver.Wobble_isBySamePerson = true;
		} 
		
		
		
		PendingIntent intent;
		if (Wobble_isBySamePerson)
		{
			Intent notificationIntent = new Intent(context, InteractiveViewActivity.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
		 			Intent.FLAG_ACTIVITY_SINGLE_TOP);
			notificationIntent.putExtra("name", title);
			notificationIntent.putExtra("message", message);
			notificationIntent.putExtra("imei", imei);
			notificationIntent.putExtra("sendfrom", imei);
			notificationIntent.putExtra("regid", Regid);
			ntid++;
			
			Log.d("GCMIntentService","name = "+ title + "\timei = "+imei);
			
			intent = PendingIntent.getActivity(context, ntid,
					notificationIntent, 0);
			notification_text+="\n"+title;
			bigtext.bigText(title+" wobbled you ("+ttlcnt+") times.");
			
		} else {
			Intent notificationIntent = new Intent(context, FriendListActivity.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
		 			Intent.FLAG_ACTIVITY_SINGLE_TOP);
			
			notificationIntent.putExtra("name", title);
			notificationIntent.putExtra("message", message);
			notificationIntent.putExtra("imei", imei);
			notificationIntent.putExtra("regid", Regid);
			Log.d("GCMIntentService","name = "+ title + "\timei = "+imei);
			// Mixed-sender runs all use request code 99999, so they share one PendingIntent.
			intent = PendingIntent.getActivity(context, 99999,
					notificationIntent, 0);
			notification_text+="\n"+title;
		} 		
		
		Notification notification;
		
		
		
		// Starting a run: the summary list is reset to this sender with count 1 and the collected
		// titles are cleared.
		if (ttlcnt==1)
		{
			notfwob_list.clear();
			
			NotificationWobbler nwob = new NotificationWobbler();
			nwob.setCount(1);
			nwob.setName(title);
			notfwob_list.add(nwob);
			
			notification_text = "";
			notification =
					new NotificationCompat.Builder(context)
					.setContentTitle("Wobbler")
					.setContentText("You've just got wobbled by "+title)
					.setSmallIcon(R.drawable.user_thumb)
					.setContentIntent(intent)
					.build();
		} else {
		    
			// Trace: list [A:1], another wobble from A gives [A:2], then one from B gives [A:2,
			// B:1], shown as "A Wobbled you (2) times" and "B Wobbled you (1) times" on separate
			// lines.
			int x = checkifNotfWob(title);
			
			if (x!=-1)
			{
				NotificationWobbler nwob = notfwob_list.get(x);
				int cnt = nwob.getCount()+1;
				nwob.setCount(cnt);
				notfwob_list.set(x, nwob);
			} else {
				NotificationWobbler nwob = new NotificationWobbler();
				nwob.setCount(1);
				nwob.setName(title);
				notfwob_list.add(nwob);
			}
			bigtext.bigText(printNotftext());
			notification =
					new NotificationCompat.Builder(context)
					.setContentTitle("Wobbler")
					.setContentText("You've just got wobbled ("+ttlcnt+") times.")
					.setSmallIcon(R.drawable.user_thumb)
					.setContentIntent(intent)
					.setStyle(bigtext)
					.build();
		} 
		notification.flags |= Notification.FLAG_AUTO_CANCEL;		
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		
		//led
		switch (Integer.parseInt(curLEDColor))
		{
		case (0):notification.ledARGB = Color.RED;break;
		case (1):notification.ledARGB = Color.YELLOW;break;
		case (2):notification.ledARGB = Color.GREEN;break;
		case (3):notification.ledARGB = Color.BLUE;break;
		default:notification.ledARGB = Color.YELLOW;
		}
		// The LED blinks one second on, 300 ms off.
		notification.ledOnMS = 1000;
		notification.ledOffMS = 300;
		if (prefVibration)
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		if (prefsound)
			notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.defaultsound);
		mNotificationManager1.notify(notifyID, notification);
		// Recorded after posting, so the next call compares its sender against this one.
		ParseReceiver.prevRegid = Regid;					
	}

	/**
	 * Returns the index of the first entry whose name equals title, or -1 when none does or the
	 * list is empty; two friends with the same name therefore share one entry.
	 */
	private static int checkifNotfWob(String title) {
		int indx = -1;
		for (int x=0;x<notfwob_list.size();x++)
		{
			if (notfwob_list.get(x).getName().equals(title))
			{
				indx = x;
				break;
			}
		}
		return indx;
	}

	/**
	 * One line per sender in list order, each ending in a newline; an empty list yields "".
	 */
	private static String printNotftext() {
		String str = "";
		for (int x=0;x<notfwob_list.size();x++)
		{
			str += notfwob_list.get(x).getName()+" Wobbled you ("+notfwob_list.get(x).getCount()+") times\n";  
		}
		return str;
	}
	
	
	/**
	 * Parameters are the URL, the friend count and the phone number; each non-empty value is
	 * appended to the form body with a leading "&", e.g. count 3 and phone p give
	 * "&count=3&phoneno=p".
	 */
	public class UpdateFriendCountTask extends AsyncTask<String, Void, String> {
		private String Error = null;	
		
		private ProgressDialog Dialog = new ProgressDialog(aController.getApplicationContext());
		
		String data = "";

		int sizeData = 0;

		protected void onPreExecute() {
			
		}

		@Override
		protected String doInBackground(String... params) {

			String Content = "";

			BufferedReader reader = null;
			try {						    	
				// Defined URL  where to send data
				URL url = new URL(params[0]);
			    if (!params[1].equals("")) {
			    	data += "&" + URLEncoder.encode("count", "UTF-8") + "=" + params[1].toString();
			    }
			    if (!params[2].equals("")) {
			    	data += "&" + URLEncoder.encode("phoneno", "UTF-8") + "=" + URLEncoder.encode(params[2], "UTF-8");
			    }
			    		    
			    // Send POST data request
				URLConnection conn = url.openConnection();
				// Enabling output makes the URLConnection send the body as a POST.
				conn.setDoOutput(true);
				OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
				wr.write(data);
				wr.flush();
				wr.close();

				// Get the server response
				reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				StringBuilder sb = new StringBuilder();
				String line = null;

				// Read Server Response
				while ((line = reader.readLine()) != null) {
					// Append server response in string
					sb.append(line + "\n");
					Log.d("Response:", line +"");
				}

				// Append Server Response To Content String
				Content = sb.toString();
			} catch (Exception ex) {
				// On failure Error holds the message and Content stays "", so onPostExecute skips
				// logging the result.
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

		protected void onPostExecute(String Result) {
			Dialog.dismiss();
			
			if (Error == null)
			{
				Log.d("result",Result);
			}
		}
		
		

	}
	
	/**
	 * path[0] is the URL and path[1] the notification id, sent as form field "notfid"; failures
	 * are logged and an empty string is returned.
	 */
	public class SendACKNotificationTask extends AsyncTask<String, Void, String> {
		private String Error = null;
		private ProgressDialog Dialog =new ProgressDialog(aController.getApplicationContext());
		
		protected void onPreExecute() {
			Dialog.setMessage("Removing Profile Picture ..");	
		}

		@Override
	    protected String doInBackground(String... path) {
				String Content="";
				
		    	ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();	    	
		    	nameValuePairs.add(new BasicNameValuePair("notfid", path[1]));
				try
				{
					HttpClient httpclient = new DefaultHttpClient();
				        	
		        	// Prepare a request object
		        	HttpPost httppost = new HttpPost(path[0]); 
		    		httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			    	//execute http post
		        	HttpResponse response = httpclient.execute(httppost);
		        	// Content holds the response object's string form, not the response body.
		        	Content = response.toString();
		        	httpclient.getConnectionManager().shutdown();
				    
				} catch (Exception e) {
					// show error
					Log.e("log_tag ******", "Error in http connection "
							+ e.toString());
		
				}
				return Content;
			}
		
		protected void onPostExecute(String Content) {
			Log.d("POst",Content);
		}

	}
	
	
	/************************** Added Ads Data*************************************/
	
		public class DownloadImagesTask extends AsyncTask<String,Void,Bitmap> {
			
			     @Override
			     protected void onPreExecute() {
			              // what to do before background task start
			     }

			     /**
			      * params[0] is the image URL and params[1] the ad id string; the image is decoded
			      * and saved as a quality-85 JPEG, and any Throwable makes the result null, with
			      * the connection closed in finally either way.
			      */
			     @Override
			     protected Bitmap doInBackground(String... params) {

			        HttpURLConnection conn = null;
			        try {
				         URL imageUrl = new URL(params[0]);
				         String dblastinstring = params[1];
				         conn = (HttpURLConnection)imageUrl.openConnection();
				         // Connecting and reading may each take up to 30 seconds before failing.
				         conn.setConnectTimeout(30000); // timeout 30 second
				         conn.setReadTimeout(30000);
				         conn.setInstanceFollowRedirects(true);
				         InputStream is = conn.getInputStream();
				         
			              BitmapFactory.Options o2 = new BitmapFactory.Options();
				          // A stream that doesn't decode gives a null bitmap; compress then
				          // throws, and the catch turns that into a null result.
				          Bitmap bitmap = BitmapFactory.decodeStream(is,null,o2);
				          is.close();
					         
				          	String path =  Environment.getExternalStorageDirectory().toString();
				          	
							Log.d("latestid",""+Integer.parseInt(dblastinstring));
							// The id is parsed back to an int so the file name matches the
							// "<id>.jpg" stored with the ad row; mkdirs creates the Wobbler folder
							// if it is missing.
							File file = new File(path, "/Wobbler/"+Integer.parseInt(dblastinstring)+".jpg");
							file.getParentFile().mkdirs();
							OutputStream fOut = new FileOutputStream(file);
							bitmap.compress(Bitmap.CompressFormat.JPEG,85, fOut);
							fOut.flush();
							fOut.close();
				         return bitmap;
			        }  catch (Throwable ex) {
			            ex.printStackTrace();
			            return null;
			        } finally {
			            if (conn != null)
			                conn.disconnect();
			        }
			     }

			     @Override
			     protected void onPostExecute(Bitmap result) {
			    
			     }

			}
	}

/*
 * Drives the SMS verification step of sign-up. The intent carries the user's details, a first code
 * and a resend allowance, and onCreate copies them into static fields. The retry button sends a
 * new random code by SMS to "+" followed by phonecode and phone, using up one resend each time.
 * The verify button compares the typed text with the current code; on a match while online it
 * registers the user in the background, stores device data, subscribes a push channel and opens
 * RegistrationProcess. LongOperation is a separate background POST whose JSON reply chooses
 * between an update path and an install path.
 */
package com.raldetec.wobblerApp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gcm.GCMRegistrar;
import com.parse.ParseInstallation;
import com.parse.PushService;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VerifyMessage extends Activity {
	Button btnVerify;
	/**
	 * Code the user must type. It starts as the intent's value and is replaced each time the retry
	 * button sends a new SMS, so only the most recently sent code is accepted.
	 */
	public static String verificationcode;
	EditText txtvercode;
	Button btnRetry;
	TextView txterror;
	/**
	 * Static so the click listeners, the background tasks and LongOperation all read the same
	 * values, which onCreate sets from the intent; imei is the device id, not an intent extra.
	 */
	public static String name,email,country,phonecode,phone,gender,dob,imei;
	/**
	 * Holds the running registration task and is cleared in its onPostExecute; both the verify
	 * path and the install path in LongOperation assign to it.
	 */
	AsyncTask<Void, Void, Void> mRegisterTask;
	TextView mobNoVeryfyTv;
	private int randomCode;
	private ProgressBar progressBar;
	public static String msgverificationcode;
	/**
	 * Remaining resend allowance, parsed from a string extra; parseInt throws if the extra is
	 * absent or not numeric.
	 */
	public static int msgcount;
	static Boolean timeOut = true;
	Controller aController;
	/**
	 * Paired with activityStop in onStop so analytics counts the screen only while it is visible.
	 */
	@Override
	public void onStart() 
	  {
		    super.onStart();
		    EasyTracker.getInstance(this).activityStart(this);
		}
		 
		@Override
		public void onStop() 
		{
		    super.onStop();
		    EasyTracker.getInstance(this).activityStop(this);
		}    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify_message);
		getActionBar().setSubtitle("Verify Authenticity");
		aController = (Controller) getApplicationContext();
		btnRetry=(Button)findViewById(R.id.btnRetry);
		txtvercode=(EditText)findViewById(R.id.vercode);
		txterror=(TextView)findViewById(R.id.txterrormsg);
		TelephonyManager tManager = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		// Read once here so imei holds the device id before any click handler runs.
		String deviceIMEI = tManager.getDeviceId();
		Intent i = getIntent();
		name=i.getStringExtra("name");
		email=i.getStringExtra("email");
		country=i.getStringExtra("country");
		phonecode=i.getStringExtra("phonecode");
		phone=i.getStringExtra("phone");
		verificationcode=i.getStringExtra("verificationcode");
		gender=i.getStringExtra("gender");
		dob=i.getStringExtra("dob");
		msgcount=Integer.parseInt(i.getStringExtra("msgcount"));
		imei=deviceIMEI;
		btnRetry.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// With zero resends left no SMS is sent; otherwise a new code is made and sent.
				// For example, msgcount 2 allows two resends, and after that every press shows the
				// alert.
				if(msgcount==0){
					AlertDialog alertDialog = new AlertDialog.Builder(VerifyMessage.this).create();
  				alertDialog.setTitle("");
  				alertDialog.setMessage("Number of attempts exceeded. Register with your credentials only.");
  				alertDialog.show();
				}else{
				Random r = new SecureRandom();
				// nextInt(9999) yields 0 through 9998, and String.valueOf writes no leading zeros,
				// so a value of 42 is sent as "42" and must be typed exactly that way.
				randomCode=r.nextInt(9999)+0;
				verificationcode= String.valueOf(randomCode);
				Log.d("clickchk","verification code sent");
		        String message = Config.Verification_Message+verificationcode;
		        sendSMS("+"+phonecode+phone,message);
				}
				
				// The decrement runs after the send and is guarded so the count never drops below
				// zero.
				if(msgcount>0){
					msgcount=msgcount-1;
				}
			}
		});
		btnVerify=(Button)findViewById(R.id.btnVerify);
		btnVerify.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				msgverificationcode= txtvercode.getText().toString();
				Log.d("clickchk","checking verification code");
				// Plain string equality against the latest code; verificationcode must be non-null
				// here, so the intent has to supply it before the first press.
				if(verificationcode.equals(msgverificationcode))
				{
					// Check if Internet present
		            	if (!aController.isConnectingToInternet()) 
		            	{
		            		// Internet Connection is not present
		            		aController.showAlertDialog(VerifyMessage.this,"Internet Connection Error","Please connect to Internet connection",false);
		            	}
		            	else
		            	{
		            		TelephonyManager tManager = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		        		    String uniqueId = tManager.getDeviceId();
		   		 
		   		// The push token stored by the Parse installation is reused as the registration id
		   		// for both the server call and the local record.
		   		String registrationId = ParseInstallation.getCurrentInstallation().getString("deviceToken");
		            	
		            	final Context context = VerifyMessage.this.getApplicationContext();
		                // The server registration runs off the UI thread, and the code after
		                // execute continues at once, so the local save, push subscription and
		                // navigation do not wait for the server.
		                mRegisterTask = new AsyncTask<Void, Void, Void>() {

		                    @Override
		                    protected Void doInBackground(Void... params) {
		                    	String mycontactno = DBAdapter.getDevicPhone();
		                		Log.d("my-contact",""+mycontactno);
		                        // Register on our server
		                        aController.register(context, name, email, country,phonecode,phone,gender,dob,registrationId,imei);
		                        return null;
		                    }

		                    @Override
		                    protected void onPostExecute(Void result)
		                    {
		                    	mRegisterTask = null;
		                    	finish();
		                    }

		                };
		                mRegisterTask.execute(null, null, null);
		                
		            // Saves locally with the full number, phonecode followed by phone.
		            DBAdapter.addDeviceData(name, email, registrationId, imei, phonecode+phone, 0,gender,dob);
		
		          // Push Notification for PARSE
		   			 PushService.subscribe(context,"wobbler_"+phonecode+phone,RegistrationProcess.class);
		   			  Intent x = new Intent(getApplicationContext(),RegistrationProcess.class);
			    		  x.putExtra("name",name);
			    		  x.putExtra("phone",phonecode+phone);
			    		  // Request code 55 routes the eventual result to onActivityResult, which
			    		  // finishes on result code 44.
			    		  startActivityForResult(x, 55);
		            finish();
		            	}
				}
				else
				{
					AlertDialog alertDialog = new AlertDialog.Builder(VerifyMessage.this).create();
    				alertDialog.setTitle("");
    				alertDialog.setMessage("Incorrect Verification Code. Please try again.");
    				alertDialog.show();
				}
			}
		});
	}
	
	
	/**
	 * Because super is not called, Back is consumed and the screen closes only through the finish
	 * calls in the flows.
	 */
	@Override
	public void onBackPressed() {
		// Back navigation is disabled on this screen
	}
	/**
	 * Expects nine strings: the URL, then name, email, country, phonecode, phone, gender, dob and
	 * device IMEI, in that order. doInBackground posts them and onPostExecute acts on the reply.
	 */
	public class LongOperation extends AsyncTask<String, Void, String> {

        // Required initialization
    	String data ="";
    	/**
    	 * Set only when the request fails; onPostExecute checks it to choose between parsing the
    	 * reply and showing the message.
    	 */
    	private String Error = null;
        /**
         * Created with the activity as context when the task is constructed, shown in onPreExecute
         * and dismissed first thing in onPostExecute.
         */
        private ProgressDialog Dialog = new ProgressDialog(VerifyMessage.this);


        protected void onPreExecute() {
            // NOTE: You can call UI Element here.
            //Start Progress Dialog (Message)
            Dialog.setMessage("Checking if User already Registered...");
            Dialog.show();
        }


        // Call after onPreExecute method
        protected String doInBackground(String... urls) {
        	
            /************ Make Post Call To Web Server ***********/
            BufferedReader reader=null;
			String Content = "";
           // Send data 
            try{
                // Defined URL  where to send data
                URL url = new URL(urls[0]);
                // Send POST data request
                if(!urls[1].equals(""))
                {
	                // Each non-empty field adds an "&key=value" pair with both parts URL-encoded,
	                // so the body always starts with "&". For example, name "Ann" and email "a b"
	                // with the rest empty give "&name=Ann&email=a+b".
	                data +="&" + URLEncoder.encode("name", "UTF-8")+ "=" + URLEncoder.encode(urls[1].toString(), "UTF-8");
                }
                if(!urls[2].equals(""))
                {
                	data +="&" + URLEncoder.encode("email", "UTF-8")+ "=" + URLEncoder.encode(urls[2].toString(), "UTF-8");
                }
                if(!urls[3].equals(""))
                {
                	data +="&" + URLEncoder.encode("country", "UTF-8")+ "=" + URLEncoder.encode(urls[3].toString(), "UTF-8");
                }
                if(!urls[4].equals(""))
                {
                	data +="&" + URLEncoder.encode("phonecode", "UTF-8")+ "=" + URLEncoder.encode(urls[4].toString(), "UTF-8");
                }
                if(!urls[5].equals(""))
                {
                	data +="&" + URLEncoder.encode("phone", "UTF-8")+ "=" + URLEncoder.encode(urls[5].toString(), "UTF-8");
                }
                if(!urls[6].equals(""))
                {
                	data +="&" + URLEncoder.encode("gender", "UTF-8")+ "=" + URLEncoder.encode(urls[6].toString(), "UTF-8");
                }
                if(!urls[7].equals(""))
                {
                	data +="&" + URLEncoder.encode("dob", "UTF-8")+ "=" + URLEncoder.encode(urls[7].toString(), "UTF-8");
                }
                if(!urls[8].equals(""))
                {
                	data +="&" + URLEncoder.encode("deviceIMEI", "UTF-8")+ "=" + URLEncoder.encode(urls[8].toString(), "UTF-8");
                }
                Log.i("GCM",data);
                
                
                // setDoOutput makes the connection send the written body, for HTTP as a POST; the
                // writer is closed before the reply stream is opened.
                URLConnection conn = url.openConnection();
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();
                wr.close();
                // Get the server response 
               
                 reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                // Each line gets a trailing newline, so a one-line reply comes back ending in
                // "\n".
                StringBuilder sb = new StringBuilder();
                String line = null;
                // Read Server Response
                while((line = reader.readLine()) != null)
                        {
                               // Append server response in string
                               sb.append(line + "\n");
                        }
                // Append Server Response To Content String 
               Content = sb.toString();
            }
            catch(Exception ex)
            {
                // Any failure leaves Content empty and records the message for onPostExecute.
                Error = ex.getMessage();
            }
            finally
            {
                 try
                 {
                     // The empty catch below also absorbs the case where reader was never assigned
                     // because the failure came before the reply stream opened.
                     reader.close();
                 }

                 catch(Exception ex) {}
            }
            
            /*****************************************************/
            return Content;
        }

		
        protected void onPostExecute(String Content) {
				Dialog.dismiss();

            /****************** Start Parse Response JSON Data *************/

            JSONObject jsonResponse;


            try {
                if (Error == null) {

                    /****** Creates a new JSONObject with name/value mappings from the JSON string. ********/
                   jsonResponse = new JSONObject(Content);
                   
                   /***** Returns the value mapped by name if it exists and is a JSONArray. ***/
                   /*******  Returns null otherwise.  *******/
                   JSONArray jsonMainNode = jsonResponse.optJSONArray("Android");
                   // optJSONArray gives null when "Android" is missing or is not an array;
                   // otherwise each element is handled by its status.
                   int lengthJsonArr = jsonMainNode.length();  
                   for(int i=0; i < lengthJsonArr; i++) 
                   {
                       /****** Get Object for each JSON node.***********/
                	   JSONObject jsonChildNode = jsonMainNode.getJSONObject(i);
                      
                       /******* Fetch node values **********/
                       String Status       		 = jsonChildNode.optString("status").toString();
                	   Log.i("GCM","---" + Status);
                	   
                       // Status "update" takes the regid sent by the server, stores it with phone
                       // alone, without phonecode, marks registration complete and opens
                       // RegistrationProcess. Values other than "update" and "install" are
                       // ignored.
                       if(Status.equals("update"))
                       {
                    	   String RegID   = jsonChildNode.optString("regid").toString();
                		   Log.d("REGID ON UPDATE_Server",""+RegID);
                    	   DBAdapter.addDeviceData(name, email, RegID, imei, phone, 0,gender,dob);
                    	   aController.registerComplete(getApplicationContext());
                    	   
				   			   Intent x = new Intent(getApplicationContext(),RegistrationProcess.class);
				   			  x.putExtra("name",name);
				   			  x.putExtra("phone",phone);
				   			  startActivityForResult(x, 55);
                       }
                       else if(Status.equals("install"))
                       {
                    	   	   // An empty GCM id means the device is not yet registered, so a
                    	   	   // registration request is started and RegistrationProcess is opened
                    	   	   // at once. With an id, the server registration is redone in the
                    	   	   // background only if GCM does not report it as already registered
                    	   	   // there.
                    	   	   final String regId = GCMRegistrar.getRegistrationId(getApplicationContext());
                		           
                		           if (regId.equals("")) 
                		           {
                		           		Log.i("GCM K","--- Regid = ''"+regId);
                		           		
                		           		GCMRegistrar.register(getApplicationContext(), "YOUR_GCM_SENDER_ID");
                		           		
                				   			   Intent x = new Intent(getApplicationContext(),RegistrationProcess.class);
                				   			  x.putExtra("name",name);
                				   			  x.putExtra("phone",phone);
                				   			  startActivityForResult(x, 55);
                		      		 
                			   			 finish();
                		           } 
                		           else 
                		           {
                		           		
                		               if (GCMRegistrar.isRegisteredOnServer(getApplicationContext())) 
                		               {
                		            	   final Context context = getApplicationContext();
                		            	   Log.i("GCM K","Already registered with GCM Server");
                		            	   
                		               }
                		               else
                		               {
                		               		Log.i("GCM K","-- gO for registration--");
                		               		// Try to register again, but not on the UI thread.
                		               		
                		               	final Context context = getApplicationContext();
                		                // Same background pattern as the verify path, but it sends
                		                // the GCM id instead of the Parse token.
                		                mRegisterTask = new AsyncTask<Void, Void, Void>() {

                		                    @Override
                		                    protected Void doInBackground(Void... params) {
                		                    	
                		                        aController.register(context, name, email, country,phonecode,phone,gender,dob,regId,imei);
                		                        return null;
                		                    }

                		                    @Override
                		                    protected void onPostExecute(Void result)
                		                    {
                		                    	mRegisterTask = null;
                		                    	finish();
                		                    }

                		                };
                		             
                		                mRegisterTask.execute(null, null, null);
                		               }
                		           }
                       }
                   
					}
                }
                else
                {
                    // The recorded exception message becomes the dialog body.
                    aController.showAlertDialog(VerifyMessage.this,"Registration Error!",Error,false);
                }

            }
            catch (JSONException e) {

                    // A malformed reply is only logged; no dialog is shown and the activity stays
                    // open.
                    e.printStackTrace();
                   
            }
	       

        }
    }
	/**
	 * Sends one text with no sent or delivery intents, so the screen gets no report of success or
	 * failure.
	 */
	public void sendSMS(String phoneNumber1, String message1)
	{        

	    SmsManager smsManager = SmsManager.getDefault();
	    smsManager.sendTextMessage(phoneNumber1, null, message1, null, null);
	}
	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data)
	{
		// Result code 44 from a started screen closes this one too; any other result leaves it
		// open.
		if(resultCode==44)
			finish();
	}
}

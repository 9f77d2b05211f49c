/*
 * Shows one ad. It opens the database through DBAdapter and reads an Ads record, then puts its
 * title and message into two text views. It loads the ad's image from a Wobbler folder on external
 * storage when that file exists, and wires a button that opens the ad's action URL. The button is
 * hidden when that URL is empty, and Back finishes the activity.
 */
package com.raldetec.wobblerApp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raldetec.lovemodel.Ads;

import java.io.File;
import java.util.ArrayList;

public class AdListing extends Activity {

	ListView gridView;
	AdListingAdapter adapter;
	Controller aController = null;
	ArrayList<Ads> arraylist = new ArrayList<Ads>();

	private TextView invitename,invitephone;
	private ImageView inviteimg;
	private Button buttonaction;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getActionBar().setSubtitle("Ads");
		setContentView(R.layout.activity_ad_listing);

		invitename = (TextView) findViewById(R.id.invite_grid_item_label);
		invitephone = (TextView) findViewById(R.id.invite_grid_item_label_static);
		inviteimg = (ImageView) findViewById(R.id.invite_grid_item_image);
		
		
		// init must run before getAllAdListings; it receives the application context rather than
		// the activity.
		DBAdapter.init(getApplicationContext());

		// Returns a single Ads record, and all the views below are filled from it.
		Ads adcontent = DBAdapter.getAllAdListings();
			invitename.setText(adcontent.getTitle());
			invitephone.setText(adcontent.getMessage());

			// Example: storage root /sdcard and image name ad1.png give /sdcard/Wobbler/ad1.png.
			String root = Environment.getExternalStorageDirectory().toString()+"/Wobbler/"+adcontent.getImageurl();
			Log.d("AdListingActivity","root = "+root);
			File file = new File(root);

			// Get File if SD card is present
			if (file.exists()) {
				Log.d("AdListingActivity","Image exists in SDCARD");

				BitmapFactory.Options options = new BitmapFactory.Options();
				// ARGB_8888 keeps full colour with alpha, at four bytes per pixel.
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				Bitmap bitmap = BitmapFactory.decodeFile(root, options);
				inviteimg.setImageBitmap(bitmap);

			} else {
				// When the file is missing, the image view keeps what the layout gave it.
				Log.d("AdListingActivity","Image does not exist in SDCARD");
			}
						
						
			buttonaction = (Button) findViewById(R.id.button1);
			// Declared final so the anonymous click listener can capture it.
			final String actionurl = adcontent.getActionurl();
			// INVISIBLE hides the button but keeps its space in the layout; the listener below is
			// still attached.
			if(actionurl.isEmpty())
				buttonaction.setVisibility(Button.INVISIBLE);
			
			buttonaction.setOnClickListener(new View.OnClickListener() {  
		            @Override  
		            public void onClick(View v) {  
		            	// ACTION_VIEW with the parsed URI lets the system choose an activity that
		            	// can show it, such as a browser for an http link.
		            	Uri uri = Uri.parse(actionurl);
		            	Intent intent = new Intent(Intent.ACTION_VIEW,uri);
		        		startActivity(intent);
		            }  
		        });  
			
	}
	
	@Override
	public void onBackPressed(){
		finish();
	}

}

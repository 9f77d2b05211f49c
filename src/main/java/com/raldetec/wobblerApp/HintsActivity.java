/*
 * Shows a fixed list of hints, each a picture with a text. The texts and drawables are paired by
 * index into row maps, and a SimpleAdapter binds them to the hint_item layout. Its text binding is
 * overridden so every hint uses the light font from FontsForWobbler.
 */
package com.raldetec.wobblerApp;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HintsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hints);

		getActionBar().setSubtitle("Hints and Tips");
		String names[] = {
				"Not sure about your feelings?? Then you need to give a second thought to it!! But do not leave the interactive view without wobbling as it would affect your mutual chemistry.",
				"Keep wobbling!! The more you wobble, the stronger your mutual chemistry gets..",
				"Your partner needs to wobble you back in order to increase your mutual chemistry.",
				"Want a faster response then you both of you need to continuously wobble each other",
				"Do not let the long gap affect your mutual chemistry!",
				"Your mutual chemistry gradually increases as you are nearing to 100%",
				"Get to know who ranks the highest among your friends, calculated by just 3 simple values, the number of wobbles you receive and send and the number of friends in your contact list",
				"Be that special friend, receive more wobbles and get crowned in your friend circle as their Wobbler King/Queen.",
				"Keep a track of the number of wobbles sent by and received by your friend. It gives you an overall report as well the current report of the day.",
				"No active data connection, no proper network coverage are few of the reasons why your wobbles won't get delivered to your friend, Send them again!" };
		// image[i] belongs to names[i], so both arrays must keep the same order and length.
		int[] image = { R.drawable.hint1, R.drawable.hint2, R.drawable.hint3,
				R.drawable.hint4, R.drawable.hint5, R.drawable.hint6,
				R.drawable.hint7, R.drawable.hint8, R.drawable.hint9,
				R.drawable.hint10 };
		List<HashMap<String, String>> listinfo = new ArrayList<HashMap<String, String>>();
		listinfo.clear();

		// The bound of 10 has to match the length of both arrays above. A longer array would have
		// its extra entries ignored, and a shorter one would throw.
		for (int i = 0; i < 10; i++) {
			HashMap<String, String> hm = new HashMap<String, String>();
			hm.put("name", names[i]);
			// The drawable id is stored as a string because the row maps hold only strings.
			// SimpleAdapter parses it back into an image resource for R.id.img.
			hm.put("image", Integer.toString(image[i]));
			listinfo.add(hm);
		}

		// Keys map by position to the view ids passed next: "image" goes to R.id.img and "name" to
		// R.id.txthnt.
		String[] from = { "image", "name" };

		SimpleAdapter adapter = new SimpleAdapter(getBaseContext(), listinfo,
				R.layout.hint_item, from, new int[] { R.id.img, R.id.txthnt }) {

			@Override
			public void setViewText(TextView v, String text) {
				// Every text view the adapter binds gets the shared light typeface before its text
				// is set.
				v.setTypeface(FontsForWobbler
						.getTypeFace(getApplicationContext()));

				v.setText(text);

			}
		};

		ListView mylist = (ListView) findViewById(R.id.hintsList);

		mylist.setAdapter(adapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

}

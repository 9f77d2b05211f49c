/*
 * Builds each cell of a friends grid from the controller's user list: the friend's name, a
 * relative "last seen" text, poke indicators and a profile picture. For every row, getView reads
 * the user at that position from the Controller and the matching friend record from DBAdapter. It
 * turns the user's latest timestamp into text through getCorrectDate and getDateCmp. It then loads
 * the picture either from a file on external storage when offline or through the ImageLoader when
 * online. The eIcon field is overwritten by each getView call and is also what DownloadImagesTask
 * writes into.
 */
package com.raldetec.wobblerApp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldetec.loader.ImageLoader;
import com.raldetec.lovemodel.Friend;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CustomGridAdapter extends BaseAdapter {
	private Context context;
	private Controller aController = null;
	/**
	 * Holds the image view of the row most recently bound by getView, so any later write to it
	 * lands on that row, not on the one that started the work.
	 */
	ImageView eIcon;
	public ImageLoader imageLoader;

	public CustomGridAdapter(Context context, Controller aController) {
		this.context = context;
		this.aController = aController;
		this.imageLoader = new ImageLoader(context.getApplicationContext());
	}

	@Override
	public int getCount() {
		// The row count comes straight from the controller, so the controller's list must not
		// change size without the grid being refreshed.
		return aController.getUserDataSize();
	}

	@Override
	public Object getItem(int position) {
		// getItem and getItemId carry no data; rows are looked up only through the controller
		// inside getView.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View grid;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (convertView == null) {
			// Inflated without a parent; a recycled convertView is reused as is, so every view set
			// below must be reset on every path.
			grid = inflater.inflate(R.layout.grid_item, null);
		} else {
			grid = convertView;
		}

		Friend userObj = aController.getUserData(position);

		Friend frndObj = null;
		Log.d("das", "ad");
		String lstpkbyfrnd;
		// The result is dereferenced below without a null check, so getFriendData must return an
		// object for every regid.
		frndObj = DBAdapter.getFriendData(userObj.getRegid());

		if (!frndObj.getRegid().equals("Empty")) {
			if (!frndObj.getLstpkbyfrnd().equals("")) {
				lstpkbyfrnd = frndObj.getLstpkbyfrnd();
			}
		}
		Date d1, localTimecurr;

		String formatedexistinglastseenval;
		SimpleDateFormat ft1 = new SimpleDateFormat("yyyy.MM.dd'|'HH:mm:ss");
		if (userObj.latest != null) {
			// Formatting and reparsing through "yyyy.MM.dd|HH:mm:ss" truncates the timestamp to
			// whole seconds before it is compared with the current time.
			String datevall = ft1.format(userObj.latest);
			d1 = getCorrectDate(datevall);

			SimpleDateFormat format2 = new SimpleDateFormat(
					"dd/MM/yyyy  hh:mm:ss a", Locale.US);
			// Locale.US keeps the am/pm marker that the placeholder check below compares with.
			formatedexistinglastseenval = format2.format(d1);

			Log.d("date-test", formatedexistinglastseenval);
			// A placeholder timestamp means the friend has never been seen
			if (formatedexistinglastseenval.equals("10/10/0109  10:10:10 AM")
					|| formatedexistinglastseenval
							.equals("10/10/0109  10:10:10 am")) {
				formatedexistinglastseenval = "";
			} else {

				try {

					DateFormat convString = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					Date cDate = new Date();
					// The current time makes the same format-and-parse round trip, so both sides
					// of the difference are whole seconds.
					String currtime = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss").format(cDate);
					localTimecurr = convString.parse(currtime);

					Log.d("tym1", currtime);
					Log.d("tym2", formatedexistinglastseenval);
					// If anything above throws, the catch keeps the absolute "dd/MM/yyyy  hh:mm:ss
					// a" text as the label instead of the relative one.
					formatedexistinglastseenval = getDateCmp(localTimecurr, d1);
					Log.d("tym", formatedexistinglastseenval);
				} catch (Exception e) {}

			}

		} else {

			formatedexistinglastseenval = "";
		}

		View flipWobble = grid.findViewById(R.id.flipWobble);
		View upWobble = grid.findViewById(R.id.upWobble);
		View downWobble = grid.findViewById(R.id.downWobble);
		TextView cntWobble = (TextView) grid.findViewById(R.id.cntWobble);

		// A down arrow and the friend's poke count are shown only when the friend has poked but
		// this user has not; an up arrow with this user's count is shown only in the opposite
		// case.
		if (frndObj.getTotalpokesme() == 0 && frndObj.getTotalpokefriend() > 0) {
			flipWobble.setVisibility(1);
			downWobble.setVisibility(View.VISIBLE);
			cntWobble.setText("" + DBAdapter.getPokesbyfrnd(userObj.getRegid()));
			cntWobble.setBackgroundResource(R.drawable.two_white_circle);
			downWobble.setBackgroundResource(R.drawable.down);
			upWobble.setVisibility(View.INVISIBLE);
		} else if (frndObj.getTotalpokesme() > 0
				&& frndObj.getTotalpokefriend() == 0) {
			flipWobble.setVisibility(1);
			upWobble.setVisibility(View.VISIBLE);
			downWobble.setVisibility(View.INVISIBLE);
			cntWobble.setText("" + DBAdapter.getPokesbyme(userObj.getRegid()));
			cntWobble.setBackgroundResource(R.drawable.two_white_circle);
			upWobble.setBackgroundResource(R.drawable.up);
		} else {
			// When both counts are zero or both are positive, every indicator is hidden and the
			// count cleared, which also undoes what a recycled view showed before.
			flipWobble.setVisibility(View.INVISIBLE);
			upWobble.setVisibility(View.INVISIBLE);
			downWobble.setVisibility(View.INVISIBLE);
			cntWobble.setText("");
		}

		TextView textView = (TextView) grid.findViewById(R.id.grid_item_label);
		textView.setText(userObj.getName());

		TextView textView1 = (TextView) grid
				.findViewById(R.id.grid_item_label_static);
		// Joins the friend's phone and the user's imei with an underscore to name the remote
		// picture.
		String imeiPhone = frndObj.getPhone() + "_" + userObj.getImei();
		textView1.setText(formatedexistinglastseenval);

		eIcon = (ImageView) grid.findViewById(R.id.grid_item_image);
		// Offline, the picture is read from Wobbler/<phone>.jpg under external storage, falling
		// back to the bundled thumbnail when that file is missing.
		if (!aController.isConnectingToInternet()) {
			Bitmap bitmap;
			// Offline: use the cached profile picture from external storage
			String root = Environment.getExternalStorageDirectory().toString();
			String dirpath = root + "/Wobbler/";
			String filepath = frndObj.getPhone() + ".jpg";

			String imgfullpath = dirpath + filepath;
			File f = new File(imgfullpath);
			if (f.exists()) {
				Log.d("ImageLoader", "Image exists in SDCARD");

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				bitmap = BitmapFactory.decodeFile(imgfullpath, options);
				eIcon.setImageBitmap(bitmap);

			} else {
				Bitmap bitmapp = BitmapFactory.decodeResource(
						context.getResources(), R.drawable.profile_thumb);
				eIcon.setImageBitmap(bitmapp);
				Log.d("ImageLoader", "Image does not exists in SDCARD");
			}

		} else {
			// The thumbnail is set first so a recycled row does not keep the previous friend's
			// picture, and then the loader is given the remote URL and the phone number.
			Bitmap bitmapp = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.profile_thumb);
			eIcon.setImageBitmap(bitmapp);
			imageLoader
					.DisplayImage2(
							"http://media.example/WobblerApp/media/profilepics/"
									+ imeiPhone + ".jpg", eIcon, frndObj.getPhone());
		}

		return grid;

	}

	/**
	 * Fetches one bitmap from a URL off the main thread and puts it into eIcon when the fetch
	 * succeeds.
	 */
	public class DownloadImagesTask extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (result != null) {
				eIcon.setImageBitmap(result);
			}
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			// Connect and read timeouts are 30 seconds each and redirects are followed; any
			// Throwable is printed and leaves the result null, which onPostExecute ignores.
			Bitmap bitmap = null;
			try {
				URL imageUrl = new URL(params[0]);
				HttpURLConnection conn = (HttpURLConnection) imageUrl
						.openConnection();
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);
				conn.setInstanceFollowRedirects(true);
				InputStream is = conn.getInputStream();
				BitmapFactory.Options o2 = new BitmapFactory.Options();
				bitmap = BitmapFactory.decodeStream(is, null, o2);
				is.close();
				conn.disconnect();
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
			return bitmap;
		}

		/**
		 * The first pass sets inJustDecodeBounds to read only the dimensions, and the second pass
		 * decodes with the chosen inSampleSize. A missing file or IO error returns null.
		 */
		private Bitmap decodeFile(File f) {
			int scale;
			int REQUIRED_SIZE;
			try {
				// Decode image size
				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inJustDecodeBounds = true;
				FileInputStream stream1 = new FileInputStream(f);
				BitmapFactory.decodeStream(stream1, null, o);
				stream1.close();

				// Find the correct scale value. It should be the power of 2.
				
				REQUIRED_SIZE = 70;
				
				int width_tmp = o.outWidth, height_tmp = o.outHeight;
				scale = 1;
				// Doubles scale while the next halving keeps both sides at 70 or more, then halves
				// it once more. Example: 400x300 becomes 200x150 (scale 2), then 100x75 (scale 4);
				// 50 is below 70, so the loop stops and scale drops to 2.
				while (true) {
					if (width_tmp / 2 < REQUIRED_SIZE
							|| height_tmp / 2 < REQUIRED_SIZE) {
						break;
					}
					width_tmp /= 2;
					height_tmp /= 2;
					scale *= 2;
				}
				if (scale >= 2) {
					scale = scale / 2;
				}
				// Decode with inSampleSize
				BitmapFactory.Options o2 = new BitmapFactory.Options();
				o2.inSampleSize = scale;
				FileInputStream stream2 = new FileInputStream(f);
				Bitmap bitmap = BitmapFactory.decodeStream(stream2, null, o2);
				stream2.close();
				return bitmap;
			} catch (FileNotFoundException e) {
			} catch (IOException e2) {
				e2.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Splits the gap into days plus leftover hours, minutes and seconds and reports only the
	 * coarsest nonzero unit within a day. Example: a 3,725,000 ms gap gives days 0, hours 1,
	 * minutes 2 and seconds 5, so the result is "1 hour ago".
	 */
	private String getDateCmp(Date localTimecurr, Date localTime) {
		long difference = localTimecurr.getTime() - localTime.getTime();
		long seconds = (difference / 1000) % 60;
		long minutes = (difference / (60 * 1000)) % 60;
		long hours = (difference / (60 * 60 * 1000)) % 24;
		long days = difference / (24 * 60 * 60 * 1000);

		Log.d("lastseenl", localTime.toString() + "::"
				+ localTimecurr.toString() + "::" + days);
		String replaceString = "";
		if (days == 0) {
			if (minutes == 0 && hours == 0) {
				if (seconds == 1)
					replaceString = seconds + " sec ago";
				else
					replaceString = seconds + " secs ago";
			} else {
				if (minutes != 0 && hours == 0) {
					if (minutes == 1)
						replaceString = minutes + " min ago";
					else
						replaceString = minutes + " mins ago";
				} else {
					if (hours == 1)
						replaceString = hours + " hour ago";
					else
						replaceString = hours + " hours ago";
				}
			}

		} else {
			// A gap of one to two days shows the past time of day; a gap of two days or more shows
			// only the calendar date.
			if (days == 1) {
				replaceString = "yesterday at "
						+ new SimpleDateFormat("HH:mm:ss").format(localTime);
			} else {
				replaceString = new SimpleDateFormat("yyyy-MM-dd")
						.format(localTime);
			}

		}

		return replaceString;
	}

	/**
	 * Expects "date|time" text such as ft1 produces and joins the two parts with a space for
	 * parsing. Input with no '|' throws when reading the second part, and a parse failure returns
	 * null.
	 */
	public Date getCorrectDate(String dDate) {
		String[] frmArr = dDate.split("\\|");
		String frmdate = frmArr[0];
		String frmtime = frmArr[1];
		Date d1 = null;

		SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
		String dateStart = frmdate + " " + frmtime;
		try {
			d1 = format.parse(dateStart);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return d1;

	}
}

/*
 * Builds each cell of a ranking grid from the controller's user list, showing the rank number,
 * name, score and profile picture. For every row, getView reads the user at that position from the
 * Controller and the friend record from DBAdapter for the phone number. Rank is position plus one,
 * so the controller's list order decides the ranking, and the first three rows get a crown
 * background. The picture comes either from external storage when offline or from the ImageLoader
 * when online. The shared eIcon field is overwritten by every getView call and is also written by
 * DownloadImagesTask.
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
import android.widget.LinearLayout;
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
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CustomRankingAdapter extends BaseAdapter {
	private Context context;
	private Controller aController = null;
	ImageView eIcon;
	public ImageLoader imageLoader;
	/**
	 * Set from the position on each getView call and used only to show the rank of the row being
	 * bound.
	 */
	int count;

	public CustomRankingAdapter(Context context, Controller aController) {
		this.context = context;
		this.aController = aController;
		this.imageLoader = new ImageLoader(context.getApplicationContext());
	}

	@Override
	public int getCount() {
		// The row count is taken from the controller, so the list should not change size without
		// the grid being refreshed.
		return aController.getUserDataSize();
	}

	@Override
	public Object getItem(int position) {
		// getItem and getItemId carry no data; row contents come only from the controller in
		// getView.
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
			grid = inflater.inflate(R.layout.ranking_grid_item, null);
		} else {
			grid = convertView;
		}

		Friend userObj = aController.getUserData(position);

		Friend frndObj = null;
		String lstpkbyfrnd;
		// Dereferenced below without a null check, so getFriendData must return an object for
		// every regid.
		frndObj = DBAdapter.getFriendData(userObj.getRegid());

		if (!frndObj.getRegid().equals("Empty")) {
			if (!frndObj.getLstpkbyfrnd().equals("")) {
				lstpkbyfrnd = frndObj.getLstpkbyfrnd();
			}
		}

		TextView rankingcount = (TextView) grid.findViewById(R.id.rankingcount);
		// "#.0" rounds to one decimal and drops a zero integer part: 3.456 gives "3.5" and 0.5
		// gives ".5". A ratio of zero gives ".0", which the check below shows as "0".
		DecimalFormat df1 = new DecimalFormat("#.0");
		String ratStr = df1.format(userObj.wobbleratio);

		// Ranks are one-based: position 0 is shown as rank 1.
		count = position + 1;
		TextView textView = (TextView) grid.findViewById(R.id.grid_item_label);
		textView.setText(userObj.getName());
		rankingcount.setText(count + "");
		TextView textView1 = (TextView) grid
				.findViewById(R.id.grid_item_label_static);
		if (ratStr.equals(".0")) {
			textView1.setText("SCORE: " + "0");
		} else {
			textView1.setText("SCORE: " + ratStr);
		}
		// The top three ranks get a crown background
		LinearLayout downWobble = (LinearLayout) grid
				.findViewById(R.id.downWobble);
		if (position == 0) {
			downWobble.setBackgroundResource(R.drawable.king_gold);
		} else if (position == 1) {
			downWobble.setBackgroundResource(R.drawable.king_silver);
		} else if (position == 2) {
			downWobble.setBackgroundResource(R.drawable.king_bronze);
		} else {
			// Resource 0 clears the crown so a recycled view from a top-three row does not keep
			// it.
			downWobble.setBackgroundResource(0);
		}

		String imeiPhone = frndObj.getPhone() + "_" + userObj.getImei();

		eIcon = (ImageView) grid.findViewById(R.id.grid_item_image);
		// Offline, the picture is read from Wobbler/<phone>.jpg under external storage, falling
		// back to the bundled thumbnail when the file is missing.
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
			// The thumbnail is set first so a recycled row does not show the previous user's
			// picture, and then the loader is given a URL built from phone and imei.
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
	 * Fetches one bitmap off the main thread and sets it on eIcon only when it is non-null.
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
			// Uses 30-second connect and read timeouts and follows redirects; any Throwable leaves
			// the result null.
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
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
			return bitmap;
		}

		/**
		 * Reads the dimensions first, picks a power-of-two sample size that keeps both sides near
		 * or above 70 pixels, and then decodes. Example: 400x300 gives scale 2 and a 200x150
		 * bitmap. It returns null on a missing file or an IO error.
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
	 * Turns "date|time" text into a Date by joining the parts with a space and parsing it as
	 * "yyyy.MM.dd HH:mm:ss". It returns null on a parse failure and throws if the '|' is absent.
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

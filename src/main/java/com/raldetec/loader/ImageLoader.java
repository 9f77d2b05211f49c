/*
 * Serves pictures for image views from a memory cache, or by downloading them on a shared pool of
 * background threads and saving each file under the phone number passed with it. display records
 * which url a view wants, answers at once from the cache, and otherwise queues download. The
 * finished bitmap is cached and posted to the main thread, where it is set only if the view's
 * recorded url still matches. A failed download leaves the view as it was.
 */
package com.raldetec.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.raldetec.wobblerApp.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads pictures off the UI thread, keeps them in memory and saves each as
 * <external storage>/Wobbler/<phone>.jpg. Only the latest url asked for a view is set on it.
 */
public class ImageLoader {

	/**
	 * Five daemon threads shared by every ImageLoader, so downloads from all screens queue
	 * together and never keep the process alive.
	 */
	private static final ExecutorService executorService = Executors.newFixedThreadPool(5, new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "ImageLoader");
			t.setDaemon(true);
			return t;
		}
	});
	/**
	 * Keyed by url and written from worker threads, hence the synchronized map; entries stay until
	 * clearCache, with no size limit.
	 */
	private final Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	/**
	 * Weak keys let a discarded view be collected; the value is the last url asked for that view,
	 * so a reused row that asks for a new url makes older pending results skip it.
	 */
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	// Shows profile_thumb until the picture comes and when it can't be had
	public void DisplayImage(String url, ImageView imageView, String phone) {
		display(url, imageView, phone, true);
	}

	// Leaves what the caller set until the picture comes
	public void DisplayImage2(String url, ImageView imageView, String phone) {
		display(url, imageView, phone, false);
	}

	public void clearCache() {
		memoryCache.clear();
	}

	private void display(final String url, final ImageView imageView, final String phone, boolean placeholder) {
		// Recorded before anything else, so a download started earlier for this view finds a
		// different url and does not overwrite the newer picture.
		imageViews.put(imageView, url);
		Bitmap cached = memoryCache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		if (placeholder)
			imageView.setImageResource(R.drawable.profile_thumb);
		executorService.submit(new Runnable() {
			public void run() {
				final Bitmap bitmap = download(url, phone);
				// When the download or decoding fails, nothing is cached and nothing is posted.
				if (bitmap == null)
					return;
				memoryCache.put(url, bitmap);
				// An ImageView may only be touched on the main thread, so the result goes through
				// the main-looper handler.
				handler.post(new Runnable() {
					public void run() {
						if (url.equals(imageViews.get(imageView)))
							imageView.setImageBitmap(bitmap);
					}
				});
			}
		});
	}

	/**
	 * Returns null when opening or reading the url throws or when the bytes don't decode. The raw
	 * bytes, not a re-encoded bitmap, go to disk, and a failed write still returns the bitmap.
	 */
	private Bitmap download(String url, String phone) {
		byte[] data;
		try {
			InputStream is = new URL(url).openStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = is.read(buf)) != -1;)
				bos.write(buf, 0, n);
			is.close();
			data = bos.toByteArray();
		} catch (Exception e) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap != null) {
			try {
				File dir = new File(Environment.getExternalStorageDirectory(), "Wobbler");
				dir.mkdirs();
				// One file per phone, so a later picture for the same phone replaces the earlier
				// one.
				FileOutputStream os = new FileOutputStream(new File(dir, phone + ".jpg"));
				os.write(data);
				os.close();
			} catch (Exception e) {
			}
		}
		return bitmap;
	}
}

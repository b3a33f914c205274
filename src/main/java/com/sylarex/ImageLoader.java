/*
 * Sets a URL's picture on an ImageView. A bitmap already in the memory cache is set at once;
 * otherwise one of two shared worker threads downloads and decodes it, caches it by URL and posts
 * it to the main thread for the view. Failures are only logged and leave the view as it was.
 */
package com.sylarex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads pictures off the main thread, keeps them in memory and shows them on the main thread.
 */
public class ImageLoader {

	/**
	 * Static and thread-safe, so all loaders and both workers share it; nothing here removes
	 * entries.
	 */
	private static final Map<String, Bitmap> memoryCache = new ConcurrentHashMap<String, Bitmap>();
	private static final ExecutorService executor = Executors.newFixedThreadPool(2);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		Bitmap cached = memoryCache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		executor.submit(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					if (bitmap == null) {
						return;
					}
					memoryCache.put(url, bitmap);
					// Views may only be changed on the main thread, hence the post instead of a
					// direct call.
					handler.post(new Runnable() {
						@Override
						public void run() {
							imageView.setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
					Log.e("ImageLoader", "failed to load " + url, e);
				}
			}
		});
	}
}

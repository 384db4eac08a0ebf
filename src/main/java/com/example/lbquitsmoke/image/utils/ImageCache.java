/*
 * Loads a picture from a URL into an ImageView through a shared memory cache. A cache hit is shown
 * at once. Otherwise a background thread downloads and scales the picture, puts it in the cache
 * and posts to the main thread. The main thread shows it only if the ImageView's tag still equals
 * the URL.
 */
package com.example.lbquitsmoke.image.utils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

/**
 * 网络图片加载：先查内存缓存，否则后台下载、缩放后放入缓存，再显示到仍指向该地址的 ImageView 上
 */
public class ImageCache {
	private static LruCache<String, Bitmap> lruCache;

	/** 全应用共用的内存缓存，占可用内存的八分之一 */
	public static synchronized LruCache<String, Bitmap> GetLruCache(Context context) {
		if (lruCache == null) {
			// The budget is one eighth of the heap limit, counted in bytes, so a 64 MB limit gives
			// an 8 MB cache.
			lruCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					// Each entry weighs its pixel bytes, row size times height, so eviction
					// follows memory rather than entry count.
					return bitmap.getRowBytes() * bitmap.getHeight();
				}
			};
		}
		return lruCache;
	}

	public ImageCache(Context context, final LruCache<String, Bitmap> cache, final ImageView imageView, final String url,
			String tag, final int width, final int height) {
		// The URL alone is the cache key.
		Bitmap cached = cache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		// The Handler uses the main looper because the ImageView may only be changed on the UI
		// thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(tag) {
			@Override
			public void run() {
				final Bitmap bitmap = load(url, width, height);
				if (bitmap == null) {
					return;
				}
				cache.put(url, bitmap);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The view may have been rebound to another URL during the download; the
						// tag check drops such stale results.
						if (url.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		}.start();
	}

	private static Bitmap load(String url, int width, int height) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(6000);
			conn.setReadTimeout(6000);
			InputStream in = conn.getInputStream();
			try {
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				// The picture is scaled to exactly width by height, ignoring the source's aspect
				// ratio.
				return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, width, height, true);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}
}

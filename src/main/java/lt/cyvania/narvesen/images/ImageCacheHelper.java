/*
 * Acts as the two-level bitmap cache behind Volley's ImageLoader. Each key string ImageLoader
 * passes is reduced to its decimal hashCode, and bitmaps are stored in both an in-memory cache and
 * a 20 MB disk cache. Lookups try memory first, then disk. One instance is shared through
 * instance.
 */
package lt.cyvania.narvesen.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;

import lt.cyvania.utils.AppLog;

public class ImageCacheHelper implements ImageLoader.ImageCache {

	private static final String CACHE_NAME = "druskinikai";
	private static final int CACHE_SIZE = 20 * 1024 * 1024; // 20 megabytes

	private final AppMemoryCache memoryCache = new AppMemoryCache();
	private final DiskLruImageCache diskCache;

	private static ImageCacheHelper instance;

	private ImageCacheHelper(Context context) {
		
		diskCache = new DiskLruImageCache(context, CACHE_NAME, CACHE_SIZE, Bitmap.CompressFormat.JPEG, 70);
	}

	/**
	 * Created on the first call; later calls ignore their context and return the same instance.
	 */
	public static ImageCacheHelper instance(Context context) {
		if (instance == null) {
			instance = new ImageCacheHelper(context);
		}
		return instance;
	}

	@Override
	public Bitmap getBitmap(String url) {
		String key = createKey(url);
		AppLog.d("url:" + url + " hash:" + key);
		Bitmap bitmap = memoryCache.get(key);
		if (bitmap == null) {
			// A disk hit is returned but is not copied into the memory cache.
			bitmap = diskCache.getBitmap(key);
		}

		return bitmap;
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		String key = createKey(url);
		
		memoryCache.put(key, bitmap);
		diskCache.put(key, bitmap);
	}

	/**
	 * Example: "a" gives "97".
	 */
	private static String createKey(String url) {
		return String.valueOf(url.hashCode());
	}

	/**
	 * Builds the cache key Volley's ImageLoader stores a url under when MyImageLoader loads it at
	 * the given maximum size (scale type CENTER_INSIDE).
	 */
	public static String getCacheKey(String url, int maxWidth, int maxHeight) {
		// Example: url "a.jpg" at 100x50 gives "#W100#H50#S7a.jpg".
		return new StringBuilder(url.length() + 12).append("#W").append(maxWidth).append("#H").append(maxHeight)
				.append("#S").append(ImageView.ScaleType.CENTER_INSIDE.ordinal()).append(url).toString();
	}
}

/*
 * Stores and loads bitmaps through a DiskLruCache holding one compressed file per key. The
 * constructor opens the cache once; put compresses into an edit and commits it, and getBitmap
 * decodes a snapshot. If opening failed the field stays null, so both calls do nothing and every
 * lookup misses.
 */
package lt.cyvania.narvesen.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import lt.cyvania.utils.AppLog;

/**
 * Bitmaps by key on disk, in the app's cache folder named uniqueName, compressed as given. Errors
 * are logged and read as a miss.
 */
public class DiskLruImageCache {

	/**
	 * Passed to DiskLruCache.open; a different value makes the library discard entries written
	 * under the old one.
	 */
	private static final int APP_VERSION = 1;
	private static final int VALUE_COUNT = 1;

	private DiskLruCache mDiskCache;
	private final Bitmap.CompressFormat mCompressFormat;
	private final int mCompressQuality;

	public DiskLruImageCache(Context context, String uniqueName, int diskCacheSize, Bitmap.CompressFormat compressFormat, int quality) {
		mCompressFormat = compressFormat;
		mCompressQuality = quality;
		try {
			mDiskCache = DiskLruCache.open(MyImageLoader.getDiskCacheDir(context, uniqueName), APP_VERSION, VALUE_COUNT, diskCacheSize);
		} catch (IOException e) {
			AppLog.e(e);
		}
	}

	public void put(String key, Bitmap bitmap) {
		if (mDiskCache == null) {
			return;
		}
		try {
			DiskLruCache.Editor editor = mDiskCache.edit(key);
			// Null while another edit of the same key is still open; this write is then skipped.
			if (editor == null) {
				return;
			}
			OutputStream out = editor.newOutputStream(0);
			boolean written = bitmap.compress(mCompressFormat, mCompressQuality, out);
			out.close();
			// A failed compress is aborted, so no half-written file becomes an entry.
			if (written) {
				editor.commit();
				mDiskCache.flush();
			} else {
				editor.abort();
			}
		} catch (IOException e) {
			AppLog.e(e);
		}
	}

	public Bitmap getBitmap(String key) {
		if (mDiskCache == null) {
			return null;
		}
		try {
			DiskLruCache.Snapshot snapshot = mDiskCache.get(key);
			if (snapshot == null) {
				return null;
			}
			InputStream in = snapshot.getInputStream(0);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			snapshot.close();
			return bitmap;
		} catch (IOException e) {
			AppLog.e(e);
			return null;
		}
	}
}

package lt.cyvania.narvesen.images;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * Bitmaps by key in memory, bounded in bytes to an eighth of the VM's memory.
 */
public class AppMemoryCache extends LruCache<String, Bitmap> {

	public AppMemoryCache() {
		super((int) (Runtime.getRuntime().maxMemory() / 8));
	}

	@Override
	protected int sizeOf(String key, Bitmap bitmap) {
		return bitmap.getByteCount();
	}
}

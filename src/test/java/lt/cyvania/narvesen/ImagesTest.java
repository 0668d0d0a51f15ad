/*
 * Follows one post image from the placeholder to its loaded bitmap. It then checks that the cache
 * helper returns the bitmap again after the in-memory helper is dropped.
 */
package lt.cyvania.narvesen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;

import lt.cyvania.narvesen.images.ImageCacheHelper;
import lt.cyvania.narvesen.ui.activities.MainActivity;

/** J5: an image comes over HTTP into its view after the placeholder, then from memory and disk. */
public class ImagesTest extends AppTest {

    @Test
    public void aPostImageLoadsIntoItsViewAndIsCachedInMemoryAndOnDisk() throws Exception {
        MainActivity main = startApp();
        final ListView list = postsList(main);
        waitUntil(() -> list.getChildCount() > 0);
        final ImageView image = (ImageView) list.getChildAt(0).findViewById(R.id.imageView_post);
        // Before the download finishes, the row shows the placeholder resource.
        assertEquals(R.drawable.img_placeholder, shadowOf(image.getDrawable()).getCreatedFromResId());

        waitUntil(() -> image.getDrawable() instanceof BitmapDrawable
                && shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.img_placeholder);
        // The key is built from the image URL the test backend serves, with both size arguments
        // zero.
        String key = ImageCacheHelper.getCacheKey(backend.getUrl() + "files/post_hotdog.png", 0, 0);
        assertNotNull(ImageCacheHelper.instance(main).getBitmap(key));

        setStatic(ImageCacheHelper.class, "instance", null); // memory gone, as in a new process
        // With the helper recreated, this hit can only come from the disk cache.
        assertNotNull(ImageCacheHelper.instance(main).getBitmap(key));
        // An unrelated key still misses.
        assertNull(ImageCacheHelper.instance(main).getBitmap(key + "?other"));
        assertTrue(((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() > 0);
    }
}

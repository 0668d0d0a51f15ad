/*
 * Opens single posts and checks their pager, bold title, custom field and login button. A members'
 * post shows the login button to a logged-out user, and sharing works once the first image is in
 * the image cache.
 */
package lt.cyvania.narvesen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

import lt.cyvania.narvesen.images.ImageCacheHelper;
import lt.cyvania.narvesen.ui.activities.PostActivity;

/** J3: a post with its pager, custom field, login button and share. */
public class PostTest extends AppTest {

    /**
     * The pager adapter is not yet set when setup returns, so this waits for it; callers can then
     * count pages at once.
     */
    private PostActivity open(int id, String title) throws Exception {
        Intent intent = new Intent(App.instance(), PostActivity.class).putExtra("id", id).putExtra("title", title);
        final PostActivity post = Robolectric.buildActivity(PostActivity.class, intent).setup().get();
        waitUntil(() -> ((ViewPager) post.findViewById(R.id.viewPager)).getAdapter() != null);
        return post;
    }

    @Test
    public void showsThePostAndSharesItsFirstImageOnceCached() throws Exception {
        startApp();
        final PostActivity post = open(1, "Nauja kava");
        assertEquals("Nauja kava", ((TextView) post.findViewById(R.id.textView_title)).getText().toString());
        assertEquals(Typeface.BOLD, ((TextView) post.findViewById(R.id.textView_title)).getTypeface().getStyle());
        // This post has two pager pages, and its login button is hidden.
        assertEquals(2, ((ViewPager) post.findViewById(R.id.viewPager)).getAdapter().getCount());
        assertEquals(View.GONE, post.findViewById(R.id.button_login).getVisibility());

        final String image = backend.getUrl() + "files/post_coffee.png";
        // Sharing uses the cached bitmap, so the test first waits until the first image is cached
        // under the key for its URL with width and height 0.
        waitUntil(() -> ImageCacheHelper.instance(post).getBitmap(ImageCacheHelper.getCacheKey(image, 0, 0)) != null);
        post.findViewById(R.id.imageView_ab_right).performClick();
        Intent chooser = shadowOf(post).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent: a JPEG stream whose file is not empty, with
        // text that starts with the title and a newline.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Nauja kava\n"));
        assertTrue(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
    }

    @Test
    public void aMembersPostAsksALoggedOutUserToLogIn() throws Exception {
        startApp();
        PostActivity post = open(2, "Nariams: dešrainis");
        ViewPager pager = (ViewPager) post.findViewById(R.id.viewPager);
        // A members' post shows a single page, a visible login button and no custom field
        // container on its page.
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, post.findViewById(R.id.button_login).getVisibility());
        assertEquals(View.GONE, pager.getChildAt(0).findViewById(R.id.custom_field_container).getVisibility());
    }
}

/*
 * Shows one post read from a content provider by the id passed in the intent, with its images in a
 * pager, its title and content, an optional login button and a share action. onCreate reads the
 * extras, binds the views and starts loader 0, and onResume restarts the same loader. Each
 * finished load builds a Post into the post field and redraws the screen through updateUi. The
 * post field is shared by the loader callback, the share action and the image adapter, so share
 * does nothing and no adapter is set until a row has loaded. Sharing writes the first image's
 * cached bitmap to a JPEG and hands that file to a share intent.
 */
package lt.cyvania.narvesen.ui.activities;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import lt.cyvania.narvesen.App;
import lt.cyvania.narvesen.R;
import lt.cyvania.narvesen.helpers.ImgSizeHelper;
import lt.cyvania.narvesen.helpers.IntentFactory;
import lt.cyvania.narvesen.images.ImageCacheHelper;
import lt.cyvania.narvesen.model.Post;
import lt.cyvania.utils.AppLog;

public class PostActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Holds -1 when the intent has no "id" extra; it is used in the loader selection and in the
     * screen name.
     */
    private int postId;
    private ViewPager imagePager;
    private CirclePageIndicator indicator;

    private TextView postTitle;
    private TextView postDescription;
    private String postTitleString;
    /**
     * Null until onLoadFinished receives a non-empty cursor, and replaced on every later load.
     */
    private Post post;
    private Button loginBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        postId = getIntent().getIntExtra("id", -1);
        postTitleString = getIntent().getStringExtra("title");
        imagePager = (ViewPager) findViewById(R.id.viewPager);
        // Sets the pager height from the helper before layout, so every image page gets that
        // height.
        imagePager.getLayoutParams().height = ImgSizeHelper.getHeight(this);
        indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        postTitle = (TextView) findViewById(R.id.textView_title);
        postDescription = (TextView) findViewById(R.id.loyalty_details);

        loginBtn = (Button) findViewById(R.id.button_login);
        loginBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PostActivity.this, LoginActivity.class);
                // Passes false under LoginActivity.STICKERS_LOGIN to the login screen.
                intent.putExtra(LoginActivity.STICKERS_LOGIN, false);
                startActivity(intent);
            }
        });

        // Keeps one page on each side of the current one alive in memory.
        imagePager.setOffscreenPageLimit(1);

        // Loader id 0 is the same id that onResume restarts, so both calls refer to one loader.
        getSupportLoaderManager().initLoader(0, null, PostActivity.this);
    }

    @Override
    protected void setupActionBar(ImageButton abLeft, ImageView abLogo, ImageButton abToRight, ImageButton abRight,
            TextView abNumber) {
        abLeft.setImageResource(R.drawable.ic_back_arrow);
        abLeft.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                PostActivity.this.finish();
            }
        });
        
        Log.e("ar veikia", "taip");
        abRight.setVisibility(View.VISIBLE);
        abRight.setImageResource(R.drawable.ic_share);
        abRight.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                share();
            }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen runs a fresh query, and the new load redraws the UI, including
        // the login button check in updateUi.
        getSupportLoaderManager().restartLoader(0, null, this);
    }

    private void share() {
        if (post != null) {
            Log.e("Ar veikia", "taip 2");
            ImageCacheHelper cache = ImageCacheHelper.instance(this);
            // Looks up the entry for the post's first image with both size arguments 0; if nothing
            // is cached under that key, the method returns without sharing.
            String cacheKey = ImageCacheHelper.getCacheKey(post.getPostOtherImage(0), 0, 0);
            Bitmap bitmap = cache.getBitmap(cacheKey);
            if (bitmap != null) {
                Log.e("Ar veikia", "taip 3");
                try {
                    // The file is named after the post title, with any path separator replaced, so
                    // sharing a post with the same title overwrites the earlier file.
                    File newFile = new File(getExternalCacheDir(), (post.getPostTitle() + ".jpeg").replace(File.separatorChar, '_'));
                    AppLog.d("file:" + newFile.getAbsolutePath());
                    // The JPEG quality is 70 on the 0-100 scale. The file is closed before the share
                    // intent, which starts only if compress reports success.
                    FileOutputStream out = new FileOutputStream(newFile);
                    boolean compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
                    out.close();
                    if (compressed) {
                        Intent intent = IntentFactory.shareIntent(newFile, post.getPostTitle() + ".jpeg", "jpeg",
                                getString(R.string.share_post_title), getString(R.string.share_post_subject),
                                post.getShareString(getBaseContext()), getString(R.string.app_chooser));
                        Log.e("Ar veikia", "taip 4");
                        startActivity(intent);
                    }
                } catch (IOException e) {
                    // A failure to open, write or close the file is logged, and no share intent is
                    // started.
                    AppLog.e(e);
                }
            }
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_post;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The selection compares the postId column with the field's value, with no selection
        // arguments, projection or sort order.
        String where = "postId = " + postId;
        return new CursorLoader(this, Post.CONTENT_URI, null, where, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // A null or empty cursor leaves the post and the views unchanged, and only the first row
        // is read.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            post = new Post(cursor);
            updateUi(post);
        }
    }

    private void updateUi(Post post) {
        postTitle.setText(post.getPostTitle());
        postDescription.setText(post.getPostContent());

        // A new adapter is set on every load, so the pager takes the image count of the post that
        // was just loaded.
        imagePager.setAdapter(new ImageAdapter());
        indicator.setViewPager(imagePager);
        // The indicator is attached to the pager but kept invisible.
        indicator.setVisibility(View.INVISIBLE);

        // show login for type 1 posts when the user is not logged in
        if (post.getPostType() == Post.TYPE_LOYALTY && !App.instance().getUserProfile().isLoggedIn())
            loginBtn.setVisibility(View.VISIBLE);
        else
            loginBtn.setVisibility(View.GONE);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
    }

    @Override
    protected String getScreenName() {
        // For example, id 12 with title "Sale" gives the screen_post string followed by ": 12
        // (Sale)", while id -1 gives the bare string.
        return getString(R.string.screen_post) + (postId == -1 ? "" : ": " + postId + (postTitleString == null ? "" : " ("+postTitleString+")"));
    }

    /**
     * Reads the outer post on every call, so it is only set in updateUi, after post has been
     * assigned a non-null value.
     */
    public class ImageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return post.getPostOtherImageCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            RelativeLayout viewContainer = (RelativeLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.image_layout,
                    container, false);
            ImageView imageView = (ImageView) viewContainer.findViewById(R.id.imageView_post);
            View customFieldContainer = viewContainer.findViewById(R.id.custom_field_container);
            TextView customField = (TextView) viewContainer.findViewById(R.id.textView_post_custom_field);

            // set image
            imageLoader.get(post.getPostOtherImage(position), imageView, R.drawable.img_placeholder);

            // set custom field
            if (post.getPostCustomField() == null) {
                customFieldContainer.setVisibility(View.GONE);
            } else {
                customField.setText(post.getPostCustomField());
                customFieldContainer.setVisibility(View.VISIBLE);
            }

            // Inserts the page at child index 0 and returns the view itself as its key, which
            // isViewFromObject compares by identity and destroyItem removes.
            container.addView(viewContainer, 0);
            return viewContainer;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}

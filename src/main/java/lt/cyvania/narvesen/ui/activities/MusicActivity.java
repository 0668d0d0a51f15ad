/*
 * Shows one post, loaded by postId through a CursorLoader, as a title, body text and image pager.
 * It lets a logged-in user download the post's audio file and open it in an outside player.
 * DownloadFile writes to the path that getSongFile resolves; on success it swaps the download
 * button for the play button and stores a per-file flag in shared preferences. onResume checks
 * that flag together with whether the file exists to choose which button shows. share writes the
 * post's first cached image to a JPEG and hands it to a share intent.
 */
package lt.cyvania.narvesen.ui.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.viewpagerindicator.CirclePageIndicator;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import lt.cyvania.narvesen.App;
import lt.cyvania.narvesen.R;
import lt.cyvania.narvesen.helpers.ImgSizeHelper;
import lt.cyvania.narvesen.helpers.IntentFactory;
import lt.cyvania.narvesen.images.ImageCacheHelper;
import lt.cyvania.narvesen.model.Post;
import lt.cyvania.utils.AppLog;

public class MusicActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Intent extra keys, read in onCreate and passed on to LoginActivity so it can send the user
     * back to the same post.
     */
    public static final String POST_ID = "id";
    public static final String FILE_NAME = "fileName";
    public static final String FILE_URL = "fileUrl";
    private TextView postDescription;
    private TextView postTitle;
    private int postId;
    private String fileName;
    private String fileUrl;
    private Post post;
    private Button loginBtn;
    private ViewPager imagePager;
    private CirclePageIndicator indicator;
    private Button listenToMusicBtn;
    private Button downloadMusicBtn;
    private ProgressBar downloadProgressBar;
    /**
     * Base directory that every song path must resolve inside; see getSongFile.
     */
    private final String downloadPath = "/sdcard/Music/";

    private SharedPreferences prefs;
    /**
     * Loaded once in onCreate and set to true only after a successful download.
     */
    private boolean isSongAlreadyDownloaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives postId -1, which the loader query then uses as it stands.
        postId = getIntent().getIntExtra(POST_ID, -1);
        fileName = getIntent().getStringExtra(FILE_NAME);
        fileUrl = getIntent().getStringExtra(FILE_URL);
        imagePager = (ViewPager) findViewById(R.id.viewPager);
        // ImgSizeHelper supplies the pager height before any page is laid out.
        imagePager.getLayoutParams().height = ImgSizeHelper.getHeight(this);
        indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        postTitle = (TextView) findViewById(R.id.textView_title_music);
        postDescription = (TextView) findViewById(R.id.loyalty_details_music);
        downloadProgressBar = (ProgressBar) findViewById(R.id.download_progress);

        prefs = getSharedPreferences("lt.cyvania.narvesen", MODE_PRIVATE);
        // The key joins a fixed prefix with the file name, for example "isSongDownloaded" +
        // "track.mp3", so each file has its own flag.
        isSongAlreadyDownloaded = prefs.getBoolean("isSongDownloaded" + fileName, false);
        listenToMusicBtn = (Button) findViewById(R.id.play_song_button);
        listenToMusicBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null file means there is no usable path, and the tap is ignored.
                File file = getSongFile();
                if (file == null) {
                    return;
                }
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "audio/*");
                startActivity(intent);



            }
        });

        downloadMusicBtn = (Button) findViewById(R.id.download_song_button);
        downloadMusicBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress bar is shown before the task starts and hidden again in
                // onPostExecute whatever the outcome. The task takes no arguments; it reads
                // fileName and fileUrl from the activity.
                downloadProgressBar.setVisibility(View.VISIBLE);
                new DownloadFile().execute();

            }
        });

        loginBtn = (Button) findViewById(R.id.button_login);
        loginBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MusicActivity.this, LoginActivity.class);
                // Passing all three extras along with the music flag gives LoginActivity what it
                // needs to reopen this post.
                intent.putExtra(LoginActivity.MUSIC_LOGIN, true);
                intent.putExtra(POST_ID, postId);
                intent.putExtra(FILE_NAME, fileName);
                intent.putExtra(FILE_URL, fileUrl);
                startActivity(intent);
            }
        });

        // Keeps one page on each side of the current one alive.
        imagePager.setOffscreenPageLimit(1);
        getSupportLoaderManager().initLoader(0, null, this);
    }

    /**
     * Resolves fileName against downloadPath and returns it only when the canonical result lies
     * strictly inside the canonical base. So "../x.mp3", which resolves outside the base, or a
     * name that resolves to the directory itself gives null. A null fileName or an IOException
     * while resolving also gives null, which callers treat as no file.
     */
    private File getSongFile() {
        if (fileName == null) {
            return null;
        }
        try {
            File base = new File(downloadPath).getCanonicalFile();
            File file = new File(downloadPath + fileName).getCanonicalFile();
            if (!file.getPath().startsWith(base.getPath() + File.separator)) {
                return null;
            }
            return file;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Downloads fileUrl into the song file on a background thread and reports progress as a
     * percentage to the progress bar.
     */
    private class DownloadFile extends AsyncTask<String,Integer,String> {

        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs only after the
         * background work has finished.
         */
        private boolean downloadFailed;

        @Override
        protected String doInBackground(String... urls) {

            try {
                File songFile = getSongFile();
                // Throwing here sends an unusable path through the same catch block as a network
                // or write failure.
                if (songFile == null) {
                    throw new FileNotFoundException(fileName);
                }
                URL url = new URL(fileUrl);
                URLConnection conexion = url.openConnection();
                conexion.connect();
                // This connection is used only for the content length; the data itself is read
                // through a second stream from url.openStream.
                int lenghtOfFile = conexion.getContentLength();


                InputStream input = new BufferedInputStream(url.openStream());
                OutputStream output = new FileOutputStream(songFile);

                byte data[] = new byte[1024];
                long total = 0;

                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // Because total is a long, total*100 is computed in long arithmetic. For
                    // example, 524288 of 2097152 bytes gives 25.
                    publishProgress((int)((total*100)/lenghtOfFile));
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();

            } catch (Exception e) {
                downloadFailed = true;
                // This block runs on the background thread, and the toast must be shown from the
                // UI thread, so the toast and the flag reset are posted there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
                        // Clearing the flag makes onResume offer the download again.
                        prefs.edit().putBoolean("isSongDownloaded" + fileName, false).commit();
                    }
                });

            }

            // The result is always null; success or failure is carried by downloadFailed.
            return null;
        }


        @Override
        protected void onProgressUpdate(Integer... values) {
            downloadProgressBar.setProgress(values[0]);
        }

        // Once the song is downloaded
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            downloadProgressBar.setVisibility(View.GONE);
            // On failure the buttons stay as they were, since the error toast was already shown
            // from doInBackground.
            if (downloadFailed) {
                return;
            }
            Toast.makeText(getBaseContext(), getApplicationContext().getResources().getString(R.string.status_downloaded), Toast.LENGTH_LONG).show();
            downloadMusicBtn.setVisibility(View.GONE);
            listenToMusicBtn.setVisibility(View.VISIBLE);

            // Persisting the flag lets later visits skip the download, as long as onResume also
            // finds the file on disk.
            prefs.edit().putBoolean("isSongDownloaded" + fileName, true).commit();
            isSongAlreadyDownloaded = true;


        }
    }



    @Override
    protected void setupActionBar(ImageButton abLeft, ImageView abLogo, ImageButton abToRight, ImageButton abRight,
                                  TextView abNumber) {
        abLeft.setImageResource(R.drawable.ic_back_arrow);
        abLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // On this screen the right action-bar button becomes a share button.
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
        // Restarting reloads the post each time the screen returns.
        getSupportLoaderManager().restartLoader(0, null, this);

        if (isUserLoggedIn()) {
            loginBtn.setVisibility(View.GONE);
            File songFile = getSongFile();
            // Both the stored flag and the file's presence are required, so a deleted file brings
            // back the download button.
            if (isSongAlreadyDownloaded && songFile != null && songFile.exists()) {
                downloadMusicBtn.setVisibility(View.GONE);
                listenToMusicBtn.setVisibility(View.VISIBLE);
            } else {
                downloadMusicBtn.setVisibility(View.VISIBLE);
                listenToMusicBtn.setVisibility(View.GONE);
            }

        } else {
            // While logged out, only the login button is made visible; the download and play
            // buttons keep whatever visibility they had.
            loginBtn.setVisibility(View.VISIBLE);
        }

    }

    private void share() {
        // Sharing does nothing until the loader has delivered the post, and also while its first
        // extra image is missing from the cache.
        if (post != null) {
            ImageCacheHelper cache = ImageCacheHelper.instance(this);
            String cacheKey = ImageCacheHelper.getCacheKey(post.getPostOtherImage(0), 0, 0);
            Bitmap bitmap = cache.getBitmap(cacheKey);
            if (bitmap != null) {
                try {
                    // Named after the title, with any path separator replaced.
                    File file = new File(getExternalCacheDir(), (post.getPostTitle() + ".jpeg").replace(File.separatorChar, '_'));
                    AppLog.d("file:" + file.getAbsolutePath());
                    // JPEG quality 70. The file is closed first, and the share intent starts only if
                    // writing it succeeded.
                    FileOutputStream out = new FileOutputStream(file);
                    boolean compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
                    out.close();
                    if (compressed) {
                        Intent intent = IntentFactory.shareIntent(file, post.getPostTitle() + ".jpeg", "jpeg", getString(R.string.share_post_title), getString(R.string.share_post_subject), post.getShareString(getBaseContext()), getString(R.string.app_chooser));
                        startActivity(intent);
                    }
                } catch (IOException e) {
                    AppLog.e(e);
                }
            }

        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_music;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
        // postId is an int, so the clause is a plain number comparison such as "postId = 42". A
        // null projection asks for all columns.
        String where = "postId = " + postId;
        return new CursorLoader(this, Post.CONTENT_URI, null, where, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        if (cursor != null && cursor.getCount() > 0) {
            // Only the first row is used, even if several rows match.
            cursor.moveToFirst();
            post = new Post(cursor);
            updateUi(post);
        }
    }

    private void updateUi(Post post) {
        postTitle.setText(post.getPostTitle());
        postDescription.setText(post.getPostContent());

        // A new adapter is created on every load, so the pager picks up the fresh post's image
        // count.
        imagePager.setAdapter(new ImageAdapter());
        indicator.setViewPager(imagePager);

        // The indicator is attached to the pager but kept invisible.
        indicator.setVisibility(View.INVISIBLE);

        //if user is not logged in
        if (post.getPostType() == Post.TYPE_LOYALTY && !App.instance().getUserProfile().isLoggedIn()) {
            // For a loyalty post and a logged-out user, this shows the login button as soon as the
            // post loads.
            loginBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pages come from the current post field. updateUi sets that field before creating this
     * adapter, so getCount never runs without a post.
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

            // Inflated without attaching, so the view is added exactly once, explicitly, further
            // down.
            RelativeLayout viewContainer = (RelativeLayout) LayoutInflater.from(getBaseContext()).inflate(
                    R.layout.image_layout, container, false);

            ImageView imageView = (ImageView) viewContainer.findViewById(R.id.imageView_post);

            View customFieldContainer = viewContainer.findViewById(R.id.custom_field_container);
            TextView customField = (TextView) viewContainer.findViewById(R.id.textView_post_custom_field);

            // The placeholder shows until the image loader fills the view.
            imageLoader.get(post.getPostOtherImage(position), imageView, R.drawable.img_placeholder);

            // Each page view is built fresh, so the custom field box is hidden explicitly when the
            // post has no custom field.
            if (post.getPostCustomField() == null) {
                customFieldContainer.setVisibility(View.GONE);
            } else {
                customField.setText(post.getPostCustomField());
                customFieldContainer.setVisibility(View.VISIBLE);
            }

            // The same view is added here and returned, which lets isViewFromObject compare by
            // identity and destroyItem remove it directly.
            container.addView(viewContainer, 0);

            return viewContainer;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {

    }

    @Override
    protected String getScreenName() {
        // For example, post 7 with file "song.mp3" gives the screen name followed by " 7
        // song.mp3". A missing file name appears as "null".
        return getResources().getString(R.string.screen_music) + " " + postId + " " + fileName;
    }
}

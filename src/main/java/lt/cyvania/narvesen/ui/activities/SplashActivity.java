/*
 * Shows a spinner screen while core data loads, then opens MainActivity. Two flags gate the start:
 * timeExpired is set by a 300 ms timer from onCreate, and dataInitiated is set when the core data
 * request ends with either a response or an error. Both events call startActivityIfNeeded, so
 * whichever comes second starts MainActivity and finishes this screen.
 */
package lt.cyvania.narvesen.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;

import lt.cyvania.narvesen.App;
import lt.cyvania.narvesen.R;
import lt.cyvania.narvesen.api.Api;
import lt.cyvania.narvesen.model.CoreData;
import lt.cyvania.narvesen.model.UserProfile;
import lt.cyvania.utils.AppFont;
import lt.cyvania.utils.AppLog;

public class SplashActivity extends BaseActivity {

    /**
     * Delay in milliseconds before timeExpired is set.
     */
    private static final long SPLASH_SCREEN_DELAY = 300L;

    private TextView textView;

    private ImageView spinner;

    private boolean timeExpired = false;
    private boolean dataInitiated = false;

    private Api api;

    private App app;
    private UserProfile mUserProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.start(this);

        final Handler handler = new Handler();
        // The Thread is used only as a Runnable. The handler was created on the main thread, so
        // run executes there and no new thread starts.
        handler.postDelayed(new Thread() {
            @Override
            public void run() {
                timeExpired = true;
                startActivityIfNeeded();

            }
        }, SPLASH_SCREEN_DELAY);

        app = App.instance();
        api = app.getApi();

        textView = (TextView) findViewById(R.id.textView_splash);

        textView.setTag("light");
        AppFont.setCustomFont(textView, getAssets());

        spinner = (ImageView) findViewById(R.id.imageView_spinner);
        spinner.startAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.rotate_360));
    }

    @Override
    protected void setupActionBar(ImageButton abLeft, ImageView abLogo, ImageButton abToRight, ImageButton abRight,
            TextView abNumber) {
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_splash;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mUserProfile = app.getUserProfile();
        // call coredata:
        api.getCoreData(mUserProfile, new Response.Listener<CoreData>() {

            @Override
            public void onResponse(CoreData response) {
                AppLog.d("response:" + response);
                dataInitiated = true;
                startActivityIfNeeded();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                AppLog.d("error:" + error);
                dataInitiated = true;
                startActivityIfNeeded();
            }
        });
    }

    private void startActivityIfNeeded() {
        // For example, if the response arrives at 100 ms, nothing starts; when the timer fires at
        // 300 ms, both flags are true and MainActivity starts.
        if (dataInitiated && timeExpired) {
            // start activity
            final Intent intent = new Intent(SplashActivity.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
            // Replaces the default transition with fades when switching to MainActivity.
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        }
    }

    @Override
    protected String getScreenName() {
        // This screen supplies no screen name.
        return null;
    }
}

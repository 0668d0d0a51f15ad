/*
 * Hosts the app's main screen: a drawer layout whose left menu swaps fragments into one content
 * area, and whose right drawer lists the loyalty offers that are active today. Menu clicks, back
 * presses, resume and the stickers intent extra all go through switchFragment, except the stickers
 * entry, which first fetches loyalties from the API and only switches once the response arrives.
 * The right-drawer list is fed by a cursor loader on Loyalty.CONTENT_URI, and each load result
 * refreshes both the drawer state and the action bar badge count. currentTag records the shown
 * fragment and survives recreation through the saved instance state.
 */
package lt.cyvania.narvesen.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.Session;
import com.facebook.SessionState;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import lt.cyvania.narvesen.App;
import lt.cyvania.narvesen.R;
import lt.cyvania.narvesen.bundle.BundleHolder;
import lt.cyvania.narvesen.helpers.ImgSizeHelper;
import lt.cyvania.narvesen.interfaces.OnLoginChangeListener;
import lt.cyvania.narvesen.model.CoreData;
import lt.cyvania.narvesen.model.Loyalty;
import lt.cyvania.narvesen.model.Prize;
import lt.cyvania.narvesen.model.StickersLoyalties;
import lt.cyvania.narvesen.model.StickersLoyalty;
import lt.cyvania.narvesen.model.UserProfile;
import lt.cyvania.narvesen.ui.fragments.AboutFragment;
import lt.cyvania.narvesen.ui.fragments.BaseFragment;
import lt.cyvania.narvesen.ui.fragments.KioskListFragment;
import lt.cyvania.narvesen.ui.fragments.PostsListFragment;
import lt.cyvania.narvesen.ui.fragments.StickersFragment;

/**
 * Serves as the loader callback for the single loader with id 0, and as a login listener that
 * re-evaluates the drawers when the login state changes.
 */
public class MainActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, OnLoginChangeListener {

    /**
     * Intent extra key; when true on the launching intent, onCreate opens the stickers screen by
     * simulating a click on its menu entry.
     */
    public static String STICKERS_MENU_ACTIVE = "isStickersMenuActive";

    private DrawerLayout mDrawerLayout;
    private RelativeLayout leftDrawer;
    private LinearLayout rightDrawer;
    private Button btnLeftLogin, btnRightLogin, btnRightRegister;
    private CheckedTextView btnDiscount, btnHelpAbout, btnSalesPoint,btnStickers;
    private LinearLayout rightLoginContainer;
    private ListView drawerRightList;
    private TextView drawerRightEmptyInfo;

    /**
     * Shared by all four left-menu entries and also called directly from onBackPressed.
     */
    private MenuButtonListener menuButtonListener = new MenuButtonListener();
    private DrawerRightAdapter mDrawerRightAdapter;
    /**
     * Tag of the fragment last committed by switchFragment; null until the first switch, which
     * makes initFragmentIfNeeded fall back to the posts list.
     */
    private String currentTag;
    private TextView abNumber;
    private ImageButton abMapBtn;
    private View drawerRightEmailNotVerified;
    private View drawerRightEmpty;

    /**
     * True until the first onResume has run, so only the first fragment shown after creation is
     * told to send analytics.
     */
    private boolean isOnCreate = true;

    @Override
    public void onLoginChange() {
        updateDrawerUi();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the tag written by onSaveInstanceState under the same "tag" key.
        if (savedInstanceState != null) {
            currentTag = savedInstanceState.getString("tag");
        }

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        leftDrawer = (RelativeLayout) findViewById(R.id.drawer_left);
        rightDrawer = (LinearLayout) findViewById(R.id.drawer_right);
        // The activity starts with the left menu drawer open.
        mDrawerLayout.openDrawer(leftDrawer);
        mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Hides the soft keyboard whenever either drawer finishes opening, so it does not
                // stay over the drawer.
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(drawerView.getWindowToken(), 0);
                Log.e("VV","on drawer opened "+drawerView.toString());
                Log.i("VV",rightDrawer.toString());
                Log.i("VV",leftDrawer.toString());
                // Each drawer open is reported to the analytics tracker as a screen view, with a
                // different screen name for the right (offers) and left (menu) drawer.
                if(drawerView == rightDrawer || drawerView == leftDrawer){
                    String screenName = null;
                    if(drawerView == rightDrawer) screenName = getString(R.string.screen_my_offers);
                    else if(drawerView == leftDrawer) screenName = getString(R.string.screen_menu);
                    Tracker t = App.getTracker(App.TrackerName.APP_TRACKER);
                    t.setScreenName(screenName);
                    Log.v(getClass().getSimpleName(),"sent ============================== "+screenName);
                    t.send(new HitBuilders.AppViewBuilder().build());
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override public void onDrawerStateChanged(int newState) {
            }
        });
        btnDiscount = (CheckedTextView) findViewById(R.id.textView_news_discount);
        btnHelpAbout = (CheckedTextView) findViewById(R.id.textView_help_about);
        btnStickers = (CheckedTextView) findViewById(R.id.textView_stickers);
        btnSalesPoint = (CheckedTextView) findViewById(R.id.textView_sales_point);
        btnLeftLogin = (Button) findViewById(R.id.btn_drawer_left_login);
        btnRightRegister = (Button) findViewById(R.id.btn_drawer_right_register);
        btnRightLogin = (Button) findViewById(R.id.btn_drawer_right_login);
        rightLoginContainer = (LinearLayout) findViewById(R.id.container_drawer_right_login);
        drawerRightEmpty = findViewById(android.R.id.empty);
        drawerRightList = (ListView) findViewById(android.R.id.list);
        drawerRightList.setEmptyView(drawerRightEmpty);
        drawerRightEmailNotVerified = findViewById(R.id.textView_email_not_verified);
        drawerRightEmptyInfo = (TextView) findViewById(R.id.menu_right_empty_info);

        btnDiscount.setOnClickListener(menuButtonListener);
        btnHelpAbout.setOnClickListener(menuButtonListener);
        btnSalesPoint.setOnClickListener(menuButtonListener);
        btnStickers.setOnClickListener(menuButtonListener);

        // loginListener is declared further down, but instance field initializers run before
        // onCreate, so it is already set here.
        btnLeftLogin.setOnClickListener(loginListener);
        btnRightLogin.setOnClickListener(loginListener);

        btnRightRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, ProfileActivity.class);
                startActivity(intent);
            }
        });

        // The stickers click happens before the adapter is created below; it only starts a network
        // request, and the fragment switch waits for its response.
        boolean refreshStickers = getIntent().getBooleanExtra(STICKERS_MENU_ACTIVE,false);
        if(refreshStickers) btnStickers.performClick();
        mDrawerRightAdapter = new DrawerRightAdapter(this, null, false);
        drawerRightList.setAdapter(mDrawerRightAdapter);
        drawerRightList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter item at this position is the cursor moved to that row, so the
                // Loyalty is built from the clicked row and passed to the details screen through a
                // BundleHolder bundle.
                Loyalty loyalty = new Loyalty((Cursor) mDrawerRightAdapter.getItem(position));
                Intent intent = new Intent(MainActivity.this, LoyaltyDetails.class);
                BundleHolder bundleHolder = new BundleHolder();
                bundleHolder.setLoyalty(loyalty);
                intent.putExtras(bundleHolder.getBundle());
                startActivity(intent);
            }
        });

        // Starts loader 0; its result arrives in onLoadFinished, which fills the right-drawer
        // adapter.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    protected void setupActionBar(final ImageButton abLeft, final ImageView abLogo, ImageButton abToRight, ImageButton abRight, TextView abNumber) {
        abLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleLeftDrawer();
            }
        });
        // The right action bar button gets a QR icon and toggles the right offers drawer.
        abRight.setVisibility(View.VISIBLE);
        abRight.setImageResource(R.drawable.ic_qr);
        abRight.setBackgroundResource(R.drawable.qr_badge);

        abRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleRightDrawer();
            }
        });

        // The badge view is kept so updateAbNumber can show the offer count later.
        this.abNumber = abNumber;
        // The abToRight button is reused as a map button, opening MapActivity; switchFragment
        // shows it only on the kiosk list.
        this.abMapBtn = abToRight;
        this.abMapBtn.setImageResource(R.drawable.ic_map);

        abMapBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), MapActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Shows the badge with the count when it is positive, for example 3 shows "3"; zero or a
     * negative count hides it entirely.
     */
    private void updateAbNumber(int number) {
        if(number > 0) {
            abNumber.setVisibility(View.VISIBLE);
            abNumber.setText(String.valueOf(number));
        } else abNumber.setVisibility(View.GONE);
    }

    private void toggleLeftDrawer() {
        if (mDrawerLayout.isDrawerOpen(leftDrawer)) mDrawerLayout.closeDrawer(leftDrawer);
        else mDrawerLayout.openDrawer(leftDrawer);
    }

    private void toggleRightDrawer() {
        if (mDrawerLayout.isDrawerOpen(rightDrawer)) mDrawerLayout.closeDrawer(rightDrawer);
        else mDrawerLayout.openDrawer(rightDrawer);
    }

    @Override
    protected int getContentView() {
        return R.layout.drawer_layout;
    }

    /**
     * Reapplies the drawer state at once, then asks the API for core data for the current user
     * profile; on success it refreshes the drawer again and restarts the loader so the offer list
     * is queried anew. Request errors are ignored and leave the current state in place.
     */
    @Override public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e("onNewIntent","onNewIntent");
        UserProfile userProfile = app.getUserProfile();
        api.getCoreData(userProfile, new Response.Listener<CoreData>() {
            @Override public void onResponse(final CoreData response) {
                updateDrawerUi();
                getSupportLoaderManager().restartLoader(0, null, MainActivity.this);
            }
        }, new Response.ErrorListener() {
            @Override public void onErrorResponse(VolleyError error) {
            }
        });

        updateDrawerUi();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(getClass().getSimpleName(),"onResume");

        // Runs on every resume, so drawer visibility follows any login change made in another
        // activity.
        updateDrawerUi();
        // Passes true only on the first resume after creation, then false for later resumes, which
        // controls whether the shown fragment sends analytics.
        initFragmentIfNeeded(isOnCreate);
        isOnCreate = false;
        // Restarts the loader on each resume, so today's date filter is applied again and the list
        // is reloaded.
        getSupportLoaderManager().restartLoader(0, null, this);
        Log.e("Login","after login "+currentTag);
        if(getIntent().getBooleanExtra("ReloadStickers",false)){

        }
    }

    /**
     * Picks one of three right-drawer states. Logged out shows the login buttons with the info
     * text. Logged in without loyalty available shows the email-not-verified notice with the info
     * text. Logged in with loyalty available shows either the list or the "empty" message,
     * depending on the adapter row count.
     */
    private void updateDrawerUi() {
        if (isUserLoggedIn()) {
            btnLeftLogin.setVisibility(View.GONE);
            rightLoginContainer.setVisibility(View.GONE);
            if (app.isLoyaltyAvailable()) {
                drawerRightEmailNotVerified.setVisibility(View.GONE);
                if (mDrawerRightAdapter.getCount() > 0) {
                    drawerRightEmpty.setVisibility(View.GONE);
                    drawerRightList.setVisibility(View.VISIBLE);
                } else {
                    drawerRightEmpty.setVisibility(View.VISIBLE);
                    drawerRightList.setVisibility(View.GONE);
                    drawerRightEmptyInfo.setText(R.string.menu_right_empty);
                }
            } else {
                drawerRightEmptyInfo.setText(R.string.menu_right_info);
                drawerRightEmailNotVerified.setVisibility(View.VISIBLE);
                drawerRightEmpty.setVisibility(View.VISIBLE);
                drawerRightList.setVisibility(View.GONE);
            }
        } else {
            btnLeftLogin.setVisibility(View.VISIBLE);
            rightLoginContainer.setVisibility(View.VISIBLE);
            drawerRightEmailNotVerified.setVisibility(View.GONE);
            drawerRightEmpty.setVisibility(View.VISIBLE);
            drawerRightEmptyInfo.setText(R.string.menu_right_info);
            drawerRightList.setVisibility(View.GONE);
        }
        // The badge follows the adapter row count in every state, logged out included.
        updateAbNumber(mDrawerRightAdapter.getCount());
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        outState.putString("tag", currentTag);
        super.onSaveInstanceState(outState);
    }

    /**
     * A stored stickers tag (compared ignoring case) is not restored directly; getLoyalties
     * fetches data and then switches, falling back to the posts list if the request fails.
     */
    private void initFragmentIfNeeded(boolean isOnCreate) {
        if (currentTag == null) {
            switchFragment(PostsListFragment.TAG, null, isOnCreate);
        } else if(!currentTag.equalsIgnoreCase(StickersFragment.TAG)){
            switchFragment(currentTag, null, isOnCreate);
        } else {
            // the stickers screen needs fresh loyalty data before it is shown again
            getLoyalties(isOnCreate);
        }
    }

    @Override
    public void onBackPressed() {
        Log.d("", "onBackPressed() was triggered!");
        // Only the left drawer is checked; with it closed, back first returns to the posts list
        // and exits only when the posts entry is already checked.
        if (mDrawerLayout.isDrawerOpen(leftDrawer)) {
            Log.d("", "Drawer is open. Close it.");
            mDrawerLayout.closeDrawer(leftDrawer);
        } else {
            Log.d("", "Drawer is closed.");
            if (!btnDiscount.isChecked()) {
                // Going through the menu listener also schedules the delayed left-drawer close,
                // like a real menu click.
                menuButtonListener.onClick(btnDiscount);
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * A fragment already registered under the tag is looked up first, but each of the four menu
     * tags below then creates a new instance, so only an unrecognised tag keeps the found
     * fragment. All menu entries are unchecked first so exactly one ends up checked for a known
     * tag.
     */
    private void switchFragment(String tag, Bundle bundle, boolean analyticsRequiredSending) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        BaseFragment fragment = (BaseFragment) fragmentManager.findFragmentByTag(tag);
        if(fragment == null){
            if (tag.equals(PostsListFragment.TAG)) fragment = new PostsListFragment();
            else if (tag.equals(KioskListFragment.TAG)) fragment = new KioskListFragment();
            else if (tag.equals(StickersFragment.TAG)) fragment = new StickersFragment();
        }
        btnDiscount.setChecked(false);
        btnHelpAbout.setChecked(false);
        btnSalesPoint.setChecked(false);
        btnStickers.setChecked(false);
        if (tag.equals(PostsListFragment.TAG)) {
            fragment = new PostsListFragment();
            btnDiscount.setChecked(true);
            abMapBtn.setVisibility(View.GONE);
        } else if (tag.equals(KioskListFragment.TAG)) {
            fragment = new KioskListFragment();
            btnSalesPoint.setChecked(true);
            // The map button is visible only while the kiosk list is shown.
            abMapBtn.setVisibility(View.VISIBLE);
        } else if (tag.equals(AboutFragment.TAG)) {
            fragment = new AboutFragment();
            btnHelpAbout.setChecked(true);
            abMapBtn.setVisibility(View.GONE);
        }else if (tag.equals(StickersFragment.TAG)) {
            fragment = new StickersFragment();
            btnStickers.setChecked(true);
            abMapBtn.setVisibility(View.GONE);
        }
        // A bundle handed over with a fragment that already has arguments is nested under
        // LOYALTY_TAG; otherwise it becomes the arguments themselves.
        if (bundle != null){
            Log.w("Login bundle","not empty");
            if(fragment != null) {
                if (fragment.getArguments() != null){
                    fragment.getArguments().putBundle(StickersLoyalty.LOYALTY_TAG,bundle);
                }else {
                    fragment.setArguments(bundle);
                }

            }
        }
        Bundle args = new Bundle();
        Log.i(MainActivity.class.getSimpleName(), "putting extra args " + analyticsRequiredSending);
        // The analytics flag travels separately from the data bundle through setExtraArguments.
        args.putBoolean(BaseFragment.Analytics.ANALYTICS_REQUIRE_SENDING, analyticsRequiredSending);
        fragment.setExtraArguments(args);
        // commitAllowingStateLoss lets this run from a network callback that arrives after the
        // state has been saved, at the cost that such a transaction may not be restored.
        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment, fragment.tag()).commitAllowingStateLoss();
        // Takes the tag from the fragment itself, and that value is what onSaveInstanceState
        // stores.
        currentTag = fragment.tag();
    }

    @Override public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // Keeps only loyalties whose period includes today: one that started two days ago and ends
        // tomorrow passes, one that ended yesterday does not. date() compares the calendar day, so
        // an end date of today still counts.
        String where = "date(loyaltyEndDate) >= date('now') AND date(loyaltyStartDate) <= date('now')";
        return new CursorLoader(this, Loyalty.CONTENT_URI, null, where, null, null);
    }

    @Override public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // The adapter takes the new cursor and the drawer and badge are updated from its new
        // count.
        mDrawerRightAdapter.swapCursor(cursor);
        updateDrawerUi();
    }

    @Override public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // Clears the cursor so the adapter no longer holds the one the loader is releasing.
        mDrawerRightAdapter.swapCursor(null);
    }

    /**
     * Binds each active loyalty row to an image-only list item; autoRequery is false, so new data
     * only comes from the loader swapping cursors.
     */
    private class DrawerRightAdapter extends CursorAdapter {

        private final int mImageHeight;

        public DrawerRightAdapter(Context context, Cursor c, boolean autoRequery) {
            super(context, c, autoRequery);
            // The image height is computed once from ImgSizeHelper and applied to every bound row.
            mImageHeight = ImgSizeHelper.getHeightForDrawer(context);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View v = LayoutInflater.from(context).inflate(R.layout.loyalty_item, parent, false);
            return v;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            Loyalty loyalty = new Loyalty(cursor);
            ImageView loyaltyImg = (ImageView) view.findViewById(R.id.imageView_loyalty_image);
            // Set on each bind because views are recycled between rows, then the featured image is
            // requested with a placeholder shown until it loads.
            loyaltyImg.getLayoutParams().height = mImageHeight;
            imageLoader.get(loyalty.getLoyaltyFeaturedImage(), loyaltyImg, R.drawable.img_placeholder);
        }
    }

    /**
     * Returns null; this activity sends its screen views from the drawer listener and passes the
     * analytics flag on to its fragments.
     */
    @Override protected String getScreenName() {
        return null;
    }

    @Override
    protected void onSessionStateChange(Session session, SessionState state, Exception exception) {
        super.onSessionStateChange(session,state,exception);

    }

    /**
     * Opens the login screen from either drawer and tells it, through LEFT_RIGHT_MENU_LOGIN,
     * whether the stickers entry was checked at the time.
     */
    private View.OnClickListener loginListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
            if(btnStickers.isChecked()) intent.putExtra(LoginActivity.LEFT_RIGHT_MENU_LOGIN,true);
            else intent.putExtra(LoginActivity.LEFT_RIGHT_MENU_LOGIN,false);

            startActivity(intent);
        }
    };

    private class MenuButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Views whose id is not one of the four menu entries change no fragment but still get
            // the delayed drawer close below.
            switch (v.getId()) {
                case R.id.textView_news_discount:
                    switchFragment(PostsListFragment.TAG, null, true);
                    break;

                case R.id.textView_stickers:
                    getLoyalties(true);
                    break;

                case R.id.textView_sales_point:
                    switchFragment(KioskListFragment.TAG, null, true);
                    break;

                case R.id.textView_help_about:
                    switchFragment(AboutFragment.TAG, null, true);
                    break;
            }

            // The left drawer closes 200 ms after any menu click rather than at once.
            new Handler().postDelayed(new Runnable() {
                @Override public void run() {
                    mDrawerLayout.closeDrawer(leftDrawer);
                }
            }, 200);

        }
    }

    /**
     * Requests the user's sticker loyalties and flattens the response into a Bundle of indexed
     * keys for the stickers fragment, since the fragment receives plain bundle values rather than
     * the model objects.
     */
    private void getLoyalties(final boolean analyticsRequiredSending) {
        UserProfile userProfile = app.getUserProfile();
        api.getLoyalties(userProfile, new Response.Listener<StickersLoyalties>() {
            @Override public void onResponse(final StickersLoyalties response) {
                Log.e("StickersLoyalty resp.>>", "success");
                Bundle bundle = new Bundle();
                // The count lets the reader walk indexes 0 to size-1; with two loyalties,
                // LOYALTY_SIZE is 2 and each field appears under its tag plus "0" and plus "1". An
                // empty result stores 0 and still opens the stickers screen.
                bundle.putInt(StickersLoyalty.LOYALTY_SIZE, response.getResult().size());
                Log.e("response mainactivity", ":" + response);
                Log.w("response mainacitivty", ":" + response.getResult().size());
                for (int i = 0; i < response.getResult().size(); i++) {
                    StickersLoyalty stickersLoyalty = response.getResult().get(i);
                    bundle.putInt(StickersLoyalty.LOYALTY_ID_TAG + i, stickersLoyalty.getLoyaltyId());
                    bundle.putString(StickersLoyalty.LOYALTY_NAME_TAG + i, stickersLoyalty.getLoyaltyName());
                    bundle.putString(StickersLoyalty.LOYALTY_IMAGE_URL_TAG + i, stickersLoyalty.getImageUrl());
                    bundle.putInt(StickersLoyalty.LOYALTY_MAX_POINTS_TAG + i, stickersLoyalty.getMaxPoints());
                    bundle.putInt(StickersLoyalty.LOYALTY_USER_POINTS_TAG + i, stickersLoyalty.getUserPoints());
                    bundle.putString(StickersLoyalty.LOYALTY_GET_START_DATE_TAG + i, stickersLoyalty.getCollectStartDate());
                    bundle.putString(StickersLoyalty.LOYALTY_COLLECT_END_DATE_TAG + i, stickersLoyalty.getCollectEndDate());
                    bundle.putString(StickersLoyalty.LOYALTY_GET_PRIZE_END_DATE_TAG + i, stickersLoyalty.getGetPrizeEndDate());
                    bundle.putString(StickersLoyalty.LOYALTY_QR_GET_POINTS_TAG + i, stickersLoyalty.getQrCodeGetPointsUrl());
                    bundle.putString(StickersLoyalty.LOYALTY_DESCRIPTION_TAG + i, stickersLoyalty.getDescription());
                    bundle.putInt(StickersLoyalty.LOYALTY_DELETED + i, stickersLoyalty.getIsDeleted());
                    // Each loyalty stores its own prize count, for example PRIZE_SIZE_TAG + "0" =
                    // 3 when the first loyalty has three prizes.
                    bundle.putInt(Prize.PRIZE_SIZE_TAG + i, stickersLoyalty.getPrizes().size());
                    for (int j = 0; j < stickersLoyalty.getPrizes().size(); j++) {
                        // Prize keys join the tag, the loyalty index and the prize index as text.
                        // Loyalty 1, prize 2 is stored under PRIZE_ID_TAG + "1_2", apart from 12, 2.
                        bundle.putInt(Prize.PRIZE_ID_TAG + i + "_" + j, stickersLoyalty.getPrizes().get(j).getPrizeId());
                        bundle.putString(Prize.PRIZE_IMAGE_URL_TAG + i + "_" + j, stickersLoyalty.getPrizes().get(j).getPrizeImageUrl());
                        bundle.putInt(Prize.PRIZE_VALUE_TAG + i + "_" + j, stickersLoyalty.getPrizes().get(j).getPrizeValue());
                        bundle.putString(Prize.PRIZE_NAME_TAG + i + "_" + j, stickersLoyalty.getPrizes().get(j).getPrizeName());
                    }
                }

                // Switches only once the data is ready, passing on the analytics flag from the
                // caller.
                switchFragment(StickersFragment.TAG, bundle, analyticsRequiredSending);
            }
        }, new Response.ErrorListener() {
            @Override public void onErrorResponse(VolleyError error) {
                Log.e("StickersLoyalty resp.>>", "fail");
                // On a failed request the posts list is shown instead, with no data bundle.
                switchFragment(PostsListFragment.TAG, null, analyticsRequiredSending);
            }
        });
    }
}

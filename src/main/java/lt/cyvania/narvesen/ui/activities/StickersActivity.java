/*
 * Shows one sticker loyalty programme in a two-tab pager: a QR-scan page (or a login page when the
 * user is not logged in), a description page, and a share action. onCreate wires the two
 * CheckedTextView tabs and calls initTabs, which reads the launching intent and fills a
 * BundleHolder. It does this either by rebuilding loyalties from flat indexed bundle keys and
 * picking one by id, or by wrapping the given bundle. The pager adapter and share() read that
 * BundleHolder, so it must be set before the adapter is created. Tab clicks move the pager and
 * swipes update the tabs, so one tab stays checked.
 */
package lt.cyvania.narvesen.ui.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import lt.cyvania.narvesen.R;
import lt.cyvania.narvesen.bundle.BundleHolder;
import lt.cyvania.narvesen.helpers.IntentFactory;
import lt.cyvania.narvesen.images.ImageCacheHelper;
import lt.cyvania.narvesen.model.Prize;
import lt.cyvania.narvesen.model.StickersLoyalty;
import lt.cyvania.narvesen.ui.fragments.BaseFragment;
import lt.cyvania.narvesen.ui.fragments.LoginStickersFragment;
import lt.cyvania.narvesen.ui.fragments.ReadQrStickersFragment;
import lt.cyvania.narvesen.ui.fragments.StickersDescriptionFragment;
import lt.cyvania.narvesen.ui.fragments.StickersFragment;
import lt.cyvania.utils.AppLog;

public class StickersActivity extends BaseActivity {
    private CheckedTextView btnDescription, btnReadQr;
    private ViewPager viewPager;
    private MyPagerAdapter mAdapter;
    /**
     * The loyalty bundle from the intent extra; it is null when the extra is absent.
     */
    private Bundle bundle;
    /**
     * Filled once in initTabs and read by every page the adapter builds and by share().
     */
    private BundleHolder bundleHolder;
    /**
     * Assigned only in share(), from the holder, each time sharing starts.
     */
    private StickersLoyalty stickersLoyalty;

    private boolean openDescription = false;

    /**
     * Points value from the GET_QR_CODE extra, -1 when absent; handed to the QR fragment both as
     * its instance argument and under the "qrcode" argument key.
     */
    private int qrPointsValue = -1;
    /**
     * Intent extra key for the QR points value read in initTabs.
     */
    public static String GET_QR_CODE = "getQrCode";

    // FRAGMENTS
    private final int FRAGMENT_QR = 0;
    /**
     * Page indexes; the tab listener, the page-change listener and getItem all switch on these, so
     * they must agree with the pager's page order.
     */
    private static final int FRAGMENT_DESCRIPTION = 1;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.w("stickersactivity", "oncreate");


        btnDescription = (CheckedTextView) findViewById(R.id.right_button_loyalty_details);
        btnReadQr = (CheckedTextView) findViewById(R.id.left_button_loyalty_details);
        btnReadQr.setText(getResources().getString(R.string.btn_scan));
        btnDescription.setText(getResources().getString(R.string.btn_about));

        viewPager = (ViewPager) findViewById(R.id.viewPager);

        btnReadQr.setOnClickListener(mTabListener);
        btnDescription.setOnClickListener(mTabListener);

        // Starts with the scan tab checked, matching page 0, which the pager shows first; initTabs
        // may then switch to the description tab.
        btnReadQr.setChecked(true);

        // Must run after the tab views and pager are found, since it sets the adapter on the pager
        // and may click the description tab.
        initTabs();
    }

    private void initTabs() {
        Intent intent = getIntent();
        int size = 0;
        bundle = intent.getBundleExtra(StickersLoyalty.LOYALTY_TAG);
        // Bundle.getInt yields 0 for a missing key, so size stays 0 when the bundle or the size
        // key is absent, and no loyalties are rebuilt.
        if (bundle != null && bundle.getInt(StickersLoyalty.LOYALTY_SIZE) != 0) {
            size = bundle.getInt(StickersLoyalty.LOYALTY_SIZE);
        }

        openDescription = intent.getBooleanExtra(LoginActivity.STICKERS_DESCRIPTION_LOGIN, false);
        final boolean isFromLoginActivity = intent.getBooleanExtra(LoginActivity.STICKERS_LOGIN, false);
        if (isFromLoginActivity) {
            // Field initializers run before onCreate, so stickersLoyalties is already an empty
            // list here.
            for (int i = 0; i < size; i++) {
                stickersLoyalties.add(setLoyaltyObject(bundle, i));
            }
            int openId = intent.getIntExtra(LoginActivity.STICKERS_LOGIN_OPEN_ID, -1);
            StickersLoyalty openStickersLoyalty = null;
            // Keeps the last loyalty whose id equals openId; with no match the holder is given
            // null.
            for (int j = 0; j < stickersLoyalties.size(); j++) {
                if (openId == stickersLoyalties.get(j).getLoyaltyId()) {
                    openStickersLoyalty = stickersLoyalties.get(j);
                }
            }
            bundleHolder = new BundleHolder();
            bundleHolder.setStickerLoyalty(openStickersLoyalty);
        } else {
            // Outside the login path the incoming bundle is wrapped as it is and the list stays
            // empty.
            bundleHolder = new BundleHolder(bundle);
        }
        qrPointsValue = intent.getIntExtra(GET_QR_CODE, -1);

        final FragmentManager fm = getSupportFragmentManager();
        mAdapter = new MyPagerAdapter(fm);

        viewPager.setAdapter(mAdapter);
        // With two pages, a limit of one keeps both fragments alive while either is shown.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {
                // Swiping updates the tabs here.
                switch (position) {
                    case FRAGMENT_QR:
                        btnReadQr.setChecked(true);
                        btnDescription.setChecked(false);
                        break;
                    case FRAGMENT_DESCRIPTION:
                        btnReadQr.setChecked(false);
                        btnDescription.setChecked(true);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(final int state) {
            }
        });
        // This runs after the adapter is set, so the click's setCurrentItem has a page to move to.
        if (openDescription) {
            btnDescription.performClick();
        }
        // Jumps straight to the description page without a click; if the page changes,
        // onPageSelected sets the tab checks.
        if (getIntent().getBooleanExtra("isItNewsAndDiscounts", false)) {
            viewPager.setCurrentItem(FRAGMENT_DESCRIPTION);
        }
    }

    /**
     * Reads one loyalty from flat bundle keys of the form tag + index. Prize keys append "_" and the
     * prize number as text, so index 1, prize 2 reads tag + "1_2".
     */
    private StickersLoyalty setLoyaltyObject(final Bundle bundle, final int index) {
        StickersLoyalty stickersLoyalty = new StickersLoyalty();
        stickersLoyalty.setLoyaltyId(bundle.getInt(StickersLoyalty.LOYALTY_ID_TAG + index));
        stickersLoyalty.setLoyaltyName(bundle.getString(StickersLoyalty.LOYALTY_NAME_TAG + index));
        stickersLoyalty.setImageUrl(bundle.getString(StickersLoyalty.LOYALTY_IMAGE_URL_TAG + index));
        stickersLoyalty.setMaxPoints(bundle.getInt(StickersLoyalty.LOYALTY_MAX_POINTS_TAG + index));
        stickersLoyalty.setUserPoints(bundle.getInt(StickersLoyalty.LOYALTY_USER_POINTS_TAG + index));
        stickersLoyalty
                .setCollectEndDate(bundle.getString(StickersLoyalty.LOYALTY_COLLECT_END_DATE_TAG + index));
        stickersLoyalty
                .setCollectStartDate(bundle.getString(StickersLoyalty.LOYALTY_GET_START_DATE_TAG + index));
        stickersLoyalty
                .setGetPrizeEndDate(bundle.getString(StickersLoyalty.LOYALTY_GET_PRIZE_END_DATE_TAG + index));
        stickersLoyalty
                .setQrCodeGetPointsUrl(bundle.getString(StickersLoyalty.LOYALTY_QR_GET_POINTS_TAG + index));
        Log.e("mystery", "1:" + bundle.getString(StickersLoyalty.LOYALTY_QR_GET_POINTS_TAG + index));
        stickersLoyalty
                .setDescription(bundle.getString(StickersLoyalty.LOYALTY_DESCRIPTION_TAG + index));
        // Prize count for this loyalty; a missing key gives 0, so no prizes are read and the min
        // and max setters are never called.
        final int size = bundle.getInt(Prize.PRIZE_SIZE_TAG + index);
        // Sentinel start values for the running min and max over positive prize values. For values
        // 0, 5, 3: 0 is skipped, 5 sets both to 5, then 3 lowers min to 3, giving min 3 and max 5.
        // If no value is positive, min stays 999999999 and max stays 0.
        int minPrizeValue = 999999999;
        int maxPrizeValue = 0;
        for (int j = 0; j < size; j++) {
            Prize prize = new Prize();
            prize.setPrizeId(bundle.getInt(Prize.PRIZE_ID_TAG + index + "_" + j));
            prize.setPrizeName(bundle.getString(Prize.PRIZE_NAME_TAG + index + "_" + j));
            prize.setPrizeImageUrl(bundle.getString(Prize.PRIZE_IMAGE_URL_TAG + index + "_" + j));
            int prizeValue = bundle.getInt(Prize.PRIZE_VALUE_TAG + index + "_" + j);
            prize.setPrizeValue(prizeValue);
            if (minPrizeValue > prizeValue && prizeValue > 0) {
                minPrizeValue = prizeValue;
            }
            if (maxPrizeValue < prizeValue && prizeValue > 0) {
                maxPrizeValue = prizeValue;
            }
            // Set on every pass, so after the last prize the loyalty holds the final min and max.
            stickersLoyalty.setMinPrizeValue(minPrizeValue);
            stickersLoyalty.setMaxPrizeValue(maxPrizeValue);
            stickersLoyalty.addPrize(prize);
        }

        return stickersLoyalty;
    }

    /**
     * Builds pages on demand from the holder's bundle; each call returns a new fragment with its
     * own arguments.
     */
    private class MyPagerAdapter extends FragmentStatePagerAdapter {

        public MyPagerAdapter(final FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(final int position) {
            BaseFragment fragment = null;
            switch (position) {
                case FRAGMENT_QR:
                    // Login state is checked when the page is built, so this page shows the scan
                    // fragment only if the user was logged in at that moment.
                    if (isUserLoggedIn()) {
                        Bundle args = new Bundle();
                        args.putInt("qrcode", qrPointsValue);
                        // The card goes beside the value, in the one arguments bundle.
                        args.putAll(bundleHolder.getBundle());
                        ReadQrStickersFragment readQrFragment = ReadQrStickersFragment
                                .instance(qrPointsValue);
                        readQrFragment.setArguments(args);
                        fragment = readQrFragment;

                    } else {
                        LoginStickersFragment stickersLoginFragment = LoginStickersFragment
                                .instance();
                        stickersLoginFragment.setArguments(bundleHolder.getBundle());
                        Log.w("ar as cia", "taip");
                        fragment = stickersLoginFragment;
                    }
                    break;
                case FRAGMENT_DESCRIPTION:
                    // The description fragment gets the login state as its instance argument and
                    // the holder's bundle as its arguments.
                    StickersDescriptionFragment descriptionFragment = StickersDescriptionFragment
                            .instance(isUserLoggedIn());
                    descriptionFragment.setArguments(bundleHolder.getBundle());
                    fragment = descriptionFragment;
                    break;
                default:
                    fragment = StickersFragment.instance();
                    break;
            }

            return fragment;
        }

    }

    private View.OnClickListener mTabListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Both tabs are cleared first and then the clicked one is checked, so only the clicked
            // tab ends up checked.
            btnReadQr.setChecked(false);
            btnDescription.setChecked(false);

            switch (v.getId()) {
                case R.id.left_button_loyalty_details:
                    btnReadQr.setChecked(true);
                    // setCurrentItem fires onPageSelected when the page actually changes, and that
                    // listener sets the same checks again.
                    viewPager.setCurrentItem(FRAGMENT_QR);
                    break;
                case R.id.right_button_loyalty_details:
                    btnDescription.setChecked(true);
                    viewPager.setCurrentItem(FRAGMENT_DESCRIPTION);
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        if (isUserLoggedIn()) {
            Log.e("logged in", "success");
            // Only refreshes the pager's drawable state; pages already built by getItem keep the
            // fragment chosen when they were built.
            viewPager.refreshDrawableState();
        }
    }

    /**
     * Shares the loyalty the tabs show, whether it came in the intent or from the list built in
     * initTabs. Sharing happens only when the image is already cached under the key for its URL
     * with sizes 0 and 0.
     */
    private void share() {
        // Read at share time, so it is the loyalty chosen in initTabs, from either the login path
        // or the wrapped bundle.
        stickersLoyalty = bundleHolder.getStickerLoyalty();
        Log.e("Miau", stickersLoyalty.getLoyaltyName());
        ImageCacheHelper cache = ImageCacheHelper.instance(this);
        String cacheKey = ImageCacheHelper.getCacheKey(stickersLoyalty.getImageUrl(), 0, 0);
        Bitmap bitmap = cache.getBitmap(cacheKey);

        // With no cached bitmap the method returns without starting anything.
        if (bitmap != null) {
            File newFile;
            try {
                // The file is named by loyalty id, so sharing the same loyalty again overwrites
                // the same file in the external cache directory.
                newFile = new File(getExternalCacheDir(), stickersLoyalty.getLoyaltyId() + ".jpeg");
                AppLog.d("file:" + newFile.getAbsolutePath());
                // JPEG quality 70. The file is closed first; if compression fails, no share intent
                // is started.
                FileOutputStream out = new FileOutputStream(newFile);
                boolean compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
                out.close();
                if (compressed) {
                    // compression success
                    Intent intent = IntentFactory.shareIntent(newFile,
                            stickersLoyalty.getLoyaltyId() + ".jpeg", "jpeg",
                            getString(R.string.share_kiosk_title), stickersLoyalty.getLoyaltyName(),
                            stickersLoyalty.getDescription() + "\n"
                                    + "http://www.kiosk.example/app", getString(R.string.app_chooser));

                    // The shared text is the loyalty description followed by a fixed second line;
                    // the chooser title comes from a string resource.
                    startActivity(intent);
                }

            } catch (IOException e) {
                // A failure to open, write or close the file is only logged, and no share starts.
                AppLog.e(e);
            }

        }

    }

    /**
     * The left button closes the activity and the right button shares; the logo, the other right
     * button and the number view are left unchanged.
     */
    @Override
    protected void setupActionBar(final ImageButton abLeft, final ImageView abLogo,
                                  final ImageButton abToRight, final ImageButton abRight, final TextView abNumber) {
        abLeft.setImageResource(R.drawable.ic_back_arrow);
        abLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });

        abRight.setImageResource(R.drawable.ic_share);
        abRight.setVisibility(View.VISIBLE);
        abRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                share();
            }
        });
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_loyalty_details;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected String getScreenName() {
        return null;
    }
    /**
     * Loyalties rebuilt from the bundle in initTabs on the login path; declared here but
     * initialized at construction, before onCreate uses it.
     */
    ArrayList<StickersLoyalty> stickersLoyalties = new ArrayList<StickersLoyalty>();

}

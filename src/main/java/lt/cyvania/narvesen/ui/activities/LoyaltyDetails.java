/*
 * Shows one loyalty across two swipeable pages, a description page and a QR-reading page, with two
 * checkable tab buttons kept in step with the pager. The loyalty is rebuilt from the launching
 * intent's extras through BundleHolder and handed to each page's fragment factory. Tab clicks move
 * the pager, and page selections set the checked state, so either kind of input leaves exactly one
 * tab checked.
 */
package lt.cyvania.narvesen.ui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import lt.cyvania.narvesen.R;
import lt.cyvania.narvesen.bundle.BundleHolder;
import lt.cyvania.narvesen.model.Loyalty;
import lt.cyvania.narvesen.ui.fragments.BaseFragment;
import lt.cyvania.narvesen.ui.fragments.QrDescriptionFragment;
import lt.cyvania.narvesen.ui.fragments.ReadQrFragment;

public class LoyaltyDetails extends BaseActivity {

	/**
	 * Page indexes; getCount derives the page count from FRAGMENT_QR, so the highest index fixes
	 * the number of pages.
	 */
	private static final int FRAGMENT_DESCRIPTION = 0;
	private static final int FRAGMENT_QR = 1;

	private CheckedTextView btnReadQr;
	private CheckedTextView btnDescription;
	private ViewPager viewPager;
	private MyPagerAdapter mAdapter;
	private Loyalty mLoyalty;

	private class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Builds a new fragment for a page index; any index other than the two known ones falls
		 * back to the QR page.
		 */
		@Override
		public Fragment getItem(int i) {
			BaseFragment fragment;
			switch (i) {
				case FRAGMENT_DESCRIPTION:
					fragment = QrDescriptionFragment.instance(mLoyalty);
					break;
				case FRAGMENT_QR:
					fragment = ReadQrFragment.instance(mLoyalty);
					break;
				default:
					fragment = ReadQrFragment.instance(mLoyalty);
					break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			// Last index plus one: FRAGMENT_QR is 1, which gives 2 pages.
			return FRAGMENT_QR + 1;
		}
	}

	@Override
	protected void setupActionBar(ImageButton abLeft, ImageView abLogo, ImageButton abToRight, ImageButton abRight, TextView abNumber) {
		// The left action-bar button becomes a back arrow that closes this screen.
		abLeft.setImageResource(R.drawable.ic_back_arrow);
		abLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_loyalty_details;
	}

	@Override
	protected String getScreenName() {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		btnReadQr = (CheckedTextView) findViewById(R.id.right_button_loyalty_details);
		btnDescription = (CheckedTextView) findViewById(R.id.left_button_loyalty_details);
		viewPager = (ViewPager) findViewById(R.id.viewPager);

		btnReadQr.setOnClickListener(mTabListener);
		btnDescription.setOnClickListener(mTabListener);

		// The description tab starts checked to match the pager's first page, index 0.
		btnDescription.setChecked(true);

		FragmentManager fm = getSupportFragmentManager();
		mAdapter = new MyPagerAdapter(fm);
		viewPager.setAdapter(mAdapter);
		// With only two pages, a limit of 1 keeps the other page alive while either one is shown.
		viewPager.setOffscreenPageLimit(1);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i2) {
			}

			@Override
			public void onPageSelected(int i) {
				// Keeps the tabs in step when the user swipes; an index outside the two pages
				// changes nothing.
				switch (i) {
					case FRAGMENT_DESCRIPTION:
						btnReadQr.setChecked(false);
						btnDescription.setChecked(true);
						break;
					case FRAGMENT_QR:
						btnReadQr.setChecked(true);
						btnDescription.setChecked(false);
						break;
				}
			}

			@Override
			public void onPageScrollStateChanged(int i) {
			}
		});

		Bundle bundle = getIntent().getExtras();
		BundleHolder bundleHolder = new BundleHolder(bundle);
		mLoyalty = bundleHolder.getLoyalty();
	}

	private View.OnClickListener mTabListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Both tabs are cleared first, then only the clicked one is checked and its page
			// selected, so exactly one tab stays checked.
			btnReadQr.setChecked(false);
			btnDescription.setChecked(false);
			switch (v.getId()) {
				case R.id.left_button_loyalty_details:
					btnDescription.setChecked(true);
					viewPager.setCurrentItem(FRAGMENT_DESCRIPTION);
					break;
				case R.id.right_button_loyalty_details:
					btnReadQr.setChecked(true);
					viewPager.setCurrentItem(FRAGMENT_QR);
					break;
			}
		}
	};
}

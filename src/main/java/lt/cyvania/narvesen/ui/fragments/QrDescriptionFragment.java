/*
 * Displays one loyalty offer: its featured image, expiry date, name and details. The offer travels
 * in the fragment arguments. instance() wraps it with BundleHolder, and processArgs unwraps it in
 * onCreate and again in onActivityCreated. Only then are the views found in onCreateView filled.
 * onActivityCreated dereferences the loyalty, so the fragment must carry one, as instance() with a
 * non-null loyalty provides.
 */
package lt.cyvania.narvesen.ui.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import lt.cyvania.narvesen.R;
import lt.cyvania.narvesen.bundle.BundleHolder;
import lt.cyvania.narvesen.helpers.ImgSizeHelper;
import lt.cyvania.narvesen.model.Loyalty;

public class QrDescriptionFragment extends BaseFragment {

		private Loyalty mLoyalty;

		private ImageView imageViewQr;
		private TextView textViewExpires;
		private TextView textViewTitle;
		private TextView textViewDescription;

		/**
		 * Puts the loyalty into the arguments, so it survives the fragment being recreated.
		 */
		public static QrDescriptionFragment instance(Loyalty loyalty) {
				QrDescriptionFragment fragment = new QrDescriptionFragment();
				BundleHolder bundleHolder = new BundleHolder();
				bundleHolder.setLoyalty(loyalty);
				fragment.setArguments(bundleHolder.getBundle());

				return fragment;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				processArgs();

		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
				View v = inflater.inflate(R.layout.fragment_qr_description, container, false);

				imageViewQr = (ImageView) v.findViewById(R.id.imageView_qr_description);
				textViewExpires = (TextView) v.findViewById(R.id.textView_expiration);
				textViewTitle = (TextView) v.findViewById(R.id.textView_title);
				textViewDescription = (TextView) v.findViewById(R.id.loyalty_details_textview);

				Log.w("kas cia", "QrDescriptionFragment");

				return v;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
				super.onActivityCreated(savedInstanceState);
				// Reads the loyalty again before filling the views, from the same arguments as in
				// onCreate.
				processArgs();
				ViewGroup.LayoutParams params = imageViewQr.getLayoutParams();
				// Uses the same helper height as the post list images, set in place before the
				// first layout.
				params.height = ImgSizeHelper.getHeight(getActivity());
				imageLoader.get(mLoyalty.getLoyaltyFeaturedImage(), imageViewQr, R.drawable.img_placeholder);

				// Shows the localized word, a space, then the end date exactly as the loyalty
				// returns it.
				textViewExpires.setText(getString(R.string.expires) + " " + mLoyalty.getEndDate());
				textViewDescription.setText(mLoyalty.getLoyaltyDetails());
				textViewTitle.setText(mLoyalty.getLoyaltyName());
		}

		private void processArgs() {

				Bundle bundle = getArguments();
				BundleHolder bundleHolder = new BundleHolder(bundle);
				mLoyalty = bundleHolder.getLoyalty();
		}

		@Override
		protected String getScreenName() {
				// With loyalty id 4 named "Y" this yields the screen string followed by ": 4 (Y)";
				// with no loyalty only the screen string is returned.
				return getString(R.string.screen_qr_description) + (mLoyalty == null ? "" : (": " + mLoyalty.getLoyaltyId() + " (" + mLoyalty.getLoyaltyName() + ")"));

		}

		@Override
		public String tag() {
				return null;
		}
}

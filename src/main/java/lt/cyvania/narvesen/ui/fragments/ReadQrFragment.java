/*
 * Shows a loyalty's QR code image, its QR info text and its QR code as text. instance() wraps the
 * loyalty into the arguments with BundleHolder. processArgs unwraps it in onCreate and again in
 * onActivityCreated, which fills the views found in onCreateView. onActivityCreated dereferences
 * the loyalty, so the fragment must be created with one.
 */
package lt.cyvania.narvesen.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import lt.cyvania.narvesen.R;
import lt.cyvania.narvesen.bundle.BundleHolder;
import lt.cyvania.narvesen.helpers.ImgSizeHelper;
import lt.cyvania.narvesen.model.Loyalty;

public class ReadQrFragment extends BaseFragment {

        private Loyalty mLoyalty;

        private ImageView imageViewQr;
        private TextView textViewQrDescription;
        private TextView textViewQrCode;

        /**
         * Storing the loyalty in the arguments lets it come back when the fragment is recreated.
         */
        public static ReadQrFragment instance(Loyalty loyalty) {
                ReadQrFragment fragment = new ReadQrFragment();
                BundleHolder bundleHolder = new BundleHolder();
                bundleHolder.setLoyalty(loyalty);
                fragment.setArguments(bundleHolder.getBundle());

                return  fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                processArgs();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
                View v = inflater.inflate(R.layout.fragment_read_qr, container, false);

                imageViewQr = (ImageView) v.findViewById(R.id.imageView_qr);
                textViewQrDescription = (TextView) v.findViewById(R.id.textView_qr_description);
                textViewQrCode = (TextView) v.findViewById(R.id.textView_qr_code);

                return v;
        }

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
				super.onActivityCreated(savedInstanceState);
				// Reads the loyalty again before the views are filled.
				processArgs();
				// Asks for an image sized to the helper's QR width: a width of 300 makes the
				// request end in "?w=300".
				String imageQr = mLoyalty.getLoyaltyQrImage() + "?w=" + ImgSizeHelper.getQrWidth(getActivity());
				imageLoader.get(imageQr, imageViewQr, R.drawable.img_placeholder);

				textViewQrDescription.setText(mLoyalty.getLoyaltyQrInfo());
				// The code is also shown as text, next to the image.
				textViewQrCode.setText(mLoyalty.getLoyaltyQrCode());
		}

		/**
		 * Unpacks the loyalty from the arguments with BundleHolder into mLoyalty.
		 */
		private void processArgs() {
				Bundle bundle = getArguments();
				BundleHolder bundleHolder = new BundleHolder(bundle);
				mLoyalty = bundleHolder.getLoyalty();
		}
        @Override
        protected String getScreenName() {
                // With loyalty id 9 named "Z" this yields the screen string followed by ": 9 (Z)";
                // with no loyalty only the screen string is returned.
                return getString(R.string.screen_read_qr) + (mLoyalty == null ? "" : (": " + mLoyalty.getLoyaltyId() + " (" + mLoyalty.getLoyaltyName() + ")"));

        }

        @Override
        public String tag() {
                return null;
        }
}

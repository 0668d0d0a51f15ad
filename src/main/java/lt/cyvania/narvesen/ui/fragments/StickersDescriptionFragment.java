/*
 * Shows one stickers loyalty read from the fragment arguments: its image, name, description, both
 * end dates, and the user's sticker count against the maximum. setData fills the views after the
 * activity is created, and again each time the fragment is shown after being hidden, rereading the
 * loyalty from the arguments every time. The claim button opens a StickersDialog only when the
 * user has enough stickers. The login button is shown only to a logged-out user and opens
 * LoginActivity with this loyalty attached.
 */
package lt.cyvania.narvesen.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import lt.cyvania.narvesen.R;
import lt.cyvania.narvesen.bundle.BundleHolder;
import lt.cyvania.narvesen.helpers.ImgSizeHelper;
import lt.cyvania.narvesen.model.StickersLoyalty;
import lt.cyvania.narvesen.ui.StickersDialog;
import lt.cyvania.narvesen.ui.activities.LoginActivity;

public class StickersDescriptionFragment extends BaseFragment implements View.OnClickListener
{

	/**
	 * Static, so the value from the latest instance() call applies to every instance, including
	 * ones re-created by the system.
	 */
	private static boolean isLoggedIn;
	private ImageView imageViewQr;
	private TextView stickersCollectEndDate, prizeEndDate, textViewTitle, textViewDescription, stickersCount,
	getStickersCountDescription;
	private StickersLoyalty stickersLoyalty;
	private Button claimPrizeButton, loginButton;

	/**
	 * Stores login state in the static field only; the loyalty itself must be supplied through the
	 * arguments.
	 */
	public static StickersDescriptionFragment instance(boolean isUserLoggedIn)
	{
		isLoggedIn = isUserLoggedIn;
		StickersDescriptionFragment fragment = new StickersDescriptionFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Read here so getScreenName has the loyalty before the views exist.
		processArgs(getArguments());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_stickers_description, container, false);
		imageViewQr = (ImageView) v.findViewById(R.id.imageView_stickers_description);
		stickersCollectEndDate = (TextView) v.findViewById(R.id.collect_stickers_end_date_textview);
		prizeEndDate = (TextView) v.findViewById(R.id.get_prize_end_date_textview);
		textViewTitle = (TextView) v.findViewById(R.id.textView_title);
		textViewDescription = (TextView) v.findViewById(R.id.loyalty_details_textview);
		stickersCount = (TextView) v.findViewById(R.id.stickers_count_number__description);
		getStickersCountDescription = (TextView) v.findViewById(R.id.stickers_count_text_description);
		claimPrizeButton = (Button) v.findViewById(R.id.withdraw_sticker_prize_button_description);
		loginButton = (Button) v.findViewById(R.id.button_login_stickers_description);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		Bundle bundle = getArguments();
		setData(bundle);
	}

	private void processArgs(Bundle bundle)
	{
		BundleHolder bundleHolder = new BundleHolder(bundle);
		stickersLoyalty = bundleHolder.getStickerLoyalty();
	}

	/**
	 * Rereads the loyalty so the views match the current arguments. Calling it again only
	 * reassigns the listeners and texts.
	 */
	private void setData(Bundle bundle)
	{
		processArgs(bundle);
		claimPrizeButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		// The height is set before loading so the image fills a box sized by ImgSizeHelper.
		imageViewQr.getLayoutParams().height = ImgSizeHelper.getHeight(getActivity());
		imageLoader.get(stickersLoyalty.getImageUrl(), imageViewQr, R.drawable.img_placeholder);
		prizeEndDate.setText(getString(R.string.expires_prize) + " " + stickersLoyalty.getGetPrizeEndDate());
		stickersCollectEndDate.setText(getString(R.string.expires_stickers) + " "
				+ stickersLoyalty.getCollectEndDate());

		textViewDescription.setText(stickersLoyalty.getDescription());
		textViewTitle.setText(stickersLoyalty.getLoyaltyName());
		int stickersValue = 0;
		// -1 is shown as zero. For example, -1 points with a maximum of 10 reads "0/10", and 7
		// points reads "7/10".
		if (stickersLoyalty.getUserPoints() != -1)
		{
			stickersValue = stickersLoyalty.getUserPoints();
		}
		stickersCount.setText(stickersValue + "/" + stickersLoyalty.getMaxPoints());
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// show login button only when not logged in
		if (isLoggedIn)
		{
			loginButton.setVisibility(View.GONE);
		}
		else
		{
			loginButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected String getScreenName()
	{
		return "" + getString(R.string.screen_stickers_description)
				+ (stickersLoyalty == null ? "" : ": " + stickersLoyalty.getLoyaltyId() + " ("
						+ stickersLoyalty.getLoyaltyName() + ")");
	}

	@Override
	public String tag()
	{
		return null;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{

			case R.id.withdraw_sticker_prize_button_description:
				// Compares the raw points, so -1 counts as fewer than any minimum of zero or more.
				// For example, 4 points against a minimum of 5 shows the toast instead of the
				// dialog.
				if (stickersLoyalty.getUserPoints() >= stickersLoyalty.getMinPrizeValue())
				{
					StickersDialog stickersDialog = new StickersDialog(getActivity(), stickersLoyalty);
					stickersDialog.show();
				}
				else
				{
					Toast.makeText(getActivity(), "Neu\u017etenka lidpuk\u0173", Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.button_login_stickers_description:
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				// Both flags mark a stickers login started from this screen. The loyalty id and a
				// BundleHolder bundle under LOYALTY_TAG carry the loyalty to LoginActivity.
				intent.putExtra(LoginActivity.STICKERS_LOGIN, true);
				intent.putExtra(LoginActivity.STICKERS_DESCRIPTION_LOGIN, true);
				intent.putExtra(LoginActivity.STICKERS_LOGIN_OPEN_ID, stickersLoyalty.getLoyaltyId());
				BundleHolder bundleHolder = new BundleHolder();
				bundleHolder.setStickerLoyalty(stickersLoyalty);
				intent.putExtra(StickersLoyalty.LOYALTY_TAG, bundleHolder.getBundle());
				startActivity(intent);
				break;
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden)
	{
		// The views are refreshed only when the fragment becomes visible and has arguments to read
		// the loyalty from.
		if (!hidden && getArguments() != null)
		{
			Bundle bundle = getArguments();
			setData(bundle);
		}
		super.onHiddenChanged(hidden);
	}
}

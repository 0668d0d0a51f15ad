/*
 * Shows a QR code for a stickers loyalty in one of two modes, chosen by getQrCodeValue. With -1
 * and a loyalty present, it shows the collect-stickers code built from the loyalty's points URL.
 * Otherwise it asks the API for a prize-withdraw code for that many stickers and fills the views
 * when the response arrives. Arguments are read in onCreate and again in onActivityCreated, so the
 * loyalty and value are set before the views are filled. The collect button switches a withdraw
 * screen over to the collect code.
 */
package lt.cyvania.narvesen.ui.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import lt.cyvania.narvesen.R;
import lt.cyvania.narvesen.api.ApiError;
import lt.cyvania.narvesen.bundle.BundleHolder;
import lt.cyvania.narvesen.helpers.ImgSizeHelper;
import lt.cyvania.narvesen.model.StickersLoyalty;
import lt.cyvania.narvesen.model.UserProfile;

public class ReadQrStickersFragment extends BaseFragment implements View.OnClickListener
{

	public static final String TAG = "ReadQrStickersFragment";
	private ImageView imageViewQr;
	/**
	 * Each instance reads its own from the "qrcode" argument, which outlives a rebuild. -1 selects
	 * the collect-stickers mode.
	 */
	private int getQrCodeValue = -1;
	private TextView textViewQrDescription;
	private StickersLoyalty stickersLoyalty;
	private Button collectStickersButton;
	private TextView textViewQrCode;

	/**
	 * Sets only the field, not the arguments. processArgs keeps this value when the bundle has no
	 * "qrcode" key, because getInt falls back to the field's current value.
	 */
	public static ReadQrStickersFragment instance(int value)
	{
		ReadQrStickersFragment fragment = new ReadQrStickersFragment();
		fragment.getQrCodeValue = value;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		processArgs();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_read_qr_stickers, container, false);
		imageViewQr = (ImageView) v.findViewById(R.id.imageView_qr_read_qr_stickers);
		textViewQrDescription = (TextView) v.findViewById(R.id.textView_description_read_qr_stickers);
		textViewQrCode = (TextView) v.findViewById(R.id.textView_qr_code);
		collectStickersButton = (Button) v.findViewById(R.id.collect_stickers_button_at_read_qr_stickers);
		collectStickersButton.setOnClickListener(this);
		Log.w("kas cia", "readqrstickersfragment");
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		processArgs();
		String url = "";
		// Collect mode needs the loyalty for its points URL. Any other value, and -1 without a
		// loyalty, goes to the withdraw request instead.
		if (getQrCodeValue == -1 && stickersLoyalty != null)
		{
			collectStickersButton.setVisibility(View.GONE);
			textViewQrDescription.setText(app.getString(R.string.get_stickers));
			String qrCodePoints = stickersLoyalty.getQrCodeGetPointsUrl();
			// The image URL is makeUrl("qr/") followed by the points code, with the QR width from
			// ImgSizeHelper as the w query parameter.
			url = api.makeUrl("qr/") + qrCodePoints + "?w=" + ImgSizeHelper.getQrWidth(getActivity());
			Log.v(TAG, "url " + url);
			textViewQrCode.setText(qrCodePoints);
		}
		else
		{
			UserProfile userProfile = app.getUserProfile();
			api.getQrCode(userProfile, stickersLoyalty, getQrCodeValue, new Response.Listener<String>()
			{

				@Override
				public void onResponse(final String response)
				{
					Log.e("getqrcode resp.>>", "success" + response);
					// View updates are posted to the UI thread. A fragment detached by the time the
					// response arrives has no activity and shows nothing.
					if (getActivity() == null)
					{
						return;
					}
					getActivity().runOnUiThread(new Runnable()
					{

						@Override
						public void run()
						{
							// The response body is the code itself. It becomes the path of the
							// image URL and is also shown as text below the image.
							String mUrl = api.makeUrl("qr/") + response + "?w=" + ImgSizeHelper.getQrWidth(getActivity());
							imageLoader.get(mUrl, imageViewQr, R.drawable.img_placeholder);
							// Reads as the prize text, the count, then a counted noun. For
							// example, 3 gives "... 3 lipdukus".
							textViewQrDescription.setText(app.getString(R.string.qr_code_withdraw_prize) + " "
									+ getQrCodeValue + getStickerStringValue(getQrCodeValue));
							collectStickersButton.setVisibility(View.GONE);
							textViewQrCode.setText("" + response);

						}
					});
				}
			}, new Response.ErrorListener()
			{

				@Override
				public void onErrorResponse(VolleyError error)
				{
					Log.e("getqrcode resp.>>", "fail");
					// On failure the views keep whatever they showed before, and the error is
					// handed to ApiError.
					ApiError.onError(app, error);
				}
			});
		}
		imageLoader.get(url, imageViewQr, R.drawable.img_placeholder);
	}

	private void processArgs()
	{
		Bundle bundle = getArguments();
		BundleHolder bundleHolder = new BundleHolder(bundle);
		stickersLoyalty = bundleHolder.getStickerLoyalty();
		// The loyalty is reread on every call, and the value keeps its current field value when
		// the argument is absent.
		getQrCodeValue = bundle.getInt("qrcode", getQrCodeValue);
	}

	/**
	 * Picks the noun form for a count. 1 and 21 give " lipduką" (11 is excluded), 2 to 9 give "
	 * lipdukus", 10 to 20 and multiples of ten such as 30 give " lipdukų", and the rest, such as
	 * 25, give " lipdukus".
	 */
	private String getStickerStringValue(int value)
	{
		String s = null;
		if (value % 10 == 1 && value != 11)
		{
			s = " lipduk\u0105";
		}
		else if (value > 1 && value <= 9)
		{
			s = " lipdukus";
		}
		else if ((value >= 10 && value <= 20) || value % 10 == 0)
		{
			s = " lipduk\u0173";
		}
		else
		{
			s = " lipdukus";
		}

		return s;
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	protected String getScreenName()
	{
		// When a loyalty is present, its id and name are appended, as in "<screen>: 12 (name)".
		return getString(R.string.screen_read_qr_stickers)
				+ (stickersLoyalty == null ? "" : ": " + stickersLoyalty.getLoyaltyId() + " ("
						+ stickersLoyalty.getLoyaltyName() + ")");
	}

	@Override
	public String tag()
	{
		return TAG;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.collect_stickers_button_at_read_qr_stickers:
				// Turns the screen into collect mode in place: the button hides, the description
				// changes and the points QR replaces the current image.
				collectStickersButton.setVisibility(View.GONE);
				textViewQrDescription.setText(app.getString(R.string.get_stickers));
				String url = api.makeUrl("qr/") + stickersLoyalty.getQrCodeGetPointsUrl() + "?w="
						+ ImgSizeHelper.getQrWidth(getActivity());
				imageLoader.get(url, imageViewQr, R.drawable.img_placeholder);
				break;
		}
	}
}

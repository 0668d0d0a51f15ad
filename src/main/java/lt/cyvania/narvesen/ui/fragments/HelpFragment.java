/*
 * Shows a contact screen with a banner image loaded from the app's assets and two buttons. The
 * buttons start a phone call or an email through intents built by IntentFactory from string
 * resources. The image view's height comes from ImgSizeHelper and is set before the view is laid
 * out. Analytics uses the screen_about string as the screen name.
 */
package lt.cyvania.narvesen.ui.fragments;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

import lt.cyvania.narvesen.R;
import lt.cyvania.narvesen.helpers.ImgSizeHelper;
import lt.cyvania.narvesen.helpers.IntentFactory;
import lt.cyvania.utils.AppLog;

public class HelpFragment extends BaseFragment implements View.OnClickListener {
	public static final String TAG = "helpFragment";

	private ImageView imageView;
	private Button btnMail;
	private Button btnCall;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_help, container, false);

		imageView = (ImageView) v.findViewById(R.id.imageView);

		// Writes the height straight into the inflated layout params; it takes effect because the
		// view has not been laid out yet.
		imageView.getLayoutParams().height = ImgSizeHelper.getHeight(getActivity());

		btnMail = (Button) v.findViewById(R.id.button_mail);
		btnCall = (Button) v.findViewById(R.id.button_call);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		btnCall.setOnClickListener(this);
		btnMail.setOnClickListener(this);

		// If the asset cannot be opened or read, the error is logged and the image view keeps
		// whatever the layout set.
		try {
			InputStream stream = getActivity().getAssets().open("img/narvesen.jpg");
			Drawable drawable = Drawable.createFromStream(stream, null);
			stream.close();
			imageView.setImageDrawable(drawable);
		} catch (IOException e) {
			e.printStackTrace();
			AppLog.d(e);
		}
	}
	
	@Override
	protected String getScreenName() {
		return getResources().getString(R.string.screen_about);
	}

	@Override
	public String tag() {
		return TAG;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.button_call:
			Intent intent = IntentFactory.makePhoneCall(getString(R.string.general_phone_number), getString(R.string.app_chooser));

			startActivity(intent);
			break;

		case R.id.button_mail:

			// The recipient goes in as a one-element array, which is the shape an email address
			// list takes.
			intent = IntentFactory.sendMail(new String[] { getString(R.string.help_email) }, getString(R.string.email_subject),
					getString(R.string.help_email_body), getString(R.string.app_chooser));

			startActivity(intent);

			break;
		default:

			break;
		}
	}
	
	
}

package lt.cyvania.narvesen.helpers;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Builds the chooser intents that screens start for calls, mail and sharing.
 */
public class IntentFactory {

	public static Intent makePhoneCall(String number, String chooserTitle) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
		return Intent.createChooser(intent, chooserTitle);
	}

	public static Intent sendMail(String[] to, String subject, String body, String chooserTitle) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_EMAIL, to);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		return Intent.createChooser(intent, chooserTitle);
	}

	/**
	 * Shares the image file fileName with a subject and text, e.g. extension "jpeg" gives type
	 * "image/jpeg".
	 */
	public static Intent shareIntent(File file, String fileName, String extension, String title, String subject, String text,
			String chooserTitle) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/" + extension);
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		intent.putExtra(Intent.EXTRA_TITLE, title);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		return Intent.createChooser(intent, chooserTitle);
	}
}

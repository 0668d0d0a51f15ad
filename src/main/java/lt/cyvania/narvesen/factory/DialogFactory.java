package lt.cyvania.narvesen.factory;

import android.app.Activity;
import android.app.DatePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DialogFactory {

	/**
	 * The picker starts at the given "yyyy-MM-dd" date, or at today when the text is empty or
	 * does not parse.
	 */
	public static DatePickerDialog getDatePickerDialog(Activity activity, String date, DatePickerDialog.OnDateSetListener listener) {
		Calendar cal = Calendar.getInstance();
		try {
			cal.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
		} catch (ParseException e) {
			// today
		}
		return new DatePickerDialog(activity, listener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
	}
}

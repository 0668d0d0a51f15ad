/*
 * One weekday's opening hours: a weekday number and a work-hours text. Kiosk keeps a list of them
 * and stores it in its work-hour column as a JSON array. The TypeToken gives Gson the generic list
 * type for both reading and writing, with snake_case keys such as weekday_id.
 */
package lt.cyvania.narvesen.model;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class KioskWorkHour {

		/**
		 * Being an int, it reads as 0 when the key is missing.
		 */
		@Expose
		private int weekdayId;
		@Expose
		private String weekdayWorkHours;


	@Override
	public String toString() {
		return "KioskWorkHour{" +
				"weekdayId=" + weekdayId +
				", weekdayWorkHours='" + weekdayWorkHours + '\'' +
				'}';
	}

	/**
		*	@return
		* The weekdayId
		*/
		public int getWeekdayId() {
			return weekdayId;
		}

		/**
		* 
		* @return
		* The weekdayWorkHours
		*/
		public String getWeekdayWorkHours() {
			return weekdayWorkHours;
		}

	/**
	 * Null or empty input yields null rather than an empty list, so a kiosk read from the table
	 * can hold a null list.
	 */
	public static List<KioskWorkHour> fromJson(final String kioskWorkHour) {
		Gson gson = new GsonBuilder()
				.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
				.excludeFieldsWithoutExposeAnnotation().create();
		Type listType = new TypeToken<List<KioskWorkHour>>() {}.getType();
		List<KioskWorkHour> kioskWorkHours = gson.fromJson(kioskWorkHour, listType);
		return kioskWorkHours;
	}

	public static String toJson(List<KioskWorkHour> kioskWorkHours) {
		Gson gson = new GsonBuilder()
				.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
				.excludeFieldsWithoutExposeAnnotation().create();
		Type listType = new TypeToken<List<KioskWorkHour>>() {}.getType();
		// Passing listType makes Gson write each element as a KioskWorkHour; a null list gives the
		// text "null".
		String str = gson.toJson(kioskWorkHours, listType);
		return str;
	}

}

/*
 * Estimates great-circle distances in metres on a sphere of EARTH_RADIUS. addLocationValues stores
 * a point's degrees along with the sines and cosines of its latitude and longitude in radians, and
 * getQuery combines those columns into a SQL expression. The convert methods map that expression's
 * value to and from metres, and getDistance formats metres as text.
 */
package lt.cyvania.narvesen.helpers;

import android.content.ContentValues;

import java.text.DecimalFormat;

public class DistanceHelper {
	
	public static final int EARTH_RADIUS = 6371000;
	
	public interface Columns {
		String DATABASE_LAT = "lat";
		String DATABASE_LNG = "lng";
		String DATABASE_COSLAT = "lat_cos";
		String DATABASE_SINLAT = "lat_sin";
		String DATABASE_COSLNG = "lng_cos";
		String DATABASE_SINLNG = "lng_sin";
		String DATABASE_VIRTUAL_DIST = "virtual_dist";
	}
	
	/**
	 * Builds cos(lat1)cos(lat2)cos(lng2−lng1)+sin(lat1)sin(lat2) from the stored columns, which is
	 * the cosine of the central angle between the two points. Its value lies in [−1, 1] and grows
	 * as the points get closer. The alias must name the table that holds the Columns.
	 */
	public static String getQuery(double myLatitude, double myLongitude, String alias) {

		double mCosLatMy = Math.cos(deg2rad(myLatitude));
		double mSinLatMy = Math.sin(deg2rad(myLatitude));

		double mCosLngMy = Math.cos(deg2rad(myLongitude));
		double mSinLngMy = Math.sin(deg2rad(myLongitude));

		return "(" + mCosLatMy + "*" + alias + "." + DistanceHelper.Columns.DATABASE_COSLAT + "*(" + alias + "." + DistanceHelper.Columns.DATABASE_COSLNG + "*" + mCosLngMy + "+" + alias + "." + DistanceHelper.Columns.DATABASE_SINLNG + "*" + mSinLngMy + ")+"
				+ mSinLatMy + "*" + alias + "." + DistanceHelper.Columns.DATABASE_SINLAT + ")";
	}

	public static void addLocationValues(ContentValues values, double latitude, double longitude) {
		values.put(Columns.DATABASE_LAT, latitude);
		values.put(Columns.DATABASE_LNG, longitude);
		values.put(Columns.DATABASE_COSLAT, Math.cos(deg2rad(latitude)));
		values.put(Columns.DATABASE_SINLAT, Math.sin(deg2rad(latitude)));
		values.put(Columns.DATABASE_COSLNG, Math.cos(deg2rad(longitude)));
		values.put(Columns.DATABASE_SINLNG, Math.sin(deg2rad(longitude)));
	}

	public static double deg2rad(double deg) {
		return (deg * Math.PI / 180.0);
	}

	public static double convertToMeters(double result) {
		// Example: 1 gives 0 m, and about 0.99999877 gives about 10000 m.
		return Math.acos(result) * EARTH_RADIUS;
	}

	public static double convertFromMeters(double result) {
		// Inverse of convertToMeters, so a radius in metres becomes a minimum value for the
		// getQuery expression.
		return Math.cos(result / EARTH_RADIUS);
	}
	
	public static String getDistance(double distance) {
		// Example: 850 gives "850 m", 2345 gives "2.3 km" and 25400 gives "25 km", because the
		// cast and integer division drop the fraction. Zero, negatives and values above 1000000
		// give "-".
		String output = "-";
		if (distance <= 0) {
			output = "-";
			
		} else if (distance < 1000) {
			output = String.valueOf((int) distance) + " m";
			
		} else if (distance < 10000) {
			DecimalFormat formatter = new DecimalFormat("0.0");
			output = formatter.format(distance / 1000) + " km";
			
		} else if (distance > 1000000) {
			output = "-";
			
		} else {
			output = String.valueOf((int) distance / 1000) + " km";
		}

		return output;
	}
}

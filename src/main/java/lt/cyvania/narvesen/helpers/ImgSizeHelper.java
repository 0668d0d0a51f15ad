/*
 * Derives image sizes in pixels from the screen width minus margin dimensions. The full width
 * subtracts two small margins, the drawer width also subtracts the drawer margin, and the QR width
 * subtracts four regular margins. Each height divides a width by 16/9.
 */
package lt.cyvania.narvesen.helpers;

import android.content.Context;
import android.util.DisplayMetrics;

import lt.cyvania.narvesen.R;

public class ImgSizeHelper {

	public static int getWidth(final Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int left = (int) (2 * context.getResources().getDimension(R.dimen.margin_small));
		int width = dm.widthPixels - left;

		return width;
	}

	// 16:9 aspect ratio
	public static int getHeight(final Context context) {
		// Example: if getWidth returns 1080, the height is 1080 / 1.7777778, truncated to 607.
		return (int) (getWidth(context) / 1.7777778F);
	}

	public static int getHeightForDrawer(final Context context) {
		return (int) (getWidthDrawer(context) / 1.7777778F);
	}

	private static int getWidthDrawer(final Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int left = (int) (2 * context.getResources().getDimension(R.dimen.margin_small));
		int drawer = (int) (context.getResources().getDimension(R.dimen.margin_drawer));
		int width = dm.widthPixels - left - drawer;

		return width;
	}

	public static int getQrWidth(final Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int left = (int) (4 * context.getResources().getDimension(R.dimen.margin));
		int width = dm.widthPixels - left;

		return width;
	}

}

package lt.cyvania.narvesen.images;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.http.AndroidHttpClient;
import android.os.Build;
import android.os.Environment;
import android.widget.ImageView;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;

import java.io.File;

import lt.cyvania.utils.AppCompat;

/**
 * 
 * Extends {@link ImageLoader} and adds some useful methods for easy
 * instantiation and use
 */
public class MyImageLoader extends ImageLoader {

	/**
	 * Interface to add to a class which provides an instance of an
	 * {@link MyImageLoader}. Useful in (for example)
	 * {@link android.support.v4.app.Fragment Fragments} as
	 * {@link #getImageLoaderInstance()} can be called from an {@link Activity}
	 */
	public interface ImageLoaderProvider {
		MyImageLoader getImageLoaderInstance();
	}

	/**
	 * Called only after a non-null bitmap is set on the view, never when the placeholder is drawn.
	 */
	public interface OnImageLoadedListener {
		void onImageLoad();
	}

	/**
	 * Subdirectory of the chosen cache directory, used by Volley's DiskBasedCache.
	 */
	private static final String CACHE_DIR = "images";

	/**
	 * Default fade-in time of 1/4 second
	 */
	private static final int ANIMATION_FADE_IN_TIME = 250;

	/**
	 * Half the fade-in duration for the animation
	 */
	private static final int HALF_FADE_IN_TIME = ANIMATION_FADE_IN_TIME / 2;

	/**
	 * Something to use instead of a null reference
	 */
	private static final ColorDrawable transparentDrawable = new ColorDrawable(Color.TRANSPARENT);

	/**
	 * 0 for the max sizes means Volley decodes the image at full size.
	 */
	private boolean mFadeInImage = true;
	private int mMaxImageHeight = 0;

	private int mMaxImageWidth = 0;

	private Resources mResources;

	private final RequestQueue mRequestQueue;

	/**
	 * Creates a new instance backed by its own request queue and the shared
	 * memory and disk image cache.
	 * 
	 * @param context
	 *            The {@link Context} to use to create an instance of Volley's
	 *            {@link RequestQueue}
	 */
	public MyImageLoader(final Context context) {
		// The queue is already started in newRequestQueue, so loading begins without
		// startProcessingQueue.
		this(context, newRequestQueue(context));
	}

	private MyImageLoader(final Context context, final RequestQueue queue) {
		super(queue, ImageCacheHelper.instance(context));
		mRequestQueue = queue;
		mResources = context.getResources();
	}

	public RequestQueue getRequestQueue() {
		return mRequestQueue;
	}

	/**
	 * Start processing the request/download queue
	 */
	public void startProcessingQueue() {
		getRequestQueue().start();
	}

	/**
	 * Stop processing the request/download queue
	 */
	public void stopProcessingQueue() {
		// Stopping halts dispatch only. Queued requests stay and run after the next start.
		getRequestQueue().stop();
	}

	/**
	 * Used to set whether or not the image should fade in as it is loaded
	 * 
	 * @param fadeIn
	 *            True if we should use fade in animations, false otherwise
	 * @return Our current instance of {@link ImageLoader}
	 */
	public MyImageLoader setFadeInImage(final boolean fadeIn) {
		mFadeInImage = fadeIn;
		return this;
	}

	/**
	 * Sets the max size which the {@link ImageView} should be when drawing the
	 * full-size image. This ensures that we do not load large images into
	 * memory which end up wasting memory as the image is later shrunk and
	 * reduced to a smaller size (in which case the loaded large version was
	 * never used in the first place).
	 * 
	 * @param maxImageWidth
	 *            The max width in pixels
	 * @param maxImageHeight
	 *            The max height in pixels
	 * @return Our current instance of {@link ImageLoader}
	 */
	public MyImageLoader setMaxImageSize(final int maxImageWidth, final int maxImageHeight) {
		mMaxImageWidth = maxImageWidth;
		mMaxImageHeight = maxImageHeight;
		return this;
	}

	/**
	 * Sets the max size (for both width and height) which the {@link ImageView}
	 * should be when drawing the full-size image. This ensures that we do not
	 * load large images into memory which end up wasting memory as the image is
	 * later shrunk and reduced to a smaller size (in which, case the loaded
	 * large version was never used in the first place).
	 * 
	 * @param maxImageSize
	 *            The max size (for both height and width) in pixels
	 * @return Our current instance of {@link ImageLoader}
	 * 
	 */
	public MyImageLoader setMaxImageSize(final int maxImageSize) {
		return setMaxImageSize(maxImageSize, maxImageSize);
	}

	/**
	 * Load the URL passed into the {@link ImageView}.
	 * 
	 * @param requestUrl
	 *            The URL of the image to download
	 * @param imageView
	 *            The {@link ImageView} which the downloaded image should be set
	 *            to
	 * @return An {@link ImageContainer} that can be used to cancel the request
	 */
	public ImageContainer get(final String requestUrl, final ImageView imageView) {
		// No placeholder: resource id 0 cannot be resolved to a drawable
		return get(requestUrl, imageView, (Drawable) null);
	}

	public ImageContainer get(final String requestUrl, final ImageView imageView, final int placeHolderRes) {
		// placeHolderRes must name an existing drawable, or getDrawable throws.
		return get(requestUrl, imageView, mResources.getDrawable(placeHolderRes), mMaxImageWidth, mMaxImageHeight, null);
	}

	public ImageContainer get(final String requestUrl, final ImageView imageView, final int placeHolderRes, final OnImageLoadedListener listener) {
		return get(requestUrl, imageView, mResources.getDrawable(placeHolderRes), mMaxImageWidth, mMaxImageHeight, listener);
	}

	public ImageContainer get(final String requestUrl, final ImageView imageView, final Drawable placeHolder) {
		return get(requestUrl, imageView, placeHolder, mMaxImageWidth, mMaxImageHeight, null);
	}

	/**
	 * Load the URL passed into the {@link ImageView}
	 * 
	 * @param requestUrl
	 *            The URL of the image to download
	 * @param imageView
	 *            The {@link ImageView} which the downloaded image should be set
	 *            to
	 * @param maxHeight
	 * @param maxWidth
	 * @param placeholder
	 *            The placeholder image to use (if the download's is not in the
	 *            cache)
	 * @return An {@link ImageContainer} that can be used to cancel the request
	 */
	public ImageContainer get(final String requestUrl, final ImageView imageView, final Drawable placeHolder, final int maxWidth, final int maxHeight, final OnImageLoadedListener listener) {
		// Get the container from the ImageView (if it exists)
		ImageContainer container = null;

		// The tag links the view to its in-flight request. A recycled list row still carries its
		// previous container.
		if (imageView.getTag() != null && imageView.getTag() instanceof ImageContainer) {
			container = (ImageContainer) imageView.getTag();
		}

		// Get the previous request URL (if it exists)
		String recycledRequestUrl = container != null ? container.getRequestUrl() : null;

		// If there is already a request being performed and the URLs do not
		// match
		if (requestUrl == null || !requestUrl.equals(recycledRequestUrl)) {
			if (container != null) {
				// Cancel the request and null out the ImageView
				container.cancelRequest();
				// Cancelling keeps the old response from landing in a view that now shows another
				// url.
				imageView.setTag(null);
			}

			// If we have a valid image url
			if (requestUrl != null) {
				// Make a new request to get this image
				container = super.get(requestUrl, getImageListener(mResources, imageView, placeHolder, mFadeInImage, listener), maxWidth, maxHeight);

				// Set the tag to be the container
				imageView.setTag(container);
			} else {
				// No URL was provided, so just draw the placeholder image
				imageView.setImageDrawable(placeHolder);

				// Null out the tag
				imageView.setTag(null);
			}
		}

		// return our current container (could be null)
		return container;

	}

	private static ImageListener getImageListener(final Resources res, final ImageView imageView, final Drawable placeHolder, final boolean fadeIn, final OnImageLoadedListener listener) {
		return new ImageListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
			}

			@Override
			public void onResponse(ImageContainer response, boolean isImmediate) {
				// Clearing the tag means a later get for the same url on this view starts a new
				// request instead of being skipped.
				imageView.setTag(null);

				// Make sure we have a valid bitmap
				if (response.getBitmap() != null) {

					// Set the bitmap on the imageView
					setImageBitmap(imageView, response.getBitmap(), res, fadeIn && !isImmediate);
					if (listener != null) {
						listener.onImageLoad();
					}
				} else {
					// There was a problem, so just draw the placeholder
					imageView.setImageDrawable(placeHolder);
				}
			}

		};
	}

	/**
	 * Creates a new request queue
	 * 
	 * @param context
	 *            The {@link Context} to use when creating the
	 *            {@link RequestQueue}
	 * */
	private static RequestQueue newRequestQueue(final Context context) {
		// HurlStack is used when AppCompat.hasHoneycomb() is true, HttpClientStack with the app's
		// user agent otherwise.
		Network network = new BasicNetwork(AppCompat.hasHoneycomb() ? new HurlStack() : new HttpClientStack(AndroidHttpClient.newInstance(NetUtils
				.getUserAgent(context))));

		// Volley's disk cache, kept in the app's image cache directory
		Cache cache = new DiskBasedCache(getDiskCacheDir(context, CACHE_DIR));
		RequestQueue queue = new RequestQueue(cache, network);
		// Started here, so requests run as soon as they are queued.
		queue.start();

		return queue;
	}

	/**
	 * Sets the {@link Bitmap} on the {@link ImageView}
	 * 
	 * @param imageView
	 *            The {@link ImageView} to draw the {@link Bitmap} on
	 * @param bitmap
	 *            The {@link Bitmap} to display
	 * @param animate
	 *            True if the image should animate into it's new state
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	private static void setImageBitmap(final ImageView imageView, final Bitmap bitmap, final Resources resources, final boolean animate) {
		// If animations are enabled and we are on Honeycomb MR1 or greater
		// (have access to the view animation framework)
		if (animate && AppCompat.hasHoneycombMR1()) {
			// Animate to be invisible
			imageView.animate().scaleY(0.95f).scaleX(0.95f).alpha(0f).setDuration(imageView.getDrawable() == null ? 0 : HALF_FADE_IN_TIME)
					.setListener(new AnimatorListenerAdapter() {

						// The second animation sets a null listener because the view's animator
						// keeps its listener. Without it, this callback would fire again and loop.
						@Override
						public void onAnimationEnd(final Animator animation) {
							// Set the bitmap on the ImageView once the fade out
							// animation has finished
							imageView.setImageBitmap(bitmap);

							// Animate to be visible
							imageView.animate().alpha(1f).scaleY(1f).scaleX(1f).setDuration(HALF_FADE_IN_TIME).setListener(null);
						}

					});
		} else if (animate) {
			// Else if we can't do nice animations, just do a fade in/out
			// animation

			// Use the ImageView's current drawable as the initial drawable of
			// the TransitionDrawable if it exists, otherwise use transparent
			// drawable
			final Drawable initialDrawable;
			if (imageView.getDrawable() != null) {
				initialDrawable = imageView.getDrawable();
			} else {
				// TransitionDrawable needs a non-null first layer to fade from.
				initialDrawable = transparentDrawable;
			}

			// Create the transition drawable using the correct "from" and "to"
			// drawables
			final BitmapDrawable bitmapDrawable = new BitmapDrawable(resources, bitmap);
			final TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[] { initialDrawable, bitmapDrawable });

			// Set the ImageViews drawable to the newly created TransitionDrawble
			imageView.setImageDrawable(transitionDrawable);

			// Start the transition!
			transitionDrawable.startTransition(ANIMATION_FADE_IN_TIME);
		} else {
			// No animations are requested so just draw the bitmap
			imageView.setImageBitmap(bitmap);
		}
	}

	/**
	 * Get a usable cache directory (external if available, internal otherwise).
	 * 
	 * @param context
	 *            The {@link Context} to use
	 * @param uniqueName
	 *            A unique directory name to append to the cache dir
	 */
	public static File getDiskCacheDir(final Context context, final String uniqueName) {
		// Check if media is mounted or storage is built-in, if so, try and use
		// external cache dir
		// otherwise use internal cache dir
		final String cachePath = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable() ? getExternalCacheDir(
				context).getPath() : context.getCacheDir().getPath();

		// Example: "<cache dir>/images".
		return new File(cachePath + File.separator + uniqueName);
	}

	/**
	 * Get the external app cache directory.
	 * 
	 * @param context
	 *            The {@link Context} to use
	 * @return The external cache dir
	 */
	private static File getExternalCacheDir(final Context context) {
		return context.getExternalCacheDir();
	}
}

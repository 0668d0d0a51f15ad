/*
 * Pauses the image loader's request queue while a list is flung and resumes it on any other scroll
 * state, so downloads wait until scrolling slows. onScroll does nothing.
 */
package lt.cyvania.narvesen.images;

import android.widget.AbsListView;

public class MyScrollListener implements AbsListView.OnScrollListener {

	private final MyImageLoader imageLoader;

	public MyScrollListener(MyImageLoader loader) {
		imageLoader = loader;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
			imageLoader.stopProcessingQueue();
		} else {
			imageLoader.startProcessingQueue();
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

}

/*
 * Every change to the checked flag passes through setChecked, which redraws the drawable state and
 * tells the listener; toggle and a listener-less performClick both call it.
 */
package lt.cyvania.narvesen.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageButton;

/**
 * An ImageButton that keeps a checked state and shows it through its drawable state. A tap toggles
 * it, unless a click listener is set, which then decides.
 */
public class ImageButtonCheckable extends ImageButton implements Checkable {

	/**
	 * Merged into the drawable state while checked, so a selector's state_checked item is chosen.
	 */
	private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

	public interface OnCheckedChangeListener {
		void onCheckedChanged(ImageButtonCheckable buttonView, boolean isChecked);
	}

	private boolean mChecked;
	private OnCheckedChangeListener mOnCheckedChangeListener;

	public ImageButtonCheckable(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean performClick() {
		if (!hasOnClickListeners()) {
			toggle();
		}
		return super.performClick();
	}

	@Override
	public void setChecked(boolean checked) {
		// Setting the current value does nothing, so the listener only hears real changes.
		if (mChecked != checked) {
			mChecked = checked;
			refreshDrawableState();
			if (mOnCheckedChangeListener != null) {
				mOnCheckedChangeListener.onCheckedChanged(this, mChecked);
			}
		}
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public void toggle() {
		setChecked(!mChecked);
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		mOnCheckedChangeListener = listener;
	}

	@Override
	public int[] onCreateDrawableState(int extraSpace) {
		// One slot more than the parent needs, kept free for the merged checked state.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (isChecked()) {
			mergeDrawableStates(drawableState, CHECKED_STATE_SET);
		}
		return drawableState;
	}
}

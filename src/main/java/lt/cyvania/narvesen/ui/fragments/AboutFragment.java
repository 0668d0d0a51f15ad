/*
 * Hosts a two-tab area inside its own child fragment manager: tapping the help or settings text
 * swaps HelpFragment or SettingsFragment into R.id.container and checks the matching text view.
 * currentTag remembers which child is shown, is kept in saved state, and is reapplied in onResume,
 * with help as the default. getScreenName returns null, so the base class never sends a screen
 * view for this fragment itself.
 */
package lt.cyvania.narvesen.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import lt.cyvania.narvesen.R;

public class AboutFragment extends BaseFragment implements View.OnClickListener {
	public static final String TAG = "HelpAboutFragment";
	
	private String currentTag;
	
    private CheckedTextView helpTv;
    private CheckedTextView settingsTv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_about, container, false);
		
		helpTv = (CheckedTextView) v.findViewById(R.id.textView_help);
		settingsTv = (CheckedTextView) v.findViewById(R.id.textView_settings);
		
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The tag is restored before onResume, so initFragmentIfNeeded shows the child that was
		// last selected rather than falling back to help.
		if(savedInstanceState != null)
			currentTag = savedInstanceState.getString("tag");
		
		helpTv.setOnClickListener(this);
		settingsTv.setOnClickListener(this);
		
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("tag", currentTag);
		
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public String tag() {
		return TAG;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textView_help:
			switchFragment(HelpFragment.TAG);
			break;

		case R.id.textView_settings:
			switchFragment(SettingsFragment.TAG);
			break;
		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		initFragmentIfNeeded();
	}
	
	@Override
	protected String getScreenName() {
		return null;
	}
	
	private void initFragmentIfNeeded(){
		if(currentTag == null){
			switchFragment(HelpFragment.TAG);
		}else{
			switchFragment(currentTag);
		}
	}
	
	/**
	 * Looking the child up by tag reuses a fragment that the child fragment manager restored
	 * instead of creating a new one. Both checks are cleared and then one is set. The transaction
	 * runs only when the tag differs from currentTag. For example, after rotation currentTag is
	 * "helpFragment", the restored HelpFragment is found, and only the checked state is refreshed.
	 */
	private void switchFragment(String tag){
		FragmentManager fragmentManager = getChildFragmentManager();

		BaseFragment fragment = (BaseFragment) fragmentManager.findFragmentByTag(tag);
		
		if(fragment == null){
			if(tag.equals(HelpFragment.TAG)){
				fragment = new HelpFragment();
			}else if(tag.equals(SettingsFragment.TAG)){
				fragment = new SettingsFragment();
			}
		}
		
		helpTv.setChecked(false);
		settingsTv.setChecked(false);
		
		if(tag.equals(HelpFragment.TAG)){
			helpTv.setChecked(true);
		}else if(tag.equals(SettingsFragment.TAG)){
			settingsTv.setChecked(true);
		}
		
		if(!tag.equals(currentTag)){
			fragmentManager.beginTransaction().replace(R.id.container, fragment, fragment.tag()).commitAllowingStateLoss();
			currentTag = fragment.tag();
		}
	}

}

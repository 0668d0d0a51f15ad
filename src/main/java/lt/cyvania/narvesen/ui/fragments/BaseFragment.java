/*
 * Common base for the app's fragments. onActivityCreated sets up the image loader, app and API
 * handles and applies the custom font, and onResume and onPause start and stop the image loader's
 * queue, so those fields are usable only after super.onActivityCreated has run. It also sends at
 * most one analytics screen view per instance, triggered from onStart or setUserVisibleHint and
 * gated by the Analytics flags that setExtraArguments can change. Subclasses supply tag() for
 * logging and getScreenName() for the tracked name.
 */
package lt.cyvania.narvesen.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import lt.cyvania.narvesen.App;
import lt.cyvania.narvesen.api.Api;
import lt.cyvania.narvesen.images.MyImageLoader;
import lt.cyvania.narvesen.interfaces.HasExtraArguments;
import lt.cyvania.utils.AppFont;
import lt.cyvania.utils.AppLog;

public abstract class BaseFragment extends Fragment implements HasExtraArguments {
	
	protected MyImageLoader imageLoader;
	protected Api api;
	protected App app;
	
	/**
	 * Null until setUserVisibleHint is first called. Once it is false, onStart leaves analytics to
	 * setUserVisibleHint, so such a fragment is counted when it becomes visible, not when it
	 * starts. A page made visible before it was attached is counted when it starts.
	 */
	private Boolean userVisibleHintFlag;
	
	/**
	 * Per-instance analytics state. requireSending starts true and isSent starts false, so by
	 * default the first call that qualifies sends.
	 */
	public Analytics analytics = new Analytics();
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		Log.e(getClass().getSimpleName(), "on Activity created");
		
		imageLoader = new MyImageLoader(getActivity()); 
		app = App.instance();
		api = Api.from(getActivity());
		
		// getView() is the tree returned by the subclass's onCreateView, and the custom font is
		// applied to all of it once here.
		AppFont.setCustomFont(getView(), getActivity().getAssets());
		
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Paired with startProcessingQueue in onResume. imageLoader is created in
		// onActivityCreated, which runs before both of these.
		imageLoader.stopProcessingQueue();
	}
	
	
	abstract public String tag();
	
	@Override
	public void onStart() {
		super.onStart();
		
	    Log.e(getClass().getSimpleName(), "<<< onStart >>>" );
	    
	    // A null flag means no pager has set the hint, so a plain fragment is counted when it
	    // starts. sendScreenViewToAnalytics still skips the send if one was already made.
	    if(userVisibleHintFlag == null || userVisibleHintFlag){
	    	Log.v(getClass().getSimpleName(), "== null or visible" );
	    	sendScreenViewToAnalytics(getActivity());
	    }else{
	    	Log.v(getClass().getSimpleName(), "not visible, will not send" );
	    }
	}
	
	@Override
	public void onResume() {
		super.onResume();

		imageLoader.startProcessingQueue();
		
		Log.e(getClass().getSimpleName(), "0000000 on resume");
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		AppLog.d(tag());
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		
		AppLog.d(tag());
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		AppLog.d(tag());
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(getClass().getSimpleName() , "fragment onCreate ................................");
		AppLog.d(tag());
	}
	
	
	  
	public void onDrawerOpen(){
		
	}
	
	public void onDrawerClosed(){
		
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		Log.v(getClass().getSimpleName() , "fragment onHiddenChanged ................................" + hidden);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		
		Log.v(getClass().getSimpleName() , "fragment isVisibleToUser ................................" + isVisibleToUser);
		
		// Only becoming visible triggers a send. Going hidden just records false, so onStart skips
		// the send until the fragment is visible again.
		if(isVisibleToUser){
			userVisibleHintFlag = true;
			
		    sendScreenViewToAnalytics(getActivity());
		}else{
			userVisibleHintFlag = false;
		}
		
	}
	  
	@Override
	public void setExtraArguments(Bundle arguments){
		analytics.extraArgs = arguments;
		
		if(arguments == null){
			analytics.requireSending = true;
		}else{
			analytics.requireSending = arguments.getBoolean(Analytics.ANALYTICS_REQUIRE_SENDING, false);
		}
		
		Log.v(getClass().getSimpleName() , "on 'setExtraArguments' " + analytics.requireSending);
	}
	
	@Override
	public Bundle getExtraArguments() {
		return analytics.extraArgs;
	}
	
	/**
	 * Sends only when the fragment is attached, sending is required, nothing was sent yet, and the
	 * subclass gives a non-null screen name. isSent is set only after a real send, so a null name
	 * lets a later call try again.
	 */
	private void sendScreenViewToAnalytics(Activity activity){
		// A pager can make a page visible before attaching it, and the screen name needs resources.
		if(activity == null){
			return;
		}
		if(!analytics.requireSending){
			Log.v(getClass().getSimpleName() , "event does not require to send ................................ (" + analytics.requireSending + ")");
		}else{
			if(analytics.isSent){
				Log.v(getClass().getSimpleName() , "event already sent ................................");
			}else{
				String screenName = getScreenName();
				
				if(screenName != null){
					Tracker t = App.getTracker(App.TrackerName.APP_TRACKER);
					
					t.setScreenName(screenName);
					t.send(new HitBuilders.AppViewBuilder().build());
					
					analytics.isSent = true;
					Log.v(getClass().getSimpleName() , "sent ============================== " + screenName );
				}else{
					Log.v(getClass().getSimpleName() , "screen name is null, will not send event ||||||||||||||||||||||||||||||||| ");
				}
			}
		}
		
	}
	
	/**
	 * Returning null suppresses the screen view for that fragment, as AboutFragment does.
	 */
	protected abstract String getScreenName();

	/**
	 * A non-static inner class, so each fragment owns its own flags. Its private fields are still
	 * reachable from BaseFragment.
	 */
	public class Analytics {
		private boolean requireSending = true;
		private boolean isSent;
		
		private Bundle extraArgs;
		
		public static final String ANALYTICS_REQUIRE_SENDING = "ANALYTICS_REQUIRE_SENDING";
	}
	
	
}

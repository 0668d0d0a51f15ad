/*
 * Callback interface with a single no-argument notification method, onLoginChange.
 */
package lt.cyvania.narvesen.interfaces;

public interface OnLoginChangeListener {
	
	public void onLoginChange();

}

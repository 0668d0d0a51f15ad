/*
 * Contract for objects that accept and hand back an extra Bundle of arguments.
 */
package lt.cyvania.narvesen.interfaces;

import android.os.Bundle;

public interface HasExtraArguments {
	
	public void setExtraArguments(Bundle extras);
	public Bundle getExtraArguments();

}

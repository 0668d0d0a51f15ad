/*
 * A VolleyError that carries a message from the server, plus a helper that turns any Volley error
 * into a short toast. ApiRequest creates one from a reply's "error" object or from a decoding
 * failure.
 */
package lt.cyvania.narvesen.api;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import lt.cyvania.narvesen.R;

public class ApiError extends VolleyError {

    /**
     * Set only by the String constructor; the other two constructors leave it empty.
     */
    public String message = "";

    public ApiError(NetworkResponse networkResponse) {
        super(networkResponse);
    }

    public ApiError(String exceptionMessage) {
        super(exceptionMessage);
        message = exceptionMessage;
    }

    public ApiError(Throwable cause) {
        super(cause);
    }

    @Override
    public String toString() {
        return "ApiError{" +
                "message='" + message + '\'' +
                "} " + super.toString();
    }

    /**
     * Checks run in order: network, server and timeout failures show fixed string resources, and
     * an ApiError shows its own message. Any other error type shows nothing.
     */
    public static void onError(Context context, VolleyError error) {
        if (error instanceof NetworkError) {
            Toast.makeText(context, R.string.error_no_internet_connection, Toast.LENGTH_SHORT).show();
        } else if (error instanceof ServerError) {
            Toast.makeText(context, R.string.error_server, Toast.LENGTH_SHORT).show();
        } else if (error instanceof TimeoutError) {
            Toast.makeText(context, R.string.error_server_timeout, Toast.LENGTH_SHORT).show();
        } else if (error instanceof ApiError) {
            ApiError apiError = (ApiError) error;
            Toast.makeText(context, apiError.message, Toast.LENGTH_SHORT).show();
        }
    }
}

/*
 * Base class for the app's JSON requests: it serializes the body, then decodes the reply on
 * Volley's worker thread and splits it into a server error or a success. A reply containing an
 * "error" object becomes an ApiError carrying that object's "message". Otherwise the JSON and a
 * cache entry built from the response headers go to doInBackground, which each subclass implements
 * to build its typed result. Encoding and JSON failures also come back as ApiError.
 */
package lt.cyvania.narvesen.api;

import android.content.Context;
import android.util.Log;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import lt.cyvania.utils.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiRequest<T> extends com.android.volley.toolbox.JsonRequest<T> {

    private Context mContext;

    private ApiRequest(Context context, int method, String url, JSONObject jsonRequest,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
	    super(method, url, jsonRequest == null ? null : jsonRequest.toString(), listener, errorListener);
        this.mContext = context;

        AppLog.d("url:" + url + " json:" + jsonRequest);
    }

    public ApiRequest(Context context, String url, JSONObject jsonRequest,
                      Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // A null body means GET and anything else means POST; an empty JSONObject still counts as
        // a body.
        this(context, (jsonRequest == null ? Request.Method.GET : Request.Method.POST), url, jsonRequest, listener, errorListener);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {

        Response<T> retVal;
        try {
            // JSON is UTF-8 unless the Content-Type header names another charset.
            String jsonStr = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, "UTF-8"));

            JSONObject jsonObject = new JSONObject(jsonStr);

            // Parse and check the error message.
	        JSONObject errorResponse = null;
	        try {
		        // getJSONObject throws when the key is missing or does not hold an object, and
		        // either case is treated as success.
		        errorResponse = jsonObject.getJSONObject("error");
	        } catch (JSONException ignored) {
	        }

	        if (errorResponse == null) {
                AppLog.d("Response OK:" + jsonObject);
	            Log.d("","Response OK:" + jsonObject);
                Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
                retVal = doInBackground(jsonObject, cacheEntry);
            } else {
                AppLog.d("Response Error:" + errorResponse);
	            Log.d("","Response Error:" + errorResponse);
                // A missing "message" throws here and lands in the JSONException branch below,
                // which builds an ApiError whose message field stays empty.
                String errorMessage = errorResponse.getString("message");
                retVal = Response.error(new ApiError(errorMessage));
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            retVal = Response.error(new ApiError(e));
        } catch (JSONException je) {
            je.printStackTrace();
            retVal = Response.error(new ApiError(je));
        }
        return retVal;
    }

    protected Context getContext() {
        return mContext;
    }

    /**
     * Subclasses turn the success JSON into T. This runs on the thread that parses the response,
     * not on the main thread.
     */
    protected abstract Response<T> doInBackground(JSONObject jsonResponse, Cache.Entry cacheEntry);
}

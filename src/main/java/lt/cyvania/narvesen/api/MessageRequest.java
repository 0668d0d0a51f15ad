/*
 * Extracts the "message" string from a response's "result" object and returns it as a Volley
 * success with the given cache entry. Parse failures become error responses wrapping ApiError.
 */
package lt.cyvania.narvesen.api;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.Response;
import com.google.gson.JsonSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageRequest extends ApiRequest<String> {

    public MessageRequest(Context context, String url, JSONObject jsonRequest,
            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(context, url, jsonRequest, listener, errorListener);
    }

    @Override
    protected Response<String> doInBackground(JSONObject response, Cache.Entry cacheEntry) {
        Response<String> message = null;
        try {
            JSONObject jsonResult = response.getJSONObject("result");
            // org.json's getString also accepts a non-string value and returns its text form, but
            // a missing key throws JSONException.
            String responseResult = jsonResult.getString("message");

            message = Response.success(responseResult, cacheEntry);

        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            message = Response.error(new ApiError(e));
        } catch (JSONException je) {
            je.printStackTrace();
            message = Response.error(new ApiError(je));
        }
        return message;
    }
}

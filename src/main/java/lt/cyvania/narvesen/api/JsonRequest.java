package lt.cyvania.narvesen.api;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Delivers the answer's "result" object as it is. A missing or non-object "result" reaches the
 * error listener as an ApiError.
 */
public class JsonRequest extends ApiRequest<JSONObject> {

    public JsonRequest(Context context, String url, JSONObject jsonRequest,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(context, url, jsonRequest, listener, errorListener);
    }

    @Override
    protected Response<JSONObject> doInBackground(JSONObject response, Cache.Entry cacheEntry) {
        try {
            return Response.success(response.getJSONObject("result"), cacheEntry);
        } catch (JSONException je) {
            return Response.error(new ApiError(je));
        }
    }
}

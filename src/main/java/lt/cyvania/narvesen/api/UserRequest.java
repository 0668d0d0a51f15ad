/*
 * Converts the "result" object of a response into a UserProfile and hands it to Volley's success
 * path with the cache entry. A parse failure becomes an error response wrapping ApiError.
 */
package lt.cyvania.narvesen.api;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.Response;
import com.google.gson.JsonSyntaxException;

import lt.cyvania.narvesen.model.UserProfile;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRequest extends ApiRequest<UserProfile> {

    public UserRequest(Context context, String url, JSONObject jsonRequest,
            Response.Listener<UserProfile> listener, Response.ErrorListener errorListener) {
        super(context, url, jsonRequest, listener, errorListener);
    }

    @Override
    protected Response<UserProfile> doInBackground(JSONObject response, Cache.Entry cacheEntry) {
        Response<UserProfile> profile = null;

        try {
            JSONObject jsonResult = response.getJSONObject("result");

             // UserProfile.fromJson takes text, so the object is turned back into a JSON string
             // first. A JsonSyntaxException thrown during this conversion is caught below.
             UserProfile userProfile = UserProfile.fromJson(jsonResult.toString());

            profile = Response.success(userProfile, cacheEntry);

        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            profile = Response.error(new ApiError(e));
        } catch (JSONException je) {
            je.printStackTrace();
            profile = Response.error(new ApiError(je));
        }

        return profile;
    }
}

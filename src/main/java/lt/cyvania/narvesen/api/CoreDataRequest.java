/*
 * Turns a core-data response into a CoreData object and stores it before returning it. The object
 * is built from the "result" object, then gets the top-level update timestamp and full-refresh
 * value, and is saved through the request's context. Loyalty availability is then refreshed, and
 * the object goes to Volley's success path with the given cache entry.
 */
package lt.cyvania.narvesen.api;

import android.content.Context;
import android.util.Log;

import com.android.volley.Cache;
import com.android.volley.Response;
import com.google.gson.JsonSyntaxException;

import lt.cyvania.narvesen.model.CoreData;

import org.json.JSONException;
import org.json.JSONObject;

public class CoreDataRequest extends ApiRequest<CoreData> {

    public CoreDataRequest(Context context, String url, JSONObject jsonRequest,
            Response.Listener<CoreData> listener, Response.ErrorListener errorListener) {
        super(context, url, jsonRequest, listener, errorListener);
    }

    @Override
    protected Response<CoreData> doInBackground(JSONObject response, Cache.Entry cacheEntry) {
        Response<CoreData> coreData = null;

        try {
            JSONObject jsonResult = response.getJSONObject("result");

            Log.e("coreData:", jsonResult.toString());

            final CoreData data = CoreData.fromJson(jsonResult);

            // These two keys sit beside "result" at the top level, not inside it; if either is
            // missing, a JSONException turns the whole response into an error.
            data.setUpdateTimestamp(response.getLong("update_timestamp"));
            data.setFullRefresh(response.getInt("full_refresh"));

            // Saving comes after all parsing, so a parse failure above leaves storage untouched.
            data.insertBatch(getContext());

            // Update loyalty availability
            data.updateLoyaltyAvailable();

            coreData = Response.success(data, cacheEntry);

        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            coreData = Response.error(new ApiError(e));
        } catch (JSONException je) {
            je.printStackTrace();
            coreData = Response.error(new ApiError(je));
        }

        return coreData;
    }
}

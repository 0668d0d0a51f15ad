/*
 * Parses a response whose "result" is a JSON array into a StickersLoyalties holder. Gson is used
 * for the array elements. Each element becomes a StickersLoyalty, and the list is set on a new
 * holder that is returned through Volley's success path with the cache entry. Gson or org.json
 * failures are returned as error responses wrapping ApiError.
 */
package lt.cyvania.narvesen.api;

import android.content.Context;
import android.util.Log;

import com.android.volley.Cache;
import com.android.volley.Response;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import lt.cyvania.narvesen.model.StickersLoyalties;
import lt.cyvania.narvesen.model.StickersLoyalty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerLoyaltiesDataRequest extends ApiRequest<StickersLoyalties> {

    public StickerLoyaltiesDataRequest(Context context, String url, JSONObject jsonRequest,
            Response.Listener<StickersLoyalties> listener, Response.ErrorListener errorListener) {
        super(context, url, jsonRequest, listener, errorListener);
    }

    @Override
    protected Response<StickersLoyalties> doInBackground(JSONObject response, Cache.Entry cacheEntry) {
        Response<StickersLoyalties> stickerLoyaltyResponse = null;
        // JSON keys are matched to field names by snake-case conversion, so a key first_name would
        // fill a field named firstName. Only fields marked @Expose are filled, and the rest keep
        // their defaults.
        Gson gson = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .excludeFieldsWithoutExposeAnnotation()
                .create();
        try {
            // Here "result" must be an array, unlike the object read by the other requests; if it
            // is an object, JSONException is thrown.
            JSONArray jsonResult = response.getJSONArray("result");
            Log.w("stickersdata","result:"+jsonResult);
            Type collectionType = new TypeToken<List<StickersLoyalty>>(){}.getType();
            // The array is turned back into text and parsed again by Gson. The TypeToken keeps the
            // element type so that the items come back as StickersLoyalty. An empty array gives an
            // empty list.
            ArrayList<StickersLoyalty> loyalties = gson.fromJson(String.valueOf(jsonResult), collectionType);
            StickersLoyalties stickersLoyalties = new StickersLoyalties();
            stickersLoyalties.setResult(loyalties);


            stickerLoyaltyResponse = Response.success(stickersLoyalties, cacheEntry);

        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            stickerLoyaltyResponse = Response.error(new ApiError(e));
        } catch (JSONException je) {
            je.printStackTrace();
            stickerLoyaltyResponse = Response.error(new ApiError(je));
        }

        return stickerLoyaltyResponse;
    }
}

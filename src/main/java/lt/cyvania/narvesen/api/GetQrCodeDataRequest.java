/*
 * Reduces a response to a single string, the "qr_get_points" value inside the "result" object, and
 * passes it to Volley's success path with the cache entry. The givePrize flag is fixed at
 * construction and checked while parsing. A Gson or org.json parse failure is returned as an error
 * response wrapping ApiError instead of being thrown.
 */
package lt.cyvania.narvesen.api;

import android.content.Context;
import android.util.Log;

import com.android.volley.Cache;
import com.android.volley.Response;
import com.google.gson.JsonSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetQrCodeDataRequest extends ApiRequest<String> {

    private boolean givePrize;

    public GetQrCodeDataRequest(Context context, boolean givePrize, String url,
            JSONObject jsonRequest, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        super(context, url, jsonRequest, listener, errorListener);
        this.givePrize = givePrize;
    }

    @Override
    protected Response<String> doInBackground(JSONObject response, Cache.Entry cacheEntry) {
        Response<String> qrCode = null;
        try {
            JSONObject jsonResult = response.getJSONObject("result");
            String responseResult;
            Log.w("when", "Now");

            if (givePrize) {
                responseResult = jsonResult.getString("qr_get_points");
            } else {
                responseResult = jsonResult.getString("qr_get_points");
            }

            // This line is reached only when both "result" and "qr_get_points" are present,
            // because a missing key throws JSONException first.
            qrCode = Response.success(responseResult, cacheEntry);

        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            qrCode = Response.error(new ApiError(e));
        } catch (JSONException je) {
            je.printStackTrace();
            qrCode = Response.error(new ApiError(je));
        }

        return qrCode;
    }
}

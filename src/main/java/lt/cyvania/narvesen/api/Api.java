/*
 * Builds the app's backend calls and queues them on one Volley queue held by a singleton for the
 * whole process. Each public call fills a JSON body, mostly from the user profile or its token,
 * and wraps it in a request subclass matched to the expected reply type. It then adds the request
 * to the queue, and the listeners passed in receive the parsed result or the error. Because every
 * call passes a non-null body, ApiRequest sends each of them as POST. The core-data call also
 * sends the last update timestamp stored for its endpoint in a content provider.
 */
package lt.cyvania.narvesen.api;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;

import lt.cyvania.narvesen.App;
import lt.cyvania.narvesen.helpers.ImgSizeHelper;
import lt.cyvania.narvesen.model.CoreData;
import lt.cyvania.narvesen.model.Settings;
import lt.cyvania.narvesen.model.StickersLoyalties;
import lt.cyvania.narvesen.model.StickersLoyalty;
import lt.cyvania.narvesen.model.Timestamp;
import lt.cyvania.narvesen.model.UserProfile;
import lt.cyvania.utils.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

public class Api {
    /**
     * The system property narvesen.api.url points the app at another server, such as the
     * backend stand-in on this machine.
     */
    public static final String API_URL = System.getProperty("narvesen.api.url", "https://api.kiosk.example/");
    /**
     * Endpoint paths relative to API_URL; only the core-data path is public.
     */
    public static final String WS_GET_CORE_DATA = "v1/get-core-data";
    private static final String WS_CREATE_USER = "v1/create-user";
    private static final String WS_UPDATE_USER = "v1/update-user";
    private static final String WS_LOGIN = "v1/login";
    private static final String WS_PASSWORD_RESET = "v1/password-reset";
    private static final String WS_FB_LOGIN = "v1/fb-login";
    private static final String WS_SET_SETTINGS = "v1/set-settings";
    private static final String WS_GET_LOYALTIES = "v1/get-loyalties";
    private static final String WS_GET_QR_CODE = "v1/get-qr-code";



    private final RequestQueue mQueue;
    private final Context mContext;
    private final App app;

    /**
     * Values for noRetryPolicy: a 5000 ms timeout, zero retries and a backoff multiplier of 1.
     */
    private static final int TIMEOUT_MS = 5000;
    private static final int MAX_RETRIES = 0;
    private static final float BACKOFF_MULT = 1f;

    private static Api instance;

    private RetryPolicy noRetryPolicy = new DefaultRetryPolicy(TIMEOUT_MS, MAX_RETRIES, BACKOFF_MULT);

    /**
     * Creates the single instance on first call; only the first call's context is kept, and later
     * contexts are ignored. The check is not synchronized; App.onCreate makes the first call on
     * the main thread.
     */
    public static Api from(Context context) {
        if (instance == null) {
            instance = new Api(context);
            return instance;
        } else {
            return instance;
        }
    }

    private Api(Context context) {
        this(context, Volley.newRequestQueue(context));
    }

    private Api(Context context, RequestQueue queue) {
        mQueue = queue;
        // Turns off Volley's debug logging for the whole process whenever an Api is built.
        VolleyLog.DEBUG = false;
        // Keeps the application context, so the singleton does not hold on to an Activity passed
        // in.
        mContext = context.getApplicationContext();
        app = App.instance();
    }

    public void cancelAll(Object tag) {
        mQueue.cancelAll(tag);
    }

    public void cancelAll(RequestQueue.RequestFilter filter) {
        mQueue.cancelAll(filter);
    }

    public Request<?> getCoreData(UserProfile userProfile, Response.Listener<CoreData> successListener, Response.ErrorListener errorListener) {
        JSONObject requestJson = new JSONObject();
        try {
            // Sends 0 when no timestamp row exists for this endpoint, as getTimestamp returns.
            requestJson.put("update_timestamp", getTimestamp(WS_GET_CORE_DATA));
            requestJson.put("width", ImgSizeHelper.getWidth(mContext));


            // The token is added only when present, so a user with no token gets core data without
            // one.
            if (!TextUtils.isEmpty(userProfile.getToken())) {
                requestJson.put("token", userProfile.getToken());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            AppLog.e(e);
        }

        CoreDataRequest cdr = new CoreDataRequest(mContext, makeUrl(WS_GET_CORE_DATA), requestJson, successListener, errorListener);
        return mQueue.add(cdr);
    }

    public Request<?> createUser(UserProfile userProfile, Response.Listener<UserProfile> successListener, Response.ErrorListener errorListener) {

        JSONObject requestJson = new JSONObject();
        try {
            String strUserProfile = UserProfile.toJson(userProfile);
            // On JSONException the empty object made above stays, so the request still goes out as
            // a POST with the body "{}".
            requestJson = new JSONObject(strUserProfile);
        } catch (JSONException e) {
            e.printStackTrace();
            AppLog.e(e);
        }
        UserRequest ur = new UserRequest(mContext, makeUrl(WS_CREATE_USER), requestJson, successListener, errorListener);
        return mQueue.add(ur);
    }

    public Request<?> updateUser(UserProfile userProfile, Response.Listener<String> successListener, Response.ErrorListener errorListener) {

        JSONObject requestJson = new JSONObject();
        try {
            String strUserProfile = UserProfile.toJson(userProfile);
            requestJson = new JSONObject(strUserProfile);
        } catch (JSONException e) {
            e.printStackTrace();
            AppLog.e(e);
        }
        MessageRequest request = new MessageRequest(mContext, makeUrl(WS_UPDATE_USER), requestJson, successListener, errorListener);

        return mQueue.add(request);
    }

    public Request<?> passwordReset(String email, Response.Listener<String> successListener, Response.ErrorListener errorListener) {
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("user_email", email);
        } catch (JSONException e) {
            e.printStackTrace();
            AppLog.e(e);
        }
        MessageRequest request = new MessageRequest(mContext, makeUrl(WS_PASSWORD_RESET), requestJson, successListener, errorListener);
        return mQueue.add(request);
    }

    public Request<?> login(UserProfile userProfile, Response.Listener<UserProfile> successListener, Response.ErrorListener errorListener) {
        JSONObject requestJson = new JSONObject();
        try {
            String strUserProfile = UserProfile.toJson(userProfile);
            requestJson = new JSONObject(strUserProfile);
        } catch (JSONException e) {
            e.printStackTrace();
            AppLog.e(e);
        }

        UserRequest ur = new UserRequest(mContext, makeUrl(WS_LOGIN), requestJson, successListener, errorListener);
        return mQueue.add(ur);
    }

    public Request<?> setSettings(Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener) {
        // Settings are built from the context, and their JSON becomes the whole request body.
        Settings settings = new Settings(mContext);
        JSONObject requestJson = new JSONObject();
        try {
            String strSettings = Settings.toJson(settings);
            requestJson = new JSONObject(strSettings);
        } catch (JSONException e) {
            e.printStackTrace();
            AppLog.e(e);
        }

        JsonRequest request = new JsonRequest(mContext, makeUrl(WS_SET_SETTINGS), requestJson, successListener, errorListener);

        return mQueue.add(request);
    }

    /**
     * Looks up the stored update timestamp for one endpoint in the Timestamp content provider by
     * matching the ws column. Returns 0 when the query yields no cursor or no rows, and reads only
     * the first row when several match. The cursor is closed on both paths.
     */
    private long getTimestamp(String ws) {
        long timestamp = 0;

        String where = "ws = ?";
        Cursor c = mContext.getContentResolver().query(Timestamp.CONTENT_URI, null, where, new String[]{ws}, null);
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            Timestamp t = new Timestamp(c);
            timestamp = t.timestamp;
        }
        if (c != null) {
            c.close();
        }
        return timestamp;
    }

    /**
     * Plain concatenation, so API_URL must end with '/' because the endpoint paths have no leading
     * slash.
     */
    public String makeUrl(String webService) {
        return API_URL + webService;
    }

    public Request<?> loginFb(UserProfile userProfile, Response.Listener<UserProfile> successListener, Response.ErrorListener errorListener) {
        JSONObject requestJson = new JSONObject();
        try {
            String strUserProfile = UserProfile.toJson(userProfile);
            requestJson = new JSONObject(strUserProfile);
        } catch (JSONException e) {
            e.printStackTrace();
            AppLog.e(e);
        }
        UserRequest ur = new UserRequest(mContext, makeUrl(WS_FB_LOGIN), requestJson, successListener, errorListener);
        return mQueue.add(ur);
    }


    public Request<?> getLoyalties(UserProfile userProfile,Response.Listener<StickersLoyalties> successListener, Response.ErrorListener errorListener) {
        Log.e("StickersLoyalty req.>>","success");

        JSONObject requestJson = new JSONObject();
        try {
            // The body carries only the token and stays empty when the user has none.
            if (!TextUtils.isEmpty(userProfile.getToken())) {
                requestJson.put("token", userProfile.getToken());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            AppLog.e(e);
        }

        StickerLoyaltiesDataRequest request = new StickerLoyaltiesDataRequest(mContext, makeUrl(WS_GET_LOYALTIES), requestJson, successListener, errorListener);
        return mQueue.add(request);
    }

    /**
     * A stickerValue of -1 means no prize: stickers_value is left out and givePrize stays false.
     * Any other value, for example 5, adds "stickers_value": 5 and sets givePrize to true, which
     * is passed on to GetQrCodeDataRequest.
     */
    public Request<?> getQrCode(UserProfile userProfile, StickersLoyalty stickersLoyalty, int stickerValue, Response.Listener<String> successListener, Response.ErrorListener errorListener)
    {
        Log.e("getQrCode req.>>","success");

        boolean givePrize = false;
        JSONObject requestJson = new JSONObject();
        try {
            if (!TextUtils.isEmpty(userProfile.getToken())) {
                requestJson.put("token", userProfile.getToken());
            }

            requestJson.put("loyalty_id", stickersLoyalty.getLoyaltyId());
            if(stickerValue !=-1){
                requestJson.put("stickers_value", stickerValue);
                givePrize = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            AppLog.e(e);
        }

        GetQrCodeDataRequest request = new GetQrCodeDataRequest(mContext, givePrize, makeUrl(WS_GET_QR_CODE), requestJson, successListener, errorListener);
        return mQueue.add(request);
    }


}

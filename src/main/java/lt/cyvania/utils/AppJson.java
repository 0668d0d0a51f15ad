/*
 * Reads typed values from a JSONObject by key. When the key is missing or holds JSON null, each
 * getter returns a fixed fallback: an empty object or array, "", -1 or false.
 */
package lt.cyvania.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Thin wrapper for JSON handling
 */
public class AppJson {


    /**
     * If the value exists but isn't an object, the exception is logged with its stack and an empty
     * JSONObject is returned, so callers never get null.
     */
    public static JSONObject getJsonObject(JSONObject json, String key) {
        JSONObject outputJson = new JSONObject();
        if (!json.isNull(key)) {
            try {
                outputJson = json.getJSONObject(key);
            } catch (JSONException ex) {
                AppLog.e(ex, true);
            }
        }
        return outputJson;
    }

    /**
     * Unlike getJsonObject, a present value that can't be read as an array throws JSONException to
     * the caller.
     */
    public static JSONArray getJsonArray(JSONObject json, String key) throws JSONException {
        JSONArray outputJson = new JSONArray();
        if (!json.isNull(key)) {
            outputJson = json.getJSONArray(key);
        }
        return outputJson;
    }

    public static String getString(JSONObject json, String key) throws JSONException {
        String outputString = "";
        if (!json.isNull(key)) {
            outputString = json.getString(key);
        }
        return outputString;
    }

    public static int getInt(JSONObject json, String key) throws JSONException {
        int outputInt = -1;
        if (!json.isNull(key)) {
            outputInt = json.getInt(key);
        }
        return outputInt;
    }

    public static long getLong(JSONObject json, String key) throws JSONException {
        long outputLong = -1;
        if (!json.isNull(key)) {
            outputLong = json.getLong(key);
        }
        return outputLong;
    }

    /**
     * Only exactly 1 gives true, so a stored 2 reads as false.
     */
    public static boolean getBooleanFromInt(JSONObject json, String key) throws JSONException {
        boolean outputBool = false;
        if (!json.isNull(key)) {
            outputBool = (json.getInt(key) == 1);
        }
        return outputBool;
    }

    public static double getDouble(JSONObject json, String key) throws JSONException {
        double outputDouble = -1;
        if (!json.isNull(key)) {
            outputDouble = json.getDouble(key);
        }
        return outputDouble;
    }
}

/*
 * Helpers for the server's JSON envelope: a result counts as successful when code is "0" or
 * status_code is "200", the payload sits under data, and errors are built from code and message.
 * Unparseable input never throws. The object helpers then return an empty JSONObject, isSuccess
 * returns false, and the string helpers return the input unchanged.
 */
package com.melvilia.gamesdk.util;

import org.json.JSONObject;

public class JsonUtils {

    public static JSONObject parseJson(String jsonData) {
        try {
            return new JSONObject(jsonData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    public static JSONObject getDataObject(String result) {
        try {
            JSONObject resObj = new JSONObject(result);
            // A missing or non-object data field gives an empty object, so callers can use opt
            // methods without a null check.
            return resObj.optJSONObject("data") == null ? new JSONObject() : resObj.optJSONObject("data");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    public static boolean isSuccess(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            // optString converts numbers to strings, so a numeric code 0 or status_code 200 also
            // matches.
            if ("0".equals(jsonObject.optString("code")) || "200".equals(jsonObject.optString("status_code")) ) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String getErrorCode(String json) {
        try {
            return new JSONObject(json).optString("code");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On a parse failure the raw input is returned in place of a code.
        return json;
    }

    public static String getErrorMessage(String json) {
        try {
            return new JSONObject(json).optString("message");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public static String formatError(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Example: {"code":1001,"message":"bad"} gives "(1001)bad"; missing keys leave empty
            // parts, as in "()".
            return "(" + jsonObject.optString("code") + ")" + jsonObject.optString("message");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

}

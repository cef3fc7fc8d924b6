package com.caltanix.sdk.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class StringUtils {

    /**
     * The integer "code" of the body's JSON; httpCode when the body is not JSON or has no code.
     */
    public static int getErrorCode(String body, int httpCode) {
        try {
            return new JSONObject(body).optInt("code", httpCode);
        } catch (JSONException e) {
            return httpCode;
        }
    }
}

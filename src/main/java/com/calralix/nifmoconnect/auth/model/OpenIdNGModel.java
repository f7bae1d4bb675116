package com.calralix.nifmoconnect.auth.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the error code and message of a failed response, built either from a JSON object's
 * "error_code" and "error_message" or directly from two strings. createInstance returns null
 * instead of throwing when either key is missing.
 */
public class OpenIdNGModel {

    private String mErrorCode;
    private String mErrorMessage;

    public String getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public OpenIdNGModel(JSONObject data) throws JSONException {
        mErrorCode = data.getString("error_code");
        mErrorMessage = data.getString("error_message");
    }

    public OpenIdNGModel(String code, String message) {
        mErrorCode = code;
        mErrorMessage = message;
    }

    public static OpenIdNGModel createInstance(JSONObject json) {

        try {
            return new OpenIdNGModel(json);
        } catch (JSONException e) {
            return null;
        }
    }
}

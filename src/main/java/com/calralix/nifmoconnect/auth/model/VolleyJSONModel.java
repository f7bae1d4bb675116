/*
 * Wraps a raw response value that may be a JSONObject, a JSONArray or anything else. It offers one
 * typed accessor per JSON type, and each returns null when the held value is not of that type.
 */
package com.calralix.nifmoconnect.auth.model;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ネットワークからVolleyを通じて取得するJSONをラップするモデル。
 */
public class VolleyJSONModel {

    /**
     * JSONデータ
     */
    private Object mData;


    /**
     * コンストラクタ
     *
     * @param data 受信したJSONデータ
     */
    public VolleyJSONModel(Object data) {
        mData = data;
    }


    /**
     * VolleyからJSONオブジェクトを受け取るためのメソッド。
     * JSONObjectの場合は、そのままJSONObjectとして取得できます。
     */
    public JSONObject getJSONObject() {
        JSONObject json = null;
        // Returns null for any other type, so a wrapped JSONArray gives null here and must be read
        // through getJSONArray.
        if (mData != null && mData instanceof JSONObject) {
            json = (JSONObject) mData;
        }
        return json;
    }


    /**
     * VolleyからJSON配列を受け取るためのメソッド。
     * JSONArrayの場合は、そのままJSONArrayとして取得できます。
     */
    public JSONArray getJSONArray() {
        JSONArray json = null;
        // Mirrors getJSONObject: a wrapped JSONObject gives null here.
        if (mData != null && mData instanceof JSONArray) {
            json = (JSONArray) mData;
        }
        return json;
    }
}

/*
 * Stand-in for Volley's JsonRequest (com.android.volley.toolbox), written for this project: a request
 * that sends a JSON string as its body; subclasses parse the response.
 */
package com.android.volley.toolbox;

import com.android.volley.Request;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;

/**
 * JSON文字列をボディに送るリクエストの基底クラス。
 */
public abstract class JsonRequest<T> extends Request<T> {

    protected static final String PROTOCOL_CHARSET = "utf-8";

    private static final String PROTOCOL_CONTENT_TYPE = "application/json; charset=" + PROTOCOL_CHARSET;

    private final Response.Listener<T> mListener;
    private final String mRequestBody;

    /**
     * @param requestBody ボディに送るJSON文字列（無い場合はnull）
     */
    public JsonRequest(int method, String url, String requestBody, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mRequestBody = requestBody;
        mListener = listener;
    }

    @Override
    protected void deliverResponse(T response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    @Override
    public String getBodyContentType() {
        return PROTOCOL_CONTENT_TYPE;
    }

    @Override
    public byte[] getBody() {
        if (mRequestBody == null) {
            return null;
        }
        try {
            return mRequestBody.getBytes(PROTOCOL_CHARSET);
        } catch (UnsupportedEncodingException e) {
            // Volley logs this failure and returns null instead of throwing.
            throw new RuntimeException("Encoding not supported: " + PROTOCOL_CHARSET, e);
        }
    }
}

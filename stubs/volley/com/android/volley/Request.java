/*
 * Stand-in for Volley's Request (com.android.volley), written for this project: one HTTP request
 * that RequestQueue sends. Besides the usual members it has the hooks this project's code overrides:
 * isFollowRedirects(), onRedirectUrl() for a 3xx that was not followed, and onReceiveCookies() for
 * the Set-Cookie values of a response.
 */
package com.android.volley;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * RequestQueueで送信するリクエストの基底クラス。
 * parseNetworkResponse()はワーカースレッドで、それ以外のコールバックはメインスレッドで呼ばれる。
 */
public abstract class Request<T> {

    /** HTTPメソッド */
    public interface Method {
        /**
         * Volley's Request.Method also defines PUT, DELETE, OPTIONS, TRACE, PATCH and
         * DEPRECATED_GET_OR_POST; this stub keeps only GET, POST and HEAD, with the same values as
         * Volley.
         */
        int GET = 0;
        int POST = 1;
        int HEAD = 4;
    }

    private static final String DEFAULT_PARAMS_ENCODING = "UTF-8";

    private final int mMethod;
    private final String mUrl;
    private final Response.ErrorListener mErrorListener;
    private volatile boolean mCanceled;
    private volatile DefaultRetryPolicy mRetryPolicy;

    public Request(int method, String url, Response.ErrorListener errorListener) {
        mMethod = method;
        mUrl = url;
        mErrorListener = errorListener;
        mRetryPolicy = new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    }

    public int getMethod() {
        return mMethod;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * Volley's setRetryPolicy accepts any RetryPolicy; this stub takes only the DefaultRetryPolicy
     * class.
     */
    public Request<?> setRetryPolicy(DefaultRetryPolicy retryPolicy) {
        mRetryPolicy = retryPolicy;
        return this;
    }

    public DefaultRetryPolicy getRetryPolicy() {
        return mRetryPolicy;
    }

    /**
     * 以後、このリクエストのリスナーは呼ばれない。
     */
    public void cancel() {
        mCanceled = true;
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    /**
     * 送信するヘッダ。既定は空のマップ。
     */
    public Map<String, String> getHeaders() throws AuthFailureError {
        return Collections.emptyMap();
    }

    /**
     * POSTのボディにフォーム形式で載せるパラメータ。既定はnull（ボディ無し）。
     */
    protected Map<String, String> getParams() throws AuthFailureError {
        return null;
    }

    protected String getParamsEncoding() {
        return DEFAULT_PARAMS_ENCODING;
    }

    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
    }

    /**
     * 送信するボディ。既定はgetParams()をgetParamsEncoding()でフォーム形式にしたもの。
     */
    public byte[] getBody() throws AuthFailureError {
        Map<String, String> params = getParams();
        if (params == null || params.isEmpty()) {
            return null;
        }
        String encoding = getParamsEncoding();
        StringBuilder builder = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (builder.length() > 0) {
                    builder.append('&');
                }
                builder.append(URLEncoder.encode(entry.getKey(), encoding));
                builder.append('=');
                builder.append(URLEncoder.encode(entry.getValue(), encoding));
            }
            return builder.toString().getBytes(encoding);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Encoding not supported: " + encoding, e);
        }
    }

    /**
     * trueならリダイレクトを接続が辿り、falseなら3xxのレスポンスをそのまま受け取る。
     */
    public boolean isFollowRedirects() {
        return true;
    }

    /**
     * 辿らなかった3xxレスポンスごとに、リスナーより先にメインスレッドで呼ばれる。
     *
     * @param redirectUrl Locationヘッダの値（無い場合はnull）
     * @param statusCode  HTTPステータスコード
     * @param headers     レスポンスの全ヘッダ
     */
    public void onRedirectUrl(String redirectUrl, int statusCode, List<Header> headers) {
    }

    /**
     * レスポンスにSet-Cookieヘッダがあった場合、その全ての値を渡してメインスレッドで呼ばれる。
     */
    public void onReceiveCookies(List<String> cookies) {
    }

    /**
     * レスポンスを結果に変換する。ワーカースレッドで呼ばれる。
     */
    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    /**
     * 成功した結果をリスナーに渡す。
     */
    protected abstract void deliverResponse(T response);

    /**
     * エラーをエラーリスナーに渡す。
     */
    public void deliverError(VolleyError error) {
        if (mErrorListener != null) {
            mErrorListener.onErrorResponse(error);
        }
    }

    @Override
    public String toString() {
        // Volley's toString also appends the traffic-stats tag, priority and sequence number; this
        // stub gives only the cancel marker and the URL.
        return (mCanceled ? "[X] " : "[ ] ") + mUrl;
    }
}

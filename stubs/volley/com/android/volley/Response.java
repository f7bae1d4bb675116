/*
 * Stand-in for Volley's Response (com.android.volley), written for this project: the parsed result
 * or the error of one request, plus the listener interfaces.
 */
package com.android.volley;

/**
 * parseNetworkResponse()の結果。
 */
public class Response<T> {

    /** 成功時に結果を受け取るリスナー */
    public interface Listener<T> {
        void onResponse(T response);
    }

    /** 失敗時にエラーを受け取るリスナー */
    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }

    /** 成功時の結果（失敗時はnull） */
    public final T result;

    /** 成功時のキャッシュ情報（無い場合はnull） */
    public final Cache.Entry cacheEntry;

    /** 失敗時のエラー（成功時はnull） */
    public final VolleyError error;

    private Response(T result, Cache.Entry cacheEntry, VolleyError error) {
        this.result = result;
        this.cacheEntry = cacheEntry;
        this.error = error;
    }

    public static <T> Response<T> success(T result, Cache.Entry cacheEntry) {
        return new Response<T>(result, cacheEntry, null);
    }

    public static <T> Response<T> error(VolleyError error) {
        return new Response<T>(null, null, error);
    }

    public boolean isSuccess() {
        return error == null;
    }
}

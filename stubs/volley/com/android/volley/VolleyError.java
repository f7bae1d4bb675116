/*
 * Stand-in for Volley's VolleyError (com.android.volley), written for this project: the error handed
 * to Response.ErrorListener for an HTTP error status, an I/O failure or a parse failure.
 */
package com.android.volley;

/**
 * Volleyのリクエストで発生したエラー。
 */
public class VolleyError extends Exception {

    /** エラーのステータスを返したレスポンス（通信自体が失敗した場合はnull） */
    public final NetworkResponse networkResponse;

    public VolleyError() {
        networkResponse = null;
    }

    public VolleyError(NetworkResponse response) {
        super("HTTP status " + response.statusCode);
        networkResponse = response;
    }

    public VolleyError(String message) {
        super(message);
        networkResponse = null;
    }

    public VolleyError(Throwable cause) {
        super(cause);
        networkResponse = null;
    }
}

/*
 * Stand-in for Volley's AuthFailureError (com.android.volley), written for this project: thrown by
 * Request.getHeaders()/getParams() when the request cannot be authorised.
 */
package com.android.volley;

/**
 * 認証情報を用意できなかったことを表すエラー。
 */
public class AuthFailureError extends VolleyError {

    public AuthFailureError() {
    }

    public AuthFailureError(String message) {
        super(message);
    }
}

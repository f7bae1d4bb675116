/*
 * Stand-in for Volley's ParseError (com.android.volley), written for this project: a response that
 * parseNetworkResponse() could not turn into a result.
 */
package com.android.volley;

/**
 * レスポンスの解析に失敗したことを表すエラー。
 */
public class ParseError extends VolleyError {

    public ParseError(Throwable cause) {
        super(cause);
    }
}

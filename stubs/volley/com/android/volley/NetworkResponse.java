/*
 * Stand-in for Volley's NetworkResponse (com.android.volley), written for this project: the status,
 * body and headers of one HTTP response, as read by RequestQueue.
 */
package com.android.volley;

import java.util.List;
import java.util.Map;

/**
 * HTTPレスポンスの生データ。
 */
public class NetworkResponse {

    /** HTTPステータスコード */
    public final int statusCode;

    /** レスポンスボディ（無い場合は空配列） */
    public final byte[] data;

    /** ヘッダ名の大文字小文字を区別しないマップ。同名のヘッダは最後の値が残る。 */
    public final Map<String, String> headers;

    /** 受け取った順の全ヘッダ（同名のヘッダも1行ずつ） */
    public final List<Header> allHeaders;

    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers, List<Header> allHeaders) {
        this.statusCode = statusCode;
        this.data = data;
        this.headers = headers;
        this.allHeaders = allHeaders;
    }
}

/*
 * Volley request that sends its parameters as a form-urlencoded UTF-8 body and parses the response
 * body as a JSONObject. getBody takes the parameters from getParams, encodes them with
 * encodeParameters using getParamsEncoding, and returns null when there are none.
 * parseNetworkResponse decodes the response bytes with the charset that parseCharset finds in the
 * Content-Type header, defaulting to UTF-8. Decoding or JSON errors are returned as ParseError
 * rather than thrown.
 */
package com.calralix.nifmoconnect.auth.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * VolleyでJSONObjectの形式で送受信する『クエリストリングパラメータ』をリクエストするためのクラス
 */
public class VolleyJSONObjectRequest extends JsonRequest<JSONObject> {

    private final static String
            PROTOCOL_CHARSET = "utf-8",
            PROTOCOL_CONTENT_TYPE = String.format("application/x-www-form-urlencoded; charset=%s", PROTOCOL_CHARSET);

    public static final String RESPONSE_JSON_ARRAY = "volley_json_request_json_array";


    /**
     * コンストラクタ
     *
     * @param method        メソッドタイプ
     * @param url           URL
     * @param listener      リスナー
     * @param errorListener エラー時のリスナー
     */
    public VolleyJSONObjectRequest(int method, String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Passes a null JSON body to JsonRequest, so the request body comes only from the getBody
        // override.
        super(method, url, null, listener, errorListener);
    }


    /**
     * コンストラクタ・パターン＃２
     * GETリクエスト用
     *
     * @param url           URL
     * @param listener      リスナー
     * @param errorListener エラー時のリスナー
     */
    public VolleyJSONObjectRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The three-argument form always issues a GET.
        this(Request.Method.GET, url, listener, errorListener);
    }


    /**
     * Content-Typeを返す。
     */
    @Override
    public String getBodyContentType() {
        // The declared charset comes from the same constant that getParamsEncoding returns, so the
        // header matches the encoded bytes.
        return PROTOCOL_CONTENT_TYPE;
    }


    /**
     * JsonRequestでBodyの中身を変える（パラメータをBodyに持つ）ためにオーバーライドする必要があるメソッド。
     */
    @Override
    public byte[] getBody() {
        Map<String, String> params = null;
        try {
            params = getParams();
        } catch (AuthFailureError e) {
            e.printStackTrace();
            // An AuthFailureError from getParams produces a request with no body instead of
            // failing the request.
            return null;
        }
        if (params != null && params.size() > 0) {
            // Parameters come from an override of getParams. Volley's default getParams returns
            // null, which falls through to a null body.
            return encodeParameters(params, getParamsEncoding());
        }

        return null;
    }


    /**
     * Converts <code>params</code> into an application/x-www-form-urlencoded encoded string.
     */
    private byte[] encodeParameters(Map<String, String> params, String paramsEncoding) {
        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
                // Every pair ends with '&'. For example, a=1 and b="x y" encode as "a=1&b=x+y&",
                // with a trailing separator. Pairs follow the map's iteration order.
                encodedParams.append('&');
            }
            return encodedParams.toString().getBytes(paramsEncoding);
        } catch (UnsupportedEncodingException uee) {
            // An unknown encoding cannot be recovered from at this point, so it is rethrown
            // unchecked.
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        }
    }


    /**
     * パース用のパラメータ
     */
    private static final String
            PARSER_PARAM_HEADER_FIELD = "Content-Type",
            PARSER_PARAM_CHARSET = "charset",
            CHARSET_DEFALT = "UTF-8";


    /**
     * Volleyにてデータを受け取った際に呼び出される。
     */
    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // レスポンスヘッダの「Content-Type」のcharsetで文字列に変換する
            String jsonString = new String(response.data, parseCharset(response.headers));
            // The cache entry is derived from the response headers.
            return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }


    /**
     * サーバーの「Content-Type」ヘッダのcharsetを読み取る
     */
    public static String parseCharset(Map<String, String> headers) {

        // The header is looked up by the exact key "Content-Type".
        String contentType = headers.get(PARSER_PARAM_HEADER_FIELD);
        if (contentType != null) {
            String[] params = contentType.split(";");
            // Starts at index 1 to skip the media type. For example, "application/json;
            // charset=Shift_JIS" splits into two parts; the second trims to "charset=Shift_JIS"
            // and yields "Shift_JIS".
            for (int i = 1; i < params.length; i++) {
                String[] pair = params[i].trim().split("=");
                // A parameter without exactly one '=' is skipped. The name must equal "charset"
                // exactly, so "Charset=..." falls back to UTF-8.
                if (pair.length == 2) {
                    if (pair[0].equals(PARSER_PARAM_CHARSET)) {
                        return pair[1];
                    }
                }
            }
        }

        return CHARSET_DEFALT;
    }


    /**
     * クエリストリングのエンコードに使う。
     */
    @Override
    protected String getParamsEncoding() {
        // The parameters in getBody are encoded with this charset as well.
        return PROTOCOL_CHARSET;
    }
}

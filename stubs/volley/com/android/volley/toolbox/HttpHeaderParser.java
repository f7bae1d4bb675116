/*
 * Stand-in for Volley's HttpHeaderParser (com.android.volley.toolbox), written for this project: reads
 * the cache headers and the charset of a NetworkResponse.
 */
package com.android.volley.toolbox;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * レスポンスヘッダの解析。
 */
public class HttpHeaderParser {

    private static final String DEFAULT_CONTENT_CHARSET = "ISO-8859-1";

    /**
     * Date、Cache-Control、Expires、Last-Modified、ETagからキャッシュ情報を作る。
     * Cache-Controlがno-cacheまたはno-storeの場合はnull。
     */
    public static Cache.Entry parseCacheHeaders(NetworkResponse response) {
        long now = System.currentTimeMillis();
        Map<String, String> headers = response.headers;

        long serverDate = parseDateAsEpoch(headers.get("Date"));
        long lastModified = parseDateAsEpoch(headers.get("Last-Modified"));
        long serverExpires = parseDateAsEpoch(headers.get("Expires"));

        boolean hasMaxAge = false;
        long maxAge = 0;
        String cacheControl = headers.get("Cache-Control");
        if (cacheControl != null) {
            // Only no-cache, no-store and max-age are read here; Volley also reads
            // must-revalidate, proxy-revalidate and stale-while-revalidate and sets a soft expiry.
            for (String token : cacheControl.split(",")) {
                token = token.trim();
                if (token.equals("no-cache") || token.equals("no-store")) {
                    return null;
                } else if (token.startsWith("max-age=")) {
                    try {
                        maxAge = Long.parseLong(token.substring("max-age=".length()));
                        hasMaxAge = true;
                    } catch (NumberFormatException e) {
                        // 読めないmax-ageは無視する
                    }
                }
            }
        }

        Cache.Entry entry = new Cache.Entry();
        entry.data = response.data;
        entry.etag = headers.get("ETag");
        entry.serverDate = serverDate;
        entry.lastModified = lastModified;
        if (hasMaxAge) {
            entry.ttl = now + maxAge * 1000;
        } else if (serverDate > 0 && serverExpires >= serverDate) {
            entry.ttl = now + (serverExpires - serverDate);
        } else {
            entry.ttl = 0;
        }
        entry.responseHeaders = headers;
        return entry;
    }

    /**
     * RFC 1123形式の日付をミリ秒にする。無い、または読めない場合は0。
     */
    public static long parseDateAsEpoch(String dateStr) {
        if (dateStr == null) {
            return 0;
        }
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            return format.parse(dateStr).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * Content-Typeヘッダのcharset。無い場合はdefaultCharset。
     */
    public static String parseCharset(Map<String, String> headers, String defaultCharset) {
        String contentType = headers.get("Content-Type");
        if (contentType != null) {
            String[] params = contentType.split(";");
            for (int i = 1; i < params.length; i++) {
                String[] pair = params[i].trim().split("=");
                // The parameter name is matched here without regard to case, where Volley compares
                // it to "charset" case-sensitively.
                if (pair.length == 2 && pair[0].equalsIgnoreCase("charset")) {
                    return pair[1];
                }
            }
        }
        return defaultCharset;
    }

    /**
     * Content-Typeヘッダのcharset。無い場合はHTTPの既定のISO-8859-1。
     */
    public static String parseCharset(Map<String, String> headers) {
        return parseCharset(headers, DEFAULT_CONTENT_CHARSET);
    }
}

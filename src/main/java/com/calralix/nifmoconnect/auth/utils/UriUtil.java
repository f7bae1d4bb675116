/*
 * Builds a Uri from a base string plus URL-encoded query parameters, and parses a raw query string
 * back into a decoded map. Both directions use the shared UTF-8 charset constant.
 */
package com.calralix.nifmoconnect.auth.utils;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UriUtil {

    /**
     * Key and value pair read directly through its fields by createUri; a null value is sent as an
     * empty string.
     */
    public static class UriParam {
        protected String mKey;
        protected String mValue;

        public String getKey() {
            return mKey;
        }

        public String getValue() {
            return mValue;
        }

        public UriParam(String key, String value) {
            this.mKey = key;
            this.mValue = value;
        }
    }

    /**
     * Appends key=value pairs, '?' before the first and '&' between the rest. Null or empty keys
     * are skipped, and URLEncoder turns a space into '+'. For example, q and "a b" give "?q=a+b".
     * If every parameter is skipped, the base string is parsed unchanged.
     */
    public static Uri createUri(String uriString, List<UriParam> params) {
        Uri result;
        if (params != null && params.size() > 0) {
            StringBuilder query = new StringBuilder();
            for (UriParam param : params) {
                if (param == null || param.mKey == null) {
                    continue;
                }
                if ("".equals(param.mKey)) {
                    continue;
                }
                String key = param.mKey;
                String value = (param.mValue == null) ? "" : param.mValue;
                try {
                    key = URLEncoder.encode(key, URL_ENCODE_CHARSET);
                    value = URLEncoder.encode(value, URL_ENCODE_CHARSET);
                } catch (UnsupportedEncodingException ex) {
                    ex.printStackTrace();
                    // A pair whose encoding fails is dropped, and the remaining pairs are still
                    // appended.
                    continue;
                }
                query.append((query.length() == 0) ? '?' : '&');
                query.append(String.format("%s=%s", key, value));
            }
            result = Uri.parse(uriString + query.toString());
        } else {
            result = Uri.parse(uriString);
        }
        return result;
    }

    final static public String URL_ENCODE_CHARSET = "utf-8";

    /**
     * Splits on '&' and then on the first '=' only, so "a=b=c" maps a to "b=c" and "flag" maps to
     * "". Later duplicates overwrite earlier ones, and '+' decodes to a space. A null query gives
     * an empty map.
     */
    public static Map<String, String> decodeParameters(String query) {
        Map<String, String> parameters = new HashMap<String, String>();
        if (query == null) {
            return parameters;
        }
        String[] parts = query.split("&");
        for (String part : parts) {
            if (part == null || part.length() == 0) {
                continue;
            }
            String[] keyValue = part.split("=", 2);
            if (keyValue == null) {
                continue;
            }
            try {
                if (keyValue.length == 1) {
                    parameters.put(URLDecoder.decode(keyValue[0], URL_ENCODE_CHARSET), "");
                } else {
                    parameters.put(URLDecoder.decode(keyValue[0], URL_ENCODE_CHARSET), URLDecoder.decode(keyValue[1], URL_ENCODE_CHARSET));
                }
            } catch (UnsupportedEncodingException ex) {
                // The pair that failed to decode is left out, and parsing continues with the next
                // one.
                ex.printStackTrace();
            }
        }
        return parameters;
    }
}

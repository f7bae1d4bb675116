/*
 * Stand-in for Volley's Cache (com.android.volley), written for this project: only the Entry that
 * HttpHeaderParser.parseCacheHeaders() fills and Response.success() carries. Nothing is cached.
 */
package com.android.volley;

import java.util.Map;

/**
 * レスポンスのキャッシュ情報。
 */
public interface Cache {

    /**
     * レスポンスヘッダから読み取ったキャッシュ情報。
     */
    class Entry {

        /** レスポンスボディ */
        public byte[] data;

        /** ETagヘッダ（無い場合はnull） */
        public String etag;

        /** Dateヘッダの時刻（ミリ秒、無い場合は0） */
        public long serverDate;

        /** Last-Modifiedヘッダの時刻（ミリ秒、無い場合は0） */
        public long lastModified;

        /** この時刻（ミリ秒）まで新しいとみなせる */
        public long ttl;

        /** レスポンスヘッダ */
        public Map<String, String> responseHeaders;

        /** 有効期限を過ぎているか */
        public boolean isExpired() {
            return ttl < System.currentTimeMillis();
        }
    }
}

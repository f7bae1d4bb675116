/*
 * Stand-in for Volley's Header (com.android.volley), written for this project: one response header
 * line, as handed to Request.onRedirectUrl().
 */
package com.android.volley;

/**
 * レスポンスヘッダの1行（名前と値）。
 */
public final class Header {

    private final String mName;
    private final String mValue;

    public Header(String name, String value) {
        mName = name;
        mValue = value;
    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }

    @Override
    public String toString() {
        return mName + ": " + mValue;
    }
}

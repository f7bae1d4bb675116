/*
 * Creates a RequestQueue and starts it before returning, so callers can add requests straight away
 * without a further start call.
 */
package com.calralix.nifmoconnect.auth.net;

import android.content.Context;

import com.android.volley.RequestQueue;

/**
 * AccountProviderが使うVolleyのRequestQueueを作るクラス。
 * リダイレクトを辿るかはリクエストごとのisFollowRedirects()に従い、辿らなかったリダイレクトは
 * onRedirectUrl()に、レスポンスのSet-Cookieの値はonReceiveCookies()に渡される
 * （この処理はRequestQueue側で行う）。
 */
public class NifMoVolley {

    /**
     * 開始済みのRequestQueueを返す。
     */
    public static RequestQueue newRequestQueue(Context context) {
        RequestQueue queue = new RequestQueue();
        queue.start();
        return queue;
    }
}

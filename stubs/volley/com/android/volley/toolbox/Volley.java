/*
 * Stand-in for Volley's Volley (com.android.volley.toolbox), written for this project: creates and
 * starts a RequestQueue.
 */
package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.RequestQueue;

/**
 * RequestQueueの生成。
 */
public class Volley {

    /**
     * 開始済みのRequestQueueを返す。キャッシュを持たないため、contextは使わない。
     */
    public static RequestQueue newRequestQueue(Context context) {
        RequestQueue queue = new RequestQueue();
        queue.start();
        return queue;
    }
}

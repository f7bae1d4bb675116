/*
 * Hands out one process-wide Volley RequestQueue, created lazily under a lock on the first call
 * with that caller's Context and returned on every later call.
 */
package com.calralix.nifmoconnect.auth.utils;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class VolleyUtil {

    private static RequestQueue sSharedRequestQueue;

    private static Object sSharedRequestQueueLock = new Object();

    public static RequestQueue getSharedRequestQueue(Context context) {

        synchronized (sSharedRequestQueueLock) {

            if (sSharedRequestQueue == null) {
                sSharedRequestQueue = Volley.newRequestQueue(context);
            }
        }
        return sSharedRequestQueue;
    }
}

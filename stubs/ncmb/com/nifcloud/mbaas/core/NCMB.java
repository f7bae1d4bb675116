package com.nifcloud.mbaas.core;

import android.content.Context;

/**
 * Stand-in for the mobile backend SDK's NCMB entry point (com.nifcloud.mbaas.core), written for this
 * project: the backend cannot be reached here, so initialize only hands the app's Context to the
 * on-device store (NCMBStore) that keeps the records.
 */
public class NCMB {
    /** Application context whose files folder holds the records. Null until initialize. */
    static Context sContext;

    /**
     * Keeps the application context for the store. The keys are accepted and not used, since no
     * server is called.
     */
    public static void initialize(Context context, String applicationKey, String clientKey) {
        sContext = context.getApplicationContext();
    }
}
